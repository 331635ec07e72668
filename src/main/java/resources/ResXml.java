package resources;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class ResXml {
    public static final int DEFAULT_PREFERENCES = R.xml.settings;
}
