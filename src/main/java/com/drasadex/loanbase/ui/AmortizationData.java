package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;

import app.util.FormatUtil;
import app.util.LoanMath;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.androidplot.xy.XYSeries;
import com.drasadex.loanbase.util.Rounder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Stack;

/**
 * Holds the loan inputs. The payment schedule is computed in blocks of 2000 rows, filled up to 20
 * rows at a time as they are needed. The full-term chart arrays are built in setParameters.
 */
public class AmortizationData implements Parcelable {
    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    String dataKey;
    Rounder rounder;
    private ExtraPayments extraPaymentPlan;

    double principal;

    double totalInterestPaid;

    /**
     * loadWindow uses this as the starting payment of the first block. A zero value makes
     * getNumPayments report 0.
     */
    private double monthlyPayment;

    /**
     * This is the term of the loan in months.
     */
    private int termMonths;

    /**
     * This is the yearly percent rate of the loan (not a decimal).
     */
    private double annualRate;
    private RateAdjustments rateAdjustments;

    /**
     * This is the start date for the loan.
     */
    private int[] startDate;

    /**
     * One block of up to 2000 computed schedule rows.
     */
    int[] periodNumbers = new int[2000];
    /**
     * Both series read the full-term arrays below, not the block arrays.
     */
    XYSeries balanceSeries;
    XYSeries interestSeries;
    /**
     * Each of these has length termMonths + 1, or is null when there is no term or balance.
     */
    double[] balanceHistory;
    double[] interestHistory;
    double[] regularBalanceHistory;
    double[] regularInterestHistory;
    String[] dates = new String[2000];
    /**
     * Every block array is indexed by row within the block. All must stay the same length as
     * periodNumbers, because loadWindow reads index 1999 and Parcel array reads need matching
     * lengths.
     */
    double[] payments = new double[2000];
    double[] monthlyRates = new double[2000];
    double[] principalParts = new double[2000];
    double[] interestParts = new double[2000];
    double[] totalInterest = new double[2000];
    double[] remainingBalances = new double[2000];
    double[] extraPayments = new double[2000];
    double[] extraTotals = new double[2000];
    double[] extraPrincipal = new double[2000];
    double[] extraInterest = new double[2000];
    double[] extraTotalInterest = new double[2000];
    double[] extraBalances = new double[2000];
    Uri dataUri;
    /**
     * blockCount is the current block (start / 2000). lastComputedIndex is the last filled row in
     * that block, or -1 when none is filled.
     */
    private int blockCount = 0;
    private int lastComputedIndex = -1;

    /**
     * Starting values of the blocks, used as the starting point when paging back to a
     * previous block.
     */
    private Stack balanceStack = new Stack();
    /**
     * Entries are boxed Doubles, and writeToParcel casts each one back to Double.
     */
    private Stack rateStack = new Stack();
    private Stack remainingStack = new Stack();
    private Stack interestStack = new Stack();
    private Stack extraBalanceStack = new Stack();
    private Stack extraInterestStack = new Stack();

    double scratch[] = new double[20];
    boolean dirty = false;
    double scratch2[] = new double[20];
    boolean scratch2Dirty = false;

