/*
 * Holds one loan row as raw, unparsed strings. fillFromCursor copies columns by fixed position
 * from a cursor laid out like Columns.COLUMNS, and isBlank decides whether the user has entered
 * anything. The class also parcels itself and can be shallow-cloned. Order matters in two places:
 * the indices in fillFromCursor must match COLUMNS, and the Parcel constructor must read in
 * writeToParcel's order, which differs from the column order. loanUri is never read from the
 * cursor or the parcel; these methods rebuild it from loanId whenever they set loanId.
 */
package com.drasadex.loanbase.ui;

import app.ui.ComponentFactory;
import app.util.Logger;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public abstract class BaseLoanRawData implements Parcelable, Cloneable
{
    private static final String LOG_TAG = Logger.truncateTag("BaseLoanRawData");

    public static interface Columns
    {
        /**
         * Position in this array is the index that fillFromCursor reads, so reordering entries
         * breaks that method. "_id" appears at both 0 and 1, and index 1 supplies loanId. For
         * example, 17 is the ownership-cost unit, 18 to 21 are its four candidate value columns,
         * and 41 is "rounder".
         */
        public static final String[] COLUMNS =
                new String[]{
                        "_id",
                        "_id",
                        "loan_name",
                        "loan_solve_for",
                        "loan_use_purchase_fields",
                        "purchase_price",
                        "down_payment",
                        "loan_amount",
                        "loan_term_months",
                        "loan_term_entered_in_years",
                        "loan_interest_rate",
                        "enter_rate_adjustments",
                        "rate_adjustments",
                        "enter_balloon",
                        "balloon_month",
                        "balloon_payment",
                        "enter_expenses",
                        "other_ownership_costs_unit_entered",
                        "other_ownership_costs_monthly_amount",
                        "other_ownership_costs_monthly_percent",
                        "other_ownership_costs_annual_amount",
                        "other_ownership_costs_annual_percent",
                        "monthly_expenses",
                        "total_monthly_payment",
                        "loan_start_date",
                        "loan_payoff_date",
                        "loan_monthly_payment",
                        "min_loan_interest_rate",
                        "max_loan_interest_rate",
                        "min_loan_monthly_payment",
                        "max_loan_monthly_payment",
                        "min_ownership_monthly_payment",
                        "max_ownership_monthly_payment",
                        "total_interest_paid",
                        "total_cost_of_loan",
                        "effective_interest_rate",
                        "extra_payments",
                        "total_interest_saved",
                        "payoff_months_with_extras",
                        "loan_desc",
                        "loan_amortization",
                        "rounder"
                };
    }

    public String loanId;
    /**
     * Becomes false once fillFromCursor sees a loaded name replaced by a different one. isBlank
     * ignores loanName only while this is true.
     */
    public boolean nameUnchanged;
    public String loanName;
    public String solveFor;
    public String usePurchaseFields;
    public String purchasePrice;
    public String downPayment;
    public String loanAmount;
    public String termMonths;
    public String termInYears;
    public String interestRate;
    public String enterRateAdjustments;
    public String rateAdjustments;
    public String enterBalloon;
    public String balloonMonth;
    public String balloonPayment;
    public String enterExpenses;
    /**
     * Text of an integer from 0 to 3 that chose which ownership-cost column ownershipCosts came
     * from.
     */
    public String ownershipCostsUnit;
    /**
     * Value of the single column selected by ownershipCostsUnit, or null when the unit is missing
     * or unrecognised.
     */
    public String ownershipCosts;
    public String monthlyExpenses;
    public String totalMonthlyPayment;
    public String loanStartDate;
    public String loanPayoffDate;
    public String loanMonthlyPayment;
    public String maxInterestRate;
    public String minInterestRate;
    public String minLoanMonthlyPayment;
    public String maxLoanMonthlyPayment;
    public String minOwnershipMonthlyPayment;
    public String maxOwnershipMonthlyPayment;
    public String totalInterestPaid;
    public String totalCostOfLoan;
    public String effectiveInterestRate;
    public String extraPayments;
    public String totalInterestSaved;
    public String payoffMonthsWithExtras;
    public String loanDescription;
    public String loanAmortization;
    public String rounder;

    public Uri loanUri;

    /**
     * Leaves loanId and loanUri null until fillFromCursor or a caller sets them.
     */
    public BaseLoanRawData()
    {
    }

    public BaseLoanRawData(String loanId)
    {
        this.loanId = loanId;
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(this.loanId);
    }

    public abstract boolean isEntirelyBlank();

    /**
     * Returns true when none of the checked user-entered fields holds a value. Most fields count
     * as set even when they hold an empty string; only rateAdjustments and extraPayments treat ""
     * as blank. Derived columns such as totals, dates and min/max values are not checked, so a row
     * holding only computed results still counts as blank.
     */
    public final boolean isBlank()
    {
        if (loanDescription != null)
        {
            return false;
        }
        if (purchasePrice != null)
        {
            return false;
        }
        if (downPayment != null)
        {
            return false;
        }
        if (loanAmount != null)
        {
            return false;
        }
        if (termMonths != null)
        {
            return false;
        }
        if (interestRate != null)
        {
            return false;
        }
        if (balloonMonth != null)
        {
            return false;
        }
        if (!TextUtils.isEmpty(rateAdjustments))
        {
            return false;
        }
        if (balloonPayment != null)
        {
            return false;
        }
        if (ownershipCosts != null)
        {
            return false;
        }
        if (loanMonthlyPayment != null)
        {
            return false;
        }
        if (!TextUtils.isEmpty(extraPayments))
        {
            return false;
        }
        // A name makes the row non-blank only when nameUnchanged is false. A name with
        // nameUnchanged true leaves the result true; the same name with the flag false returns
        // false.
        if ((loanName != null) && !nameUnchanged)
        {
            return false;
        }
        return true;
    }

    @Override
    public Object clone()
    {
        Object copy;
        try
        {
            copy = super.clone();
        }
        catch (Exception e)
        {
            copy = null;
        }

        return copy;
    }

    /**
     * Parcel helpers pair an int presence flag with the value: 1 followed by the value when
     * non-null, or a lone 0 for null.
     */
    protected String readString(Parcel in)
    {
        if (in.readInt() != 0)
        {
            return in.readString();
        }
        return null;
    }

    protected void writeString(String value, Parcel dest)
    {
        if (value != null)
        {
            dest.writeInt(1);
            dest.writeString(value);
        }
        else
        {
            dest.writeInt(0);
        }
    }

    /**
     * Private, so subclasses read booleans only through the overload that supplies a default.
     */
    private Boolean readBoolean(Parcel in)
    {
        if (in.readInt() != 0)
        {
            return Boolean.valueOf(in.readInt() != 0);
        }
        return null;
    }

    /**
     * Replaces a missing value with def. For example, a flag of 0 with def false yields false
     * instead of null, which lets the caller unbox the result directly.
     */
    protected Boolean readBoolean(Parcel in, Boolean def)
    {
        Boolean value = readBoolean(in);
        if (value == null)
        {
            return def;
        }
        return value;
    }

    protected void writeBoolean(Boolean value, Parcel dest)
    {
        if (value != null)
        {
            dest.writeInt(1);
            dest.writeInt(value.booleanValue() ? 1 : 0);
        }
        else
        {
            dest.writeInt(0);
        }
    }

    public abstract void readFromCursor(Cursor cursor);

    /**
     * Copies every column by fixed index to match Columns.COLUMNS; the cursor must already be
     * positioned on a row. The old name is compared before it is overwritten. This method can set
     * nameUnchanged to false but never back to true.
     */
    public final void fillFromCursor(Cursor cursor)
    {
        loanId = cursor.getString(1);
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(loanId);
        String newName = cursor.getString(2);
        // On first load loanName is null, so the flag keeps its value. A name "A" reloaded as "B"
        // clears the flag; "A" reloaded as "A" leaves it as it was.
        if ((loanName != null) && !loanName.equals(newName))
        {
            nameUnchanged = false;
        }
        loanName = newName;
        loanDescription = cursor.getString(39);
        loanAmortization = cursor.getString(40);
        rounder = cursor.getString(41);
        solveFor = cursor.getString(3);
        usePurchaseFields = cursor.getString(4);
        purchasePrice = cursor.getString(5);
        downPayment = cursor.getString(6);
        loanAmount = cursor.getString(7);
        termMonths = cursor.getString(8);
        termInYears = cursor.getString(9);
        interestRate = cursor.getString(10);
        enterRateAdjustments = cursor.getString(11);
        rateAdjustments = cursor.getString(12);
        enterBalloon = cursor.getString(13);
        balloonMonth = cursor.getString(14);
        balloonPayment = cursor.getString(15);
        enterExpenses = cursor.getString(16);
        ownershipCostsUnit = cursor.getString(17);
        // Only one of columns 18 to 21 survives, chosen by the unit just read from column 17.
        ownershipCosts = getOwnershipCosts(cursor, ownershipCostsUnit, 18, 19, 20, 21);
        monthlyExpenses = cursor.getString(22);
        totalMonthlyPayment = cursor.getString(23);
        loanStartDate = cursor.getString(24);
        loanPayoffDate = cursor.getString(25);
        loanMonthlyPayment = cursor.getString(26);
        minInterestRate = cursor.getString(27);
        maxInterestRate = cursor.getString(28);
        minLoanMonthlyPayment = cursor.getString(29);
        maxLoanMonthlyPayment = cursor.getString(30);
        minOwnershipMonthlyPayment = cursor.getString(31);
        maxOwnershipMonthlyPayment = cursor.getString(32);
        totalInterestPaid = cursor.getString(33);
        totalCostOfLoan = cursor.getString(34);
        effectiveInterestRate = cursor.getString(35);
        extraPayments = cursor.getString(36);
        totalInterestSaved = cursor.getString(37);
        payoffMonthsWithExtras = cursor.getString(38);
    }

    // Picks the ownership cost column that matches the stored unit (0..3)
    protected String getOwnershipCosts(Cursor cursor, String unit, int monthAmountCol, int monthPercentCol, int yearAmountCol, int yearPercentCol)
    {
        // A null unit yields null without reading any cursor column.
        if (unit == null)
        {
            return null;
        }

        try
        {
            // For example, unit "1" selects monthPercentCol (column 19 when called from
            // fillFromCursor) and "3" selects yearPercentCol (21). Any other integer falls through
            // to null.
            int type = Integer.parseInt(unit);
            if (type == 0)
            {
                return cursor.getString(monthAmountCol);
            }
            if (type == 1)
            {
                return cursor.getString(monthPercentCol);
            }
            if (type == 2)
            {
                return cursor.getString(yearAmountCol);
            }
            if (type == 3)
            {
                return cursor.getString(yearPercentCol);
            }
        }
        catch (NumberFormatException e)
        {
            // A non-numeric unit is logged with the first candidate column for context, then also
            // yields null.
            Logger.errorWithThrowable(
                    LOG_TAG, e, "ParseInt failed for unit immediately preceding column " + monthAmountCol + ". unit: '" + unit + "'");
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        writeString(loanId, dest);
        writeBoolean(Boolean.valueOf(nameUnchanged), dest);
        writeString(loanName, dest);
        writeString(loanDescription, dest);
        writeString(loanAmortization, dest);
        writeString(rounder, dest);
        writeString(solveFor, dest);
        writeString(usePurchaseFields, dest);
        writeString(purchasePrice, dest);
        writeString(downPayment, dest);
        writeString(loanAmount, dest);
        writeString(termMonths, dest);
        writeString(termInYears, dest);
        writeString(interestRate, dest);
        writeString(enterRateAdjustments, dest);
        writeString(rateAdjustments, dest);
        writeString(minInterestRate, dest);
        writeString(maxInterestRate, dest);
        writeString(minLoanMonthlyPayment, dest);
        writeString(maxLoanMonthlyPayment, dest);
        writeString(enterBalloon, dest);
        writeString(balloonMonth, dest);
        writeString(balloonPayment, dest);
        writeString(enterExpenses, dest);
        writeString(ownershipCostsUnit, dest);
        writeString(ownershipCosts, dest);
        writeString(monthlyExpenses, dest);
        writeString(totalMonthlyPayment, dest);
        writeString(minOwnershipMonthlyPayment, dest);
        writeString(maxOwnershipMonthlyPayment, dest);
        writeString(loanStartDate, dest);
        writeString(loanPayoffDate, dest);
        writeString(loanMonthlyPayment, dest);
        writeString(totalInterestPaid, dest);
        writeString(totalCostOfLoan, dest);
        writeString(effectiveInterestRate, dest);
        writeString(extraPayments, dest);
        writeString(totalInterestSaved, dest);
        writeString(payoffMonthsWithExtras, dest);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, and rebuilds loanUri from the loanId
     * read first.
     */
    public BaseLoanRawData(Parcel in)
    {
        loanId = readString(in);
        // The false default applies only to a flag of 0, which writeToParcel never writes for this
        // field.
        nameUnchanged = readBoolean(in, Boolean.valueOf(false)).booleanValue();
        loanUri = ComponentFactory.instance.createLoanStore().loanUri(loanId);
        loanName = readString(in);
        loanDescription = readString(in);
        loanAmortization = readString(in);
        rounder = readString(in);
        solveFor = readString(in);
        usePurchaseFields = readString(in);
        purchasePrice = readString(in);
        downPayment = readString(in);
        loanAmount = readString(in);
        termMonths = readString(in);
        termInYears = readString(in);
        interestRate = readString(in);
        enterRateAdjustments = readString(in);
        rateAdjustments = readString(in);
        minInterestRate = readString(in);
        maxInterestRate = readString(in);
        minLoanMonthlyPayment = readString(in);
        maxLoanMonthlyPayment = readString(in);
        enterBalloon = readString(in);
        balloonMonth = readString(in);
        balloonPayment = readString(in);
        enterExpenses = readString(in);
        ownershipCostsUnit = readString(in);
        ownershipCosts = readString(in);
        monthlyExpenses = readString(in);
        totalMonthlyPayment = readString(in);
        minOwnershipMonthlyPayment = readString(in);
        maxOwnershipMonthlyPayment = readString(in);
        loanStartDate = readString(in);
        loanPayoffDate = readString(in);
        loanMonthlyPayment = readString(in);
        totalInterestPaid = readString(in);
        totalCostOfLoan = readString(in);
        effectiveInterestRate = readString(in);
        extraPayments = readString(in);
        totalInterestSaved = readString(in);
        payoffMonthsWithExtras = readString(in);
    }
}
