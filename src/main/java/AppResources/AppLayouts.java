package AppResources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppLayouts {
    public static final int activity_amortization = R.layout.activity_amortization;
    public static final int loanList = R.layout.fragment_loan_list;
    public static final int shareDialog = R.layout.dialog_share;
}
