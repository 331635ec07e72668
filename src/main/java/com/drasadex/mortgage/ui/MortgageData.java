/*
 * Holds the editable state of one mortgage. It adds four expense calculators to the base loan
 * data: property taxes, homeowners insurance, association fees and mortgage insurance. It also
 * solves for whichever of purchase price, down payment or loan amount is derived from the other
 * two. Each calculate method builds a candidate value, leaves it null if the helper throws
 * IllegalArgumentException, overwrites the field and returns whether the field changed, so the
 * caller can decide whether to recompute dependent fields. saveToProvider writes every field as
 * text to the row at loanUri, while parceling carries the base fields first and then the four
 * calculators in a fixed order.
 */
package com.drasadex.mortgage.ui;

import app.ui.AmortizationCalculator;

import app.math.AmountCalculator;
import app.util.FormatUtil;
import app.util.LoanMath;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.drasadex.loanbase.ui.BaseLoanData;

public class MortgageData extends BaseLoanData implements Parcelable {
	/**
	 * Each expense calculator keeps a saved unit index plus monthly and yearly amounts and rates.
	 * saveToProvider stores all of these, but a parcel carries only the saved index and getValue()
	 * for each.
	 */
	AmortizationCalculator propertyTaxes = new AmortizationCalculator();
	AmortizationCalculator homeownersInsurance = new AmortizationCalculator();
	AmortizationCalculator associationFees = new AmortizationCalculator();
	AmortizationCalculator mortgageInsurance = new AmortizationCalculator();
	
	public boolean calculateLoanAmount(Context context) {
		Double loanAmount = null;
		try {
			// A rejected input is swallowed, so loanAmount stays null and clears the stored field
			// rather than keeping a stale value.
			loanAmount = AmountCalculator.difference(context, null, FormatUtil.unboxDouble(purchasePrice), FormatUtil.unboxDouble(downPayment));
		}
		catch (IllegalArgumentException ignored) {
		}
		// Compare before assigning; after the assignment both sides would be equal and the method
		// could never report a change. Null to null counts as unchanged only if notEqual treats it
		// so.
		boolean changed = FormatUtil.notEqual(this.loanAmount, loanAmount);
		this.loanAmount = loanAmount;
		return changed;
	}
	
	public boolean calculateDownPayment(Context context) {
		Double downPayment = null;
		try {
			// The loan amount is passed first and the purchase price second, the reverse of the
			// order used in calculateLoanAmount.
			downPayment = AmountCalculator.clampedDifference(context, null, FormatUtil.unboxDouble(loanAmount), FormatUtil.unboxDouble(purchasePrice));
		}
		catch (IllegalArgumentException ignored) {
		}
		boolean changed = FormatUtil.notEqual(this.downPayment, downPayment);
		this.downPayment = downPayment;
		return changed;
	}
	
	public boolean calculateTotalMonthlyPayment(Context context) {
		Double totalMonthlyPayment = null;
		Double monthlyExpenses = null;
		try {
			// The plain sum covers only the five expense payments and excludes the loan's own
			// payment, e.g. 300 + 100 + 50 + 0 + 80 gives 530. The total below adds the loan
			// payment to the same five values.
			monthlyExpenses = FormatUtil.unboxDouble(propertyTaxes.monthlyPayment) + FormatUtil.unboxDouble(homeownersInsurance.monthlyPayment) + FormatUtil.unboxDouble(associationFees.monthlyPayment) + FormatUtil.unboxDouble(otherOwnershipCosts.monthlyPayment) + FormatUtil.unboxDouble(mortgageInsurance.monthlyPayment);
			totalMonthlyPayment = AmountCalculator.sumComponents(context, null,
				FormatUtil.unboxDouble(monthlyPayment),
				FormatUtil.unboxDouble(propertyTaxes.monthlyPayment),
				FormatUtil.unboxDouble(homeownersInsurance.monthlyPayment),
				FormatUtil.unboxDouble(associationFees.monthlyPayment),
				FormatUtil.unboxDouble(otherOwnershipCosts.monthlyPayment),
				FormatUtil.unboxDouble(mortgageInsurance.monthlyPayment));
		}
		catch (IllegalArgumentException ignored) {
		}
		boolean changed = FormatUtil.notEqual(this.totalMonthlyPayment, totalMonthlyPayment);
		this.monthlyExpenses = monthlyExpenses;
		this.totalMonthlyPayment = totalMonthlyPayment;
		return changed;
	}
	
