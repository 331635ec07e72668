/*
 * Converts between typed field text, stored strings, numbers and dates, using shared locale
 * formatters that the static block sets up once and that setCurrencySymbol can later point at
 * another currency symbol. Stored numbers are read first as Double.toString text and only then in
 * the locale's form. Integers go through integerFormat. Dates travel as int arrays of year,
 * Calendar month and day, are joined into "y-m-d" strings, and become Calendar values for
 * formatting or month offsets. The currency formatters are public mutable statics, so a symbol
 * change affects every caller that reads them afterwards.
 */
package app.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;

import com.drasadex.mortgage.R;

import com.drasadex.loanbase.util.Rounder;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;

public abstract class FormatUtil {

    /**
     * getIntegerInstance parses only the integer part, so readInt and parseInt turn "12.7" into
     * 12.
     */
    public static NumberFormat integerFormat = NumberFormat.getIntegerInstance();
    public static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    /**
     * Starts out the same as currencyFormat, but the static block removes its fraction digits so
     * it shows whole amounts.
     */
    public static NumberFormat wholeCurrencyFormat = NumberFormat.getCurrencyInstance();
    public static NumberFormat percentFormat = NumberFormat.getPercentInstance();
    /**
     * Uses the locale's default number format. The cast requires the platform to return a
     * DecimalFormat, because the symbols below are read from it.
     */
    private static DecimalFormat numberParser = (DecimalFormat) NumberFormat.getInstance();
    /**
     * Captured once at class load, so a lone separator is recognised by the symbol that was in
     * effect at that time.
     */
    private static char decimalSeparator = numberParser.getDecimalFormatSymbols().getDecimalSeparator();
    private static char minusSign;
    /**
     * null means the locale's own symbol is in use. Only setCurrencySymbol changes this value.
     */
    private static String currencySymbol = null;

    static {
        // The minus sign falls back to '-' if the symbols cannot supply one. The currency fraction
        // digits are copied into Rounder so that rounding matches what is displayed, for example 2
        // digits for a currency with cents, while Rounder's percent digits are passed the other
        // way, to the percent format.
        try {
            minusSign = numberParser.getDecimalFormatSymbols().getMinusSign();
        } catch (Exception e) {
            minusSign = '-';
        }
        Rounder.currencyDigits = currencyFormat.getMaximumFractionDigits();
        wholeCurrencyFormat.setMaximumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(Rounder.percentDigits);
    }

    public static double unboxDouble(final Double d) {
        return d == null ? 0d : d;
    }

    public static int unboxInt(final Integer i) {
        return i == null ? 0 : i;
    }

