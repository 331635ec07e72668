package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class DrawableResources {
    public static final int DIVIDER = R.drawable.divider;
}
