/*
 * Builds the plain-text loan summary for the share-intent base class by appending one labelled
 * line for each mortgage field that yields text. appendSummary formats each field and skips any
 * that come out empty. A running count decides when a newline separator is needed and is also the
 * return value. Term, start date and extra payments are read early, but the start and payoff dates
 * are written only near the end, after the payments and extras, so the payoff line can reflect
 * extra payments. One lazily created instance and one shared date format serve every call.
 */
package app.summary;

import app.ui.ShareIntentBuilder;

import app.util.FormatUtil;

import android.content.Context;
import android.text.TextUtils;

import com.drasadex.loanbase.ui.BaseLoanRawData;
import com.drasadex.loanbase.ui.ExtraPayments;
import com.drasadex.loanbase.ui.RateAdjustments;
import com.drasadex.mortgage.R;
import com.drasadex.mortgage.ui.MortgageRawData;

import java.text.DateFormat;
import java.text.DateFormatSymbols;

public class LoanSummaryFormatter extends ShareIntentBuilder {
	/**
	 * Singleton created on the first getInstance call and reused afterwards.
	 */
	private static LoanSummaryFormatter instance;
	/**
	 * Medium-style date format in the default locale, shared by all calls and used for both the
	 * start date and the payoff dates.
	 */
	private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/**
	 * Private so that the only instance comes from getInstance.
	 */
	private LoanSummaryFormatter() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance.
	 */
	public static synchronized LoanSummaryFormatter getInstance() {
		if (instance == null) {
			instance = new LoanSummaryFormatter();
		}
		return instance;
	}

