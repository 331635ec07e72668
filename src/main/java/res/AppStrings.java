package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppStrings {
    public static final int termTooLong = R.string.term_too_long;
    public static final int termNotWholeYears = R.string.term_not_whole_years;
    public static final int okButton = R.string.dialog_ok;
    public static final int cancelButton = R.string.cancel;
    public static final int reset_data = R.string.reset_data;
    public static final int clear_all = R.string.clear_all;
    public static final int confirm_message = R.string.confirm_message;
    public static final int ok = R.string.dialog_ok;
    public static final int cancel = R.string.cancel;
    public static final int store_app_uri = R.string.store_app_uri;
    public static final int store_web_uri = R.string.store_web_uri;
    public static final int share_app_title = R.string.share_app_title;
    public static final int drawer_open = R.string.drawer_open;
    public static final int drawer_close = R.string.drawer_close;
    public static final int recalculate_title = R.string.recalculate_title;
    public static final int recalculate_message = R.string.recalculate_message;
    public static final int action_new_loan = R.string.action_new_loan;
    public static final int renamed_message = R.string.copy_saved_FORMAT;
    public static final int tab_calculator = R.string.tab_calculator;
    public static final int tab_results = R.string.tab_results;
    public static final int tab_amortization = R.string.tab_amortization;
    public static final int extraPaymentsTitle = R.string.extra_payments_title;
    public static final int extraPaymentsMessage = R.string.extra_payments_message;
    public static final int extraPaymentsHint = R.string.extra_payments_hint;
    public static final int noExtraPaymentsTitle = R.string.no_extra_payments_title;
    public static final int noExtraPaymentsMessage = R.string.no_extra_payments_message;
    public static final int noExtraPaymentsHint = R.string.no_extra_payments_hint;
    public static final int extraPaymentDateError = R.string.extra_payment_date_error;
    public static final int renameFileTitle = R.string.duplicate_title;
}
