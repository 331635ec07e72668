/*
 * Creates and versions the SQLite file mortgage.db, which holds the single loans table.
 * SQLiteOpenHelper compares ON_CREATE_VERSION with the version stored in the file. A new file runs
 * onCreate, a lower stored version runs the empty onUpgrade, and a higher one runs onDowngrade.
 * The downgrade moves the table aside under a temporary name, calls onCreate to build it again,
 * copies the rows back with one INSERT ... SELECT and then drops the temporary table. Because of
 * this, the column lists in onCreate and onDowngrade must stay in step.
 */
package com.drasadex.mortgage.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// Manages basic interactions with the database
public class MortgageDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper and written into the file after onCreate; changing
     * it later decides whether onUpgrade or onDowngrade runs on existing installs.
     */
    private static final int ON_CREATE_VERSION = 1;

    /**
     * File name inside the app's database directory; a different name opens a new, empty database
     * instead of the existing one.
     */
    private static final String DATABASE_NAME = "mortgage.db";

    /**
     * Package-private, so only classes in this package can build the helper; the file is opened on
     * the first getReadableDatabase or getWritableDatabase call, not here.
     */
    MortgageDatabaseHelper(Context context) {
        // calls the super constructor, requesting the default cursor factory.
        super(context, DATABASE_NAME, null, ON_CREATE_VERSION);
    }

    /**
     * Runs once for a new file, and again from onDowngrade after the old table has been renamed.
     * Amounts, rates, terms and dates are kept as TEXT, and flags and choice codes as INTEGER. The
     * two timestamp columns take the insert time when a row leaves them out. Column order matters
     * because onDowngrade copies rows back by position, not by name.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create the loan table
        // Ensure new columns are always added at the correct index!
        db.execSQL("CREATE TABLE loans ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "loan_name TEXT,"
                + "loan_use_purchase_fields INTEGER,"
                + "loan_solve_for INTEGER,"
                + "purchase_price TEXT,"
                + "down_payment TEXT,"
                + "loan_amount TEXT,"
                + "loan_term_months TEXT,"
                + "loan_term_entered_in_years INTEGER,"
                + "loan_interest_rate TEXT,"
                + "loan_start_date TEXT,"
                + "loan_payoff_date TEXT,"
                + "loan_monthly_payment TEXT,"

                + "enter_rate_adjustments INTEGER,"
                + "rate_adjustments TEXT,"
                + "min_loan_interest_rate TEXT,"
                + "max_loan_interest_rate TEXT,"
                + "min_loan_monthly_payment TEXT,"
                + "max_loan_monthly_payment TEXT,"

                + "enter_expenses INTEGER,"
                + "property_taxes_unit_entered INTEGER,"
                + "property_taxes_monthly_amount TEXT,"
                + "property_taxes_monthly_percent TEXT,"
                + "property_taxes_annual_amount TEXT,"
                + "property_taxes_annual_percent TEXT,"
                + "homeowners_insurance_unit_entered INTEGER,"
                + "homeowners_insurance_monthly_amount TEXT,"
                + "homeowners_insurance_monthly_percent TEXT,"
                + "homeowners_insurance_annual_amount TEXT,"
                + "homeowners_insurance_annual_percent TEXT,"
                + "association_fees_unit_entered INTEGER,"
                + "association_fees_monthly_amount TEXT,"
                + "association_fees_monthly_percent TEXT,"
                + "association_fees_annual_amount TEXT,"
                + "association_fees_annual_percent TEXT,"
                + "other_ownership_costs_unit_entered INTEGER,"
                + "other_ownership_costs_monthly_amount TEXT,"
                + "other_ownership_costs_monthly_percent TEXT,"
                + "other_ownership_costs_annual_amount TEXT,"
                + "other_ownership_costs_annual_percent TEXT,"
                + "mortgage_insurance_unit_entered INTEGER,"
                + "mortgage_insurance_monthly_amount TEXT,"
                + "mortgage_insurance_monthly_percent TEXT,"
                + "mortgage_insurance_annual_amount TEXT,"
                + "mortgage_insurance_annual_percent TEXT,"
                + "monthly_expenses TEXT,"
                + "total_monthly_payment TEXT,"
                + "min_ownership_monthly_payment TEXT,"
                + "max_ownership_monthly_payment TEXT,"

                + "enter_balloon INTEGER,"
                + "balloon_month TEXT,"
                + "balloon_payment TEXT,"

                + "total_interest_paid TEXT,"
                + "total_cost_of_loan TEXT,"
                + "effective_interest_rate TEXT,"
                + "loan_desc TEXT,"
                + "loan_amortization TEXT,"
                + "extra_payments TEXT,"
                + "total_interest_saved TEXT,"
                + "payoff_months_with_extras TEXT,"
                + "rounder INTEGER,"
                + "loan_created TIMESTAMP NOT NULL DEFAULT current_timestamp,"
                + "loan_modified TIMESTAMP NOT NULL DEFAULT current_timestamp"
                + ")");
    }

    /**
     * Left empty, so raising ON_CREATE_VERSION only updates the stored version number; a column
     * added to onCreate reaches freshly created databases but not existing ones unless a step is
     * added here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No upgrades yet
    }

    /**
     * SQLiteOpenHelper runs this inside its version-change transaction, so if any statement below
     * throws, the rename, rebuild and copy are rolled back together. The copy keeps _id,
     * loan_created and loan_modified from the old rows, so ids and timestamps survive the rebuild.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handles a call where the stored version is not newer than the target: it logs at debug
        // level and leaves the table untouched.
        if (oldVersion <= newVersion) {
            Log.d("MortgageDatabase", "Skipping downgrade: onDowngrade() called with oldVersion = " + oldVersion +
                    " and newVersion = " + newVersion);
            return;
        }

        // A target below 1 is clamped to 1, the only schema onCreate builds; for example,
        // newVersion 0 logs a warning and proceeds as a downgrade to 1. The clamped value only
        // feeds the debug log that follows, since the rebuild never reads newVersion.
        if (newVersion < ON_CREATE_VERSION) {
            Log.w("MortgageDatabase", "Downgrade requested to newVersion = " + newVersion +
                    " but latest version is only at version = " + ON_CREATE_VERSION);
            newVersion = ON_CREATE_VERSION;
        }

        // Move the old table aside, re-create it and copy the rows back
        Log.d("MortgageDatabase", "Downgrading database from version " + oldVersion + " to " + newVersion);
        // Renaming first frees the name loans for onCreate while keeping the rows. The INSERT
        // names no target columns, so its SELECT list fills the new table left to right and must
        // match the onCreate column order and count. A column absent from the old table makes the
        // statement fail. loans_DOWNGRADE is dropped only after the copy has run.
        db.execSQL("ALTER TABLE loans RENAME TO loans_DOWNGRADE");

        // re-create existing tables via normal onCreate
        onCreate(db);

        // copy table
        db.execSQL("INSERT INTO loans SELECT "
                + "_id,"
                + "loan_name,"
                + "loan_use_purchase_fields,"
                + "loan_solve_for,"
                + "purchase_price,"
                + "down_payment,"
                + "loan_amount,"
                + "loan_term_months,"
                + "loan_term_entered_in_years,"
                + "loan_interest_rate,"
                + "loan_start_date,"
                + "loan_payoff_date,"
                + "loan_monthly_payment,"
                + "enter_rate_adjustments,"
                + "rate_adjustments,"
                + "min_loan_interest_rate,"
                + "max_loan_interest_rate,"
                + "min_loan_monthly_payment,"
                + "max_loan_monthly_payment,"
                + "enter_expenses,"
                + "property_taxes_unit_entered,"
                + "property_taxes_monthly_amount,"
                + "property_taxes_monthly_percent,"
                + "property_taxes_annual_amount,"
                + "property_taxes_annual_percent,"
                + "homeowners_insurance_unit_entered,"
                + "homeowners_insurance_monthly_amount,"
                + "homeowners_insurance_monthly_percent,"
                + "homeowners_insurance_annual_amount,"
                + "homeowners_insurance_annual_percent,"
                + "association_fees_unit_entered,"
                + "association_fees_monthly_amount,"
                + "association_fees_monthly_percent,"
                + "association_fees_annual_amount,"
                + "association_fees_annual_percent,"
                + "other_ownership_costs_unit_entered,"
                + "other_ownership_costs_monthly_amount,"
                + "other_ownership_costs_monthly_percent,"
                + "other_ownership_costs_annual_amount,"
                + "other_ownership_costs_annual_percent,"
                + "mortgage_insurance_unit_entered,"
                + "mortgage_insurance_monthly_amount,"
                + "mortgage_insurance_monthly_percent,"
                + "mortgage_insurance_annual_amount,"
                + "mortgage_insurance_annual_percent,"
                + "monthly_expenses,"
                + "total_monthly_payment,"
                + "min_ownership_monthly_payment,"
                + "max_ownership_monthly_payment,"
                + "enter_balloon,"
                + "balloon_month,"
                + "balloon_payment,"
                + "total_interest_paid,"
                + "total_cost_of_loan,"
                + "effective_interest_rate,"
                + "loan_desc,"
                + "loan_amortization,"
                + "extra_payments,"
                + "total_interest_saved,"
                + "payoff_months_with_extras,"
                + "rounder,"
                + "loan_created,"
                + "loan_modified"
                + " FROM loans_DOWNGRADE");

        // remove the DOWNGRADE table
        db.execSQL("DROP TABLE loans_DOWNGRADE");
    }

}
