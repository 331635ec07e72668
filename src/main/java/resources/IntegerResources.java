package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class IntegerResources {
    public static final int TABLET_FLAG = R.integer.tablet_flag;
    public static final int LANDSCAPE_FLAG = R.integer.landscape_flag;
    public static final int STROKE_WIDTH_DP = R.integer.chart_stroke_width_dp;
}
