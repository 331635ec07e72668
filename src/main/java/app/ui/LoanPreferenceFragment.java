/*
 * Preference screen for one loan. The loan id comes from saved state or the arguments. A
 * LoanPreferenceDataStore for that loan is installed before the preference XML is inflated, and
 * subclasses finish the screen in setupContent.
 */
package app.ui;

import com.drasadex.mortgage.R;

import android.content.ContentResolver;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

public abstract class LoanPreferenceFragment extends PreferenceFragmentCompat {
    private String loanId;

    public abstract void setupContent();

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Saved state wins over the arguments, and onSaveInstanceState writes the id back under
        // the same "loan_id" key, so the id survives recreation.
        if (bundle != null) {
            this.loanId = bundle.getString("loan_id");
        } else {
            Bundle bundle2 = getArguments();
            if (bundle2 != null) {
                this.loanId = bundle2.getString("loan_id");
            }
        }
        ContentResolver resolver = getPreferenceManager().getContext().getContentResolver();
        if (resolver != null) {
            // Preferences are read from and written to the loan's record
            LoanPreferenceDataStore store = new LoanPreferenceDataStore(resolver, this.loanId);
            // Installed before inflating, so the preferences created from the XML take their
            // initial values from the loan's record.
            getPreferenceManager().setPreferenceDataStore(store);
            setPreferencesFromResource(R.xml.loan_settings, s);
            setupContent();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("loan_id", this.loanId);
    }
}
