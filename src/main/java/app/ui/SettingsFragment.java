/*
 * Builds the settings screen from its XML and lets subclasses add to it in setupPreferences, then
 * fills the currency symbol list at runtime. While resumed, it listens for preference changes. A
 * change to the currency symbol updates FormatUtil and rebuilds the activity stack.
 */
package app.ui;

import com.drasadex.mortgage.R;

import app.util.FormatUtil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import androidx.core.app.TaskStackBuilder;

import com.drasadex.loanbase.ui.LoanCardsActivity;

import java.util.Currency;
import java.util.Locale;

public abstract class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public abstract void setupPreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        setupPreferences();
        int currencyListItem = R.string.currency_default_value;
        ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference("pref_currency_symbol");
        // The list offers the currency of each of these six locales, after the default entry.
        Locale[] locales = {Locale.US, Locale.UK, Locale.GERMANY, new Locale("en", "IN"), Locale.JAPAN, Locale.KOREA};
        // The first entry stands for the default symbol, the others for the locales' currencies
        CharSequence[] entries = new CharSequence[locales.length + 1];
        CharSequence[] entryValues = new CharSequence[locales.length + 1];
        entries[0] = getString(R.string.currency_default_label);
        // The default entry's value is the currency_default_value string, which
        // onSharedPreferenceChanged compares against.
        entryValues[0] = getString(currencyListItem);
        // n advances only when a symbol is stored, so entries and entryValues stay aligned even
        // when a locale is skipped.
        int n = 1;
        for (int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];
            Currency currency = Currency.getInstance(locale);
            if (currency != null) {
                // The symbol as shown in that same locale.
                String symbol = currency.getSymbol(locale);
                if (symbol != null) {
                    entries[n] = symbol;
                    entryValues[n] = symbol;
                    n++;
                }
            }
        }
        listPreference.setEntries(entries);
        listPreference.setEntryValues(entryValues);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so changes are handled only while the screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored here.
        if (key.equals("pref_currency_symbol")) {
            int currencyDefaultResId = R.string.currency_default_value;
            String sharedPreference = sharedPreferences.getString(key, getString(currencyDefaultResId));
            // Choosing the default entry passes null to FormatUtil.setCurrencySymbol; any other
            // choice passes the chosen symbol.
            String currencySymbol = sharedPreference.equals(getString(currencyDefaultResId)) ? null : sharedPreference;
            FormatUtil.setCurrencySymbol(currencySymbol);
            // startActivities clears the current task, then starts the loan cards list with this
            // activity's own intent on top.
            TaskStackBuilder.create(getActivity()).addNextIntent(new Intent(getActivity(), LoanCardsActivity.class)).addNextIntent(getActivity().getIntent()).startActivities();
        }
    }
}
