package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class IdResources {
    public static final int AMORTIZATION_CHART = R.id.amortization_chart;
    public static final int ROW_NAME = R.id.row_date;
    public static final int ROW_AMOUNT = R.id.row_payment;
    public static final int ROW_RATE = R.id.row_principal;
    public static final int ROW_TERM = R.id.row_interest;
    public static final int ROW_PAYMENT = R.id.row_total_interest;
    public static final int ROW_START_DATE = R.id.row_balance;
    public static final int RECYCLER_VIEW = R.id.amortization_list;
    public static final int AD_VIEW = R.id.ad_view;
    public static final int extra_payment_month = R.id.frequencyMonthTag;
    public static final int extra_payment_year = R.id.frequencyYearTag;
}
