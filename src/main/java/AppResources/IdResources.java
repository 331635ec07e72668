package AppResources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class IdResources {
    public static final int fragment_container = R.id.fragment_container;
    public static final int toolbar = R.id.toolbar;
    public static final int loanList = R.id.loanList;
    public static final int menuDelete = R.id.menuDelete;
    public static final int menuShare = R.id.menuShare;
    public static final int menuDuplicate = R.id.menuDuplicate;
    public static final int progressBar = R.id.progressBar;
    public static final int shareLoanDataCheckBox = R.id.shareLoanDataCheckBox;
    public static final int shareAmortizationCheckBox = R.id.shareAmortizationCheckBox;
    public static final int attachAmortizationCheckBox = R.id.attachAmortizationCheckBox;
}