    /**
     * The result has length a.length + b.length, holding a's elements followed by b's.
     */
    public static String[] concat(final String[] a, final String[] b) {
        String[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Matches only a field whose whole text is the separator, so half-typed input such as "."
     * reads as empty rather than as a parse error.
     */
    private static boolean isDecimalSeparator(final String s) {
        return s.length() == 1 && s.charAt(0) == decimalSeparator;
    }

    private static boolean isMinusSign(final String s) {
        return s.length() == 1 && s.charAt(0) == minusSign;
    }

    /**
     * The month comes from Calendar.MONTH and is zero-based, so the third day of the fourth month
     * gives [year, 3, 3].
     */
    public static int[] today() {
        int[] date = new int[3];

        Calendar cal = Calendar.getInstance();

        date[0] = cal.get(Calendar.YEAR);
        date[1] = cal.get(Calendar.MONTH);
        date[2] = cal.get(Calendar.DAY_OF_MONTH);

        return date;
    }

    /**
     * Going through Double.toString and BigDecimal avoids exponent notation: 1.0E7 becomes
     * "10000000" and 1.5E-5 becomes "0.000015". A null, NaN or infinite value gives "".
     */
    public static String toPlainString(final Double d) {
        return isInvalid(d) ? "" : new BigDecimal(d.toString()).toPlainString();
    }

    /**
     * Returns false when both are null and true when exactly one is null. Otherwise equals is
     * checked in both directions, and a "not equal" from either side makes the result true.
     */
    public static boolean notEqual(final Object o1, final Object o2) {
        return (o1 != null || o2 != null) &&
                (o1 == null || !o1.equals(o2)) && (o2 == null || !o2.equals(o1));
    }

    public static String formatDate(final int[] date, final DateFormat fmt) {
        return formatDateOffset(date, fmt, 0);
    }

    /**
     * No zero padding is applied, so 7, 0 and 5 give "7-0-5". parseDate splits this form back into
     * the three parts.
     */
    public static String joinDateParts(final int y, final int m, final int d) {
        return y + "-" + m + "-" + d;
    }

    public static String dateToString(final int[] date) {
        return joinDateParts(date[0], date[1], date[2]);
    }

    /**
     * Calendar.set keeps the current time of day. Calendar.add clamps the day, so day 31 plus one
     * month lands on the last day of a shorter month.
     */
    public static String formatDateOffset(final int[] date, final DateFormat fmt, final int offset) {
        Calendar cal = Calendar.getInstance();

        cal.set(date[0], date[1], date[2]);

        if (offset != 0) {
            cal.add(Calendar.MONTH, offset);
        }

        return fmt.format(cal.getTime());
    }

    public static String getCurrencySymbol() {
        return currencySymbol != null ? currencySymbol : ((DecimalFormat) currencyFormat).getDecimalFormatSymbols().getCurrencySymbol();
    }

    /**
     * Same construction as formatDateOffset but returns the Calendar. buildSchedule uses it to
     * look up extra payments for each period.
     */
    public static Calendar calendarPlusMonths(final int[] date, final int offset) {
        Calendar cal = Calendar.getInstance();

        cal.set(date[0], date[1], date[2]);

        if (offset != 0) {
            cal.add(Calendar.MONTH, offset);
        }

        return cal;
    }

    /**
     * Density-independent pixels are pixels divided by density, for example 1920 px at density 3
     * gives 640.
     */
    public static float getHeightDp(final Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels / metrics.density;
    }

    public static float getWidthDp(final Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels / metrics.density;
    }

    public static int getDeviceType(final Resources resources) {
        // Returns 1 when the device_type resource equals "tablet" and 0 for any other value.
        return resources.getString(R.string.device_type).equals("tablet") ? 1 : 0;
    }

    public static boolean isInvalid(final Double d) {
        return d == null || Double.isNaN(d) || Double.isInfinite(d);
    }

    /**
     * A null string gives the default, and a null default becomes false. Any other string is true
     * only when it parses to a non-zero integer, so "abc" or "" gives false rather than the
     * default.
     */
    public static Boolean parseBoolean(final String s, Boolean def) {
        if (def == null) {
            def = false;
        }

        return s == null ? def : !(parseInt(s) == null || parseInt(s) == 0);
    }

    /**
     * Returns null for empty text or a non-numeric part. The values are not range-checked.
     */
    public static int[] parseDate(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        int[] date = new int[3];

        try {
            String[] parts = s.split("-");
            date[0] = Integer.parseInt(parts[0]);
            date[1] = Integer.parseInt(parts[1]);
            date[2] = Integer.parseInt(parts[2]);
        } catch (NumberFormatException ex) {
            return null;
        }

        return date;
    }

    /**
     * A hidden field reads as null, as does text that is empty or only a separator or minus sign.
     * When a locale parse fails, the method throws an Exception carrying the localized parse-error
     * message for the caller to show.
     */
    public static Double readDouble(final EditText editText) throws Exception {
        if (editText.getVisibility() == View.VISIBLE) {
            String s = editText.getText().toString();

            if (!TextUtils.isEmpty(s) && !isDecimalSeparator(s) && !isMinusSign(s)) {
                try {
                    // Text written by toPlainString has a period, whatever the locale.
                    return Double.valueOf(s);
                } catch (NumberFormatException ex) {
                    // Typed text is read in the locale's form below.
                }
                try {
                    // DecimalFormat.parse(String) reads the longest valid prefix, so "12abc" gives
                    // 12.
                    Number number = numberParser.parse(s);

                    if (number != null) {
                        return number.doubleValue();
                    }
                } catch (ParseException ex) {
                    throw new Exception(editText.getContext().getString(R.string.error_parse));
                }
            }
        }

        return null;
    }

    public static Double parseDouble(final String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                // Stored values are written by Double.toString, whatever the locale.
                return Double.valueOf(s);
            } catch (NumberFormatException ex) {
                // Typed text, such as an extra payment's amount, is read in the locale's form.
            }
            try {
                // A failed locale parse leads to the catch below, which yields null unless the
                // text spells an infinity.
                Number number = numberParser.parse(s);

                if (number != null) {
                    return number.doubleValue();
                }
            } catch (ParseException ex) {
                return "Infinity".equals(s) ? Double.POSITIVE_INFINITY : "-Infinity".equals(s) ? Double.NEGATIVE_INFINITY : null;
            }
        }

        return null;
    }