    public AmortizationData(final String dataKey, final String loanBalanceDesc,
                            final String interestDesc) {
        this.dataKey = dataKey;
        this.dataUri = ComponentFactory.instance.createLoanStore().loanUri(this.dataKey);
        rounder = new Rounder();
        startDate = FormatUtil.today();
        balanceSeries = new BalanceSeries(loanBalanceDesc);
        interestSeries = new InterestSeries(interestDesc);
        extraPaymentPlan = new ExtraPayments();
        rateAdjustments = new RateAdjustments();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. dataUri is derived from
     * dataKey, not parceled.
     */
    private AmortizationData(final Parcel in) {
        dataKey = in.readString();
        dataUri = ComponentFactory.instance.createLoanStore().loanUri(this.dataKey);
        rounder = in.readParcelable(Rounder.class.getClassLoader());
        principal = in.readDouble();
        totalInterestPaid = in.readDouble();
        termMonths = in.readInt();
        annualRate = in.readDouble();
        rateAdjustments = in.readParcelable(RateAdjustments.class.getClassLoader());
        monthlyPayment = in.readDouble();
        // Read the start date and extra payments before the block info.
        startDate = new int[3];
        // readIntArray needs the parceled array to have length 3, so startDate must always hold
        // three ints.
        in.readIntArray(startDate);
        extraPaymentPlan = in.readParcelable(ExtraPayments.class.getClassLoader());
        // Read the block info.
        blockCount = in.readInt();
        lastComputedIndex = in.readInt();
        // This mirrors the write side: the arrays are present only when rows were computed.
        if (lastComputedIndex > -1) {
            // The block arrays are only written when they contain data.
            in.readIntArray(periodNumbers);
            in.readStringArray(dates);
            in.readDoubleArray(payments);
            in.readDoubleArray(monthlyRates);
            in.readDoubleArray(principalParts);
            in.readDoubleArray(interestParts);
            in.readDoubleArray(totalInterest);
            in.readDoubleArray(remainingBalances);
            in.readDoubleArray(extraPayments);
            in.readDoubleArray(extraTotals);
            in.readDoubleArray(extraPrincipal);
            in.readDoubleArray(extraInterest);
            in.readDoubleArray(extraTotalInterest);
            in.readDoubleArray(extraBalances);
        }
        // The full-term chart arrays, null when there is no term or balance.
        balanceHistory = in.createDoubleArray();
        interestHistory = in.createDoubleArray();
        // Read the stacks.
        balanceStack.clear();
        int numEntries = in.readInt();
        for (int i = 0; i < numEntries; i++) {
            balanceStack.add(in.readDouble());
        }
        rateStack.clear();
        numEntries = in.readInt();
        for (int i = 0; i < numEntries; i++) {
            rateStack.add(in.readDouble());
        }
        remainingStack.clear();
        numEntries = in.readInt();
        for (int i = 0; i < numEntries; i++) {
            remainingStack.add(in.readDouble());
        }
        interestStack.clear();
        numEntries = in.readInt();
        for (int i = 0; i < numEntries; i++) {
            interestStack.add(in.readDouble());
        }
        extraBalanceStack.clear();
        numEntries = in.readInt();
        for (int i = 0; i < numEntries; i++) {
            extraBalanceStack.add(in.readDouble());
        }
        extraInterestStack.clear();
        numEntries = in.readInt();
        for (int i = 0; i < numEntries; i++) {
            extraInterestStack.add(in.readDouble());
        }
        // Recreate the series from their saved titles.
        String title = in.readString();

        balanceSeries = new BalanceSeries(title);
        title = in.readString();
        interestSeries = new InterestSeries(title);
    }

  @Override
    public int describeContents() {
        return 0;
    }

  @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Any change must be made in the Parcel constructor too.
        dest.writeString(dataKey);
        dest.writeParcelable(rounder, flags);
        dest.writeDouble(principal);
        dest.writeDouble(totalInterestPaid);
        dest.writeInt(termMonths);
        dest.writeDouble(annualRate);
        dest.writeParcelable(rateAdjustments, flags);
        dest.writeDouble(monthlyPayment);
        // Save the start date and extra payments before the block info.
        dest.writeIntArray(startDate);
        dest.writeParcelable(this.extraPaymentPlan, flags);

        // Save the block info.
        dest.writeInt(blockCount);
        dest.writeInt(lastComputedIndex);
        if (lastComputedIndex > -1) {
            // Only write the block arrays if they contain data. (Case with computed index of -1
            // is when there is no data to save.)
            dest.writeIntArray(periodNumbers);
            dest.writeStringArray(dates);
            dest.writeDoubleArray(payments);
            dest.writeDoubleArray(monthlyRates);
            dest.writeDoubleArray(principalParts);
            dest.writeDoubleArray(interestParts);
            dest.writeDoubleArray(totalInterest);
            dest.writeDoubleArray(remainingBalances);
            dest.writeDoubleArray(extraPayments);
            dest.writeDoubleArray(extraTotals);
            dest.writeDoubleArray(extraPrincipal);
            dest.writeDoubleArray(extraInterest);
            dest.writeDoubleArray(extraTotalInterest);
            dest.writeDoubleArray(extraBalances);
        }
        // The chart series read these, and setParameters rebuilds them only on a change.
        dest.writeDoubleArray(balanceHistory);
        dest.writeDoubleArray(interestHistory);
        // Save the stacks.
        int numEntries = balanceStack.size();
        dest.writeInt(numEntries);
        for (int i = 0; i < numEntries; i++) {
            dest.writeDouble((Double) balanceStack.get(i));
        }
        numEntries = rateStack.size();
        dest.writeInt(numEntries);
        for (int i = 0; i < numEntries; i++) {
            dest.writeDouble((Double) rateStack.get(i));
        }
        numEntries = remainingStack.size();
        dest.writeInt(numEntries);
        for (int i = 0; i < numEntries; i++) {
            dest.writeDouble((Double) remainingStack.get(i));
        }
        numEntries = interestStack.size();
        dest.writeInt(numEntries);
        for (int i = 0; i < numEntries; i++) {
            dest.writeDouble((Double) interestStack.get(i));
        }
        numEntries = extraBalanceStack.size();
        dest.writeInt(numEntries);
        for (int i = 0; i < numEntries; i++) {
            dest.writeDouble((Double) extraBalanceStack.get(i));
        }
        numEntries = extraInterestStack.size();
        dest.writeInt(numEntries);
        for (int i = 0; i < numEntries; i++) {
            dest.writeDouble((Double) extraInterestStack.get(i));
        }
        // Write out the series titles so the series can be recreated; either may be null.
        dest.writeString((balanceSeries != null) ? balanceSeries.getTitle() : null);
        dest.writeString((interestSeries != null) ? interestSeries.getTitle() : null);
    }

