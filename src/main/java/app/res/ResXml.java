package app.res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class ResXml {
    public static final int loanPreferences = R.xml.loan_settings;
    public static final int settings = R.xml.settings;
}
