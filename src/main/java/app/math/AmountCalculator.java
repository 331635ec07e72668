package app.math;

import android.content.Context;

import com.drasadex.loanbase.util.Rounder;
import com.drasadex.mortgage.R;

/**
 * Provides methods used to perform calculations related to dollar amounts.
 */
public abstract class AmountCalculator {
	
	/** Returns the difference, rounded by the rounder if one is given. **/
	public static double difference(Context context, Rounder rounder, double minuend, double subtrahend) {
		// Rejects a zero or negative minuend and a negative subtrahend. The messages always name
		// the amount-borrowed and down-payment fields. The result may be negative: 100 - 150 gives
		// -50.
		if (minuend == 0) {
			String msg = context.getString(R.string.calculations_zero_error_FORMAT, context.getString(R.string.amount_borrowed_label));
			throw new IllegalArgumentException(msg);
		}
		if (minuend < 0) {
			String msg = context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.amount_borrowed_label));
			throw new IllegalArgumentException(msg);
		}
		if (subtrahend < 0) {
			String msg = context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.down_payment_label));
			throw new IllegalArgumentException(msg);
		}
		double diff = minuend - subtrahend;
		if (rounder != null) {
			diff = rounder.round(diff);
		}
		return diff;
	}

	/** Returns the difference, rounded by the rounder if one is given.  If the difference is less than zero, zero is returned.**/
	public static double clampedDifference(Context context, Rounder rounder, double subtrahend, double minuend) {
		if (subtrahend < 0) {
			String msg = context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.purchase_price_label));
			throw new IllegalArgumentException(msg);
		}
		if (minuend < 0) {
			String msg = context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.amount_borrowed_label));
			throw new IllegalArgumentException(msg);
		}
		double diff = minuend - subtrahend;
		if (rounder != null) {
			diff = rounder.round(diff);
		}
		if (diff < 0) {
			diff = 0;
		}
		return diff;
	}

	/** Returns the sum of the components, rounded by the rounder if one is given. **/
	public static double sumComponents(Context context, Rounder rounder, double one, double two, double three, double four, double five, double six) {
		// Nothing is checked here, so negative components pass straight into the sum.
		double sum = one + two + three + four + six + five;
		if (rounder != null) {
			sum = rounder.round(sum);
		}
		return sum;
	}

	/** Returns the sum of augend and addend, rounded by the rounder if one is given. **/
	public static double sum(Context context, Rounder rounder, double augend, double addend) {
		// Both values must be non-negative. The messages name the purchase-price and down-payment
		// fields.
		if (augend < 0) {
			String msg = context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.purchase_price_label));
			throw new IllegalArgumentException(msg);
		}
		if (addend < 0) {
			String msg = context.getString(R.string.calculations_negative_amount_error_FORMAT, context.getString(R.string.down_payment_label));
			throw new IllegalArgumentException(msg);
		}
		double sum = augend + addend;
		if (rounder != null) {
			sum = rounder.round(sum);
		}
		return sum;
	}
}