    /**
     * Computes rows lastComputedIndex+1 through offset+19, stopping at termMonths or 2000. Rows
     * always continue from the last filled row: with 19 filled and offset 25, rows 20 to 44 are
     * computed.
     */
    private void fillSchedule(final Context context, final int offset, final int savedPeriod,
                              final double savedPayment,
                              final double savedRate, final double savedRemaining,
                              final double savedInterest,
                              final double savedExtraRemaining,
                              final double savedExtraInterest) {
        int computeIndex;
        double startRate;
        double previousPeriodRate;
        int firstPeriod;
        double totalInterest;
        double prevPayment;
        double prevRemaining;
        double prevExtraRemaining;
        double prevExtraInterest;
        // If computing the very first rows of the block (lastComputedIndex == -1), start from the
        // saved values.
        computeIndex = lastComputedIndex;
        if (computeIndex > -1) {
            // Otherwise continue from the last row already computed in this block.
            firstPeriod = periodNumbers[0];
            prevPayment = payments[computeIndex];
            startRate = monthlyRates[computeIndex];
            prevRemaining = remainingBalances[computeIndex];
            prevExtraRemaining = extraBalances[computeIndex];
            totalInterest = this.totalInterest[computeIndex];
            prevExtraInterest = extraTotalInterest[computeIndex];
        } else {
            firstPeriod = savedPeriod;
            prevPayment = savedPayment;
            startRate = savedRate;
            prevRemaining = savedRemaining;
            totalInterest = savedInterest;
            prevExtraRemaining = savedExtraRemaining;
            prevExtraInterest = savedExtraInterest;
        }
        // The payment is recalculated only when a row's rate differs from the rate before it.
        previousPeriodRate = startRate;
        for (computeIndex++; (computeIndex < termMonths) && (computeIndex < 2000) &&
                (computeIndex < (offset + 20)); computeIndex++) {
            final int period = firstPeriod + computeIndex;
            //
            // Compute the regular schedule (without extra payments)
            //
            // Calculate what the rate would have been at this month. Without rate adjustments
            // the starting rate is kept.
            double monthlyRate = 0;
            if (rateAdjustments == null) {
                monthlyRate = startRate;
            } else {
                monthlyRate = rateAdjustments.adjustedRate(annualRate, period);
            }
            // If the rate has changed, we need to recalculate the magnitude of the payment.
            double currentRate;
            // The doubles are compared exactly, so any change recalculates. monthlyRate * 1200
            // turns the rate back into an annual percent: 0.005 becomes 6.
            if (monthlyRate != previousPeriodRate) {
                // Periods are zero-based, so a 360-month term at period 12 leaves 348 periods,
                // counting this one.
                int numRemainingPeriods = termMonths - period;
                double payment;
                payment = LoanMath.calcPayment(context, rounder, prevRemaining, monthlyRate * 1200,
                        numRemainingPeriods);
                prevPayment = payment;
                previousPeriodRate = monthlyRate;
            }
            // Compute the interest/principal sub-amounts and keep the running total and
            // remaining balance for the subsequent calcs.
            currentRate = previousPeriodRate;
            // Interest is on the balance before this payment: 100000 * 0.005 gives 500.
            double currentInterest = rounder.round(prevRemaining * currentRate);
            if (period == (termMonths - 1)) {
                // For the last period, pay off the whole remaining balance.
                prevPayment = rounder.round(prevRemaining + currentInterest);
            }
            double currentPrincipal = rounder.round(prevPayment - currentInterest);
            double currentRemaining = prevRemaining - currentPrincipal;
            // In some cases, the rounded value puts the rounded remaining a penny or so less
            // than zero. As long as that is the case, we can just knock it down to 0.
            currentRemaining = rounder.round(currentRemaining);
            if (currentRemaining < 0) {
                currentRemaining = 0;
            }
            prevRemaining = currentRemaining;
            totalInterest += currentInterest;
            periodNumbers[computeIndex] = period;
            // Period 0 is dated one month after the start date.
            Calendar cal = FormatUtil.calendarPlusMonths(startDate, period + 1);
            dates[computeIndex] = dateFormat.format(cal.getTime());
            payments[computeIndex] = prevPayment;
            monthlyRates[computeIndex] = currentRate;
            interestParts[computeIndex] = currentInterest;
            this.totalInterest[computeIndex] = totalInterest;
            principalParts[computeIndex] = currentPrincipal;
            remainingBalances[computeIndex] = currentRemaining;
            //
            // Compute the extra payment schedule (using any extra payments).
            //
            if (prevExtraRemaining == 0) {
                // If no extra principal, just zero out the extra fields.
                extraPayments[computeIndex] = 0;
                extraTotals[computeIndex] = 0;
                extraPrincipal[computeIndex] = 0;
                extraInterest[computeIndex] = 0;
                extraTotalInterest[computeIndex] = 0;
                extraBalances[computeIndex] = 0;
            } else {
                // The extra schedule pays the regular payment plus any extra payments dated in
                // this calendar month.
                double extraPayment = extraPaymentPlan.sumPaymentsForMonth(cal);
                double extraTotal = prevPayment + extraPayment;
                double extraInterestPart = rounder.round(prevExtraRemaining * previousPeriodRate);
                double extraPrincipalPart = rounder.round(extraTotal - extraInterestPart);
                // If the extra principal covers the remaining balance, cap the payment at the
                // remaining balance plus interest.
                if (extraPrincipalPart >= prevExtraRemaining) {
                    extraTotal = prevExtraRemaining + extraInterestPart;
                    extraPayment = extraTotal - prevPayment;
                    extraPrincipalPart = prevExtraRemaining;
                }
                prevExtraRemaining = prevExtraRemaining - extraPrincipalPart;
                // In some cases, the rounded value puts the rounded remaining a penny or so
                // less than zero. As long as that is the case, we can just knock it down to 0.
                prevExtraRemaining = rounder.round(prevExtraRemaining);
                if (prevExtraRemaining < 0) {
                    prevExtraRemaining = 0;
                }
                prevExtraInterest += extraInterestPart;
                extraPayments[computeIndex] = extraPayment;
                extraTotals[computeIndex] = extraTotal;
                extraPrincipal[computeIndex] = extraPrincipalPart;
                extraInterest[computeIndex] = extraInterestPart;
                extraTotalInterest[computeIndex] = prevExtraInterest;
                extraBalances[computeIndex] = prevExtraRemaining;
            }
            // This is updated on every row, so a later call resumes right after the last filled
            // row.
            lastComputedIndex = computeIndex;
        }
    }

