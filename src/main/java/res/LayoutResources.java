package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class LayoutResources {
    public static final int extraPaymentLayout = R.layout.dialog_extra_payment;
    public static final int renameDialogLayout = R.layout.dialog_rename;
    public static final int cursorItemLayout = R.layout.loan_card;
}
