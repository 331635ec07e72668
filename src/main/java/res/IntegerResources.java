package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class IntegerResources {
    public static final int spanCount = R.integer.list_columns;
}
