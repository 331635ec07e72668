/*
 * Keeps one loan's inputs together with the totals derived from them. setInputs replaces every
 * input at once and returns false when nothing differs. recalculate then rebuilds all result
 * fields, either through a full LoanMath schedule or, when there are no extra payments and no rate
 * adjustments, through a closed-form interest estimate. saveToProvider writes the names,
 * extra-payment text and most results to the loan's row. The Rounder, ExtraPayments and
 * RateAdjustments objects are created in the public constructor and used by all three steps, and
 * parceling writes inputs and results in one fixed order while the row URI is rebuilt from loanId.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;

import app.util.FormatUtil;
import app.util.LoanMath;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.drasadex.loanbase.util.Rounder;

import java.util.Arrays;

/**
 * Loan inputs and their calculated results. Implements Parcelable
 * and can save the results to the loan's provider row.
 */
public class ResultsData implements Parcelable {
    String loanId;
    String loanName;
    String loanDescription;
    Integer termMonths;
    Double annualRate;
    ExtraPayments extraPayments;
    Double totalInterestPaid;
    Double interestWithoutExtras;
    Double totalInterestSaved;
    Double totalCostOfLoan;
    Double totalCostWithoutExtras;
    Integer payoffMonthsWithExtras;
    Rounder rounder;
    Double totalMonthlyPayment;
    Double monthlyExpenses;
    Double monthlyPayment;
    /**
     * Row that saveToProvider updates; derived from loanId in both constructors and never written
     * to the parcel.
     */
    Uri loanUri;

    RateAdjustments adjustments;
    Double principal;
    Double minLoanInterestRate;
    Double maxLoanInterestRate;
    Double minLoanMonthlyPayment;
    Double maxLoanMonthlyPayment;
    Double minOwnershipMonthlyPayment;
    Double maxOwnershipMonthlyPayment;
    /**
     * Start date as an int array; null makes recalculate use today's date, and the parcel reader
     * expects exactly three elements.
     */
    int[] startDate;

