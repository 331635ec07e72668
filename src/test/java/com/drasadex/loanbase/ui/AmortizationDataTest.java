/*
 * Checks AmortizationData's windowed rows against its full-term history arrays. row asks
 * loadWindow for the block that holds a period and reads both balances at the index it returns,
 * and schedule reads the same period from the history arrays. The test pages forwards and back,
 * parcels the data and then compares again.
 */
package com.drasadex.loanbase.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import app.util.LoanMath;

import com.drasadex.loanbase.util.Rounder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The amortization table's rows, worked out in blocks of 2000 as the table asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AmortizationDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The balance and the balance with extra payments after the period, as the table reads them. */
    private double[] row(AmortizationData data, int period) {
        int index = data.loadWindow(context, period);
        return new double[]{data.remainingBalances[index], data.extraBalances[index]};
    }

    /** The same two from the full-term schedule that the chart is built from. */
    private static double[] schedule(AmortizationData data, int period) {
        // The history arrays are indexed one past the period, so period 10 is read from slot 11.
        return new double[]{data.regularBalanceHistory[period + 1], data.balanceHistory[period + 1]};
    }

    @Test
    public void blocksArePagedBothWaysAndRowsAndChartSurviveTheParcel() {
        // 5000 months of 200000 at 1%, with 5 extra each month: three blocks, extras to month 3748.
        AmortizationData data = new AmortizationData("1", "Balance", "Interest paid");
        // The payment is computed once and passed in, so every setParameters call here gets the
        // same value.
        double payment = LoanMath.calcPayment(context, new Rounder(), 200000, 1, 5000);
        assertTrue(data.setParameters(context, 200000, 5000, 1, null, payment, new int[]{2030, 0, 15}, "5\t-1\t-1", 0, 2));
        // A delta of 0 demands that the window recompute exactly the same doubles as the full
        // schedule.
        assertArrayEquals(schedule(data, 10), row(data, 10), 0);
        // Straight from the first rows into the next block, on to the third and back to the second.
        assertArrayEquals(schedule(data, 2000), row(data, 2000), 0);
        assertTrue(row(data, 2000)[1] > 0);
        assertArrayEquals(schedule(data, 4000), row(data, 4000), 0);
        // 2500 lies in the block from 2000 to 3999, so going back from 4000 checks that an earlier
        // block is built again.
        assertArrayEquals(schedule(data, 2500), row(data, 2500), 0);

        // A rotation parcels the data: the next rows go on from the restored ones, the chart keeps its points.
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // The position is reset so that createFromParcel reads from the start of what
        // writeToParcel wrote.
        parcel.setDataPosition(0);
        AmortizationData restored = AmortizationData.CREATOR.createFromParcel(parcel);
        assertArrayEquals(schedule(data, 2530), row(restored, 2530), 0);
        assertEquals(data.balanceSeries.getY(100), restored.balanceSeries.getY(100));
        assertEquals(data.interestSeries.getY(100), restored.interestSeries.getY(100));
        // The chart's axis amount alone changing is a change too.
        assertTrue(restored.setParameters(context, 200000, 5000, 1, null, payment, new int[]{2030, 0, 15}, "5\t-1\t-1", 250000, 2));
        // Only the last argument differs from the earlier call, yet setParameters reports a
        // change, and totalInterestPaid then equals that amount.
        assertEquals(250000, restored.totalInterestPaid, 0);
    }
}
