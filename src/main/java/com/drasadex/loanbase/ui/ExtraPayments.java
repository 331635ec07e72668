/*
 * Stores a list of extra loan payments in parallel arrays of amount, amount text, month and year,
 * plus a text form with tab-separated columns and newline-separated rows. Entries come either from
 * parsing that text in setFromText or from edit rows in readFromRows, which also rebuilds the
 * text. sumPaymentsForMonth then totals the entries that apply to a calendar month. Only the first
 * count slots of the arrays are meaningful. Parceling writes text, capacity, the arrays and then
 * count, and the Parcel constructor reads them back in that order.
 */
package com.drasadex.loanbase.ui;

import com.drasadex.mortgage.R;
import app.util.FormatUtil;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ExtraPayments implements Parcelable {
    /**
     * The arrays grow in steps of this many slots.
     */
    private static int CHUNK_SIZE = 5;
    int capacity;
    public int count;
    public double[] amounts;
    public int[] months;
    public int[] years;
    String[] amountTexts;
    String text = "";

    public static final Parcelable.Creator<ExtraPayments> CREATOR = new Parcelable.Creator<ExtraPayments>() {
        public ExtraPayments createFromParcel(Parcel in) {
            return new ExtraPayments(in);
        }

        public ExtraPayments[] newArray(int size) {
            return new ExtraPayments[size];
        }
    };

    /**
     * Rounds past count to the next multiple of CHUNK_SIZE: count 7 gives 10, and count 5 also
     * gives 10. Growing replaces the arrays with empty ones, so old entries are lost; both callers
     * refill every entry afterwards.
     */
    private void ensureCapacity(int count) {
        int maxCount = (count / CHUNK_SIZE) * CHUNK_SIZE + CHUNK_SIZE;
        if (capacity < maxCount) {
            capacity = maxCount;
            amountTexts = new String[maxCount];
            amounts = new double[maxCount];
            months = new int[maxCount];
            years = new int[maxCount];
        }
    }

    /**
     * Calendar.MONTH is zero-based, so stored months must use the same scale to match. Example: in
     * calendar month 11, entries (100, month -1, year -1) and (500, month 11, year -1) sum to 600,
     * while (50, month 11, another year) is skipped.
     */
    public double sumPaymentsForMonth(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        double sum = 0;
        for (int i = 0; i < count; i++) {
            // check year and month
            // a year == -1 and a month == -1 means the payment occurs every month
            // a year == -1 means the payment occurs every year in the specified month
            // otherwise year and month are specified
            if ((years[i] == -1 && months[i] == -1) ||
                    (years[i] == -1 && months[i] == month) ||
                    (years[i] == year && months[i] == month)) {
                sum += amounts[i];
            }
        }
        return sum;
    }

    /**
     * Expects one row per line with amount, month and year separated by tabs, the same format
     * readFromRows writes. Returns false and keeps the arrays when the text equals the current
     * text. Null counts as "", so setFromText(null) on a new object returns false.
     */
    public boolean setFromText(String newText) {
        if (newText == null) {
            newText = "";
        }
        if (text.equals(newText)) {
            return false;
        }
        text = newText;
        // TextUtils.split returns an empty array for "", which gives count 0.
        String[] rows = TextUtils.split(text, "\n");
        count = rows.length;
        ensureCapacity(count);
        for (int i = 0; i < rows.length; i++) {
            String[] cols = TextUtils.split(rows[i], "\t");
            amountTexts[i] = cols[0];
            // The raw text goes into amountTexts and the parsed number into amounts.
            amounts[i] = FormatUtil.unboxDouble(FormatUtil.parseDouble(cols[0]));
            months[i] = FormatUtil.parseInt(cols[1]);
            years[i] = FormatUtil.parseInt(cols[2]);
        }
        return true;
    }

    /**
     * For null rows, clears the list and reports a change only if entries existed. Otherwise it
     * always returns true without comparing against the old text. It rebuilds text in the format
     * setFromText parses, so the two stay consistent.
     */
    boolean readFromRows(ArrayList<LoanEditFragment.ExtraPaymentRow> rows) {
        if (rows == null) {
            boolean changed = count > 0;
            count = 0;
            return changed;
        }
        // Passing rows.size() - 1 still leaves enough room: 5 rows ask for 4, which rounds up to
        // 5; 0 rows ask for -1, which also gives 5.
        ensureCapacity(rows.size() - 1);
        StringBuilder text = new StringBuilder();
        count = rows.size();
        for (int i = 0; i < count; i++) {
            LoanEditFragment.ExtraPaymentRow extraPayment = rows.get(i);
            if (i > 0) {
                text.append("\n");
            }
            String value = extraPayment.amountEdit.getText().toString();
            text.append(value);
            amountTexts[i] = value;
            try {
                amounts[i] = FormatUtil.readDouble(extraPayment.amountEdit);
            }
            catch (Exception ex) {
                // An amount that fails to parse counts as 0, but its text is still kept.
                amounts[i] = 0;
            }
            text.append("\t");
            // Month and year come from Integer tags on the date button. A value of -1 means every
            // month or every year, as sumPaymentsForMonth interprets it.
            Object tag = extraPayment.dateButton.getTag(R.id.frequencyMonthTag);
            months[i] = ((Integer) tag).intValue();
            text.append(Integer.toString(months[i]));
            text.append("\t");
            tag = extraPayment.dateButton.getTag(R.id.frequencyYearTag);
            years[i] = ((Integer) tag).intValue();
            text.append(Integer.toString(years[i]));
        }
        this.text = text.toString();
        return true;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Capacity is written before the arrays so the reader can size them to the written length
     * before the in-place array reads; count follows the arrays.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(capacity);
        if (capacity > 0) {
            dest.writeStringArray(amountTexts);
            dest.writeDoubleArray(amounts);
            dest.writeIntArray(months);
            dest.writeIntArray(years);
        }
        dest.writeInt(count);
    }

    public ExtraPayments() {
        capacity = CHUNK_SIZE;
        amounts = new double[CHUNK_SIZE];
        months = new int[CHUNK_SIZE];
        years = new int[CHUNK_SIZE];
        amountTexts = new String[CHUNK_SIZE];
        count = 0;
    }

    /**
     * Mirrors writeToParcel: the arrays are resized to the parceled capacity before the in-place
     * reads fill them.
     */
    private ExtraPayments(Parcel in) {
        capacity = CHUNK_SIZE;
        amounts = new double[CHUNK_SIZE];
        months = new int[CHUNK_SIZE];
        years = new int[CHUNK_SIZE];
        amountTexts = new String[CHUNK_SIZE];
        count = 0;
        text = in.readString();
        capacity = in.readInt();
        amountTexts = new String[capacity];
        amounts = new double[capacity];
        months = new int[capacity];
        years = new int[capacity];
        if (capacity > 0) {
            in.readStringArray(amountTexts);
            in.readDoubleArray(amounts);
            in.readIntArray(months);
            in.readIntArray(years);
        }
        count = in.readInt();
    }
}
