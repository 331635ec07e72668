package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppLayouts {
    public static final int CHART_ROW = R.layout.amortization_chart_row;
    public static final int ROW = R.layout.amortization_row;
    public static final int ROW_FULL_SCREEN = R.layout.amortization_row_full;
    public static final int AMORTIZATION_FRAGMENT = R.layout.fragment_amortization;
}
