/*
 * Drives the results tab of a new loan typed into the calculator as 200000 at 6% over 30 years. It
 * covers the start date, extra payments of each frequency, the payoff figures, the stored row, the
 * amortization list and its full-screen activity, and the Recalculate item, plus ExtraPayments on
 * its own. Helpers find the results fragment's view, type into extra payment rows and answer the
 * frequency and date dialogs. They also advance the main looper's clock so the fragments' delayed
 * saves run before the row is read. ShadowUp takes the place of navigateUpTo and keeps the up
 * intent in a static field.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.drasadex.loanbase.ui.AmortizationActivity;
import com.drasadex.loanbase.ui.ExtraPayments;
import com.drasadex.loanbase.ui.LoanDetailActivity;
import com.drasadex.loanbase.ui.LoanEditFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The results tab (extra payments, start date), the amortization table and the Recalculate item. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {

    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }

    /** Activity.navigateUpTo goes to the system, which Robolectric leaves unanswered: records the intent. */
    @Implements(Activity.class)
    public static class ShadowUp extends ShadowActivity {
        static Intent up;

        @Implementation
        protected boolean navigateUpTo(Intent intent) {
            up = intent;
            return true;
        }
    }

    /**
     * dateErrors counts this text across every dialog shown in the test, so its counts only grow.
     */
    private static final String DATE_ERROR = "An extra payment falls on or before the start date of the loan.";

    /** Runs the main looper past the fragments' half-second save tasks. */
    private static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs whatever falls due, whereas a plain
        // idle runs only what is already due; the delayed saves need the clock moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void layout(View view) {
        // Exact 1080 × 1920 specs give the view a real size, so a RecyclerView binds rows that
        // getChildAt can then read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The detail screen on a new loan of 200000 at 6% over 30 years, typed into the calculator. */
    private static LoanDetailActivity openLoanWithFigures() {
        return loanWithFigures().get();
    }

    /** As openLoanWithFigures, with the screen's controller. */
    private static ActivityController<LoanDetailActivity> loanWithFigures() {
        ActivityController<LoanDetailActivity> controller = AppStartTest.newLoan();
        LoanDetailActivity detail = controller.get();
        // The one-second idle lets the typed values be computed and saved; the wait then holds
        // until the results tab shows a principal.
        CalculatorJobTest.loan(detail, "200000", "6", "30");
        idle(1000);
        AppStartTest.waitFor(() -> !text(results(detail), R.id.principalView).isEmpty());
        return controller;
    }

    private static View results(LoanDetailActivity detail) {
        // Returns the view of the first LoanEditFragment, treated as the results tab. After a
        // recreate it has to be called again to reach the new fragment's view.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoanEditFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no results tab");
    }

    /** Types an amount into the extra payment row at index (the blank row becomes a payment). */
    private static void extraPayment(View results, int index, String amount) {
        TableLayout table = results.findViewById(R.id.extraPaymentsTable);
        // Each row's amount field gets its own view id, so it is found by position.
        ((EditText) ((ViewGroup) table.getChildAt(index)).getChildAt(1)).setText(amount);
        // The short idle lets the row's listeners react. Tests later type into index 1 after
        // filling index 0, so filling a row leaves a fresh blank row after it.
        idle(100);
    }

    /** Taps the row's date button, chooses the frequency in the extra payment dialog, returns the button text. */
    private static String frequency(View results, int index, int radio, int month, int year) {
        TableLayout table = results.findViewById(R.id.extraPaymentsTable);
        table.getChildAt(index).findViewById(R.id.rowDateButton).performClick();
        idle(100);
        choose(radio, month, year);
        return text(table.getChildAt(index), R.id.rowDateButton);
    }

    /** Chooses the frequency in the open extra payment dialog. */
    private static void choose(int radio, int month, int year) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The radio picks the frequency. The month spinner is zero-based, so 0 is January and 2 is
        // March.
        dialog.findViewById(radio).performClick();
        ((Spinner) dialog.findViewById(R.id.monthSpinner)).setSelection(month);
        Spinner years = dialog.findViewById(R.id.yearSpinner);
        // The year spinner runs upward from its first value, so the position is the wanted year
        // minus that first value.
        years.setSelection(year - (Integer) years.getItemAtPosition(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Sets a start date: clears "no start date" if checked, then picks the date in the date picker. */
    private static void pickStartDate(View results, int year, int month, int day, String shown) {
        // The date button is used only once "no start date" is unchecked, so the box is cleared
        // first and the wait holds until the button is enabled.
        if (((CheckBox) results.findViewById(R.id.noStartDateCheck)).isChecked()) {
            results.findViewById(R.id.noStartDateCheck).performClick();
            AppStartTest.waitFor(() -> results.findViewById(R.id.startDateButton).isEnabled());
        }
        results.findViewById(R.id.startDateButton).performClick();
        idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so 0 means January. The final wait holds until
        // the button shows the expected formatted date.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.waitFor(() -> shown.equals(text(results, R.id.startDateButton)));
    }

    /** Interest saved, payoff date, payoff date without extras, months saved. */
    private static String[] payoff(View results) {
        // These four texts, in this order, make up the strings compared in the tests below.
        return new String[]{text(results, R.id.feeView), text(results, R.id.firstPaymentView),
                text(results, R.id.secondPaymentView), text(results, R.id.thirdPaymentView)};
    }

    private static long dateErrors() {
        // Counts every dialog shown so far whose message view holds DATE_ERROR. Dialogs without a
        // TextView message are skipped, so the cast inside text cannot fail.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) instanceof TextView
                && DATE_ERROR.equals(text(d.getWindow().getDecorView(), android.R.id.message))).count();
    }

    @Test
    public void resultsSaveNameNotesStartDateAndExtraPaymentsOfEachFrequency() {
        LoanDetailActivity detail = openLoanWithFigures();
        View results = results(detail);
        ((EditText) results.findViewById(R.id.loanNameEdit)).setText("Our house");
        ((EditText) results.findViewById(R.id.loanDescEdit)).setText("Fixed rate");
        // Month 0 is January. With the start set, the final payment falls thirty years on, on the
        // same day.
        pickStartDate(results, 2030, 0, 15, "Jan 15, 2030");
        assertEquals("Jan 15, 2060", text(results, R.id.firstPaymentView));
        assertEquals("No extra payments", text(results, R.id.emptyTitle));

        extraPayment(results, 0, "100");
        assertEquals("Monthly", text(results, R.id.rowDateButton));
        assertEquals("Extra payments", text(results, R.id.emptyTitle));
        // A monthly 100 on top of the 1199.10 payment saves 49,138.85 of interest and ends the
        // loan 65 months early.
        assertEquals("[$49,138.85, Aug 15, 2054, Jan 15, 2060, 65]", Arrays.toString(payoff(results)));
        assertEquals("Yearly in Mar", frequency(results, 0, R.id.monthRadio, 2, 2030));
        // The same 100 once a year in March saves 7 months.
        assertEquals("[$5,431.47, Jun 15, 2059, Jan 15, 2060, 7]", Arrays.toString(payoff(results)));
        assertEquals("Mar 2031", frequency(results, 0, R.id.monthYearRadio, 2, 2031));
        // A single 100 in March of the following year saves 461.78 of interest but not a whole
        // month, so the payoff date and month count stay put.
        assertEquals("[$461.78, Jan 15, 2060, Jan 15, 2060, 0]", Arrays.toString(payoff(results)));
        assertEquals(0, dateErrors());
        // Waits past the half-second save before reading the row. The start is stored as year,
        // zero-based month and day joined by hyphens. The extra payment is stored as amount,
        // zero-based month and year joined by tabs. The payoff stays at 360 months because the
        // single payment saved none.
        idle(600);
        assertEquals("[Our house, Fixed rate, 2030-0-15, 100\t2\t2031, 360]", Arrays.toString(
                CalculatorJobTest.row(detail, "loan_name", "loan_desc", "loan_start_date", "extra_payments", "payoff_months_with_extras")));
        assertTrue(CalculatorJobTest.row(detail, "total_interest_saved")[0].startsWith("461.7"));

        // A one-time payment in the start's own month counts as on or before the start, so the
        // error dialog appears once.
        assertEquals("Jan 2030", frequency(results, 0, R.id.monthYearRadio, 0, 2030));
        assertEquals(1, dateErrors());
    }

    /** The extra payment dialog outlives a rotation, and the frequency reaches the recreated results tab. */
    @Test
    public void frequencyChosenAfterARotationReachesTheNewScreen() {
        // Keeps the controller so the activity can be recreated while the frequency dialog is
        // open.
        ActivityController<LoanDetailActivity> controller = loanWithFigures();
        View results = results(controller.get());
        extraPayment(results, 0, "100");
        ((TableLayout) results.findViewById(R.id.extraPaymentsTable)).getChildAt(0).findViewById(R.id.rowDateButton).performClick();
        idle(100);
        // The dialog opened from the date button stays up across the recreate. Choosing in it
        // afterwards has to update the row in the new fragment, which results() finds anew.
        AppStartTest.layout(controller.recreate());
        choose(R.id.monthRadio, 2, 2030);
        TableLayout table = results(controller.get()).findViewById(R.id.extraPaymentsTable);
        assertEquals("Yearly in Mar", text(table.getChildAt(0), R.id.rowDateButton));
    }

    @Test
    @Config(shadows = ShadowUp.class)
    public void amortizationTabListsEachPaymentAndFullScreenGoesUpToTheLoan() {
        LoanDetailActivity detail = openLoanWithFigures();
        RecyclerView list = detail.findViewById(R.id.amortization_list);
        // 361 items: the chart as item 0, then one row for each of the 360 payments.
        AppStartTest.waitFor(() -> list.getAdapter().getItemCount() == 361);
        layout(list);
        XYPlot chart = list.getChildAt(0).findViewById(R.id.amortization_chart);
        assertEquals(2, chart.getRegistry().size());
        XYSeries balance = chart.getRegistry().getSeriesList().get(0);
        XYSeries interest = chart.getRegistry().getSeriesList().get(1);
        assertEquals("Balance Interest paid", balance.getTitle() + " " + interest.getTitle());
        // The balance goes from 200000 at point 0 to 0 at point 360; interest paid grows from 0 to
        // 231677.04, about 360 × 1199.10 − 200000.
        assertEquals("[200000.0, 0.0, 0.0, 231677.04]", Arrays.toString(new double[]{balance.getY(0).doubleValue(),
                balance.getY(360).doubleValue(), interest.getY(0).doubleValue(), Math.round(interest.getY(360).doubleValue() * 100) / 100.0}));
        // The first row's date is expected one month after the current date, so the expected text
        // is built from the clock in the default short format. Its interest is 200000 × 0.005 =
        // 1000, and its principal is 1199.10 − 1000 = 199.10.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        assertEquals("[" + DateFormat.getDateInstance(DateFormat.SHORT).format(first.getTime())
                + ", $1,199.10, $199.10, $1,000.00, $1,000.00, $199,800.90]", AppStartTest.texts(list.getChildAt(1)).toString());
        // The last payment row is off screen until scrolled to and laid out again. Its total
        // interest matches the chart's last point and its balance is 0.
        list.scrollToPosition(360);
        layout(list);
        String last = AppStartTest.texts(list.getChildAt(list.getChildCount() - 1)).toString();
        assertTrue(last, last.endsWith("$231,677.04, $0.00]"));

        results(detail).findViewById(R.id.openAmortizationButton).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(AmortizationActivity.class.getName(), open.getComponent().getClassName());
        AmortizationActivity full = Robolectric.buildActivity(AmortizationActivity.class, open).setup().get();
        RecyclerView table = full.findViewById(R.id.amortization_list);
        AppStartTest.waitFor(() -> table.getAdapter().getItemCount() == 361);
        // The title uses the stored loan name, read back from the row because no name is typed in
        // this test.
        String name = CalculatorJobTest.row(detail, "loan_name")[0];
        assertEquals("Amortization: " + name, full.getSupportActionBar().getTitle());

        // The home item leads to navigateUpTo, which ShadowUp records. The intent has to target
        // the detail screen with the same loan id, and a screen built from it stays open and loads
        // the loan's name as its title.
        shadowOf(full).clickMenuItem(android.R.id.home);
        assertEquals(LoanDetailActivity.class.getName(), ShadowUp.up.getComponent().getClassName());
        assertEquals(detail.getIntent().getStringExtra("loan_id"), ShadowUp.up.getStringExtra("loan_id"));
        LoanDetailActivity back = Robolectric.buildActivity(LoanDetailActivity.class, ShadowUp.up).setup().get();
        assertFalse(back.isFinishing());
        AppStartTest.waitFor(() -> name.equals(String.valueOf(back.getSupportActionBar().getTitle())));
    }

    @Test
    public void recalculateAsksThenClearsTheInputsExtraPaymentsAndStartDate() {
        LoanDetailActivity detail = openLoanWithFigures();
        View results = results(detail);
        // Checks "no start date", so the stored extra payment is plain monthly: amount 100 with −1
        // for both month and year.
        results.findViewById(R.id.noStartDateCheck).performClick();
        extraPayment(results, 0, "100");
        idle(1000);
        assertEquals("[200000.0, 100\t-1\t-1]", Arrays.toString(CalculatorJobTest.row(detail, "loan_amount", "extra_payments")));

        shadowOf(detail).clickMenuItem(R.id.action_recalculate);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's visible texts in order: title, message and the two buttons.
        assertEquals("[Recalculate, This clears the entered values and the extra payments so the loan can be entered again."
                + " Continue?, Cancel, OK]", AppStartTest.texts(ask.getWindow().getDecorView()).toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the clearing and its save are delayed. The test therefore idles, waits for the
        // principal to empty, then idles past the half-second save before reading.
        idle(1000);
        AppStartTest.waitFor(() -> text(results, R.id.principalView).isEmpty());
        idle(600);
        for (int id : new int[]{R.id.calc_loan_amount_input, R.id.calc_interest_rate_input, R.id.calc_loan_term_input,
                R.id.calc_monthly_payment_result, R.id.expensesView}) {
            assertEquals("", text(detail.getWindow().getDecorView(), id));
        }
        assertEquals("No extra payments", text(results, R.id.emptyTitle));
        // Only the blank row is left in the table, and the start goes back to "no start date". In
        // the row, the amount and start date become null while the extra payments become an empty
        // string.
        assertEquals(1, ((TableLayout) results.findViewById(R.id.extraPaymentsTable)).getChildCount());
        assertTrue(((CheckBox) results.findViewById(R.id.noStartDateCheck)).isChecked());
        assertEquals("[null, null, , null]", Arrays.toString(
                CalculatorJobTest.row(detail, "loan_amount", "loan_start_date", "extra_payments", "total_interest_paid")));
    }

    /** Only a one-time payment on or before the start is an error, both when chosen and when the start moves. */
    @Test
    public void extraPaymentDateErrorOnlyForOneTimePaymentsOnOrBeforeTheStart() {
        View results = results(openLoanWithFigures());
        // A one-time payment a month after the start and a yearly one in the start's own month
        // raise no error. Moving the start to the first of the following month puts the one-time
        // payment on or before it, giving one error, while the yearly payment still raises none.
        pickStartDate(results, 2030, 0, 15, "Jan 15, 2030");
        extraPayment(results, 0, "100");
        assertEquals("Feb 2030", frequency(results, 0, R.id.monthYearRadio, 1, 2030));
        extraPayment(results, 1, "50");
        assertEquals("Yearly in Jan", frequency(results, 1, R.id.monthRadio, 0, 2030));
        assertEquals(0, dateErrors());
        pickStartDate(results, 2030, 1, 1, "Feb 1, 2030");
        assertEquals(1, dateErrors());
    }

    /** How each frequency applies per payment month, the stored text parsed, and the parcel. */
    @Test
    public void extraPaymentsApplyByFrequencyAndParseTheStoredText() {
        ExtraPayments payments = new ExtraPayments();
        // The stored text holds one payment per line: amount, zero-based month and year,
        // tab-separated, with −1 meaning any. Here that is 100 monthly, 1000 yearly in March, and
        // 5000 once in a set March.
        assertTrue(payments.setFromText("100\t-1\t-1\n1000\t2\t-1\n5000\t2\t2031"));
        assertEquals(3, payments.count);
        // February gets only the monthly 100. The earlier March adds the yearly 1000, for 1100.
        // The March of the one-time year adds 5000 as well, for 6100.
        assertEquals(100, payments.sumPaymentsForMonth(new GregorianCalendar(2031, 1, 15)), 0);
        assertEquals(1100, payments.sumPaymentsForMonth(new GregorianCalendar(2030, 2, 15)), 0);
        assertEquals(6100, payments.sumPaymentsForMonth(new GregorianCalendar(2031, 2, 15)), 0);
        // The same text again returns false, since setFromText reports whether it changed
        // anything.
        assertFalse(payments.setFromText("100\t-1\t-1\n1000\t2\t-1\n5000\t2\t2031"));

        Parcel parcel = Parcel.obtain();
        // The count and sums survive the parcel round-trip. Day 1 still sums the March payments,
        // so only month and year matter.
        payments.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ExtraPayments copy = ExtraPayments.CREATOR.createFromParcel(parcel);
        assertEquals(3, copy.count);
        assertEquals(6100, copy.sumPaymentsForMonth(new GregorianCalendar(2031, 2, 1)), 0);
        // Six entries, five yearly in January and a one-time 6.5 in January, all land in one
        // month: 1 + 2 + 3 + 4 + 5 + 6.5 = 21.5.
        assertTrue(copy.setFromText("1\t0\t-1\n2\t0\t-1\n3\t0\t-1\n4\t0\t-1\n5\t0\t-1\n6.5\t0\t2030"));
        assertEquals(21.5, copy.sumPaymentsForMonth(new GregorianCalendar(2030, 0, 1)), 0);
        // null clears to zero payments and counts as a change; an empty string on the already
        // empty set returns false.
        assertTrue(copy.setFromText(null));
        assertEquals(0, copy.count);
        assertFalse(copy.setFromText(""));
    }
}