	/**
	 * Appends the summary lines to sb and returns how many were counted. The data is cast to
	 * MortgageRawData, so callers must pass that subtype or a ClassCastException follows.
	 */
	@Override
	protected int appendSummary(Context context, BaseLoanRawData data, StringBuilder sb) {
		// Zero until the first line is written, so the first line gets no leading newline and
		// every later line gets exactly one.
		int count = 0;
		MortgageRawData rawData = (MortgageRawData) data;
		String purchasePrice = FormatUtil.formatCurrency(rawData.purchasePrice);
		// An empty formatted value leaves the field out entirely; the same check-then-separate
		// pattern repeats for every field below.
		if (!TextUtils.isEmpty(purchasePrice)) {
			sb.append(context.getString(R.string.summary_purchase_price_FORMAT, purchasePrice));
			++count;
		}
		String downPayment = FormatUtil.formatCurrency(rawData.downPayment);
		if (!TextUtils.isEmpty(downPayment)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_down_payment_FORMAT, downPayment));
			++count;
		}
		String loanAmount = FormatUtil.formatCurrency(rawData.loanAmount);
		if (!TextUtils.isEmpty(loanAmount)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_loan_amount_FORMAT, loanAmount));
			++count;
		}
		String interestRate = FormatUtil.formatPercent(rawData.interestRate);
		if (!TextUtils.isEmpty(interestRate)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_interest_rate_FORMAT, interestRate));
			++count;
		}
		// These are computed only inside the term block and printed much later; they stay null
		// when no term is entered, which suppresses the start and payoff lines.
		String loanStartDate = null;
		String endDate = null;
		String endDateWithExtras = null;
		int monthSaved = 0;
		if (!TextUtils.isEmpty(rawData.termMonths)) {
			if (count > 0) {
				sb.append("\n");
			}
			// The term is shown in years unless the flag says otherwise, since a missing flag
			// defaults to true.
			boolean inYears = FormatUtil.parseBoolean(rawData.termInYears, true);
			if (inYears) {
				Integer termMonths = FormatUtil.parseInt(rawData.termMonths);
				if (termMonths != null) {
					// The stored term is in months, so years use integer division: 360 shows as
					// 30, and 366 also shows as 30.
					sb.append(context.getString(R.string.summary_loan_term_years_FORMAT, Integer.valueOf(termMonths / 12).toString()));
				}
			}
			else {
				// In month mode the raw term text is printed exactly as entered.
				sb.append(context.getString(R.string.summary_loan_term_months_FORMAT, rawData.termMonths));
			}
			++count;
			// Full term length in months, used as the offset from the start date for the payoff
			// date and as the base for months saved.
			int numMonths = FormatUtil.unboxInt(FormatUtil.parseInt(rawData.termMonths));
			int[] loanStart;
			// With no stored start date, today is used, so the start and payoff dates are relative
			// to the current day.
			if (rawData.loanStartDate == null) {
				loanStart = FormatUtil.today();
			}
			else {
				loanStart = FormatUtil.parseDate(rawData.loanStartDate);
			}
			loanStartDate = FormatUtil.formatDate(loanStart, dateFormat);
			// Payoff without extras is the start plus the full term, for example 360 months after
			// the start.
			endDate = FormatUtil.formatDateOffset(loanStart, dateFormat, numMonths);
			if (rawData.payoffMonthsWithExtras != null) {
				int numMonthsWithExtras = FormatUtil.parseInt(rawData.payoffMonthsWithExtras);
				endDateWithExtras = FormatUtil.formatDateOffset(loanStart, dateFormat, numMonthsWithExtras);
				// For example, a 360-month term paid off in 300 months with extras gives 60 months
				// saved.
				monthSaved = numMonths - numMonthsWithExtras;
			}
		}
		String loanMonthlyPayment = FormatUtil.formatCurrency(rawData.loanMonthlyPayment);
		if (!TextUtils.isEmpty(loanMonthlyPayment)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_monthly_payment_FORMAT, loanMonthlyPayment));
			++count;
		}
		// Rate adjustments are off unless the flag is present and true; this flag also gates the
		// min-to-max payment range further down.
		boolean rateAdjustmentsEnabled = FormatUtil.parseBoolean(rawData.enterRateAdjustments, false);
		if (rateAdjustmentsEnabled) {
			if (!TextUtils.isEmpty(rawData.rateAdjustments)) {
				// Adjustment settings are rebuilt from their stored summary text. Start month and
				// interval are printed as they are, while rate, increase and cap go through
				// percent formatting.
				RateAdjustments rateAdj = new RateAdjustments();
				rateAdj.setFromSummary(rawData.rateAdjustments);
				String startMonth = rateAdj.getStartMonthText();
				if (!TextUtils.isEmpty(startMonth)) {
					if (count > 0) {
						sb.append("\n");
					}
					sb.append(context.getString(R.string.summary_rate_adjustment_start_FORMAT, startMonth));
					++count;
				}
				String adjRate = FormatUtil.formatPercent(rateAdj.getRateText());
				if (!TextUtils.isEmpty(adjRate)) {
					if (count > 0) {
						sb.append("\n");
					}
					sb.append(context.getString(R.string.summary_rate_adjustment_rate_FORMAT, adjRate));
					++count;
				}
				String interval = rateAdj.getIntervalText();
				if (!TextUtils.isEmpty(interval)) {
					if (count > 0) {
						sb.append("\n");
					}
					sb.append(context.getString(R.string.summary_rate_adjustment_interval_FORMAT, interval));
					++count;
				}
				String increase = FormatUtil.formatPercent(rateAdj.getIncreaseText());
				if (!TextUtils.isEmpty(increase)) {
					if (count > 0) {
						sb.append("\n");
					}
					sb.append(context.getString(R.string.summary_rate_adjustment_increase_FORMAT, increase));
					++count;
				}
				String cap = FormatUtil.formatPercent(rateAdj.getCapText());
				if (!TextUtils.isEmpty(cap)) {
					if (count > 0) {
						sb.append("\n");
					}
					sb.append(context.getString(R.string.summary_rate_adjustment_cap_FORMAT, cap));
					++count;
				}
			}
		}
		
		// Expense lines appear only when expenses are enabled; this flag also decides whether
		// ownership figures replace the loan-only payment range and whether a total line can
		// appear.
		boolean enterExpenses = FormatUtil.parseBoolean(rawData.enterExpenses, false);
		// Stays null unless a positive, valid monthly expense is parsed below.
		String monthlyExpenses = null;
		if (enterExpenses) {
			// formatRateLabel receives the unit, the value and two format ids, and an empty result
			// skips the line.
			String propertyTaxes = formatRateLabel(context, rawData.propertyTaxesUnit, rawData.propertyTaxesData, R.string.summary_property_taxes_FORMAT, R.string.summary_property_taxes_monthly_FORMAT);
			if (!TextUtils.isEmpty(propertyTaxes)) {
				if (count > 0) {
					sb.append("\n");
				}
				sb.append(propertyTaxes);
				++count;
			}
			String insurance = formatRateLabel(context, rawData.homeownersInsuranceUnit, rawData.homeownersInsuranceData, R.string.summary_homeowners_insurance_FORMAT, R.string.summary_homeowners_insurance_monthly_FORMAT);
			if (!TextUtils.isEmpty(insurance)) {
				if (count > 0) {
					sb.append("\n");
				}
				sb.append(insurance);
				++count;
			}
			String hoaFees = formatRateLabel(context, rawData.associationFeesUnit, rawData.associationFeesData, R.string.summary_association_fees_FORMAT, R.string.summary_association_fees_monthly_FORMAT);
			if (!TextUtils.isEmpty(hoaFees)) {
				if (count > 0) {
					sb.append("\n");
				}
				sb.append(hoaFees);
				++count;
			}
			String ownershipCosts = formatRateLabel(context, rawData.ownershipCostsUnit, rawData.ownershipCosts, R.string.summary_ownership_costs_FORMAT, R.string.summary_ownership_costs_monthly_FORMAT);
			if (!TextUtils.isEmpty(ownershipCosts)) {
				if (count > 0) {
					sb.append("\n");
				}
				sb.append(ownershipCosts);
				++count;
			}
			String mortgageInsurance = formatRateLabel(context, rawData.mortgageInsuranceUnit, rawData.mortgageInsuranceData, R.string.summary_mortgage_insurance_FORMAT, R.string.summary_mortgage_insurance_monthly_FORMAT);
			if (!TextUtils.isEmpty(mortgageInsurance)) {
				if (count > 0) {
					sb.append("\n");
				}
				sb.append(mortgageInsurance);
				++count;
			}
			if (!TextUtils.isEmpty(rawData.monthlyExpenses)) {
				Double expense = FormatUtil.parseDouble(rawData.monthlyExpenses);
				// Zero, negative or invalid expense values are not shown.
				if (!FormatUtil.isInvalid(expense) && expense > 0.0) {
					monthlyExpenses = FormatUtil.currencyFormat.format(expense);
					if (count > 0) {
						sb.append("\n");
					}
					sb.append(context.getString(R.string.summary_monthly_expenses_FORMAT, monthlyExpenses));
					++count;
				}
			}
		}
		// Records whether the range line was written, so that the single-total line below is
		// skipped when it was.
		boolean displayedMinMaxMonthlyPayment = false;
		if (rateAdjustmentsEnabled) {
			if (!TextUtils.isEmpty(rawData.minLoanMonthlyPayment) && !TextUtils.isEmpty(rawData.maxLoanMonthlyPayment)) {
				Double minPayment = FormatUtil.parseDouble(rawData.minLoanMonthlyPayment);
				Double maxPayment = FormatUtil.parseDouble(rawData.maxLoanMonthlyPayment);
				// A range needs valid min and max loan payments. When expenses are on and valid
				// ownership min and max values exist, those replace the loan-only values.
				if (!FormatUtil.isInvalid(minPayment) && !FormatUtil.isInvalid(maxPayment)) {
					// check if more fields are available
					if (enterExpenses) {
						if (!TextUtils.isEmpty(rawData.minOwnershipMonthlyPayment) && !TextUtils.isEmpty(rawData.maxOwnershipMonthlyPayment)) {
							Double minOwnership = FormatUtil.parseDouble(rawData.minOwnershipMonthlyPayment);
							Double maxOwnership = FormatUtil.parseDouble(rawData.maxOwnershipMonthlyPayment);
							if (!FormatUtil.isInvalid(minOwnership) && !FormatUtil.isInvalid(maxOwnership)) {
								minPayment = minOwnership;
								maxPayment = maxOwnership;
							}
						}
					}
					String min = FormatUtil.currencyFormat.format(minPayment);
					String max = FormatUtil.currencyFormat.format(maxPayment);
					// If both ends format to the same currency text, no range is printed and the
					// flag stays false, so the total line below can be used instead.
					if (!min.equals(max)) {
						displayedMinMaxMonthlyPayment = true;
						if (count > 0) {
							sb.append("\n");
						}
						sb.append(context.getString(R.string.summary_monthly_payments_FORMAT, min + " - " + max));
						++count;
					}
				}
			}
		}
		
		// if the range min to max monthly payments wasn't displayed, display just the total
		if (!displayedMinMaxMonthlyPayment) {
			// The total appears only with expenses enabled and only if its formatted text differs
			// from the loan monthly payment line, so the same value is not shown twice.
			if (enterExpenses) {
				if (!TextUtils.isEmpty(rawData.totalMonthlyPayment)) {
					Double payment = FormatUtil.parseDouble(rawData.totalMonthlyPayment);
					if (!FormatUtil.isInvalid(payment)) {
						String totalMonthlyPayment = FormatUtil.currencyFormat.format(payment);
						if (!totalMonthlyPayment.equals(loanMonthlyPayment)) {
							if (count > 0) {
								sb.append("\n");
							}
							sb.append(context.getString(R.string.summary_monthly_payments_FORMAT, totalMonthlyPayment));
							++count;
						}
					}
				}
			}
		}

		boolean enterExtraPayments = false;
		if (rawData.extraPayments != null) {
			// Month names come from the default locale, indexed from 0 for January, matching the
			// stored month index.
			String[] MONTH_NAMES = (new DateFormatSymbols()).getMonths();
			ExtraPayments extraPayments = new ExtraPayments();
			extraPayments.setFromText(rawData.extraPayments);
			for (int i=0; i< extraPayments.count; ++i) {
				double amt = extraPayments.amounts[i];
				// Only positive amounts are listed. A month and year both -1 mean every month, a
				// year of -1 alone prints the month name without a year, and otherwise both month
				// and year are printed.
				if (!(amt <= 0)) {
					if (count > 0) {
						sb.append("\n");
					}
					String paymentText = FormatUtil.currencyFormat.format(amt);
					int month = extraPayments.months[i];
					int year = extraPayments.years[i];
					if (month == -1 && year == -1) {
						sb.append(context.getString(R.string.summary_extra_payment_every_month_FORMAT, paymentText));
					}
					else if (year == -1) {
						sb.append(context.getString(R.string.summary_extra_payment_this_month_FORMAT, paymentText, MONTH_NAMES[month]));
					}
					else {
						sb.append(context.getString(R.string.summary_extra_payment_FORMAT, paymentText, MONTH_NAMES[month], Integer.valueOf(year)));						
					}
					++count;
					// True only once at least one positive extra payment has been written; it
					// controls the payoff-with-extras lines and the interest-saved line.
					enterExtraPayments = true;
				}
			}
		}
		if (loanStartDate != null) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_loan_start_date_FORMAT, loanStartDate));
			++count;
		}
		if (endDate != null) {
			if (count > 0) {
				sb.append("\n");
			}
			// When extras were listed and an extras payoff exists, that date replaces the normal
			// payoff and a months-saved line follows, so count rises by two.
			if (enterExtraPayments && endDateWithExtras != null) {
				sb.append(context.getString(R.string.summary_payoff_date_FORMAT, endDateWithExtras));
				sb.append("\n");
				++count;
				sb.append(context.getString(R.string.summary_months_saved_FORMAT, monthSaved));
			}
			else {
				sb.append(context.getString(R.string.summary_payoff_date_FORMAT, endDate));
			}
			++count;
		}

		String totalInterestPaid = FormatUtil.formatCurrency(rawData.totalInterestPaid);
		if (!TextUtils.isEmpty(totalInterestPaid)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_total_interest_repaid_FORMAT, totalInterestPaid));
			++count;
		}
		String interestSaved = FormatUtil.formatCurrency(rawData.totalInterestSaved);
		// Interest saved is shown only when at least one extra payment line was written.
		if (enterExtraPayments && !TextUtils.isEmpty(interestSaved)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_interest_saved_FORMAT, interestSaved));
			++count;
		}
		String totalCostOfLoan = FormatUtil.formatCurrency(rawData.totalCostOfLoan);
		if (!TextUtils.isEmpty(totalCostOfLoan)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_total_cost_of_loan_FORMAT, totalCostOfLoan));
			++count;
		}
		
		// Ends the field block with a newline; combined with the separator before the description,
		// this leaves a blank line above it.
		if (count > 0) {
			sb.append("\n");
		}
		if (!TextUtils.isEmpty(rawData.loanDescription)) {
			if (count > 0) {
				sb.append("\n");
			}
			sb.append(context.getString(R.string.summary_loan_description_FORMAT, rawData.loanDescription));
			++count;
		}
		
		// Number of lines counted, which is zero when no field produced text.
		return count;
	}
		
}
