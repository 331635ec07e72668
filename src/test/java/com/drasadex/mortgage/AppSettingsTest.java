/*
 * Drives SettingsActivity through its PreferenceFragment and checks the effects on other screens.
 * tap finds a preference's row in the fragment's ListView, clicks it, and can then click an entry
 * in the dialog that opens. loanAmountHint opens a new loan and reads its amount hint. One test
 * changes the currency and follows the restart. The other sets the new-loan defaults and reads
 * them back from the inserted row.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.loanbase.ui.SettingsActivity;
import com.drasadex.mortgage.provider.MortgageContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The drawer's Settings: the currency symbol and the defaults that new loans start with. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }

    private static SettingsActivity openSettings(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling runs the work posted during setup before screen looks the fragment up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static PreferenceFragment screen(SettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_fragment_tag");
    }

    /** Taps the preference's row; a list preference's dialog then gets a tap on entry, if given. */
    private static void tap(SettingsActivity settings, String key, int entry) {
        ListView list = screen(settings).getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        int position = 0;
        // Rows are matched against the Preference object itself, so headers and other rows are
        // stepped over until the row for the key.
        while (!rows.getItem(position).equals(screen(settings).findPreference(key))) {
            position++;
        }
        // Clicking the list item, rather than the preference, is what opens a list preference's
        // dialog.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // An entry of -1 taps a preference that opens no dialog, such as a check box.
        if (entry >= 0) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String loanAmountHint(LoanCardsActivity cards) {
        cards.findViewById(R.id.fab_add_loan).performClick();
        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        return ((EditText) detail.findViewById(R.id.calc_loan_amount_input)).getHint().toString();
    }

    @Test
    public void currencySymbolShowsOnCardsAndFieldsAndDefaultEntryGoesBack() {
        LoanCardsActivity cards = DrawerTest.openList();
        // The dialog this item opens is accepted, so the list has cards to check for the symbol
        // later.
        DrawerTest.pick(cards, 201);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerTest.pick(cards, R.id.nav_settings);
        SettingsActivity settings = openSettings(shadowOf(cards).getNextStartedActivity());
        ListPreference currency = (ListPreference) screen(settings).findPreference("pref_currency_symbol");
        // Entries are the visible labels in order, so index 3 below picks the euro and index 0
        // picks the region default.
        assertEquals("[Default for your region, $, £, €, ₹, ￥, ₩]", Arrays.toString(currency.getEntries()));
        // Choosing a currency starts two activities, which are read below in the order they were
        // started.
        tap(settings, "pref_currency_symbol", 3);

        // Started as one task: the settings on top of the list, the list clearing the old task.
        Intent top = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), top.getComponent().getClassName());
        Intent list = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoanCardsActivity.class.getName(), list.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the list intent drops the screens that still show the old
        // symbol.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoanCardsActivity restarted = Robolectric.buildActivity(LoanCardsActivity.class, list).setup().get();
        RecyclerView cardList = restarted.findViewById(R.id.loanList);
        // Cards load in the background, so the test waits for the adapter to fill before it lays
        // out the list.
        AppStartTest.waitFor(() -> cardList.getAdapter() != null && cardList.getAdapter().getItemCount() > 0);
        // Measuring and laying out creates the child views whose text is read.
        cardList.measure(1080, 1920);
        cardList.layout(0, 0, 1080, 1920);
        assertTrue(String.join(" ", AppStartTest.texts(cardList.getChildAt(0))).contains("€"));
        assertTrue(loanAmountHint(restarted).startsWith("€ "));

        // In a new settings screen, the region default gives the dollar sign under the test's
        // locale.
        tap(openSettings(top), "pref_currency_symbol", 0);
        assertTrue(loanAmountHint(restarted).startsWith("$ "));
    }

    @Test
    public void newLoanTakesTheDefaultsForNewLoans() {
        LoanCardsActivity cards = DrawerTest.openList();
        DrawerTest.pick(cards, R.id.nav_settings);
        SettingsActivity settings = openSettings(shadowOf(cards).getNextStartedActivity());
        // Rounding entry 0 is picked, and the years preference is toggled away from its default of
        // true.
        tap(settings, "pref_default_rounding", 0);
        tap(settings, "pref_enter_loan_term_in_years", -1);
        String[] units = {"pref_property_taxes_unit", "pref_homeowners_insurance_unit",
                "pref_association_fees_unit", "pref_other_ownership_costs_unit", "pref_mortgage_insurance_unit"};
        for (int i = 0; i < units.length; i++) {
            // i % 3 + 1 gives units 1, 2, 3, 1, 2 across the five preferences.
            tap(settings, units[i], i % 3 + 1);
        }

        cards.findViewById(R.id.fab_add_loan).performClick();
        // The FAB's intent carries the new loan's id, which builds the URI of the row just
        // inserted.
        Uri loan = MortgageContract.Loans.buildLoanUri(shadowOf(cards).getNextStartedActivity().getStringExtra("loan_id"));
        try (Cursor row = cards.getContentResolver().query(loan, new String[]{"rounder",
                "loan_term_entered_in_years", "property_taxes_unit_entered", "homeowners_insurance_unit_entered",
                "association_fees_unit_entered", "other_ownership_costs_unit_entered",
                "mortgage_insurance_unit_entered"}, null, null, null)) {
            row.moveToFirst();
            String[] values = new String[row.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.getString(i);
            }
            // Expected: rounder 0, term in years off (stored as 0), then the five units 1, 2, 3,
            // 1, 2.
            assertEquals("[0, 0, 1, 2, 3, 1, 2]", Arrays.toString(values));
        }
    }
}
