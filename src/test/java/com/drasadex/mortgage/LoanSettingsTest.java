/*
 * Follows a loan's rounding setting from the detail screen to its stored row and back. The test
 * creates a loan from the list and writes a rounding mode straight into its row through the
 * content resolver. It then opens the detail screen on the same intent, opens Settings from the
 * menu, picks an entry and checks the row. Finally it returns a result to the detail screen and
 * sees the new mode take effect. rounderMode reads the mode from the loaded fragment, so each step
 * that depends on loading polls for it.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.drasadex.loanbase.ui.DetailSettingsActivity;
import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.mortgage.provider.MortgageContract;
import com.drasadex.mortgage.ui.MortgageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The detail menu's Settings: the loan's own rounding, written to its row and read back on return. */
@RunWith(RobolectricTestRunner.class)
public class LoanSettingsTest {

    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }

    /** Taps the preference, then the entry at position in its dialog. */
    private static void choose(ListPreference preference, int position) {
        // The preference shows its choices in a dialog. Idling the main looper before and after
        // the tap lets the dialog appear, and then lets the choice be handled before the caller
        // reads the summary or the row.
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the mode of the first MortgageFragment whose loan data has a rounder, or −1 while
     * none has one, so waitFor can poll it.
     */
    private static int rounderMode(LoanDetailActivity detail) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MortgageFragment && ((MortgageFragment) fragment).getLoanData().rounder != null) {
                return ((MortgageFragment) fragment).getLoanData().rounder.getMode();
            }
        }
        return -1;
    }

    @Test
    public void roundingIsWrittenToTheLoanAndReadBackOnReturn() {
        LoanCardsActivity cards = DrawerTest.openList();
        cards.findViewById(R.id.fab_add_loan).performClick();
        Intent open = shadowOf(cards).getNextStartedActivity();
        // The new loan's id travels in the intent that opens it; the same id gives the content URI
        // used to write and read its row.
        Uri loan = MortgageContract.Loans.buildLoanUri(open.getStringExtra("loan_id"));
        // A loan stored with a mode that the list doesn't offer, so the choice shows.
        ContentValues other = new ContentValues();
        other.put("rounder", 1);
        cards.getContentResolver().update(loan, other, null, null);
        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class, open).setup().get();
        // The detail screen loads its row in the background, so the mode read from the fragment is
        // polled until the stored 1 appears.
        AppStartTest.waitFor(() -> rounderMode(detail) == 1);

        shadowOf(detail).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(detail).getNextStartedActivityForResult();
        DetailSettingsActivity screen = Robolectric.buildActivity(DetailSettingsActivity.class, settings.intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentByTag("detail_settings_fragment_tag");
        ListPreference rounding = fragment.findPreference("rounder");
        assertEquals("Rounding", rounding.getTitle());
        choose(rounding, 0);
        assertEquals("To the currency's smallest unit (such as cents)", rounding.getSummary());
        // Reads the row directly: the choice is already stored before any result reaches the
        // detail screen.
        try (Cursor row = cards.getContentResolver().query(loan, new String[]{"rounder"}, null, null, null)) {
            row.moveToFirst();
            assertEquals("0", row.getString(0));
        }

        // Even a cancelled result leads the screen to pick up mode 0, so the reload does not hinge
        // on the result code.
        shadowOf(detail).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppStartTest.waitFor(() -> rounderMode(detail) == 0);
    }
}
