/*
 * Checks the loan arithmetic with plain numbers. LoanMath solves for the payment, rate, term or
 * amount from the other three. AmountCalculator adds or subtracts price and down payment. Rounder
 * fixes decimal digits, rounding half up. FormatUtil reads numbers under a swapped locale, and
 * RateAdjustments round-trips its tab-separated summary and steps a base rate. Each test builds
 * its own objects; only the comma-locale test touches shared static state, and it writes that
 * state back before it returns.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.text.style.URLSpan;
import android.widget.EditText;

import app.math.AmountCalculator;
import app.ui.AmortizationCalculator;
import app.ui.dialogs.UnitLabeledEdit;
import app.util.FormatUtil;
import app.util.LoanMath;

import com.drasadex.loanbase.ui.RateAdjustments;
import com.drasadex.loanbase.util.Rounder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.NumberFormat;
import java.util.Locale;

/** The rules the calculator rests on: LoanMath, Rounder, RateAdjustments. */
@RunWith(RobolectricTestRunner.class)
public class LoanRulesTest {

    @After
    public void finishBackgroundWork() {
        // Runs after each test; AppStartTest.settle is the wait that ShadowAsyncTaskLoader's
        // pending-load count is kept for.
        AppStartTest.settle();
    }

    /**
     * The Robolectric application, passed into every LoanMath and AmountCalculator call alongside
     * the optional rounder.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Passed where a rounded result is wanted; null instead returns the raw double, as the paired
     * assertions below show (943.34 against 943.3364).
     */
    private final Rounder rounder = new Rounder();

