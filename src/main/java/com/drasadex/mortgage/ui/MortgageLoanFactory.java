/*
 * Supplies the mortgage-specific pieces that the shared loan screens request through
 * ComponentFactory. These are preference and settings fragments, the cards adapter, cursor loaders
 * for the card list and detail views, data and raw-data objects, the record store and the share
 * builder. Most methods construct a new object on each call, while createShareBuilder returns a
 * shared instance. initialize applies the mortgage preference defaults once, guarded by a private
 * flag.
 */
package com.drasadex.mortgage.ui;

import com.drasadex.mortgage.R;
import app.summary.LoanScreen;
import app.summary.PreferencesFragment;
import app.summary.LoanSummaryFormatter;
import app.provider.LoanRecordStore;
import app.ui.ComponentFactory;
import app.ui.LoanPreferenceFragment;
import app.ui.SettingsFragment;
import app.ui.ShareIntentBuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drasadex.loanbase.ui.BaseLoanData;
import com.drasadex.loanbase.ui.BaseLoanFragment;
import com.drasadex.loanbase.ui.BaseLoanRawData;
import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.loanbase.ui.SelectableCursorAdapter;
import com.drasadex.mortgage.provider.MortgageLoanStore;

public class MortgageLoanFactory extends ComponentFactory {
	
	@Override
	public LoanPreferenceFragment createLoanPreferences() {
		return new LoanScreen();
	}
	
	@Override
	public SelectableCursorAdapter createCardsAdapter(Cursor cursor) {
		// Each card is rendered as HTML from the row, by the fixed column positions that
		// MortgageSummary reads.
		return new MortgageSummary(cursor);
	}
	
	@Override
	public Loader<Cursor> createCardsLoader(LoanCardsActivity activity, Uri loanUri) {
		// The cards loader gets the mortgage column list and the selection and sort order from Columns.
		// The detail loader below passes null for all three.
		return new CursorLoader(activity, loanUri, MortgageRawData.Columns.COLUMN_NAMES, MortgageRawData.Columns.SELECTION, null, MortgageRawData.Columns.SORT_ORDER);
	}
	
	@Override
	public BaseLoanData createBaseLoanData(String loanId) {
		return new MortgageData(loanId);
	}
	
	@Override
	public Loader<Cursor> createDetailLoader(LoanDetailActivity activity, Uri loanUri) {
		// Uses the same projection as the cards loader, so the fixed column indexes in
		// MortgageRawData.readFromCursor hold for both loaders.
		return new CursorLoader(activity, loanUri, MortgageRawData.Columns.COLUMN_NAMES, null, null, null);
	}
	
	@Override
	public BaseLoanFragment createLoanEntry(String loanId) {
		MortgageFragment loanEntry = new MortgageFragment();
		Bundle args = new Bundle();
		// Passing the id through the arguments bundle lets the fragment read it again when Android
		// recreates it.
		args.putString("loan_id", loanId);
		loanEntry.setArguments(args);
		return loanEntry;
	}
	
	@Override
	public BaseLoanRawData createRawData(Cursor cursor) {
		return new MortgageRawData(cursor);
	}
	
	@Override
	public BaseLoanRawData createRawDataById(String loanId) {
		return new MortgageRawData(loanId);
	}
	
	@Override
	public SettingsFragment createSettingsFragment() {
		return new PreferencesFragment();
	}
	
	@Override
	public LoanRecordStore createLoanStore() {
		return new MortgageLoanStore();
	}
	
	@Override
	public ShareIntentBuilder createShareBuilder() {
		return LoanSummaryFormatter.getInstance();
	}
	
	@Override
	public void initialize(Context context) {
		// The flag lives in its own private preferences file. readAgain is true so the loan_pref
		// defaults are applied even if the framework has already recorded defaults, and the flag
		// keeps this from running on later starts.
		SharedPreferences prefs = context.getSharedPreferences("_has_set_app_specific_defaults", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("_has_set_app_specific_defaults", false)) {
			PreferenceManager.setDefaultValues(context, R.xml.loan_pref, true);
			prefs.edit().putBoolean("_has_set_app_specific_defaults", true).apply();
		}
	}
}
