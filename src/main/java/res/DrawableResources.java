package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class DrawableResources {
    public static final int app_icon = R.drawable.app_icon;
    public static final int noSelectionBackground = R.drawable.card_background_plain;
    public static final int defaultBackground = R.drawable.card_background_unselected;
    public static final int selectedBackground = R.drawable.card_background_selected;
}