    /**
     * After this, the next loadWindow restarts at block 0 from the saved starting values.
     */
    private void reset() {
        blockCount = 0;
        lastComputedIndex = -1;
        // We keep the arrays. We will just end up overwriting them instead of
        // repeatedly creating them.
        dirty = false;
        scratch2Dirty = false;
    }

    /**
     * Returns 0 if any of principal, term or monthlyPayment is zero.
     */
    public int getNumPayments() {
        if ((principal == 0) || (termMonths == 0) || (monthlyPayment == 0)) {
            return 0;
        }
        return termMonths;
    }

    /**
     * Loads the 2000-period block that contains the given period and computes up to 20 rows of
     * it starting there.
     *
     * @return Index of the given period within its block.
     */
    public int loadWindow(final Context context, final int start) {
        // First-block defaults: period 0, balance principal, monthly rate annualRate / 1200 (6
        // becomes 0.005), payment monthlyPayment.
        int savedPeriod = 0;
        double savedRemaining = principal;
        double savedRate = (annualRate / 1200);
        double savedPayment = monthlyPayment;
        double savedInterest = 0;
        double prevExtraRemaining = principal;
        double prevExtraInterest = 0;
        // Are we advancing forward to a new block (>0), staying at the same block (0), or going
        // back to a previous block (<0)?
        int windowMove = (start / 2000) - this.blockCount;
        if (windowMove > 0) {
            // Paging to a new block.
            // Compute the rest of this block first, so its last row exists.
            fillSchedule(context, 1980, savedPeriod, savedPayment, savedRate, savedRemaining,
                    savedInterest, prevExtraRemaining, prevExtraInterest);
            // Pick up from where we left off for this last block. Let these be the starting point.
            savedPayment = payments[1999];
            balanceStack.push(savedPayment);
            savedRate = monthlyRates[1999];
            rateStack.push(savedRate);
            // The new block's first period follows right after the last row of the previous block.
            savedPeriod = periodNumbers[1999] + 1;
            savedRemaining = remainingBalances[1999];
            remainingStack.push(savedRemaining);
            savedInterest = totalInterest[1999];
            interestStack.push(savedInterest);
            prevExtraRemaining = extraBalances[1999];
            extraBalanceStack.push(prevExtraRemaining);
            prevExtraInterest = extraTotalInterest[1999];
            extraInterestStack.push(prevExtraInterest);
            // Count the new block and make fillSchedule() start it from the beginning.
            blockCount++;
            lastComputedIndex = -1;
        } else if (windowMove < 0) {
            // Paging back to a previous block.
            if ((start / 2000) > 0) {
                savedPeriod = periodNumbers[0] - 2000;
                // Drop the top of each stack and use the entry below it as the starting values.
                balanceStack.pop();
                savedPayment = (Double) balanceStack.peek();
                rateStack.pop();
                savedRate = (Double) rateStack.peek();
                remainingStack.pop();
                savedRemaining = (Double) remainingStack.peek();
                interestStack.pop();
                savedInterest = (Double) interestStack.peek();
                extraBalanceStack.pop();
                prevExtraRemaining = (Double) extraBalanceStack.peek();
                extraInterestStack.pop();
                prevExtraInterest = (Double) extraInterestStack.peek();
            }
            blockCount--;
            // Reset the block index so that fillSchedule() computes from the start.
            lastComputedIndex = -1;
        }
        // Realign the start to the beginning of the new block (each block is 2000 payments long).
        final int blockStart = start - ((start / 2000) * 2000);
        // No rows are computed when this row is already filled, for example with lastComputedIndex
        // 519 and blockStart 500.
        if (lastComputedIndex < blockStart) {
            // Fill in from the blockStart index for up to 20 rows past that start.
            fillSchedule(context, blockStart, savedPeriod, savedPayment, savedRate, savedRemaining,
                    savedInterest, prevExtraRemaining, prevExtraInterest);
        }
        return blockStart;
    }

