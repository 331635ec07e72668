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

/**
 * Mortgage loan state. Adds four expense calculators to the base loan fields and keeps them both
 * in the content provider row and in a Parcel.
 */
public class MortgageData extends BaseLoanData implements Parcelable {
	AmortizationCalculator propertyTaxes = new AmortizationCalculator();
	AmortizationCalculator homeownersInsurance = new AmortizationCalculator();
	AmortizationCalculator associationFees = new AmortizationCalculator();
	AmortizationCalculator mortgageInsurance = new AmortizationCalculator();
	
	/**
	 * Loan amount is purchase price minus down payment, e.g. 300000 - 60000 = 240000. If the
	 * calculator throws IllegalArgumentException, the stored amount becomes null rather than
	 * keeping an out-of-date value. Returns whether the stored value changed.
	 */
	public boolean calculateLoanAmount(Context context) {
		Double loanAmount = null;
		try {
			loanAmount = AmountCalculator.difference(context, null, FormatUtil.unboxDouble(purchasePrice), FormatUtil.unboxDouble(downPayment));
		}
		catch (IllegalArgumentException ignored) {
		}
		boolean changed = FormatUtil.notEqual(this.loanAmount, loanAmount);
		this.loanAmount = loanAmount;
		return changed;
	}
	
	/**
	 * Derives the down payment from loan amount and purchase price through clampedDifference. A
	 * failure clears the stored value and the return value follows the same changed-flag rule as
	 * calculateLoanAmount.
	 */
	public boolean calculateDownPayment(Context context) {
		Double downPayment = null;
		try {
			downPayment = AmountCalculator.clampedDifference(context, null, FormatUtil.unboxDouble(loanAmount), FormatUtil.unboxDouble(purchasePrice));
		}
		catch (IllegalArgumentException ignored) {
		}
		boolean changed = FormatUtil.notEqual(this.downPayment, downPayment);
		this.downPayment = downPayment;
		return changed;
	}
	
	/**
	 * The total monthly payment is the loan payment plus the monthly amount of each of five
	 * expense groups. monthlyExpenses keeps the expense part alone.
	 */
	public boolean calculateTotalMonthlyPayment(Context context) {
		Double totalMonthlyPayment = null;
		Double monthlyExpenses = null;
		try {
			// This runs before the total. If sumComponents throws, monthlyExpenses is still set
			// and only the total becomes null. Example: taxes 250 + insurance 100 + fees 0 + other
			// 50 + mortgage insurance 75 = 475.
			monthlyExpenses = FormatUtil.unboxDouble(propertyTaxes.monthlyAmount) + FormatUtil.unboxDouble(homeownersInsurance.monthlyAmount) + FormatUtil.unboxDouble(associationFees.monthlyAmount) + FormatUtil.unboxDouble(ownershipCosts.monthlyAmount) + FormatUtil.unboxDouble(mortgageInsurance.monthlyAmount);
			totalMonthlyPayment = AmountCalculator.sumComponents(context, null,
				FormatUtil.unboxDouble(monthlyPayment),
				FormatUtil.unboxDouble(propertyTaxes.monthlyAmount),
				FormatUtil.unboxDouble(homeownersInsurance.monthlyAmount),
				FormatUtil.unboxDouble(associationFees.monthlyAmount),
				FormatUtil.unboxDouble(ownershipCosts.monthlyAmount),
				FormatUtil.unboxDouble(mortgageInsurance.monthlyAmount));
		}
		catch (IllegalArgumentException ignored) {
		}
		// The changed flag looks only at the total, so a change in monthlyExpenses alone returns
		// false.
		boolean changed = FormatUtil.notEqual(this.totalMonthlyPayment, totalMonthlyPayment);
		this.monthlyExpenses = monthlyExpenses;
		this.totalMonthlyPayment = totalMonthlyPayment;
		return changed;
	}
	
	/**
	 * Inverse of calculateLoanAmount: loan amount plus down payment, e.g. 240000 + 60000 = 300000.
	 */
	public boolean calculatePurchasePrice(Context context) {
		Double purchasePrice = null;
		try {
			purchasePrice = AmountCalculator.sum(context, null, FormatUtil.unboxDouble(loanAmount), FormatUtil.unboxDouble(downPayment));
		}
		catch (IllegalArgumentException ignored) {
		}
		boolean changed = FormatUtil.notEqual(this.purchasePrice, purchasePrice);
		this.purchasePrice = purchasePrice;
		return changed;
	}
	
