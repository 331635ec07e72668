/*
 * Tests the loan list's everyday jobs by writing rows straight through the loans content provider,
 * then reading back the list, the action mode and the provider. insertLoan and rows talk to the
 * provider. cards waits for the adapter to reach a count and lays the RecyclerView out by hand,
 * after which card, find, modeBar and modeMenu reach into its views. Every test begins from
 * DrawerTest.openList or listController, so the EULA is already accepted. rows reads in _id order,
 * so index 0 is the oldest loan.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.mortgage.provider.MortgageContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The list's jobs: first start, the cards, new loans, duplicate and delete. */
@RunWith(RobolectricTestRunner.class)
public class LoanListJobsTest {

    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }

    private static final Uri LOANS = MortgageContract.Loans.CONTENT_URI;

    /**
     * Inserts one loan with fixed terms: 180 months with the years flag set, 4.5% and 1147.49 a
     * month, which a card shows as 15 years. Returns the id that getLoanId takes from the Uri the
     * insert hands back.
     */
    private static String insertLoan(Activity activity, String name, String amount) {
        ContentValues values = new ContentValues();
        values.put("loan_name", name);
        values.put("loan_amount", amount);
        values.put("loan_term_months", "180");
        values.put("loan_term_entered_in_years", 1);
        values.put("loan_interest_rate", "4.5");
        values.put("loan_monthly_payment", "1147.49");
        values.put("rounder", 2);
        return MortgageContract.Loans.getLoanId(activity.getContentResolver().insert(LOANS, values));
    }

    /** Every row by _id, each as "column=value" in column order. */
    private static List<List<String>> rows(Activity activity) {
        List<List<String>> out = new ArrayList<>();
        // Sorting by _id keeps insertion order, so tests can index copies after their original; a
        // null projection returns every column.
        try (Cursor c = activity.getContentResolver().query(LOANS, null, null, null, "_id")) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Tests read entry 1 as loan_name and compare the entries from 2 on, so they
                    // depend on the provider's column order.
                    row.add(c.getColumnName(i) + "=" + c.getString(i));
                }
                out.add(row);
            }
        }
        return out;
    }

    /** The list once it shows count cards, laid out so its children exist. */
    private static RecyclerView cards(LoanCardsActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.loanList);
        // Waiting on the item count, not just on an adapter, lets tests wait out the list's reload
        // after an insert or delete.
        AppStartTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Robolectric draws no frames, so without an explicit measure and layout the RecyclerView
        // would have no children to click or read.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The card whose text starts with the loan's name and a line break. */
    private static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The trailing space keeps a name from matching the card of a longer name that merely
            // starts with it.
            if (AppStartTest.texts(list.getChildAt(i)).get(0).startsWith(name + " ")) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing loan, instead of a null view failing later.
        throw new AssertionError("no card " + name);
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, the root
     * included, or null if the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The action mode's bar: its title and its menu. */
    private static ActionBarContextView modeBar(Activity activity) {
        // Returns null when no contextual action bar is in the window, as before any long press.
        return find(activity.getWindow().getDecorView(), ActionBarContextView.class);
    }

    private static Menu modeMenu(Activity activity) {
        // The mode's menu lives on the ActionMenuView inside that bar.
        return find(modeBar(activity), ActionMenuView.class).getMenu();
    }

    /** The rename dialog: checks the offered name, then OK. */
    private static void acceptCopyName(String offered) {
        // Idles first so work posted by the duplicate action has run and its dialog is the latest
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is the platform AlertDialog, unlike the AppCompat dialogs the other steps
        // cast to.
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(offered, ((EditText) rename.findViewById(R.id.renameInput)).getText().toString());
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast proves the copy was saved under the name that was offered.
        assertEquals("Saved a copy as " + offered, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eulaDeclineOrBackFinishesAndOnceAcceptedItIsNotShownAgain() {
        // Launches without accepting the EULA; declining it must finish the list.
        LoanCardsActivity declined = AppStartTest.startFromLauncher();
        Dialog first = ShadowDialog.getLatestDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());

        LoanCardsActivity cancelled = AppStartTest.startFromLauncher();
        Dialog second = ShadowDialog.getLatestDialog();
        // The second start shows a dialog of its own, so declining stored nothing; pressing back
        // there cancels it and also finishes the list.
        assertNotSame(first, second);
        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());

        assertFalse(DrawerTest.openList().isFinishing());
        // Counts the dialogs shown so far; an unchanged count after another launch proves an
        // accepted EULA is not shown again.
        int shown = ShadowDialog.getShownDialogs().size();
        LoanCardsActivity again = AppStartTest.startFromLauncher();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyListShowsEmptyViewAndEachLoanGetsASummaryCard() {
        LoanCardsActivity activity = DrawerTest.openList();
        // Passing 0 waits for the adapter to load an empty result before the empty view is
        // checked.
        RecyclerView list = cards(activity, 0);
        TextView empty = activity.findViewById(android.R.id.empty);
        assertTrue(empty.isShown());
        assertEquals("No loans yet. Tap the button to add one.", empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        insertLoan(activity, "Cabin", "150000");
        insertLoan(activity, "Boat", "20000");
        cards(activity, 2);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // One span, so cards stack in a single column.
        assertEquals(1, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getChildCount());
        // Worked example from insertLoan: 150000 shows as $150,000.00, 180 months as 15 years, and
        // the stored 1147.49 as $1,147.49.
        assertEquals("Cabin Loan amount: $150,000.00 Interest rate: 4.5% Term: 15 years Monthly payment: $1,147.49",
                AppStartTest.texts(card(list, "Cabin")).get(0));
        assertTrue(AppStartTest.texts(card(list, "Boat")).get(0).startsWith("Boat Loan amount: $20,000.00 "));
    }

    @Test
    public void fabOpensNumberedNewLoansAndLeavingThemBlankDeletesThem() {
        LoanCardsActivity activity = DrawerTest.openList();
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each press creates a row at once and starts the detail screen with new_loan set to
            // true; names are numbered in order, so the second press gets Loan 2.
            activity.findViewById(R.id.fab_add_loan).performClick();
            opened.add(shadowOf(activity).getNextStartedActivity());
            assertTrue(opened.get(i).getBooleanExtra("new_loan", false));
        }
        // Both rows exist before any detail screen opens; the loop below then removes each one as
        // it is left unedited.
        assertEquals("loan_name=Loan 1", rows(activity).get(0).get(1));
        assertEquals("loan_name=Loan 2", rows(activity).get(1).get(1));

        for (int i = 0; i < 2; i++) {
            String name = "Loan " + (i + 1);
            // Each detail screen is built from the intent the button started, and the wait lasts
            // until its loan has loaded into the title.
            LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class, opened.get(i)).setup().get();
            AppStartTest.waitFor(() -> name.equals(detail.getSupportActionBar().getTitle()));
            // Both ways out, back and the up arrow, must finish, return to the list and delete the
            // blank loan.
            if (i == 0) {
                detail.onBackPressed();
            } else {
                shadowOf(detail).clickMenuItem(android.R.id.home);
            }
            assertTrue(detail.isFinishing());
            assertEquals(LoanCardsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
            // 1 - i: one row is left after leaving the first loan, and none after the second.
            assertEquals(1 - i, rows(activity).size());
        }
    }

    @Test
    public void newLoanActionAndStartWithNewLoanSettingEachCreateALoan() {
        LoanCardsActivity activity = DrawerTest.openList();
        // The new-loan action alone, with no list in between, must create and open a loan.
        Intent action = new Intent(activity.getString(R.string.action_new_loan));
        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class, action).setup().get();
        assertFalse(detail.isFinishing());
        AppStartTest.waitFor(() -> "Loan 1".equals(detail.getSupportActionBar().getTitle()));

        // commit writes synchronously, so the setting is in place before the next activity is
        // built.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_start_with_new_loan", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoanDetailActivity started = Robolectric.buildActivity(LoanDetailActivity.class, launcher).setup().get();
        assertFalse(started.isFinishing());
        // With the setting on, a launcher start stays on the detail screen and starts no list.
        assertNull(shadowOf(started).getNextStartedActivity());
        AppStartTest.waitFor(() -> "Loan 2".equals(started.getSupportActionBar().getTitle()));
        // Two loans, one from each path.
        assertEquals(2, rows(activity).size());
    }

    @Test
    public void duplicateFromTheListAndFromTheDetailMenuCopiesEveryColumnUnderAFreeName() {
        LoanCardsActivity activity = DrawerTest.openList();
        String id = insertLoan(activity, "Cabin", "150000");
        RecyclerView list = cards(activity, 1);
        // A long press starts the action mode with that card selected.
        list.getChildAt(0).performLongClick();
        assertEquals("1 selected", modeBar(activity).getTitle().toString());
        modeMenu(activity).performIdentifierAction(R.id.menuDuplicate, 0);
        acceptCopyName("Cabin - Copy");

        // This plain click opens the card, passing the original loan's id as loan_id.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("loan_id"));
        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class, open).setup().get();
        AppStartTest.waitFor(() -> "Cabin".equals(detail.getSupportActionBar().getTitle()));
        shadowOf(detail).clickMenuItem(R.id.action_duplicate);
        // Cabin - Copy is already taken, so the next free name gets the suffix 2.
        acceptCopyName("Cabin - Copy 2");

        List<List<String>> rows = rows(activity);
        assertEquals(3, rows.size());
        for (int copy = 1; copy < 3; copy++) {
            assertEquals("loan_name=Cabin - Copy" + (copy == 1 ? "" : " 2"), rows.get(copy).get(1));
            // Every column after the name must equal the original's.
            assertEquals(rows.get(0).subList(2, rows.get(0).size()), rows.get(copy).subList(2, rows.get(copy).size()));
        }
    }

    /** The duplicate dialog outlives a rotation: OK saves the copy, and the recreated list reports it. */
    @Test
    public void duplicateDialogAfterARotationStillSavesAndReportsTheCopy() {
        ActivityController<LoanCardsActivity> controller = DrawerTest.listController();
        insertLoan(controller.get(), "Cabin", "150000");
        cards(controller.get(), 1).getChildAt(0).performLongClick();
        modeMenu(controller.get()).performIdentifierAction(R.id.menuDuplicate, 0);
        // recreate destroys and rebuilds the activity while the dialog is open; pressing OK
        // afterwards must still save, and the rebuilt list must show two cards.
        controller.recreate();
        acceptCopyName("Cabin - Copy");
        cards(controller.get(), 2);
    }

    @Test
    public void deleteTwoSelectedCardsRemovesBothRowsAndCountsThem() {
        LoanCardsActivity activity = DrawerTest.openList();
        insertLoan(activity, "Cabin", "150000");
        insertLoan(activity, "Boat", "20000");
        insertLoan(activity, "Car", "30000");
        RecyclerView list = cards(activity, 3);
        // The long press on Cabin starts the mode; with the mode running, a plain click on Car
        // adds it to the selection instead of opening it.
        card(list, "Cabin").performLongClick();
        card(list, "Car").performClick();
        assertEquals("2 selected", modeBar(activity).getTitle().toString());
        Menu menu = modeMenu(activity);
        // With two loans selected, share and duplicate are hidden, which leaves delete.
        assertFalse(menu.findItem(R.id.menuShare).isVisible());
        assertFalse(menu.findItem(R.id.menuDuplicate).isVisible());
        menu.performIdentifierAction(R.id.menuDelete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The toast counts the deleted rows, and only Boat, the unselected loan, remains in the
        // provider and on the list.
        assertEquals("2 loans deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(activity).size());
        assertEquals("loan_name=Boat", rows(activity).get(0).get(1));
        cards(activity, 1);
    }
}
