package AppResources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppStrings {
    public static final int confirm = R.string.dialog_ok;
    public static final int cancel = R.string.cancel;
    public static final int loanRenamed = R.string.copy_saved_FORMAT;
    public static final int shareTitle = R.string.share_title;
}
