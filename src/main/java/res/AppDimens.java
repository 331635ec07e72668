package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppDimens {
    public static final int itemMargin = R.dimen.item_margin;
}