    /**
     * Expects call to throw IllegalArgumentException with exactly this message. fail throws an
     * AssertionError, which the catch does not take, so a call that returns normally fails the
     * test with "no error:" and the message; any other exception type escapes and errors the test.
     */
    private static void fails(String message, Runnable call) {
        try {
            call.run();
            fail("no error: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void paymentRateTermAndPresentValue() {
        // At 3.9% the monthly rate is 0.039 / 12 = 0.00325, and the annuity payment 200000 ×
        // 0.00325 / (1 − 1.00325^−360) is 943.3364…; the rounder turns that into 943.34, and the
        // unrounded call matches it to 1e-4.
        assertEquals(943.34, LoanMath.calcPayment(context, rounder, 200000, 3.9, 360), 0);
        assertEquals(943.3364, LoanMath.calcPayment(context, null, 200000, 3.9, 360), 0.0001);
        // With a zero rate the annuity formula would divide by zero, so the payment is the plain
        // share 180000 / 360 = 500.
        assertEquals(500, LoanMath.calcPayment(context, null, 180000, 0, 360), 0);
        // calcRate inverts the payment: the unrounded 943.3364086 gives back exactly 3.9 once
        // rounded to rate digits, and unrounded, 1438.9212604 on 240000 over 360 months gives 6.0
        // within 1e-7.
        assertEquals(3.9, LoanMath.calcRate(context, rounder, 200000, 943.3364086, 360), 0);
        assertEquals(6.0, LoanMath.calcRate(context, null, 240000, 1438.9212604, 360), 1e-7);
        // The rounded 943.34 is a touch above the exact payment yet still needs the full 360
        // months, and at zero rate 180000 / 1000 gives 180. A 500 payment against 200000 × 0.00325
        // = 650 of first-month interest gives 0.
        assertEquals(360, LoanMath.calcPeriods(context, 200000, 943.34, 3.9));
        assertEquals(180, LoanMath.calcPeriods(context, 180000, 1000, 0));
        // A payment below the first month's interest never pays off: 0.
        assertEquals(0, LoanMath.calcPeriods(context, 200000, 500, 3.9));
        // Discounting the rounded-up 943.34 over 360 months gives 200000.76 rather than 200000,
        // from the 0.0036 extra in each payment. At zero rate the amount is simply 500 × 360 =
        // 180000.
        assertEquals(200000.76, LoanMath.calcPresentValue(context, rounder, 943.34, 3.9, 360), 0);
        assertEquals(180000, LoanMath.calcPresentValue(context, null, 500, 0, 360), 0);
        // The asserted 12.683 equals (1 + 12 / 1200)^12 − 1 = 0.126825…, given in percent and
        // rounded to three rate digits.
        assertEquals(12.683, LoanMath.toEffectiveRate(12, rounder), 0);
    }

    @Test
    public void zeroAndNegativeInputsAreRejectedWithTheirMessages() {
        // Each message names the value at fault and whether zero or a negative number was refused;
        // LoanMath and AmountCalculator share the wording, so a changed string has to change here
        // too.
        fails("Loan amount must not be zero.", () -> LoanMath.calcPayment(context, null, 0, 3.9, 360));
        fails("Loan term must not be zero.", () -> LoanMath.calcPayment(context, null, 200000, 3.9, 0));
        fails("Interest rate must not be negative.", () -> LoanMath.calcPayment(context, null, 200000, -1, 360));
        fails("Monthly payment must not be zero.", () -> LoanMath.calcRate(context, null, 200000, 0, 360));
        fails("Loan amount must not be negative.", () -> LoanMath.calcRate(context, null, -1, 943, 360));
        fails("Monthly payment must not be negative.", () -> LoanMath.calcPeriods(context, 200000, -1, 3.9));
        fails("Monthly payment must not be zero.", () -> LoanMath.calcPresentValue(context, null, 0, 3.9, 360));
        fails("Loan term must not be negative.", () -> LoanMath.calcPresentValue(context, null, 943, 3.9, -1));
        fails("Loan amount must not be zero.", () -> AmountCalculator.difference(context, null, 0, 60000));
        fails("Down payment must not be negative.", () -> AmountCalculator.difference(context, null, 300000, -1));
        fails("Purchase price must not be negative.", () -> AmountCalculator.sum(context, null, -1, 60000));
        // A loan above the price leaves no down payment rather than a negative one.
        assertEquals(0, AmountCalculator.clampedDifference(context, null, 310000, 300000), 0);
    }

    @Test
    public void rounderRoundsHalfUpToCurrencyAndPercentDigits() {
        // Ties the rounder's currency digits to the currency format's maximum fraction digits, so
        // amounts are rounded to exactly as many places as FormatUtil shows.
        assertEquals(FormatUtil.currencyFormat.getMaximumFractionDigits(), Rounder.currencyDigits);
        assertEquals(943.35, rounder.roundAmount(943.345), 0);
        // The double 1.005 has no exact binary form and lies slightly below 1.005, so getting 1.01
        // shows the rounding works from the decimal value. The negative case rounds away from zero
        // to −1.01.
        assertEquals(1.01, rounder.roundAmount(1.005), 0);
        assertEquals(-1.01, rounder.round(-1.005), 0);
        // Rates keep three digits: 3.91249 drops its tail to 3.912, while 3.9125 sits exactly on
        // the half and goes up to 3.913.
        assertEquals(3.912, rounder.roundRate(3.91249), 0);
        assertEquals(3.913, rounder.roundRate(3.9125), 0);
        // NaN passes through unchanged rather than becoming a number or an exception.
        assertTrue(Double.isNaN(rounder.roundAmount(Double.NaN)));
        // The field-text forms keep their trailing zeros.
        assertEquals("943.30", rounder.roundAmount(Double.valueOf(943.3)).toPlainString());
        assertEquals("3.900", rounder.roundRate(Double.valueOf(3.9)).toPlainString());
    }

    /** Under a comma locale: stored and written-back values have a period, typed ones a comma. */
    @Test
    public void numbersReadTheSameUnderACommaLocale() throws Exception {
        // FormatUtil keeps its parser and separator in static fields shared by every test in the
        // JVM. The originals are saved here and written back in the finally block even when an
        // assertion fails.
        Object parser = ReflectionHelpers.getStaticField(FormatUtil.class, "numberParser");
        Object separator = ReflectionHelpers.getStaticField(FormatUtil.class, "decimalSeparator");
        ReflectionHelpers.setStaticField(FormatUtil.class, "numberParser", NumberFormat.getInstance(Locale.GERMANY));
        ReflectionHelpers.setStaticField(FormatUtil.class, "decimalSeparator", ',');
        try {
            // A German NumberFormat on its own reads the period as a grouping mark, so 6.5 coming
            // back as 6.5 shows that stored text with a period is still read as a decimal.
            assertEquals(6.5, FormatUtil.parseDouble("6.5"), 0);
            assertEquals(1500.25, FormatUtil.parseDouble("1500,25"), 0);
            EditText field = new EditText(context);
            // toPlainString gives the form written back into fields; readDouble has to accept both
            // that and the comma form a user types.
            field.setText(FormatUtil.toPlainString(6.5));
            assertEquals(6.5, FormatUtil.readDouble(field), 0);
            field.setText("6,5");
            assertEquals(6.5, FormatUtil.readDouble(field), 0);
        } finally {
            ReflectionHelpers.setStaticField(FormatUtil.class, "numberParser", parser);
            ReflectionHelpers.setStaticField(FormatUtil.class, "decimalSeparator", separator);
        }
    }

    /** The unit dialog lists the labels in unit order, whatever their ids. */
    @Test
    public void unitLabelsAreListedInUnitOrder() {
        // The label built with 5 is added before the one built with 2, yet getLabelTexts lists 2
        // first, so the order follows that number and not insertion.
        UnitLabeledEdit edit = new UnitLabeledEdit(new AmortizationCalculator());
        edit.setClickSpan(new URLSpan("unit"));
        edit.addLabel(new UnitLabeledEdit.UnitLabel.Builder(5).setLabel("Taxes ($/yr)").setSpanStart(7).build());
        edit.addLabel(new UnitLabeledEdit.UnitLabel.Builder(2).setLabel("Taxes ($/mo)").setSpanStart(7).build());
        assertArrayEquals(new String[]{"Taxes ($/mo)", "Taxes ($/yr)"}, edit.getLabelTexts());
    }

    @Test
    public void rateAdjustmentsRoundTripAndAdjustedRate() {
        // A fresh plan has an empty summary. Once set, the summary is the five fields in setter
        // order (start month, rate, interval, increase, cap) joined by tabs.
        RateAdjustments plan = new RateAdjustments();
        assertEquals("", plan.getSummary());
        plan.setStartMonth(12);
        plan.setRate(2.0);
        plan.setInterval(12);
        plan.setIncrease(0.5);
        plan.setCap(3.0);
        assertEquals("12\t2.0\t12\t0.5\t3.0", plan.getSummary());
        RateAdjustments read = new RateAdjustments();
        // setFromSummary returns true when it changes the plan and false when the text matches
        // what it already holds, as the second call with the same summary shows.
        assertTrue(read.setFromSummary(plan.getSummary()));
        assertFalse(read.setFromSummary("12\t2.0\t12\t0.5\t3.0"));
        assertEquals("12 2.0 12 0.5 3.0", String.join(" ", read.getStartMonthText(), read.getRateText(),
                read.getIntervalText(), read.getIncreaseText(), read.getCapText()));

        // Base 6%: unchanged before month 12, +2 from 12, +0.5 each 12 months after, held to the 3 cap.
        assertEquals(6.0, read.adjustedRate(6.0, 11) * 1200, 1e-9);
        assertEquals(8.0, read.adjustedRate(6.0, 12) * 1200, 1e-9);
        assertEquals(8.0, read.adjustedRate(6.0, 23) * 1200, 1e-9);
        assertEquals(8.5, read.adjustedRate(6.0, 24) * 1200, 1e-9);
        // Month 48 is three 12-month steps past month 12, so 8 + 3 × 0.5 = 9.5; the total change
        // from the base is held to the cap of 3, giving 9.
        assertEquals(9.0, read.adjustedRate(6.0, 48) * 1200, 1e-9);
        // The cap bounds the change downward too: a −4 adjustment with no increase is held to −3,
        // so 6 becomes 3 rather than 2.
        read.setRate(-4.0);
        read.setIncrease(null);
        assertEquals(3.0, read.adjustedRate(6.0, 12) * 1200, 1e-9);

        // An empty summary clears every field and counts as a change. The cleared plan leaves the
        // base rate as it is at any month.
        assertTrue(read.setFromSummary(""));
        assertEquals("", read.getRateText());
        assertEquals(6.0, read.adjustedRate(6.0, 100) * 1200, 1e-9);
    }
}
