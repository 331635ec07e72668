package app.res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppLayouts {
    public static final int header = R.layout.amortization_header;
    public static final int headerAlternate = R.layout.amortization_header_full;
}