    /**
     * Results are computed into locals and copied to the fields together at the end, so every
     * result field is replaced on each call and nothing from an earlier run survives, even where a
     * branch leaves a value null.
     */
    public void recalculate(Context context) {
        int numPayments = extraPayments.count;
        Double totalInterestPaid;
        Double interestWithoutExtras;
        Double totalInterestSaved;
        Double totalCostOfLoan;

        Double totalCostWithoutExtras;
        Integer payoffMonthsWithExtras;
        Double minLoanInterestRate;
        Double maxLoanInterestRate;
        Double minLoanMonthlyPayment;
        Double maxLoanMonthlyPayment;
        Double minOwnershipMonthlyPayment;
        Double maxOwnershipMonthlyPayment;

        // A full schedule is run when there are extra payments or the adjustment summary is
        // non-empty, which holds whenever any adjustment field has been set; otherwise the
        // closed-form estimate below is used.
        if ((numPayments>0) || (!adjustments.getSummary().isEmpty())) {
            // buildSchedule fills this array by position, read back below as: 0 interest paid, 1
            // interest without extras, 2 total cost, 3 cost without extras, 4 payoff months, 5 and
            // 6 min and max loan rate, 7 and 8 min and max loan payment, 9 and 10 min and max
            // ownership payment. A new Double array starts all null, so any slot left unfilled
            // reads back as null.
            Double[] loanCostResults = new Double[11];
            try {
                LoanMath.buildSchedule(context, rounder,
                    loanCostResults,
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    null, //TODO: Check if we should bind directly to outside lists or copies?
                    FormatUtil.unboxDouble(principal),
                    FormatUtil.unboxDouble(annualRate),
                    adjustments, //TODO: Check if we should bind directly to outside lists or copies?
                    FormatUtil.unboxDouble(monthlyPayment),
                    FormatUtil.unboxInt(termMonths),
                    startDate==null ? FormatUtil.today() : startDate,
                    extraPayments, //May be empty list
                    FormatUtil.unboxDouble(totalMonthlyPayment)
                );
            } catch (IllegalArgumentException e) {
                //TODO: Better handle exceptions here
            }
            totalInterestPaid = loanCostResults[0];
            interestWithoutExtras = loanCostResults[1];
            // Saved interest exists only when both totals do; for example 50000 without extras
            // minus 42000 paid gives 8000.
            totalInterestSaved = ((interestWithoutExtras!=null) && (totalInterestPaid!=null)) ? interestWithoutExtras - totalInterestPaid : null;

            totalCostOfLoan = loanCostResults[2];

            totalCostWithoutExtras = loanCostResults[3];
            // The month count arrives as a Double and is rounded to the nearest int, so 179.6
            // becomes 180; null stays null.
            payoffMonthsWithExtras = (loanCostResults[4]!=null) ? (int)Math.round(loanCostResults[4]) : null;

            minLoanInterestRate = loanCostResults[5];
            maxLoanInterestRate = loanCostResults[6];
            minLoanMonthlyPayment = loanCostResults[7];
            maxLoanMonthlyPayment = loanCostResults[8];
            minOwnershipMonthlyPayment = loanCostResults[9];
            maxOwnershipMonthlyPayment = loanCostResults[10];
        } else {
            //Approximation without rate adjustments or extra payments considered
            if ((FormatUtil.unboxDouble(principal)!=0) && (FormatUtil.unboxInt(termMonths)!=0) && (FormatUtil.unboxDouble(monthlyPayment)!=0)) {
                totalInterestPaid = LoanMath.calcInterestTotal(principal,
                        FormatUtil.unboxDouble(annualRate),
                        monthlyPayment,
                        termMonths);
            } else {
                totalInterestPaid = null; //No results to estimate!
            }
            // Results that only a full schedule can produce are cleared in this branch.
            interestWithoutExtras = null;
            totalInterestSaved = null;
            // Cost is principal plus the estimated interest, for example 200000 + 86000 = 286000;
            // with no principal there is no cost either.
            totalCostOfLoan = (principal==null) ? null : principal + FormatUtil.unboxDouble(totalInterestPaid);

            totalCostWithoutExtras = null;
            payoffMonthsWithExtras = null;

            minLoanInterestRate = null;
            maxLoanInterestRate = null;
            minLoanMonthlyPayment = null;
            maxLoanMonthlyPayment = null;
            minOwnershipMonthlyPayment = null;
            maxOwnershipMonthlyPayment = null;
        }
        this.totalInterestPaid = totalInterestPaid;
        this.interestWithoutExtras = interestWithoutExtras;
        this.totalInterestSaved = totalInterestSaved;
        this.totalCostOfLoan = totalCostOfLoan;

        this.totalCostWithoutExtras = totalCostWithoutExtras;
        this.payoffMonthsWithExtras = payoffMonthsWithExtras;

        this.minLoanInterestRate = minLoanInterestRate;
        this.maxLoanInterestRate = maxLoanInterestRate;
        this.minLoanMonthlyPayment = minLoanMonthlyPayment;
        this.maxLoanMonthlyPayment = maxLoanMonthlyPayment;
        this.minOwnershipMonthlyPayment = minOwnershipMonthlyPayment;
        this.maxOwnershipMonthlyPayment = maxOwnershipMonthlyPayment;
    }

