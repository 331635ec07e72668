/*
 * Settings screen that loads its entries from the loan_pref XML resource, while creation and
 * shared-preference changes are passed straight through to the base settings fragment.
 */
package app.summary;

import app.ui.SettingsFragment;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.drasadex.mortgage.R;

public class PreferencesFragment extends SettingsFragment {

    @Override
    public void setupPreferences(){
        addPreferencesFromResource(R.xml.loan_pref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }
}