    public int[] getStartDate() {
        return startDate;
    }

    /**
     * Load all the fields that have changed. Returns true if there was something changed or false
     * if nothing has changed.
     */
    public boolean setParameters(Context context, double principal, int term, double annualRate,
                          String rateChanges,
                          double monthlyPayment, int[] startDate, String extraPaymentsText,
                          double totalInterestPaid, int roundingMode) {
        // startDate must hold three ints, because fields 0 to 2 are compared and it is parceled
        // with that length.
        if (startDate == null) {
            startDate = FormatUtil.today(); // If the date is null, use today.
        }
        if (extraPaymentsText == null) {
            extraPaymentsText = ""; // If the extra payments are null, use an empty string instead.
        }
        // This must be worked out before setFromText replaces the stored text.
        boolean extraPaymentsDirty = !extraPaymentPlan.text.equals(extraPaymentsText);
        // The doubles are compared exactly. A null rateChanges counts as equal to an empty
        // summary.
        if ((this.principal == principal) && (termMonths == term) && (this.annualRate == annualRate)
                && (this.monthlyPayment == monthlyPayment) && (this.totalInterestPaid == totalInterestPaid)
                && (rateAdjustments.getSummary().equals(
                (rateChanges == null) ? "" : rateChanges)
        )
                && (startDate[0] == this.startDate[0] && startDate[1] == this.startDate[1]
                && startDate[2] == this.startDate[2]) &&
                !extraPaymentsDirty &&
                rounder.getMode() == roundingMode) {
            // Nothing changed; do nothing.
        } else {
            // The parameters have changed.
            this.principal = principal;
            termMonths = term;
            this.annualRate = annualRate;
            RateAdjustments adjustments;
            // A null rateChanges builds the chart arrays without adjustments and leaves the stored
            // adjustments unchanged.
            if (rateChanges != null) {
                rateAdjustments.setFromSummary(rateChanges);
                adjustments = rateAdjustments;
            } else {
                adjustments = null;
            }
            this.monthlyPayment = monthlyPayment;
            this.startDate = startDate;
            // Update rounding amount.
            rounder.setMode(roundingMode);
            // Update extra payments.
            if (extraPaymentsDirty) {
                extraPaymentPlan.setFromText(extraPaymentsText);
            }
            // Rebuild the full-term arrays used by the chart series.
            if ((this.termMonths <= 0) || (principal == 0) || (monthlyPayment == 0)) {
                // Nothing to build (no term or no balance).
                regularBalanceHistory = null;
                regularInterestHistory = null;
                balanceHistory = null;
                interestHistory = null;
            } else {
                // Index 0 is the loan start and index termMonths is the final period.
                regularBalanceHistory = new double[termMonths + 1];
                regularInterestHistory = new double[termMonths + 1];
                balanceHistory = new double[termMonths + 1];
                interestHistory = new double[termMonths + 1];
                LoanMath.buildSchedule(context, rounder,
                        null, null,
                        regularInterestHistory, regularBalanceHistory, null, interestHistory, balanceHistory, null, null,
                        FormatUtil.unboxDouble(principal), FormatUtil.unboxDouble(annualRate),
                        adjustments,
                        FormatUtil.unboxDouble(monthlyPayment), FormatUtil.unboxInt(termMonths),
                        startDate, extraPaymentPlan, 0.0);
            }
            this.totalInterestPaid = totalInterestPaid;
            // Any change discards the computed blocks, so the rows are recomputed on the next
            // loadWindow.
            reset();
            return true; // Something was changed.
        }
        return false; // Nothing was changed.
    }

