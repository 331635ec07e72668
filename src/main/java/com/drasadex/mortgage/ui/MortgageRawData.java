/*
 * Holds one mortgage row as text, adding a unit string and a data string for each of four expenses
 * to the base loan fields. Columns.COLUMN_NAMES appends 20 mortgage columns to the base
 * projection, and readFromCursor reads them by fixed positions 42 to 61. Those positions therefore
 * assume the base list has exactly 42 entries. The private Parcel constructor reads the four unit
 * and data pairs after the base fields, in the same order writeToParcel writes them.
 */
package com.drasadex.mortgage.ui;

import app.util.FormatUtil;
import app.util.Logger;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.drasadex.loanbase.ui.BaseLoanRawData;

public class MortgageRawData extends BaseLoanRawData implements Cloneable {
	private static final String TAG = Logger.truncateTag("MortgageRawData");
	
	interface Columns extends BaseLoanRawData.Columns {
		/**
		 * Five columns per expense, in the order unit, monthly amount, monthly percent, annual
		 * amount, annual percent. readFromCursor depends on this order through its hard-coded
		 * indexes.
		 */
		String[] COLUMN_NAMES = FormatUtil.concat(COLUMNS, new String[] {
				"property_taxes_unit_entered",
				"property_taxes_monthly_amount",
				"property_taxes_monthly_percent",
				"property_taxes_annual_amount",
				"property_taxes_annual_percent",
				"homeowners_insurance_unit_entered",
				"homeowners_insurance_monthly_amount",
				"homeowners_insurance_monthly_percent",
				"homeowners_insurance_annual_amount",
				"homeowners_insurance_annual_percent",
				"association_fees_unit_entered",
				"association_fees_monthly_amount",
				"association_fees_monthly_percent",
				"association_fees_annual_amount",
				"association_fees_annual_percent",
				"mortgage_insurance_unit_entered",
				"mortgage_insurance_monthly_amount",
				"mortgage_insurance_monthly_percent",
				"mortgage_insurance_annual_amount",
				"mortgage_insurance_annual_percent",
		});
		/**
		 * MortgageLoanFactory passes both of these to the cards loader.
		 */
		String SELECTION = null;
		String SORT_ORDER = null;
	}
	
	/**
	 * Each Unit field holds the raw unit column, and each Data field is built by getOwnershipCosts
	 * from that unit and the expense's four value columns.
	 */
	public String propertyTaxesUnit;
	public String propertyTaxesData;
	public String homeownersInsuranceUnit;
	public String homeownersInsuranceData;
	public String associationFeesUnit;
	public String associationFeesData;
	public String mortgageInsuranceUnit;
	public String mortgageInsuranceData;
	
	@Override
	public Object clone() {
		try {
			// A failed clone returns null instead of throwing, so callers must check the result.
			return super.clone();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public boolean isEntirelyBlank() {
		// Unit strings are ignored; a row with units but no expense data still counts as blank if
		// the base fields are blank.
		return isBlank()
				&& propertyTaxesData == null
				&& homeownersInsuranceData == null
				&& associationFeesData == null
				&& mortgageInsuranceData == null;
	}
	
	@Override
	public void readFromCursor(Cursor cursor) {
		// Base fields are filled first, then each expense's unit is read before its data, because
		// getOwnershipCosts takes the unit as input. For example, index 42 is
		// property_taxes_unit_entered and 43 to 46 are its value columns.
		fillFromCursor(cursor);
		propertyTaxesUnit = cursor.getString(42);
		propertyTaxesData = getOwnershipCosts(cursor, propertyTaxesUnit, 43, 44, 45, 46);
		homeownersInsuranceUnit = cursor.getString(47);
		homeownersInsuranceData = getOwnershipCosts(cursor, homeownersInsuranceUnit, 48, 49, 50, 51);
		associationFeesUnit = cursor.getString(52);
		associationFeesData = getOwnershipCosts(cursor, associationFeesUnit, 53, 54, 55, 56);
		mortgageInsuranceUnit = cursor.getString(57);
		mortgageInsuranceData = getOwnershipCosts(cursor, mortgageInsuranceUnit, 58, 59, 60, 61);
	}
	
	// #region Parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<MortgageRawData> CREATOR = new Parcelable.Creator<MortgageRawData>() {
		
		public MortgageRawData createFromParcel(Parcel in) {
			return new MortgageRawData(in);
		}
		
		public MortgageRawData[] newArray(int size) {
			return new MortgageRawData[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in the private Parcel constructor, unit then data for each
		// expense.
		super.writeToParcel(dest, flags);
		writeString(propertyTaxesUnit, dest);
		writeString(propertyTaxesData, dest);
		writeString(homeownersInsuranceUnit, dest);
		writeString(homeownersInsuranceData, dest);
		writeString(associationFeesUnit, dest);
		writeString(associationFeesData, dest);
		writeString(mortgageInsuranceUnit, dest);
		writeString(mortgageInsuranceData, dest);
	}
	// #endregion
	
	// #region Constructors
	public MortgageRawData(String loanId) {
		super(loanId);
	}
	
	/**
	 * The cursor must already be positioned on a row and use the COLUMN_NAMES projection for the
	 * fixed indexes to be valid.
	 */
	public MortgageRawData(Cursor in) {
		readFromCursor(in);
	}
	
	private MortgageRawData(Parcel in) {
		super(in);
		propertyTaxesUnit = readString(in);
		propertyTaxesData = readString(in);
		homeownersInsuranceUnit = readString(in);
		homeownersInsuranceData = readString(in);
		associationFeesUnit = readString(in);
		associationFeesData = readString(in);
		mortgageInsuranceUnit = readString(in);
		mortgageInsuranceData = readString(in);
	}
	// #endregion
}
