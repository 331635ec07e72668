package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppStrings {
    public static final int TITLE_FORMAT = R.string.amortization_title_FORMAT;
    public static final int DEFAULT_LOAN_NAME = R.string.chart_balance;
    public static final int DEFAULT_LOAN_TYPE = R.string.chart_interest;
    public static final int DEFAULT_CURRENCY_SYMBOL = R.string.currency_default_value;
    public static final int AD_UNIT_ID = R.string.ad_unit_id;
    public static final int OK = R.string.dialog_ok;
    public static final int CANCEL = R.string.cancel;
}
