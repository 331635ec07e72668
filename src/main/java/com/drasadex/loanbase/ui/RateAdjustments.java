/*
 * Stores optional rate-adjustment terms for a loan and turns them into a monthly rate. The five
 * nullable fields can be set one at a time, which only marks the cached tab-delimited summary
 * stale, or all together from such a summary. getSummary rebuilds the text only when it is read
 * after a change. adjustedRate uses the fields to offset a base annual rate from a start month on,
 * adding whole-interval steps and clamping to a cap. The fields, the cached summary and its stale
 * flag all round-trip through a Parcel.
 */
package com.drasadex.loanbase.ui;

import app.util.FormatUtil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RateAdjustments implements Parcelable {
    private String summary = ""; //Tab-delimited summary of all adjustment fields
    /**
     * True after any setter runs; while set, summary may lag the fields until updateSummary clears
     * it.
     */
    private boolean dirty = false;
    private Integer startMonth;
    private Double rate;
    private Integer interval;
    private Double increase;
    private Double cap;

    public String getSummary() {
        if (dirty) {
            updateSummary();
        }
        return summary;
    }

    /**
     * Writes five fields joined by four tabs, with empty text for a null one, so setFromSummary
     * can split them back by position; startMonth 60, rate 2.0, interval 12, no increase and cap
     * 5.0 give 60, 2.0, 12, an empty field and 5.0. All five null gives the empty string, which is
     * read back as not initialized.
     */
    private void updateSummary() {
        if ((startMonth==null) && (rate==null) && (interval==null) && (increase==null) && (cap==null)) {
            summary = "";
        } else {
            summary = getStartMonthText() + "\t"
                + (rate==null?"":rate) + "\t"
                + (interval==null?"":interval) + "\t"
                + (increase==null?"":increase) + "\t"
                + (cap==null?"":cap);
        }
        dirty = false;
    }

    public String getStartMonthText() {
        return startMonth==null ? "" : startMonth.toString();
    }
    public String getRateText() {
        return rate==null ? "" : rate.toString();
    }
    public String getIntervalText() {
        return interval==null ? "" : interval.toString();
    }
    public String getIncreaseText() {
        return increase==null ? "" : increase.toString();
    }
    public String getCapText() {
        return cap==null ? "" : cap.toString();
    }

    /**
     * Overwrite the adjustments from a tab-delimited summary
     * @return True if any data changed; otherwise, false
     */
    public boolean setFromSummary(String summary) {
        if (summary==null) {
            summary = "";
        }
        // Pending setter changes are flushed first so the comparison below sees the current
        // fields, not stale text.
        if (dirty) {
            updateSummary();
        }
        if (this.summary.equals(summary)) {
            return false; //No changes to apply
        }
        this.summary = summary;

        if (this.summary.equals("")) {
            //Not initialized
            startMonth = null;
            rate = null;
            interval = null;
            increase = null;
            cap = null;
        } else {
            //Presume initialized with five tab-delimited fields
            String[] parts = TextUtils.split(this.summary, "\t");
            startMonth = FormatUtil.unboxInt(FormatUtil.parseInt(parts[0]));
            rate = FormatUtil.unboxDouble(FormatUtil.parseDouble(parts[1]));
            interval = FormatUtil.unboxInt(FormatUtil.parseInt(parts[2]));
            increase = FormatUtil.unboxDouble(FormatUtil.parseDouble(parts[3]));
            cap = FormatUtil.unboxDouble(FormatUtil.parseDouble(parts[4]));
        }
        dirty = false;
        return true;
    }

    /**
     * Each reader expects its writer's layout: an int presence flag, then the value only when the
     * flag is nonzero.
     */
    private Boolean readNullableBoolean(Parcel in) {
        Boolean val = null;
        if (in.readInt()!=0) {
            val = in.readInt()!=0;
        }
        return val;
    }

    private Double readNullableDouble(Parcel in) {
        Double val = null;
        if (in.readInt()!=0) {
            val = in.readDouble();
        }
        return val;
    }

    private Integer readNullableInt(Parcel in) {
        Integer val = null;
        if (in.readInt()!=0) {
            val = in.readInt();
        }
        return val;
    }

    private String readNullableString(Parcel in) {
        String val = null;
        if (in.readInt()!=0) {
            val = in.readString();
        }
        return val;
    }

    private void writeNullableDouble(Double val, Parcel dest) {
        if (val!=null) {
            dest.writeInt(1);
            dest.writeDouble(val);
        } else {
            dest.writeInt(0);
        }
    }

    private void writeNullableInt(Integer val, Parcel dest) {
        if (val!=null) {
            dest.writeInt(1);
            dest.writeInt(val);
        } else {
            dest.writeInt(0);
        }
    }

    private void writeNullableString(String val, Parcel dest) {
        if (val!=null) {
            dest.writeInt(1);
            dest.writeString(val);
        } else {
            dest.writeInt(0);
        }
    }

    public void setStartMonth(Integer value) {
        startMonth = value;
        dirty = true;
    }

    public void setRate(Double value) {
        rate = value;
        dirty = true;
    }

    public void setInterval(Integer value) {
        interval = value;
        dirty = true;
    }

    public void setIncrease(Double increase) {
        this.increase = increase;
        dirty = true;
    }

    public void setCap(Double cap) {
        this.cap = cap;
        dirty = true;
    }

    protected void writeNullableBoolean(Boolean inst, Parcel dest) {
        if (inst!=null) {
            dest.writeInt(1);
            dest.writeInt(inst?1:0);
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeNullableInt(startMonth, dest);
        writeNullableDouble(rate, dest);
        writeNullableInt(interval, dest);
        writeNullableDouble(increase, dest);
        writeNullableDouble(cap, dest);
        // The summary and dirty flag are written too, so the restored copy keeps the same
        // lazy-rebuild state; the Parcel constructor must read these seven values in this exact
        // order.
        writeNullableString(summary, dest);
        writeNullableBoolean(dirty, dest);
    }

    /**
     * Null counts as zero, so an unset field acts as 0 inside adjustedRate.
     */
    private static double orZeroDouble(Double input) {
        return input==null ? 0d : input;
    }

    private static int orZeroInt(Integer input) {
        return input==null ? 0 : input;
    }

    /**
     * Worked example: minRate 4.0, startMonth 60, rate 1.0, interval 12, increase 0.5, cap 3.0 and
     * i 90 start from an offset of 1.0; 90 is past 72, so (90-60)/12 = 2 steps add 1.0, the offset
     * 2.0 is within the cap, and 6.0/1200 = 0.005 is returned. For i 59 the result is 4.0/1200.
     */
    public double adjustedRate(double minRate, int i) {
        double adjustedRate = minRate;
        // Only a nonzero rate or increase enables adjustment; a cap, interval or start month alone
        // leaves minRate unchanged.
        if ((orZeroDouble(rate) != 0) || (orZeroDouble(increase) != 0)) {
            //Configured
            if (i >= orZeroInt(startMonth)) {
                double rateDifference = orZeroDouble(rate);
                // A positive cap bounds the offset's size in both directions, so an offset of -4
                // with cap 3 becomes -3; a zero or null cap means no bound.
                if ((orZeroDouble(cap) > 0) && (Math.abs(rateDifference) > cap)) {
                    //Restrict to cap
                    if (rateDifference>0) {
                        rateDifference = orZeroDouble(cap);
                    } else {
                        rateDifference = -orZeroDouble(cap);
                    }
                }

                if (orZeroInt(interval) > 0) {
                    // Only positive increases apply, and the first one only once a full interval
                    // has passed after startMonth.
                    if ((orZeroDouble(increase) > 0) && (i >= orZeroInt(startMonth) + interval)) {
                        //There's an increase to apply
                        double numIncreases = (i - orZeroInt(startMonth)) / interval;
                        rateDifference += numIncreases * increase;
                        // Checked again because the added steps can push the offset past the cap.
                        if ((orZeroDouble(cap) > 0) && (Math.abs(rateDifference) > cap)) {
                            //Restrict to cap
                            if (rateDifference>0) {
                                rateDifference = orZeroDouble(cap);
                            } else {
                                rateDifference = -orZeroDouble(cap);
                            }
                        }
                    }
                }
                adjustedRate += rateDifference;
            }
        }
        return adjustedRate / 1200.0; //Annual percent converted to monthly fraction
    }

    public static final Parcelable.Creator<RateAdjustments> CREATOR = new Parcelable.Creator<RateAdjustments>() {
        @Override
        public RateAdjustments createFromParcel(Parcel in) {
            return new RateAdjustments(in);
        }

        @Override
        public RateAdjustments[] newArray(int size) {
            return new RateAdjustments[size];
        }
    };

    public RateAdjustments() {
        //Blank, uninitialized
    }

    /**
     * dirty is unboxed from the Boolean read here, which is always present because writeToParcel
     * passes a boxed primitive flag.
     */
    private RateAdjustments(Parcel in) {
        startMonth = readNullableInt(in);
        rate = readNullableDouble(in);
        interval = readNullableInt(in);
        increase = readNullableDouble(in);
        cap = readNullableDouble(in);
        summary = readNullableString(in);
        dirty = readNullableBoolean(in);
    }
}