	public boolean calculatePurchasePrice(Context context) {
		Double purchasePrice = null;
		try {
			// Same pattern as the other solvers: a failed calculation stores null and still
			// reports a change if a value was there before.
			purchasePrice = AmountCalculator.sum(context, null, FormatUtil.unboxDouble(loanAmount), FormatUtil.unboxDouble(downPayment));
		}
		catch (IllegalArgumentException ignored) {
		}
		boolean changed = FormatUtil.notEqual(this.purchasePrice, purchasePrice);
		this.purchasePrice = purchasePrice;
		return changed;
	}
	
	public void saveToProvider(ContentResolver cr) {
		// The effective rate is derived at save time and is not kept as a field. A null interest
		// rate saves a null effective rate.
		Double effectiveRate = interestRate == null ? null : LoanMath.toEffectiveRate(interestRate, null);
		ContentValues values = new ContentValues();
		// Numbers are stored as strings and nulls stay null, so an empty field clears its column.
		// The keys here match the names that MortgageRawData.Columns reads back for the four
		// expenses it lists.
		values.put("loan_use_purchase_fields", usePurchaseFields);
		values.put("loan_solve_for", solveFor);
		values.put("purchase_price", purchasePrice == null ? null : purchasePrice.toString());
		values.put("down_payment", downPayment == null ? null : downPayment.toString());
		values.put("loan_amount", loanAmount == null ? null : loanAmount.toString());
		values.put("loan_interest_rate", interestRate == null ? null : interestRate.toString());
		values.put("loan_term_months", termMonths == null ? null : termMonths.toString());
		values.put("loan_term_entered_in_years", termEnteredInYears);
		values.put("loan_monthly_payment", monthlyPayment == null ? null : monthlyPayment.toString());
		values.put("enter_rate_adjustments", enterRateAdjustments);
		values.put("rate_adjustments", rateAdjustments.getSummary());
		values.put("enter_balloon", enterBalloon);
		values.put("balloon_month", balloonMonth == null ? null : balloonMonth.toString());
		values.put("enter_expenses", enterExpenses);
		// For each expense, the unit index is stored as integer text beside all four
		// representations, so the entered unit can be restored on reading.
		values.put("property_taxes_unit_entered", Integer.toString(propertyTaxes.getSavedIndex()));
		values.put("property_taxes_monthly_amount", propertyTaxes.monthlyPayment == null ? null : propertyTaxes.monthlyPayment.toString());
		values.put("property_taxes_monthly_percent", propertyTaxes.monthlyRate == null ? null : propertyTaxes.monthlyRate.toString());
		values.put("property_taxes_annual_amount", propertyTaxes.yearlyPayment == null ? null : propertyTaxes.yearlyPayment.toString());
		values.put("property_taxes_annual_percent", propertyTaxes.ratePercent == null ? null : propertyTaxes.ratePercent.toString());
		values.put("homeowners_insurance_unit_entered", Integer.toString(homeownersInsurance.getSavedIndex()));
		values.put("homeowners_insurance_monthly_amount", homeownersInsurance.monthlyPayment == null ? null : homeownersInsurance.monthlyPayment.toString());
		values.put("homeowners_insurance_monthly_percent", homeownersInsurance.monthlyRate == null ? null : homeownersInsurance.monthlyRate.toString());
		values.put("homeowners_insurance_annual_amount", homeownersInsurance.yearlyPayment == null ? null : homeownersInsurance.yearlyPayment.toString());
		values.put("homeowners_insurance_annual_percent", homeownersInsurance.ratePercent == null ? null : homeownersInsurance.ratePercent.toString());
		values.put("association_fees_unit_entered", Integer.toString(associationFees.getSavedIndex()));
		values.put("association_fees_monthly_amount", associationFees.monthlyPayment == null ? null : associationFees.monthlyPayment.toString());
		values.put("association_fees_monthly_percent", associationFees.monthlyRate == null ? null : associationFees.monthlyRate.toString());
		values.put("association_fees_annual_amount", associationFees.yearlyPayment == null ? null : associationFees.yearlyPayment.toString());
		values.put("association_fees_annual_percent", associationFees.ratePercent == null ? null : associationFees.ratePercent.toString());
		values.put("other_ownership_costs_unit_entered", Integer.toString(otherOwnershipCosts.getSavedIndex()));
		values.put("other_ownership_costs_monthly_amount", otherOwnershipCosts.monthlyPayment == null ? null : otherOwnershipCosts.monthlyPayment.toString());
		values.put("other_ownership_costs_monthly_percent", otherOwnershipCosts.monthlyRate == null ? null : otherOwnershipCosts.monthlyRate.toString());
		values.put("other_ownership_costs_annual_amount", otherOwnershipCosts.yearlyPayment == null ? null : otherOwnershipCosts.yearlyPayment.toString());
		values.put("other_ownership_costs_annual_percent", otherOwnershipCosts.ratePercent == null ? null : otherOwnershipCosts.ratePercent.toString());
		values.put("mortgage_insurance_unit_entered", Integer.toString(mortgageInsurance.getSavedIndex()));
		values.put("mortgage_insurance_monthly_amount", mortgageInsurance.monthlyPayment == null ? null : mortgageInsurance.monthlyPayment.toString());
		values.put("mortgage_insurance_monthly_percent", mortgageInsurance.monthlyRate == null ? null : mortgageInsurance.monthlyRate.toString());
		values.put("mortgage_insurance_annual_amount", mortgageInsurance.yearlyPayment == null ? null : mortgageInsurance.yearlyPayment.toString());
		values.put("mortgage_insurance_annual_percent", mortgageInsurance.ratePercent == null ? null : mortgageInsurance.ratePercent.toString());
		values.put("monthly_expenses", monthlyExpenses == null ? null : monthlyExpenses.toString());
		values.put("total_monthly_payment", totalMonthlyPayment == null ? null : totalMonthlyPayment.toString());
		values.put("effective_interest_rate", effectiveRate == null ? null : effectiveRate.toString());
		values.put("rounder", Integer.toString(rounder.getMode()));
		// No selection is given, so the update applies to whatever rows loanUri identifies.
		cr.update(loanUri, values, null, null);
	}
	
