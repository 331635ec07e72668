package AppResources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class PluralsResources {
    public static final int selectionCount = R.plurals.selected_count;
    public static final int loansDeleted = R.plurals.loans_deleted;
}
