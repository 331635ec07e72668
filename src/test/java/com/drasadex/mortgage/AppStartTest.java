/*
 * A shared harness for the Robolectric tests, plus a walk through app start. launch builds the
 * launcher's LoanDetailActivity, which finishes at once and hands over to LoanCardsActivity.
 * newLoan accepts the EULA and opens a new loan through the FAB. layout gives the detail screen a
 * phone-sized pass. waitFor and settle pump the loopers because loaders query on background
 * threads, and the test classes call settle after each test. texts flattens the text that a view
 * tree shows.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as the launcher does and prints what the screen shows. The README's start
 * command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void finishBackgroundWork() {
        settle();
    }

    /** Runs the main looper until the condition holds; loaders query on background threads. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        // A ten-second wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 10000;
        boolean done;
        // The result is kept in done so that the final assert sees the last check, not a new one
        // made after the deadline.
        while (!(done = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives background threads time to finish work that the main looper then
                // delivers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done);
    }

    /**
     * Waits until the loaders' background loads have finished and been delivered. A load still
     * running when a test ends would post into the next test's main looper, and its query could
     * make Robolectric create the next test's provider on this test's database. A load just handed
     * to the pool shows in neither its active count nor its queue until a worker locks it, so the
     * loaders' loads are counted from hand-off (ShadowAsyncTaskLoader).
     */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> {
            // Every looper is idled, not only the main one, so results passed between threads are
            // delivered.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            // All four must hold in the same pass: no loader load pending, no pool worker busy, an
            // empty queue and an idle main looper.
            return ShadowAsyncTaskLoader.pendingLoads.get() == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown skips text in hidden views, so the output matches the screen. Views that are
        // neither text views nor groups add nothing.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The launcher intent, then the list it hands over to. */
    static LoanCardsActivity startFromLauncher() {
        return launch().get();
    }

    /** As startFromLauncher, with the list's controller, for a pause or a rotation. */
    static ActivityController<LoanCardsActivity> launch() {
        // The launcher intent names LoanDetailActivity, which is expected to finish and start the
        // list.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.drasadex.mortgage", LoanDetailActivity.class.getName());
        ActivityController<LoanDetailActivity> detail =
                Robolectric.buildActivity(LoanDetailActivity.class, launcher).setup();
        // isFinishing shows that the detail screen gave way at once instead of showing a loan.
        assertTrue(detail.get().isFinishing());
        Intent next = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(LoanCardsActivity.class.getName(), next.getComponent().getClassName());
        // The list is built from the exact intent the detail screen started, so its extras and
        // flags pass through.
        return Robolectric.buildActivity(LoanCardsActivity.class, next).setup();
    }

    /** The list with the EULA accepted, then the FAB: the detail screen on the new loan, laid out. */
    static LoanDetailActivity openNewLoan() {
        return newLoan().get();
    }

    /** As openNewLoan, with the screen's controller. */
    static ActivityController<LoanDetailActivity> newLoan() {
        // On a fresh start the latest dialog is the EULA, which the next line accepts before the
        // FAB is used.
        LoanCardsActivity cards = startFromLauncher();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cards.findViewById(R.id.fab_add_loan).performClick();
        Intent opened = shadowOf(cards).getNextStartedActivity();
        // The detail screen is built from the FAB's intent, which names the new loan.
        return layout(Robolectric.buildActivity(LoanDetailActivity.class, opened).setup());
    }

    /** Lays the screen out at phone size, as after a rotation too, so the pager's pages exist. */
    static ActivityController<LoanDetailActivity> layout(ActivityController<LoanDetailActivity> detail) {
        View root = detail.get().getWindow().getDecorView();
        // EXACTLY specs force 1080 by 1920 whatever the views' own size requests are.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Idling after layout lets the work posted during the pass run before the caller looks for
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void startShowsListWithEulaThenResetDataShowsSampleCards() {
        LoanCardsActivity cards = startFromLauncher();
        Toolbar toolbar = cards.findViewById(R.id.toolbar);
        // Printed rather than asserted, so the start command shows it.
        System.out.println("Title: " + toolbar.getTitle());

        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        System.out.println("Dialog: " + texts(eula.getWindow().getDecorView()));
        ((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NavigationView nav = cards.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(menu.getItem(i).getTitle()).append(" | ");
            }
        }
        System.out.println("Drawer: " + items);

        // Item 201 is triggered through the menu directly, without opening the drawer, and its
        // confirmation dialog is then accepted.
        menu.performIdentifierAction(201, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView list = cards.findViewById(R.id.loanList);
        // The cards load in the background, so the test waits for the list to fill.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        System.out.println("Cards: " + list.getAdapter().getItemCount());
        // Only laid-out children exist, so this prints the cards that fit in 1920 pixels, not
        // every card.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }
        // Each sample is stored solved: 180000 at 3.7% over 15 years is 1304.54 a month.
        assertEquals("Pay Off Mortgage In 15 Years Loan amount: $180,000.00 Interest rate: 3.7% Term: 15 years"
                + " Monthly payment: $1,304.54", texts(list.getChildAt(4)).get(0));

        // Clicking the first card starts the detail screen with that loan's id as the loan_id
        // extra.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(cards).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LoanDetailActivity.class.getName(), opened.getComponent().getClassName());
        System.out.println("Opened: loan " + opened.getStringExtra("loan_id"));
    }
}