    /**
     * Parcelable needs this public static field named CREATOR.
     */
    public static final Parcelable.Creator<AmortizationData> CREATOR =
            new Parcelable.Creator<AmortizationData>() {
                public AmortizationData createFromParcel(final Parcel in) {
                    return new AmortizationData(in);
                }

                public AmortizationData[] newArray(final int size) {
                    return new AmortizationData[size];
                }
            };

    /**
     * X is the period index. Y comes from balanceHistory, and is 0 when that is null or the index
     * is past its end.
     */
    final class BalanceSeries implements XYSeries {
        private String title;

        public BalanceSeries(final String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public Number getX(final int index) {
            return index;
        }

        @Override
        public Number getY(final int index) {
            if (balanceHistory != null && index < balanceHistory.length) {
                return balanceHistory[index];
            }
            return 0;
        }

        @Override
        public int size() {
            // This size matches the termMonths + 1 length of the full-term arrays.
            return (termMonths > 0) ? (termMonths + 1) : 0;
        }
    }

    /**
     * Y values come from interestHistory, and are 0 when it is null or the index is past its end.
     */
    final class InterestSeries implements XYSeries {
        private String title;

        public InterestSeries(final String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public Number getX(final int index) {
            return index;
        }

        @Override
        public Number getY(final int index) {
            if (interestHistory != null && index < interestHistory.length) {
                return interestHistory[index];
            }
            return 0;
        }

        @Override
        public int size() {
            return (termMonths > 0) ? (termMonths + 1) : 0;
        }
    }
}
