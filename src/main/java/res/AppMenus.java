package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppMenus {
    public static final int loan_detail = R.menu.loan_detail;
}
