/*
 * Runs as an AsyncTask whose single parameter is an ExportListener. doInBackground hands that
 * listener to buildReport, which parses the loan's raw text fields. LoanMath.buildSchedule then
 * fills per-month arrays, and the rows are written into rawData.loanAmortization. Percentages
 * travel through publishProgress to onProgressUpdate, and completion through onPostExecute; both
 * are forwarded to the listener. The listener is kept only through a weak reference, which is set
 * when background work starts and before either callback can fire.
 */
package app.ui;

import app.util.FormatUtil;
import app.util.LoanMath;

import android.content.Context;
import android.os.AsyncTask;

import com.drasadex.loanbase.ui.BaseLoanRawData;
import com.drasadex.loanbase.ui.ExtraPayments;
import com.drasadex.loanbase.ui.RateAdjustments;
import com.drasadex.loanbase.util.Rounder;

import java.lang.ref.WeakReference;
import java.text.DateFormat;

// Builds the tab-separated amortization table in the background and stores it on the loan data
public class AmortizationExportTask extends AsyncTask {
    /**
     * Dates are written in the locale's short style.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    /**
     * Set at the start of buildReport; notifyDone and notifyProgress read the listener back from
     * it.
     */
    private WeakReference viewRef;

    /**
     * Only taskParams[0] is used. The table is built only when term months, loan amount and
     * monthly payment are all non-zero; otherwise loanAmortization is set to null.
     */
    protected Void buildReport(ExportListener... taskParams) {
        ExportListener params = taskParams[0];
        this.viewRef = new WeakReference(params);
        Context context = params.getContext();
        BaseLoanRawData rawData = params.getLoanData();
        int months = FormatUtil.unboxInt(FormatUtil.parseInt(rawData.termMonths));
        double loanAmount = FormatUtil.unboxDouble(FormatUtil.parseDouble(rawData.loanAmount));
        RateAdjustments adjustments = null;
        // Rate adjustments are parsed only from a non-empty summary; otherwise null is passed to
        // buildSchedule.
        if (rawData.rateAdjustments != null && !rawData.rateAdjustments.isEmpty()) {
            adjustments = new RateAdjustments();
            adjustments.setFromSummary(rawData.rateAdjustments);
        }
        double loanMonthlyPayment = FormatUtil.unboxDouble(FormatUtil.parseDouble(rawData.loanMonthlyPayment));
        Rounder rounder = new Rounder();
        rounder.setMode(FormatUtil.unboxInt(FormatUtil.parseInt(rawData.rounder)));
        StringBuilder builder = null;
        if (months != 0 && loanAmount != 0.0d) {
            if (loanMonthlyPayment != 0.0d) {
                double rate = FormatUtil.unboxDouble(FormatUtil.parseDouble(rawData.interestRate));
                int[] startDate = FormatUtil.parseDate(rawData.loanStartDate);
                // When parseDate gives null for the stored start date, the schedule and row dates
                // start from today.
                if (startDate == null) {
                    startDate = FormatUtil.today();
                }
                ExtraPayments ep = new ExtraPayments();
                ep.setFromText(rawData.extraPayments);
                // Each array is sized months + 1 so that index i is month i; the rows read indices
                // 1 to months.
                double[] regularBalance = new double[months + 1];
                double[] regularInterestTotal = new double[months + 1];
                double[] payment = new double[months + 1];
                double[] balance = new double[months + 1];
                double[] cumulativeInterest = new double[months + 1];
                double[] principal = new double[months + 1];
                double[] interest = new double[months + 1];
                // buildSchedule writes its results into the arrays passed in, and the loop below
                // reads them back.
                LoanMath.buildSchedule(context, rounder, null, null, regularInterestTotal, regularBalance, payment, cumulativeInterest, balance, principal, interest, loanAmount, rate, adjustments, loanMonthlyPayment, months, startDate, ep, 0.0d);
                builder = new StringBuilder();
                // Each row starts with a newline, so the text begins with one and has none at the
                // end. The tab-separated columns are: date, payment, principal, interest,
                // cumulative interest and balance, the amounts currency-formatted.
                for (int i = 1; i < months + 1; i++) {
                    builder.append("\n");
                    builder.append(FormatUtil.formatDateOffset(startDate, dateFormat, i));
                    builder.append("\t");
                    builder.append(FormatUtil.currencyFormat.format(payment[i]));
                    builder.append("\t");
                    builder.append(FormatUtil.currencyFormat.format(principal[i]));
                    builder.append("\t");
                    builder.append(FormatUtil.currencyFormat.format(interest[i]));
                    builder.append("\t");
                    builder.append(FormatUtil.currencyFormat.format(cumulativeInterest[i]));
                    builder.append("\t");
                    builder.append(FormatUtil.currencyFormat.format(balance[i]));
                    // Float division avoids truncating to 0 before scaling. Example: month 90 of
                    // 360 gives 25.
                    float f = i;
                    float f2 = months;
                    publishProgress(new Integer[]{Integer.valueOf((int) ((f / f2) * 100.0f))});
                    // On cancel the loop stops early and the partial table is still stored.
                    // AsyncTask then calls onCancelled instead of onPostExecute, so the listener
                    // gets no finish call.
                    if (isCancelled()) {
                        break;
                    }
                }
            }
        }
        if (builder != null) {
            String amortizationString = builder.toString();
            rawData.loanAmortization = amortizationString;
        } else {
            rawData.loanAmortization = null;
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] taskParams) {
        // The varargs array is cast back to the listener type that buildReport expects.
        return buildReport((ExportListener[]) taskParams);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread after buildReport has stored the table, so the listener can read
        // the finished loanAmortization.
        notifyDone((Void) result);
    }

    @Override
    protected void onProgressUpdate(Object[] taskProgress) {
        notifyProgress((Integer[]) taskProgress);
    }

    protected void notifyDone(Void taskParams) {
        ((ExportListener)this.viewRef.get()).onExportFinished();
    }

    protected void notifyProgress(Integer... taskProgress) {
        ((ExportListener)this.viewRef.get()).onExportProgress(taskProgress[0]);
    }
}
