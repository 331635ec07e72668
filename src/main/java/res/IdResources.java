package res;

import com.drasadex.mortgage.R;

/**
 * Resource ids under the names the code uses; each field is the generated R field.
 */
public final class IdResources {
    public static final int monthSpinner = R.id.monthSpinner;
    public static final int yearSpinner = R.id.yearSpinner;
    public static final int radioGroup = R.id.radioGroup;
    public static final int noneRadio = R.id.noneRadio;
    public static final int monthRadio = R.id.monthRadio;
    public static final int monthYearRadio = R.id.monthYearRadio;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int nav_view = R.id.nav_view;
    public static final int nav_remove_ads = R.id.nav_remove_ads;
    public static final int nav_rate = R.id.nav_rate;
    public static final int nav_settings = R.id.nav_settings;
    public static final int nav_share = R.id.nav_share;
    public static final int nav_about = R.id.nav_about;
    public static final int content_wrapper = R.id.content_wrapper;
    public static final int ad_anchor = R.id.ad_anchor;
    public static final int toolbar = R.id.toolbar;
    public static final int fab_add_loan = R.id.fab_add_loan;
    public static final int fragment_container = R.id.fragment_container;
    public static final int content_frame = R.id.content_frame;
    public static final int fallback_frame = R.id.fallback_frame;
    public static final int view_pager = R.id.view_pager;
    public static final int tab_layout = R.id.tab_layout;
    public static final int calculator_container = R.id.calculator_container;
    public static final int results_container = R.id.results_container;
    public static final int amortization_container = R.id.amortization_container;
    public static final int action_recalculate = R.id.action_recalculate;
    public static final int action_share = R.id.action_share;
    public static final int action_duplicate = R.id.action_duplicate;
    public static final int action_settings = R.id.action_settings;
    public static final int renameInput = R.id.renameInput;
    public static final int container = R.id.container;
    public static final int itemText = R.id.itemText;
}
