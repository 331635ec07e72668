/*
 * Holds a rounding mode that is parceled but never consulted by the rounding itself. Every round
 * goes through BigDecimal.valueOf and setScale with HALF_UP, using the static digit counts that
 * all instances share.
 */
package com.drasadex.loanbase.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds amounts to currencyDigits and percent rates to percentDigits, half up. The mode is the
 * loan's rounder column and pref_default_rounding; 0 (the default) is the only mode, and any
 * other value rounds as 0 does.
 */
public class Rounder implements Parcelable {

    /**
     * Used by LoanMath when the caller passes no Rounder.
     */
    public static Rounder DEFAULT = new Rounder();

    /**
     * FormatUtil sets this from the currency format's fraction digits.
     */
    public static int currencyDigits = 2;

    /**
     * FormatUtil reads this for the percent format's fraction digits.
     */
    public static int percentDigits = 3;

    /**
     * Written to and read from the parcel as a single int. It is also exposed through getMode and
     * setMode.
     */
    private int mode;

    /**
     * Used by the framework to rebuild a Rounder from a parcel through the private constructor.
     */
    public static final Parcelable.Creator<Rounder> CREATOR = new Parcelable.Creator<Rounder>() {
        @Override
        public Rounder createFromParcel(Parcel in) {
            return new Rounder(in);
        }

        @Override
        public Rounder[] newArray(int size) {
            return new Rounder[size];
        }
    };

    public Rounder() {
        mode = 0;
    }

    /**
     * Reads the single int that writeToParcel writes, so the two must stay in step.
     */
    private Rounder(final Parcel in) {
        mode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Rounds an amount, like roundAmount(double).
     */
    public double round(double value) {
        return roundAmount(value);
    }

    /**
     * 943.345 gives 943.35. NaN and infinite values are returned unchanged.
     */
    public double roundAmount(double value) {
        return roundDouble(value, currencyDigits);
    }

    /**
     * Rates are annual percentages: 3.91249 gives 3.912. NaN and infinite values are returned
     * unchanged.
     */
    public double roundRate(double value) {
        return roundDouble(value, percentDigits);
    }

    /**
     * For field text: 943.3 gives 943.30. The value must be finite and not null.
     */
    public BigDecimal roundAmount(Double value) {
        // A null Double throws NullPointerException while it is unboxed for scale.
        return scale(value, currencyDigits);
    }

    /**
     * For field text: 3.9 gives 3.900. The value must be finite and not null.
     */
    public BigDecimal roundRate(Double value) {
        return scale(value, percentDigits);
    }

    private static double roundDouble(double value, int digits) {
        // Checked first because BigDecimal.valueOf throws NumberFormatException on NaN or
        // infinity.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // Example: with 0 digits, 2.5 becomes 3 and -2.5 becomes -3, since HALF_UP rounds ties
        // away from zero.
        return scale(value, digits).doubleValue();
    }

    /**
     * Goes through Double.toString (BigDecimal.valueOf), so 1.005 rounds to 1.01.
     */
    private static BigDecimal scale(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP);
    }
}