    public static String formatCurrency(final String s) {
        Double d = parseDouble(s);
        // Returns null when the text does not parse, so callers can tell "no value" apart from a
        // formatted zero.
        return d == null ? null : currencyFormat.format(d);
    }

    public static String formatPercent(final String s) {
        Double d = parseDouble(s);
        // Stored values are plain percentages while the percent format multiplies by 100, so the
        // value is divided first: "5" becomes 0.05, which is shown as 5%.
        return d == null ? null : percentFormat.format(d /= 100);
    }

    /**
     * Same visibility and error handling as readDouble, but with integer-only parsing. intValue
     * drops anything beyond the int range.
     */
    public static Integer readInt(final EditText editText) throws Exception {
        if (editText.getVisibility() == View.VISIBLE) {
            String s = editText.getText().toString();

            if (!TextUtils.isEmpty(s)) {
                try {
                    Number number = integerFormat.parse(s);

                    if (number != null) {
                        return number.intValue();
                    }
                } catch (ParseException ex) {
                    throw new Exception(editText.getContext().getString(R.string.error_parse));
                }
            }
        }

        return null;
    }

    public static Integer parseInt(final String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                Number number = integerFormat.parse(s);

                if (number != null) {
                    return number.intValue();
                }
            } catch (ParseException ex) {
                return null;
            }
        }

        return null;
    }

    public static Integer parseIntOrDefault(final String s, final Integer defaultValue) {
        Integer i = parseInt(s);

        return i == null ? defaultValue : i;
    }

    /**
     * Does nothing when the symbol is unchanged, with null compared safely. Resetting to null
     * creates fresh locale instances, so any reference a caller kept to the old formatter keeps
     * the old symbol. A non-null symbol edits a copy of each format's symbols and sets it back on
     * that format. The field is updated last so that getCurrencySymbol matches the formatters.
     */
    public static void setCurrencySymbol(final String currencySymbol1) {
        if (currencySymbol == null ? currencySymbol1 == null : currencySymbol.equals(currencySymbol1)) {
            return;
        }

        if (currencySymbol1 == null) {
            currencyFormat = NumberFormat.getCurrencyInstance();
            wholeCurrencyFormat = NumberFormat.getCurrencyInstance();
            wholeCurrencyFormat.setMaximumFractionDigits(0);
        } else {
            DecimalFormatSymbols cs = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
            cs.setCurrencySymbol(currencySymbol1);
            ((DecimalFormat) currencyFormat).setDecimalFormatSymbols(cs);

            cs = ((DecimalFormat) wholeCurrencyFormat).getDecimalFormatSymbols();
            cs.setCurrencySymbol(currencySymbol1);
            ((DecimalFormat) wholeCurrencyFormat).setDecimalFormatSymbols(cs);
        }

        currencySymbol = currencySymbol1;
    }
}
