/*
 * Holds a loan's entered values as typed, nullable numbers. It recomputes one of loan amount,
 * monthly payment, rate or term from the other three through LoanMath, and copies itself into and
 * out of a Parcel. Each update method keeps the old value and stores either the result or null
 * when LoanMath throws IllegalArgumentException. It then reports whether the value changed.
 * Parceling writes a presence flag before every value, and the Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. The loan URI is never parceled; both
 * constructors rebuild it from loanId through the loan store.
 */
package com.drasadex.loanbase.ui;

import app.ui.AmortizationCalculator;
import app.ui.ComponentFactory;
import app.util.FormatUtil;
import app.util.LoanMath;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.drasadex.loanbase.util.Rounder;

public abstract class BaseLoanData implements Parcelable {
    public String loanId;
    public Uri loanUri;
    public Rounder rounder;
    public boolean usePurchaseFields;
    public int solveFor;
    /**
     * The boxed numeric fields use null for a value that is not set or that an update method could
     * not compute.
     */
    public Double purchasePrice;
    public Double downPayment;
    public Double loanAmount;
    public Integer termMonths;
    public Double monthlyPayment;
    public Double interestRate;
    public boolean termEnteredInYears;
    public RateAdjustments rateAdjustments;
    public boolean enterRateAdjustments;
    public Integer balloonMonth;
    public Double totalMonthlyPayment;
    public boolean enterBalloon;
    public boolean enterExpenses;
    /**
     * Only this calculator's saved unit index and value are parceled, not the object itself.
     */
    public AmortizationCalculator otherOwnershipCosts;
    public Double monthlyExpenses;

    /**
     * A new loan starts with purchase fields off, solveFor 0, an empty RateAdjustments and
     * expenses off. loanUri is derived from loanId so the two stay consistent.
     */
    protected BaseLoanData(String loanId) {
        otherOwnershipCosts = new AmortizationCalculator();
        this.loanId = loanId;
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(this.loanId);
        rounder = new Rounder();
        usePurchaseFields = false;
        solveFor = 0;
        rateAdjustments = new RateAdjustments();
        enterExpenses = false;
    }

    /**
     * Solves for the rate from loan amount, monthly payment and term. Returns true only when
     * FormatUtil.notEqual finds the new rate differs from the old one, so a caller can skip
     * refreshing when nothing changed.
     */
    public boolean updateInterestRate(Context context) {
        Double oldValue = interestRate;
        try {
            interestRate = LoanMath.calcRate(context, null,
                    FormatUtil.unboxDouble(loanAmount),
                    FormatUtil.unboxDouble(monthlyPayment),
                    FormatUtil.unboxInt(termMonths));
        } catch (IllegalArgumentException ex) {
            // An input LoanMath rejects leaves the rate blank rather than keeping a value that no
            // longer matches the other three fields.
            interestRate = null;
        }
        return FormatUtil.notEqual(oldValue, interestRate);
    }

    /**
     * Solves for the number of months from amount, payment and rate, with the same null-on-failure
     * and change-reporting rules as updateInterestRate.
     */
    public boolean updateTermMonths(Context context) {
        Integer oldValue = termMonths;
        try {
            termMonths = LoanMath.calcPeriods(context, FormatUtil.unboxDouble(loanAmount),
                    FormatUtil.unboxDouble(monthlyPayment),
                    FormatUtil.unboxDouble(interestRate));
        } catch (IllegalArgumentException ex) {
            termMonths = null;
        }
        return FormatUtil.notEqual(oldValue, termMonths);
    }

    /**
     * Solves for the payment from amount, rate and term; a rejected input blanks the payment.
     */
    public boolean updateMonthlyPayment(Context context) {
        Double oldValue = monthlyPayment;
        try {
            monthlyPayment = LoanMath.calcPayment(context, null,
                    FormatUtil.unboxDouble(loanAmount),
                    FormatUtil.unboxDouble(interestRate),
                    FormatUtil.unboxInt(termMonths));
        } catch (IllegalArgumentException ex) {
            monthlyPayment = null;
        }
        return FormatUtil.notEqual(oldValue, monthlyPayment);
    }

