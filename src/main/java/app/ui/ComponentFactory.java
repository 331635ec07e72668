/*
 * Abstract factory for the app's loan-specific parts: data holders, adapters, loaders, fragments,
 * the record store and the share builder. Callers reach it through the static instance.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.Loader;
import app.provider.LoanRecordStore;

import com.drasadex.loanbase.ui.BaseLoanData;
import com.drasadex.loanbase.ui.BaseLoanRawData;
import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.loanbase.ui.BaseLoanFragment;
import com.drasadex.loanbase.ui.SelectableCursorAdapter;

public abstract class ComponentFactory {
    /**
     * Callers such as LoanPreferenceDataStore use this without a null check, so it must be
     * assigned before they run.
     */
    public static ComponentFactory instance;

    public abstract BaseLoanData createBaseLoanData(String str);

    public abstract SelectableCursorAdapter createCardsAdapter(Cursor cursor);

    public abstract BaseLoanFragment createLoanEntry(String str);

    public abstract LoanPreferenceFragment createLoanPreferences();

    public abstract LoanRecordStore createLoanStore();

    public abstract Loader<Cursor> createCardsLoader(LoanCardsActivity loanCardsActivity, Uri uri);

    public abstract Loader<Cursor> createDetailLoader(LoanDetailActivity loanDetailActivity, Uri uri);

    public abstract BaseLoanRawData createRawData(Cursor cursor);

    public abstract BaseLoanRawData createRawDataById(String str);

    public abstract SettingsFragment createSettingsFragment();

    public abstract ShareIntentBuilder createShareBuilder();

    public abstract void initialize(Context context);
}
