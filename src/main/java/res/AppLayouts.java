package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppLayouts {
    public static final int activity_loan_cards = R.layout.activity_loan_cards;
    public static final int activity_loan_detail = R.layout.activity_loan_detail;
    public static final int extraPaymentRow = R.layout.extra_payment_row;
    public static final int loanEditLayout = R.layout.fragment_loan_edit;
}