    /**
     * Updates only the existing row at loanUri. Results are stored as strings, and a null result
     * clears its column. Interest and cost without extras are not written.
     */
    public void saveToProvider(ContentResolver provider) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("loan_name",
            loanName);
        updateValues.put("loan_desc",
            loanDescription);
        updateValues.put("extra_payments",
            extraPayments.text);
        updateValues.put("total_interest_paid",
            totalInterestPaid==null ? null : totalInterestPaid.toString());
        updateValues.put("total_interest_saved",
            totalInterestSaved==null ? null : totalInterestSaved.toString());
        updateValues.put("total_cost_of_loan",
            totalCostOfLoan==null ? null : totalCostOfLoan.toString());
        updateValues.put("payoff_months_with_extras",
            payoffMonthsWithExtras==null ? null : payoffMonthsWithExtras.toString());
        updateValues.put("min_loan_interest_rate",
            minLoanInterestRate==null ? null : minLoanInterestRate.toString());
        updateValues.put("max_loan_interest_rate",
            maxLoanInterestRate==null ? null : maxLoanInterestRate.toString());
        updateValues.put("min_loan_monthly_payment",
            minLoanMonthlyPayment==null ? null : minLoanMonthlyPayment.toString());
        updateValues.put("max_loan_monthly_payment",
            maxLoanMonthlyPayment==null ? null : maxLoanMonthlyPayment.toString());
        updateValues.put("min_ownership_monthly_payment",
            minOwnershipMonthlyPayment==null ? null : minOwnershipMonthlyPayment.toString());
        updateValues.put("max_ownership_monthly_payment",
            maxOwnershipMonthlyPayment==null ? null : maxOwnershipMonthlyPayment.toString());
        // With null selection and arguments, the row is picked by loanUri alone.
        provider.update(loanUri, updateValues, null, null);
    }

    /**
     * Compares every input with the stored one and returns false, changing nothing, when all
     * match; otherwise it overwrites all inputs, including the equal ones, and returns true. It
     * does not recompute, so the result fields reflect the old inputs until recalculate runs.
     */
    public boolean setInputs(Double principal,
                          Integer loanMonths,
                          Double interestRate,
                          String rateAdjustmentSummary,
                          Double monthlyPayment,
                          Double monthlyExpenses,
                          Double totalMonthlyPayment,
                          int[] startDate,
                          int roundingMode) {
        // A null summary compares as the empty string, matching how setFromSummary treats null,
        // and getSummary rebuilds any stale text first; Arrays.equals treats two null dates as
        // equal, and a changed rounding mode alone counts as a change.
        if (!FormatUtil.notEqual(this.principal, principal)
                && !FormatUtil.notEqual(this.termMonths, loanMonths)
                && !FormatUtil.notEqual(this.annualRate, interestRate)
                && adjustments.getSummary().equals(rateAdjustmentSummary==null?"":rateAdjustmentSummary)
                && !FormatUtil.notEqual(this.monthlyPayment, monthlyPayment)
                && !FormatUtil.notEqual(this.monthlyExpenses, monthlyExpenses)
                && !FormatUtil.notEqual(this.totalMonthlyPayment, totalMonthlyPayment)
                && Arrays.equals(this.startDate, startDate)
                && rounder.getMode()==roundingMode) {
            return false; //Nothing changed
        }

        this.principal = principal;
        this.termMonths = loanMonths;
        this.annualRate = interestRate;
        adjustments.setFromSummary(rateAdjustmentSummary);
        this.monthlyPayment = monthlyPayment;
        this.monthlyExpenses = monthlyExpenses;
        this.totalMonthlyPayment = totalMonthlyPayment;
        // The caller's array is kept as passed, not copied.
        this.startDate = startDate;
        rounder.setMode(roundingMode);

        return true;
    }

    /**
     * Nullable values are framed as an int presence flag followed by the value only when the flag
     * is 1; each read helper below undoes the matching write.
     */
    private void writeNullableDouble(Double val, Parcel dest) {
        if (val!=null) {
            dest.writeInt(1);
            dest.writeDouble(val);
        } else {
            dest.writeInt(0);
        }
    }

    private Double readNullableDouble(Parcel in) {
        Double val = null;
        if (in.readInt()!=0) {
            val = in.readDouble();
        }
        return val;
    }

    private void writeNullableInt(Integer val, Parcel dest) {
        if (val!=null) {
            dest.writeInt(1);
            dest.writeInt(val);
        } else {
            dest.writeInt(0);
        }
    }

    private Integer readNullableInt(Parcel in) {
        Integer val = null;
        if (in.readInt()!=0) {
            val = in.readInt();
        }
        return val;
    }

    private void writeNullableString(String val, Parcel dest) {
        if (val!=null) {
            dest.writeInt(1);
            dest.writeString(val);
        } else {
            dest.writeInt(0);
        }
    }

    private String readNullableString(Parcel in) {
        String val = null;
        if (in.readInt()!=0) {
            val = in.readString();
        }
        return val;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The field order here is the wire format: the Parcel constructor reads the same fields in the
     * same order, so any new field must go into both at the same position. loanUri is not written
     * because it is rebuilt from loanId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableString(loanId, dest);
        dest.writeParcelable(rounder, flags);
        writeNullableString(loanName, dest);
        writeNullableString(loanDescription, dest);
        writeNullableDouble(principal, dest);
        writeNullableDouble(annualRate, dest);
        dest.writeParcelable(adjustments, flags);
        writeNullableDouble(monthlyPayment, dest);
        writeNullableDouble(monthlyExpenses, dest);
        writeNullableDouble(totalMonthlyPayment, dest);
        writeNullableInt(termMonths, dest);
        // A presence flag precedes the array so the reader knows whether to allocate one.
        if (startDate!=null) {
            dest.writeInt(1);
            dest.writeIntArray(startDate);
        } else {
            dest.writeInt(0);
        }
        dest.writeParcelable(extraPayments, flags);
        writeNullableDouble(totalInterestPaid, dest);
        writeNullableDouble(interestWithoutExtras, dest);
        writeNullableDouble(totalInterestSaved, dest);
        writeNullableDouble(totalCostOfLoan, dest);
        writeNullableDouble(totalCostWithoutExtras, dest);
        writeNullableInt(payoffMonthsWithExtras, dest);
        writeNullableDouble(minLoanInterestRate, dest);
        writeNullableDouble(maxLoanInterestRate, dest);
        writeNullableDouble(minLoanMonthlyPayment, dest);
        writeNullableDouble(maxLoanMonthlyPayment, dest);
        writeNullableDouble(minOwnershipMonthlyPayment, dest);
        writeNullableDouble(maxOwnershipMonthlyPayment, dest);
    }

    public static final Parcelable.Creator<ResultsData> CREATOR = new Parcelable.Creator<ResultsData>() {
        @Override
        public ResultsData createFromParcel(Parcel source) {
            return new ResultsData(source);
        }

        @Override
        public ResultsData[] newArray(int size) {
            return new ResultsData[size];
        }
    };

    /**
     * Creates the helper objects up front so recalculate, setInputs and saveToProvider can use
     * them without null checks; all inputs and results start null.
     */
    public ResultsData(String loanId) {
        this.loanId = loanId;
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(this.loanId);
        rounder = new Rounder();
        extraPayments = new ExtraPayments();
        adjustments = new RateAdjustments();
    }

    private ResultsData(Parcel in) {
        loanId = readNullableString(in);
        // The URI is derived from loanId rather than read from the parcel.
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(loanId);
        // Each nested Parcelable is read with its own class's loader so the framework can
        // instantiate it.
        rounder = in.readParcelable(Rounder.class.getClassLoader());
        loanName = readNullableString(in);
        loanDescription = readNullableString(in);
        principal = readNullableDouble(in);
        annualRate = readNullableDouble(in);
        adjustments = in.readParcelable(RateAdjustments.class.getClassLoader());
        monthlyPayment = readNullableDouble(in);
        monthlyExpenses = readNullableDouble(in);
        totalMonthlyPayment = readNullableDouble(in);
        termMonths = readNullableInt(in);
        if (in.readInt()!=0) {
            // readIntArray needs the destination length to match what was written, so this assumes
            // a three-element date.
            startDate = new int[3];
            in.readIntArray(startDate);
        } else {
            startDate = null;
        }
        extraPayments = in.readParcelable(ExtraPayments.class.getClassLoader());
        totalInterestPaid = readNullableDouble(in);
        interestWithoutExtras = readNullableDouble(in);
        totalInterestSaved = readNullableDouble(in);
        totalCostOfLoan = readNullableDouble(in);
        totalCostWithoutExtras = readNullableDouble(in);
        payoffMonthsWithExtras = readNullableInt(in);
        minLoanInterestRate = readNullableDouble(in);
        maxLoanInterestRate = readNullableDouble(in);
        minLoanMonthlyPayment = readNullableDouble(in);
        maxLoanMonthlyPayment = readNullableDouble(in);
        minOwnershipMonthlyPayment = readNullableDouble(in);
        maxOwnershipMonthlyPayment = readNullableDouble(in);
    }
}