    /**
     * Solves for the principal that the payment can carry at the given rate and term; a rejected
     * input blanks the loan amount.
     */
    public boolean updateLoanAmount(Context context) {
        Double oldValue = loanAmount;
        try {
            loanAmount = LoanMath.calcPresentValue(context, null,
                    FormatUtil.unboxDouble(monthlyPayment),
                    FormatUtil.unboxDouble(interestRate),
                    FormatUtil.unboxInt(termMonths));
        } catch (IllegalArgumentException ex) {
            loanAmount = null;
        }
        return FormatUtil.notEqual(oldValue, loanAmount);
    }

    /**
     * Each write helper emits an int flag, then the value only when it is non-null. For example,
     * writeDouble(null) writes a single 0, while writeDouble(2.5) writes 1 followed by 2.5.
     */
    protected void writeString(String value, Parcel dest) {
        if (value != null) {
            dest.writeInt(1);
            dest.writeString(value);
        } else {
            dest.writeInt(0);
        }
    }

    protected void writeInteger(Integer value, Parcel dest) {
        if (value != null) {
            dest.writeInt(1);
            dest.writeInt(value.intValue());
        } else {
            dest.writeInt(0);
        }
    }

    protected void writeBoolean(Boolean value, Parcel dest) {
        if (value != null) {
            dest.writeInt(1);
            dest.writeInt(value.booleanValue() ? 1 : 0);
        } else {
            dest.writeInt(0);
        }
    }

    protected void writeDouble(Double value, Parcel dest) {
        if (value != null) {
            dest.writeInt(1);
            dest.writeDouble(value.doubleValue());
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeString(loanId, dest);
        dest.writeParcelable(rounder, flags);
        writeBoolean(usePurchaseFields, dest);
        writeInteger(solveFor, dest);
        writeDouble(purchasePrice, dest);
        writeDouble(downPayment, dest);
        writeDouble(loanAmount, dest);
        writeDouble(interestRate, dest);
        writeInteger(termMonths, dest);
        writeBoolean(termEnteredInYears, dest);
        writeDouble(monthlyPayment, dest);
        writeBoolean(enterRateAdjustments, dest);
        dest.writeParcelable(rateAdjustments, flags);
        writeBoolean(enterBalloon, dest);
        writeInteger(balloonMonth, dest);
        writeBoolean(enterExpenses, dest);
        // Only otherOwnershipCosts' saved index and value travel through the parcel; the calculator
        // itself is recreated on read.
        writeInteger(otherOwnershipCosts.getSavedIndex(), dest);
        writeDouble(otherOwnershipCosts.getValue(), dest);
        writeDouble(totalMonthlyPayment, dest);
        writeDouble(monthlyExpenses, dest);
    }

    /**
     * Each read helper consumes the flag written by its matching write helper and returns null
     * when the flag is 0.
     */
    protected String readString(Parcel in) {
        if (in.readInt() != 0) {
            return in.readString();
        }
        return null;
    }

    protected Integer readInteger(Parcel in) {
        if (in.readInt() != 0) {
            return Integer.valueOf(in.readInt());
        }
        return null;
    }

    protected Boolean readBoolean(Parcel in) {
        if (in.readInt() != 0) {
            return Boolean.valueOf(in.readInt() != 0);
        }
        return null;
    }

    protected Double readDouble(Parcel in) {
        if (in.readInt() != 0) {
            return Double.valueOf(in.readDouble());
        }
        return null;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. The calculator is created first so
     * that the saved unit index and value can be restored into it.
     */
    protected BaseLoanData(Parcel in) {
        this.otherOwnershipCosts = new AmortizationCalculator();
        this.loanId = readString(in);
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(this.loanId);
        rounder = in.readParcelable(Rounder.class.getClassLoader());
        usePurchaseFields = readBoolean(in);
        solveFor = readInteger(in);
        purchasePrice = readDouble(in);
        downPayment = readDouble(in);
        loanAmount = readDouble(in);
        interestRate = readDouble(in);
        termMonths = readInteger(in);
        termEnteredInYears = readBoolean(in);
        monthlyPayment = readDouble(in);
        enterRateAdjustments = readBoolean(in);
        rateAdjustments = in.readParcelable(RateAdjustments.class.getClassLoader());
        enterBalloon = readBoolean(in);
        balloonMonth = readInteger(in);
        enterExpenses = readBoolean(in);
        otherOwnershipCosts.saveUnitIndex(readInteger(in));
        otherOwnershipCosts.setValue(readDouble(in));
        totalMonthlyPayment = readDouble(in);
        monthlyExpenses = readDouble(in);
    }
}
