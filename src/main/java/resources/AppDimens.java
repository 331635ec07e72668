package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppDimens {
    public static final int LEGEND_WIDTH = R.dimen.chart_legend_width;
    public static final int LEGEND_HEIGHT = R.dimen.chart_legend_height;
    public static final int MARGIN_LEFT_SMALL = R.dimen.chart_margin_left_small;
    public static final int MARGIN_LEFT_MEDIUM = R.dimen.chart_margin_left_medium;
    public static final int MARGIN_LEFT_LARGE = R.dimen.chart_margin_left_large;
    public static final int MARGIN_LEFT_XLARGE = R.dimen.chart_margin_left_xlarge;
    public static final int MARGIN_RIGHT_WIDE = R.dimen.chart_margin_right_wide;
    public static final int MARGIN_RIGHT_NARROW = R.dimen.chart_margin_right_narrow;
}