	/**
	 * Writes every field as text and writes null fields as null, then updates the row at loanUri
	 * in place.
	 */
	public void saveToProvider(ContentResolver cr) {
		// The effective rate is derived only for storage and is never kept on the object.
		Double effectiveRate = interestRate == null ? null : LoanMath.toEffectiveRate(interestRate, null);
		ContentValues values = new ContentValues();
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
		values.put("rate_adjustments", rateAdjustments.serialize());
		values.put("enter_balloon", enterBalloon);
		values.put("balloon_month", balloonMonth == null ? null : balloonMonth.toString());
		values.put("enter_expenses", enterExpenses);
		// Each expense group stores the unit it was entered in plus all four forms: monthly
		// amount, monthly percent, annual amount and annual percent.
		values.put("property_taxes_unit_entered", Integer.toString(propertyTaxes.getUnitEntered()));
		values.put("property_taxes_monthly_amount", propertyTaxes.monthlyAmount == null ? null : propertyTaxes.monthlyAmount.toString());
		values.put("property_taxes_monthly_percent", propertyTaxes.monthlyPercent == null ? null : propertyTaxes.monthlyPercent.toString());
		values.put("property_taxes_annual_amount", propertyTaxes.annualAmount == null ? null : propertyTaxes.annualAmount.toString());
		values.put("property_taxes_annual_percent", propertyTaxes.annualPercent == null ? null : propertyTaxes.annualPercent.toString());
		values.put("homeowners_insurance_unit_entered", Integer.toString(homeownersInsurance.getUnitEntered()));
		values.put("homeowners_insurance_monthly_amount", homeownersInsurance.monthlyAmount == null ? null : homeownersInsurance.monthlyAmount.toString());
		values.put("homeowners_insurance_monthly_percent", homeownersInsurance.monthlyPercent == null ? null : homeownersInsurance.monthlyPercent.toString());
		values.put("homeowners_insurance_annual_amount", homeownersInsurance.annualAmount == null ? null : homeownersInsurance.annualAmount.toString());
		values.put("homeowners_insurance_annual_percent", homeownersInsurance.annualPercent == null ? null : homeownersInsurance.annualPercent.toString());
		values.put("association_fees_unit_entered", Integer.toString(associationFees.getUnitEntered()));
		values.put("association_fees_monthly_amount", associationFees.monthlyAmount == null ? null : associationFees.monthlyAmount.toString());
		values.put("association_fees_monthly_percent", associationFees.monthlyPercent == null ? null : associationFees.monthlyPercent.toString());
		values.put("association_fees_annual_amount", associationFees.annualAmount == null ? null : associationFees.annualAmount.toString());
		values.put("association_fees_annual_percent", associationFees.annualPercent == null ? null : associationFees.annualPercent.toString());
		values.put("other_ownership_costs_unit_entered", Integer.toString(ownershipCosts.getUnitEntered()));
		values.put("other_ownership_costs_monthly_amount", ownershipCosts.monthlyAmount == null ? null : ownershipCosts.monthlyAmount.toString());
		values.put("other_ownership_costs_monthly_percent", ownershipCosts.monthlyPercent == null ? null : ownershipCosts.monthlyPercent.toString());
		values.put("other_ownership_costs_annual_amount", ownershipCosts.annualAmount == null ? null : ownershipCosts.annualAmount.toString());
		values.put("other_ownership_costs_annual_percent", ownershipCosts.annualPercent == null ? null : ownershipCosts.annualPercent.toString());
		values.put("mortgage_insurance_unit_entered", Integer.toString(mortgageInsurance.getUnitEntered()));
		values.put("mortgage_insurance_monthly_amount", mortgageInsurance.monthlyAmount == null ? null : mortgageInsurance.monthlyAmount.toString());
		values.put("mortgage_insurance_monthly_percent", mortgageInsurance.monthlyPercent == null ? null : mortgageInsurance.monthlyPercent.toString());
		values.put("mortgage_insurance_annual_amount", mortgageInsurance.annualAmount == null ? null : mortgageInsurance.annualAmount.toString());
		values.put("mortgage_insurance_annual_percent", mortgageInsurance.annualPercent == null ? null : mortgageInsurance.annualPercent.toString());
		values.put("monthly_expenses", monthlyExpenses == null ? null : monthlyExpenses.toString());
		values.put("total_monthly_payment", totalMonthlyPayment == null ? null : totalMonthlyPayment.toString());
		values.put("effective_interest_rate", effectiveRate == null ? null : effectiveRate.toString());
		values.put("rounder", Integer.toString(rounder.getMode()));
		cr.update(loanUri, values, null, null);
	}
	
	// #region Parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<MortgageData> CREATOR = new Parcelable.Creator<MortgageData>() {
		public MortgageData createFromParcel(Parcel in) {
			return new MortgageData(in);
		}
		
		public MortgageData[] newArray(int size) {
			return new MortgageData[size];
		}
	};
	
	/**
	 * Only the unit and the entered value of each group go into the Parcel, not the four derived
	 * forms. The order must match the Parcel constructor exactly, with the base fields first.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeInt(propertyTaxes.getUnitEntered(), dest);
		writeDouble(propertyTaxes.getEnteredValue(), dest);
		writeInt(homeownersInsurance.getUnitEntered(), dest);
		writeDouble(homeownersInsurance.getEnteredValue(), dest);
		writeInt(associationFees.getUnitEntered(), dest);
		writeDouble(associationFees.getEnteredValue(), dest);
		writeInt(mortgageInsurance.getUnitEntered(), dest);
		writeDouble(mortgageInsurance.getEnteredValue(), dest);
	}
	// #endregion
	
	// #region Constructors
	MortgageData(String loanId) {
		super(loanId);
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. super(in) must consume the base fields
	 * before the group values are read.
	 */
	private MortgageData(Parcel in) {
		super(in);
		propertyTaxes.setUnitEntered(readInt(in));
		propertyTaxes.setEnteredValue(readDouble(in));
		homeownersInsurance.setUnitEntered(readInt(in));
		homeownersInsurance.setEnteredValue(readDouble(in));
		associationFees.setUnitEntered(readInt(in));
		associationFees.setEnteredValue(readDouble(in));
		mortgageInsurance.setUnitEntered(readInt(in));
		mortgageInsurance.setEnteredValue(readDouble(in));
	}
	// #endregion
}