	// #region Parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android rebuilds instances through this creator, which calls the private Parcel constructor.
	 */
	public static final Parcelable.Creator<MortgageData> CREATOR = new Parcelable.Creator<MortgageData>() {
		public MortgageData createFromParcel(Parcel in) {
			return new MortgageData(in);
		}
		
		public MortgageData[] newArray(int size) {
			return new MortgageData[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base fields go first and each calculator writes its index before its value. The
		// Parcel constructor must read in exactly this order, or every later value is misread.
		super.writeToParcel(dest, flags);
		writeInteger(propertyTaxes.getSavedIndex(), dest);
		writeDouble(propertyTaxes.getValue(), dest);
		writeInteger(homeownersInsurance.getSavedIndex(), dest);
		writeDouble(homeownersInsurance.getValue(), dest);
		writeInteger(associationFees.getSavedIndex(), dest);
		writeDouble(associationFees.getValue(), dest);
		writeInteger(mortgageInsurance.getSavedIndex(), dest);
		writeDouble(mortgageInsurance.getValue(), dest);
	}
	// #endregion
	
	// #region Constructors
	MortgageData(String loanId) {
		super(loanId);
	}
	
	/**
	 * The base class consumes its fields first, then each calculator restores its unit index
	 * before setValue, mirroring writeToParcel.
	 */
	private MortgageData(Parcel in) {
		super(in);
		propertyTaxes.saveUnitIndex(readInteger(in));
		propertyTaxes.setValue(readDouble(in));
		homeownersInsurance.saveUnitIndex(readInteger(in));
		homeownersInsurance.setValue(readDouble(in));
		associationFees.saveUnitIndex(readInteger(in));
		associationFees.setValue(readDouble(in));
		mortgageInsurance.saveUnitIndex(readInteger(in));
		mortgageInsurance.setValue(readDouble(in));
	}
	// #endregion
}
