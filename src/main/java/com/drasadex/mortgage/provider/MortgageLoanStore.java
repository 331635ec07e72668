/*
 * Implements the LoanRecordStore hooks for the loans table. insertNewLoan reads the new-loan
 * defaults from the default SharedPreferences, puts them into a ContentValues row, inserts it
 * through the ContentResolver and returns the id taken from the returned URI. readValues queries
 * one loan with LoanProjection and copies its first row into ContentValues, so callers get only
 * the projected columns.
 */
package com.drasadex.mortgage.provider;

import app.provider.LoanRecordStore;

import app.util.FormatUtil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.drasadex.mortgage.R;

/**
 * Maps the shared loan store onto the loans table: its URIs, its id column and the values a new
 * loan starts with.
 */
public class MortgageLoanStore extends LoanRecordStore {

    @Override
    public Uri baseUri() {
        return MortgageContract.Loans.CONTENT_URI;
    }

    @Override
    public Uri loanUri(String loanId) {
        return MortgageContract.Loans.buildLoanUri(loanId);
    }

    @Override
    public String getIdColumn() {
        return BaseColumns._ID;
    }

    @Override
    public String insertNewLoan(Context context) {
        String loanName = makeUniqueName(context, R.string.default_loan_name);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Rounding and each expense unit are read as strings and stored as integer codes, with 0
        // passed as the fallback. The unit preferences all share one default resource string.
        String rounderString = settings.getString("pref_default_rounding", null);
        // pref_default_rounding has no default string here, so when it was never saved,
        // parseIntOrDefault receives null together with the fallback of 0.
        Integer rounder = FormatUtil.parseIntOrDefault(rounderString, 0);
        // Unlike the unit settings, this flag is stored as a boolean, and it is true when the
        // preference is absent.
        boolean enterLoanTermInYears = settings
                .getBoolean("pref_enter_loan_term_in_years", true);
        String propertyTaxesUnitEntered = settings
                .getString("pref_property_taxes_unit", context.getString(R.string.default_unit_entered));
        // Example: a saved unit string of "3" stores 3 in property_taxes_unit_entered. The same
        // parse repeats for each of the five expense units.
        Integer unitEntered = FormatUtil.parseIntOrDefault(propertyTaxesUnitEntered, 0);
        String homeownersInsurance = settings
                .getString("pref_homeowners_insurance_unit", context.getString(R.string.default_unit_entered));
        Integer hoiUnitEntered = FormatUtil.parseIntOrDefault(homeownersInsurance, 0);
        String associationFees = settings
                .getString("pref_association_fees_unit", context.getString(R.string.default_unit_entered));
        Integer assocUnitEntered = FormatUtil.parseIntOrDefault(associationFees, 0);
        String otherOwnershipCosts = settings
                .getString("pref_other_ownership_costs_unit", context.getString(R.string.default_unit_entered));
        Integer othUnitEntered = FormatUtil.parseIntOrDefault(otherOwnershipCosts, 0);
        String mortgageInsuranceUnit = settings
                .getString("pref_mortgage_insurance_unit", context.getString(R.string.default_unit_entered));
        Integer mortInsUnitEntered = FormatUtil.parseIntOrDefault(mortgageInsuranceUnit, 0);

        // Create a new loan record
        ContentValues values = new ContentValues();
        // Columns not put here stay NULL. loan_created and loan_modified take their
        // current_timestamp defaults.
        values.put("loan_name", loanName);
        // The parsed Integer goes into the row, not the preference's text.
        values.put("rounder", rounder);
        values.put("loan_use_purchase_fields", false);
        // A new loan starts with loan_solve_for at 0, purchase fields unused, and rate
        // adjustments, balloon and expenses all off.
        values.put("loan_solve_for", 0);
        values.put("loan_term_entered_in_years", enterLoanTermInYears);
        values.put("property_taxes_unit_entered", unitEntered);
        values.put("homeowners_insurance_unit_entered", hoiUnitEntered);
        values.put("association_fees_unit_entered", assocUnitEntered);
        values.put("other_ownership_costs_unit_entered", othUnitEntered);
        values.put("mortgage_insurance_unit_entered", mortInsUnitEntered);
        values.put("enter_rate_adjustments", false);
        values.put("enter_balloon", false);
        values.put("enter_expenses", false);

        Uri loanUri = context.getContentResolver().insert(MortgageContract.Loans.CONTENT_URI, values);

        // Relies on insert returning a URI shaped like loans/<id>, since getLoanId takes the
        // second path segment.
        return MortgageContract.Loans.getLoanId(loanUri);
    }

    @Override
    public void insertSampleLoans(Context context) {
        // Every call adds the full sample set. Nothing here checks whether loans already exist.
        SampleLoans.insertSampleLoans(context);
    }

    /**
     * Returns a new ContentValues on every call. When the row is missing, callers get an empty set
     * rather than null.
     */
    @Override
    public ContentValues readValues(ContentResolver resolver, Uri loanUri) {
        ContentValues loanValues = new ContentValues();
        // Only the rounder column is queried, so the result carries that one key. A null cursor or
        // no matching row leaves it empty.
        Cursor queryCursor = resolver.query(loanUri, LoanProjection.PROJECTION, null, null, null);
        if (queryCursor != null && queryCursor.moveToFirst()) {
            DatabaseUtils.cursorRowToContentValues(queryCursor, loanValues);
        }
        // Kept apart from the moveToFirst check so that a cursor with no rows is still closed.
        if (queryCursor != null) {
            queryCursor.close();
        }
        return loanValues;
    }

    /**
     * Adding a column here makes it appear in readValues' result under the same key, because
     * cursorRowToContentValues uses the cursor's column names.
     */
    interface LoanProjection {

        /**
         * These are the columns readValues copies, so a column must be listed here to come back.
         */
        String[] PROJECTION = {
                "rounder"
        };
    }

}
