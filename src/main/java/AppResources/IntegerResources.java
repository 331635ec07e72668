package AppResources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class IntegerResources {
    public static final int listColumns = R.integer.list_columns;
}
