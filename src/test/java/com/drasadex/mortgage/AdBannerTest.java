/*
 * Robolectric tests of the ad banner on the list and detail screens. anchorAbove asserts that the
 * banner is visible, shares the content's RelativeLayout and is pinned to the bottom, then returns
 * the content's ABOVE rule so each test can check that the content sits over the banner.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.drasadex.loanbase.ui.LoanDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner sits at the bottom with the content above it, hides under the drawer, and goes when ads are removed. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @After
    public void finishBackgroundWork() {
        // Waits for the loaders so that nothing from this test reaches the next one.
        AppStartTest.settle();
    }

    /** Checks that the banner is at the parent's bottom and returns the content's ABOVE anchor. */
    private static int anchorAbove(Activity activity, int contentId) {
        View ad = activity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, ad.getVisibility());
        View content = activity.findViewById(contentId);
        assertSame(content.getParent(), ad.getParent());
        // RelativeLayout stores a boolean rule as -1 (RelativeLayout.TRUE), so -1 means
        // ALIGN_PARENT_BOTTOM is set.
        assertEquals(-1, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        return ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRule(RelativeLayout.ABOVE);
    }

    @Test
    public void listBannerIsBelowContentAndHidesWhileDrawerIsOpen() {
        LoanCardsActivity cards = DrawerTest.openList();
        assertEquals(R.id.ad_view, anchorAbove(cards, R.id.ad_anchor));
        DrawerLayout drawer = cards.findViewById(R.id.drawer_layout);
        // The false argument skips the animation, so visibility can be checked straight away.
        drawer.openDrawer(Gravity.START, false);
        assertEquals(View.GONE, cards.findViewById(R.id.ad_view).getVisibility());
        drawer.closeDrawer(Gravity.START, false);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void detailBannerIsBelowContentAndGoesWhenAdsAreRemoved() {
        LoanCardsActivity cards = DrawerTest.openList();
        cards.findViewById(R.id.fab_add_loan).performClick();
        LoanDetailActivity detail = Robolectric.buildActivity(LoanDetailActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        assertEquals(R.id.ad_view, anchorAbove(detail, R.id.content_frame));

        // setAdsRemoved reports true here, and the looper is then idled so that any work it posted
        // runs before the checks.
        assertTrue(detail.setAdsRemoved(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(detail.findViewById(R.id.ad_view));
        // A rule of 0 means ABOVE is cleared, so the content no longer leaves room for a banner.
        assertEquals(0, ((RelativeLayout.LayoutParams) detail.findViewById(R.id.content_frame).getLayoutParams()).getRule(RelativeLayout.ABOVE));
        // The choice is also saved under pref_remove_ads, which is read here with false as its
        // default.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(detail).getBoolean("pref_remove_ads", false));
    }
}
