package AppResources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class MenuResources {
    public static final int loanActions = R.menu.loan_actions;
}
