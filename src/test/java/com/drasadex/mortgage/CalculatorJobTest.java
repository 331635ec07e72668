/*
 * End-to-end tests of the calculator tab in LoanDetailActivity. The helpers type, click, pick the
 * solve-for entry and read views, and each one idles the main looper so listeners run. loaded
 * waits until the loan's row reaches the screen. row moves the clock past the fragment's refresh
 * before it queries the loan's columns. Tests compare the screen, the stored row and a reopened
 * screen, so every value must survive both the save and the reload.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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

import java.time.Duration;
import java.util.Arrays;

/** The calculator tab: inputs typed, results shown, stored in the loan's row and read back. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorJobTest {

    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }

    /** Waits until the calculator has read the loan's row (it then sets the solve-for list). */
    static LoanDetailActivity loaded(LoanDetailActivity detail) {
        Spinner spinner = detail.findViewById(R.id.calc_solve_for_spinner);
        // Uses AppStartTest.waitFor, so a load that never finishes fails after ten seconds.
        AppStartTest.waitFor(() -> spinner.getAdapter() != null);
        return detail;
    }

    /** The same loan opened again on a new detail screen. */
    static LoanDetailActivity reopen(LoanDetailActivity detail) {
        // The new intent carries only the loan id, so the reopened screen sees none of the first
        // screen's state.
        Intent again = new Intent(detail, LoanDetailActivity.class).putExtra("loan_id", detail.getIntent().getStringExtra("loan_id"));
        return loaded(Robolectric.buildActivity(LoanDetailActivity.class, again).setup().get());
    }

    static void type(LoanDetailActivity detail, int id, String text) {
        ((EditText) detail.findViewById(id)).setText(text);
        // setText calls the field's watchers at once, and idling then runs whatever they posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(LoanDetailActivity detail, int id) {
        detail.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(LoanDetailActivity detail, int position) {
        ((Spinner) detail.findViewById(R.id.calc_solve_for_spinner)).setSelection(position);
        // Idling lets the selection listener, and whatever it posts, run before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(LoanDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    static boolean checked(LoanDetailActivity detail, int id) {
        return ((CheckBox) detail.findViewById(id)).isChecked();
    }

    /** Lets the fragment's own half-second refresh write the row, then reads the columns. */
    static String[] row(LoanDetailActivity detail, String... columns) {
        // idleFor moves the looper's clock on by one second, past the half-second refresh, so
        // delayed saves run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Uri loan = MortgageContract.Loans.buildLoanUri(detail.getIntent().getStringExtra("loan_id"));
        // Columns come back in the order asked, so out[i] matches columns[i], and a NULL column
        // reads as null.
        try (Cursor c = detail.getContentResolver().query(loan, columns, null, null, null)) {
            c.moveToFirst();
            String[] out = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                out[i] = c.getString(i);
            }
            return out;
        }
    }

    static void loan(LoanDetailActivity detail, String amount, String rate, String years) {
        type(detail, R.id.calc_loan_amount_input, amount);
        type(detail, R.id.calc_interest_rate_input, rate);
        // The term is typed in years and stored as months, so 30 becomes 360 in the row.
        type(detail, R.id.calc_loan_term_input, years);
    }

    @Test
    public void paymentIsShownSavedAndReadBack() {
        LoanDetailActivity detail = loaded(AppStartTest.openNewLoan());
        loan(detail, "200000", "3.9", "30");
        // 943.34 is the payment on 200000 at 3.9% a year over 360 months, rounded to cents.
        assertEquals("Monthly payment: $943.34", text(detail, R.id.calc_monthly_payment_result));
        String[] row = row(detail, "loan_amount", "loan_interest_rate", "loan_term_months", "loan_term_entered_in_years", "loan_monthly_payment");
        // Only the first four values are compared as text. The payment is a double whose text may
        // carry more digits, so it is checked to within half a cent.
        assertArrayEquals(new String[]{"200000.0", "3.9", "360", "1"}, Arrays.copyOf(row, 4));
        assertEquals(943.34, Double.parseDouble(row[4]), 0.005);

        // Back deletes only a blank new loan; this one is kept. Back reads the screen's own copy of
        // the loan, which its loader reloads in the background after the save.
        AppStartTest.settle();
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        LoanDetailActivity again = reopen(detail);
        // The amount reads back as "200000.0", the stored double's text, not the text that was
        // typed.
        assertEquals("200000.0", text(again, R.id.calc_loan_amount_input));
        assertEquals("3.9", text(again, R.id.calc_interest_rate_input));
        assertEquals("30", text(again, R.id.calc_loan_term_input));
        assertEquals("Monthly payment: $943.34", text(again, R.id.calc_monthly_payment_result));
    }

    @Test
    public void solvingForAmountTermAndRate() {
        LoanDetailActivity detail = loaded(AppStartTest.openNewLoan());
        loan(detail, "200000", "3.9", "30");
        // Position 1 solves for the amount from the payment, 2 for the term and 3 for the rate, as
        // the results below show.
        pick(detail, 1);
        // The payment left behind is rounded into its field; 943.34 at 3.9% over 360 months.
        assertEquals("943.34", text(detail, R.id.calc_monthly_payment_input));
        // The extra 0.76 comes from solving with the payment already rounded to 943.34.
        assertEquals("Loan amount: $200,000.76", text(detail, R.id.calc_loan_amount_result));
        pick(detail, 2);
        // Switching to solve for the term leaves the solved amount in its field with two decimals.
        assertEquals("200000.76", text(detail, R.id.calc_loan_amount_input));
        assertEquals("Term: 30 years", text(detail, R.id.calc_loan_term_result));
        assertEquals("30", text(detail, R.id.calc_loan_term_input));
        pick(detail, 3);
        assertEquals("Interest rate: 3.9%", text(detail, R.id.calc_interest_rate_result));
        // The rate solved back from 943.34 can differ slightly from 3.9, so it is compared to
        // within 0.0005.
        assertEquals(3.9, Double.parseDouble(row(detail, "loan_interest_rate")[0]), 0.0005);
    }

    @Test
    public void purchaseFieldsGiveAmountAndPaymentThenSolveForPriceAndDownPayment() {
        LoanDetailActivity detail = loaded(AppStartTest.openNewLoan());
        click(detail, R.id.calc_purchase_fields_check);
        type(detail, R.id.calc_purchase_price_input, "300000");
        type(detail, R.id.calc_down_payment_input, "60000");
        type(detail, R.id.calc_interest_rate_input, "6");
        type(detail, R.id.calc_loan_term_input, "30");
        click(detail, R.id.calc_expenses_check);
        // 300000 less 60000 leaves 240000 financed, which at 6% over 30 years is 1438.92 a month.
        assertEquals("Loan amount: $240,000.00", text(detail, R.id.calc_financed_amount_result));
        assertEquals("Monthly payment: $1,438.92", text(detail, R.id.calc_monthly_payment_result));
        // Each flag in its own column: purchase fields, years, expenses on; rate adjustments, balloon off.
        String[] row = row(detail, "loan_use_purchase_fields", "loan_term_entered_in_years", "enter_rate_adjustments",
                "enter_balloon", "enter_expenses", "purchase_price", "down_payment", "loan_amount", "loan_monthly_payment");
        // Booleans are stored as 1 and 0, so getString returns "1" and "0".
        assertArrayEquals(new String[]{"1", "1", "0", "0", "1", "300000.0", "60000.0", "240000.0"}, Arrays.copyOf(row, 8));
        assertEquals(1438.92, Double.parseDouble(row[8]), 0.005);

        // The reopened screen reads the same row, so each check box and value must round-trip.
        LoanDetailActivity again = reopen(detail);
        assertTrue(checked(again, R.id.calc_purchase_fields_check));
        assertTrue(checked(again, R.id.calc_expenses_check));
        assertFalse(checked(again, R.id.calc_rate_adjustments_check));
        assertEquals("300000.0", text(again, R.id.calc_purchase_price_input));
        assertEquals("30", text(again, R.id.calc_loan_term_input));
        assertEquals("Monthly payment: $1,438.92", text(again, R.id.calc_monthly_payment_result));

        // Back on the first screen, solving for the purchase price from 1438.92 gives 299999.79,
        // which is 0.21 under the price typed.
        pick(detail, 1);
        assertEquals("1438.92", text(detail, R.id.calc_monthly_payment_input));
        assertEquals("Purchase price: $299,999.79", text(detail, R.id.calc_purchase_price_result));
        pick(detail, 2);
        assertEquals("299999.79", text(detail, R.id.calc_purchase_price_input));
        // The down payment stays at 60000, and the financed amount is 299999.79 - 60000 =
        // 239999.79.
        assertEquals("Down payment: $60,000.00", text(detail, R.id.calc_down_payment_result));
        assertEquals("Loan amount: $239,999.79", text(detail, R.id.calc_financed_amount_result));
    }

    @Test
    public void expensesAsAmountAndPercentAddToTheTotal() {
        LoanDetailActivity detail = loaded(AppStartTest.openNewLoan());
        loan(detail, "200000", "3.9", "30");
        click(detail, R.id.calc_expenses_check);
        type(detail, R.id.calc_property_taxes_input, "250");
        AlertDialog units = units(detail);
        // Item 3 in the unit list is the annual percentage, and its position, 3, is the code that
        // gets saved.
        assertEquals("Homeowners insurance (%/yr)", units.getListView().getAdapter().getItem(3).toString());
        chooseUnit(units, 3);
        assertEquals("Homeowners insurance (%/yr)", text(detail, R.id.calc_homeowners_insurance_label));
        type(detail, R.id.calc_homeowners_insurance_input, "0.5");
        // 943.34 + 250 + 0.5% of 200000 a year (83.33 a month).
        assertEquals("Total monthly cost: $1,276.67", text(detail, R.id.calc_monthly_cost_result));
        String[] row = row(detail, "homeowners_insurance_unit_entered", "homeowners_insurance_annual_percent",
                "property_taxes_monthly_amount", "monthly_expenses", "total_monthly_payment");
        // The percent unit keeps its rate in homeowners_insurance_annual_percent, while property
        // taxes stay in their monthly amount column.
        assertArrayEquals(new String[]{"3", "0.5", "250.0"}, Arrays.copyOf(row, 3));
        // monthly_expenses is 250 + 83.33 = 333.33, and the total adds the 943.34 payment to it.
        assertEquals(333.33, Double.parseDouble(row[3]), 0.005);
        assertEquals(1276.67, Double.parseDouble(row[4]), 0.005);
    }

    /** Taps the homeowners insurance label's unit: the unit dialog. */
    private static AlertDialog units(LoanDetailActivity detail) {
        TextView label = detail.findViewById(R.id.calc_homeowners_insurance_label);
        Spanned labelText = (Spanned) label.getText();
        // The unit picker opens from a ClickableSpan in the label, so the first span is clicked
        // directly instead of the view.
        labelText.getSpans(0, labelText.length(), ClickableSpan.class)[0].onClick(label);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseUnit(AlertDialog units, int position) {
        units.getListView().performItemClick(null, position, position);
        // The list click only selects the unit, and the positive button confirms it.
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The unit dialog outlives a rotation, and the choice reaches the recreated calculator. */
    @Test
    public void unitChosenAfterARotationReachesTheNewScreen() {
        ActivityController<LoanDetailActivity> controller = AppStartTest.newLoan();
        LoanDetailActivity detail = loaded(controller.get());
        loan(detail, "200000", "3.9", "30");
        click(detail, R.id.calc_expenses_check);
        units(detail);
        // recreate rebuilds the activity as a rotation does, and layout makes the new screen's
        // pages exist before the dialog is answered.
        AppStartTest.layout(controller.recreate());
        // The surviving dialog is found as the latest one shown.
        chooseUnit((AlertDialog) ShadowDialog.getLatestDialog(), 3);
        assertEquals("Homeowners insurance (%/yr)", text(controller.get(), R.id.calc_homeowners_insurance_label));
        // Checks that the choice was saved from the recreated screen, not only shown on it.
        assertEquals("3", row(controller.get(), "homeowners_insurance_unit_entered")[0]);
    }

    @Test
    public void rateAdjustmentsGiveAPaymentRangeAndTheBalloonMonthIsKept() {
        LoanCardsActivity cards = DrawerTest.openList();
        cards.findViewById(R.id.fab_add_loan).performClick();
        Intent open = shadowOf(cards).getNextStartedActivity();
        // The balloon box stays hidden (MortgageFragment hides it); a loan stored with it on shows the month.
        ContentValues balloon = new ContentValues();
        balloon.put("enter_balloon", 1);
        // The update goes straight to the provider before the detail screen is built, so the
        // screen reads enter_balloon as 1 on its first load.
        cards.getContentResolver().update(MortgageContract.Loans.buildLoanUri(open.getStringExtra("loan_id")), balloon, null, null);
        LoanDetailActivity detail = loaded(Robolectric.buildActivity(LoanDetailActivity.class, open).setup().get());
        loan(detail, "200000", "3.9", "30");
        click(detail, R.id.calc_rate_adjustments_check);
        // The five adjustment fields are saved tab-separated in this order, as the
        // rate_adjustments check below shows.
        type(detail, R.id.calc_initial_period_input, "60");
        type(detail, R.id.calc_first_adjustment_input, "1");
        type(detail, R.id.calc_months_between_adjustments_input, "12");
        type(detail, R.id.calc_each_adjustment_input, "0.25");
        type(detail, R.id.calc_lifetime_cap_input, "5");
        type(detail, R.id.calc_balloon_month_input, "120");
        // The results tab reads the saved row, works out the range and saves it in turn.
        TextView range = detail.findViewById(R.id.principalRangeView);
        // Each round moves the clock on half a second, so the fragment's delayed saves and the
        // results tab's reload both get to run.
        AppStartTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return range.getText().toString().contains(" - ");
        });
        // The low end equals the fixed payment of 943.34, and the high end matches
        // max_loan_monthly_payment.
        assertEquals("$943.34 - $1,369.24", range.getText().toString());
        String[] row = row(detail, "enter_rate_adjustments", "rate_adjustments", "balloon_month", "min_loan_monthly_payment", "max_loan_monthly_payment");
        // Rates come back as doubles ("1.0", "5.0") while the month counts stay integers.
        assertArrayEquals(new String[]{"1", "60\t1.0\t12\t0.25\t5.0", "120"}, Arrays.copyOf(row, 3));
        assertEquals(943.34, Double.parseDouble(row[3]), 0.005);
        // The maximum is compared as exact text, so the stored double must equal 1369.24.
        assertEquals("1369.24", row[4]);

        LoanDetailActivity again = reopen(detail);
        assertTrue(checked(again, R.id.calc_rate_adjustments_check));
        assertEquals("60", text(again, R.id.calc_initial_period_input));
        assertEquals("5.0", text(again, R.id.calc_lifetime_cap_input));
        assertEquals("120", text(again, R.id.calc_balloon_month_input));
    }

    @Test
    public void zeroOrNegativeAmountsClearTheResults() {
        LoanDetailActivity detail = loaded(AppStartTest.openNewLoan());
        loan(detail, "200000", "3.9", "30");
        type(detail, R.id.calc_loan_amount_input, "0");
        // LoanMath's "must not be zero" is caught: the payment is cleared, on screen and in the row.
        assertEquals("", text(detail, R.id.calc_monthly_payment_result));
        // A cleared payment is NULL in the column, not 0.
        assertNull(row(detail, "loan_monthly_payment")[0]);

        click(detail, R.id.calc_purchase_fields_check);
        type(detail, R.id.calc_purchase_price_input, "300000");
        // With purchase fields on and no down payment entered, the whole 300000 price is financed.
        assertEquals("Loan amount: $300,000.00", text(detail, R.id.calc_financed_amount_result));
        type(detail, R.id.calc_down_payment_input, "-1");
        // AmountCalculator's "must not be negative" is caught in the same way.
        assertEquals("", text(detail, R.id.calc_financed_amount_result));
        assertEquals("", text(detail, R.id.calc_monthly_payment_result));
        // Both the financed amount and the payment are stored as NULL once the down payment is
        // rejected.
        assertArrayEquals(new String[]{null, null}, row(detail, "loan_amount", "loan_monthly_payment"));
    }
}
