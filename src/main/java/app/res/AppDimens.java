package app.res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class AppDimens {
    public static final int headerOffset = R.dimen.header_offset;
    public static final int headerOffsetAlternate = R.dimen.header_offset_full;
}
