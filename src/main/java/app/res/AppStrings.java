package app.res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppStrings {
    public static final int DEVICE_TYPE = R.string.device_type;
    public static final int ERROR_PARSE = R.string.error_parse;
    public static final int ERROR_ZERO = R.string.calculations_zero_error_FORMAT;
    public static final int AMOUNT = R.string.amount_borrowed_label;
    public static final int PAYMENT = R.string.monthly_payment_label;
    public static final int PERIODS = R.string.loan_term_label;
    public static final int ERROR_NEGATIVE = R.string.calculations_negative_amount_error_FORMAT;
    public static final int RATE = R.string.interest_rate_label;
    public static final int currencyDefaultValue = R.string.currency_default_value;
    public static final int currencyDefaultLabel = R.string.currency_default_label;
    public static final int amortizationHeader = R.string.amortization_csv_header;
    public static final int feedbackUri = R.string.feedback_uri;
    public static final int appName = R.string.app_name;
    public static final int feedbackSubject = R.string.feedback_subject_FORMAT;
}
