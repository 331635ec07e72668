/*
 * Drives the loan list's navigation drawer under Robolectric. openList and listController launch
 * the list and accept the first-start EULA. pick then opens the drawer, fires one menu item and
 * steps the close animation until the drawer shuts. Each test then checks what the item produced:
 * a chooser, a dialog, an activity intent or a changed preference. LoanListJobsTest reuses
 * openList and listController, so both must keep returning a list whose EULA is already accepted.
 */
package com.drasadex.mortgage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drasadex.loanbase.ui.LoanCardsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The list's drawer items, each picked with the drawer open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void finishBackgroundWork() {
        AppStartTest.settle();
    }

    /** The list as the launcher opens it, with the first start's EULA accepted. */
    static LoanCardsActivity openList() {
        return listController().get();
    }

    /** As openList, with the list's controller. */
    static ActivityController<LoanCardsActivity> listController() {
        ActivityController<LoanCardsActivity> cards = AppStartTest.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the list is ready before the
        // caller touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return cards;
    }

    /** Opens the drawer, picks the item, and checks that the drawer closes. */
    static void pick(LoanCardsActivity cards, int itemId) {
        DrawerLayout drawer = cards.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once and the next
        // assert holds.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        NavigationView nav = cards.findViewById(R.id.nav_view);
        // Fails early if the item is hidden, so a test never acts on an item the user could not
        // see.
        assertTrue(nav.getMenu().findItem(itemId).isVisible());
        nav.getMenu().performIdentifierAction(itemId, 0);
        // Robolectric draws no frames: each step runs what a frame's computeScroll would.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void feedbackStartsChooserAndRemoveAdsAnswersUnpaid() {
        LoanCardsActivity cards = openList();
        pick(cards, R.id.nav_share);
        // getNextStartedActivity pops the oldest recorded start, so this is the chooser the
        // feedback item launched.
        Intent chooser = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send-to intent in EXTRA_INTENT, so its mailto data and
        // subject are checked apart from the chooser title.
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@example.com", feedback.getDataString());
        assertEquals("Mortgage Calculator feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        pick(cards, R.id.nav_remove_ads);
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        // With nothing paid, the item only shows a message: the dialog's first text names the
        // unpaid state, the ad view stays visible and the flag stays off.
        assertTrue(AppStartTest.texts(message.getWindow().getDecorView()).get(0).contains("not paid"));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.ad_view).getVisibility());
        assertFalse(cards.isAdsRemoved());
    }

    @Test
    public void aboutShowsNameAndVersionAndItsLinksOpenLicencesAndEula() throws Exception {
        LoanCardsActivity cards = openList();
        pick(cards, R.id.nav_about);
        // The about text is the first child of the dialog's custom frame, and reading its links
        // needs that text to be a Spanned.
        TextView about = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        assertTrue(about.getText().toString().startsWith("Mortgage Calculator\nVersion 1.0"));
        ClickableSpan[] links = ((Spanned) about.getText()).getSpans(0, about.length(), ClickableSpan.class);
        // Exactly two links: index 0 opens the licences and index 1 the EULA, in the order they
        // appear in the text.
        assertEquals(2, links.length);

        links[0].onClick(about);
        shadowOf(Looper.getMainLooper()).idle();
        WebView licences = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // The licences dialog loads a packaged asset in a WebView; the next line then opens that
        // asset, which throws if the file is not packaged.
        assertEquals("file:///android_asset/licenses.html", shadowOf(licences).getLastLoadedUrl());
        cards.getAssets().open("licenses.html").close();

        links[1].onClick(about);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog eula = ShadowDialog.getLatestDialog();
        String text = String.join(" ", AppStartTest.texts(eula.getWindow().getDecorView()));
        assertTrue(text, text.startsWith("License agreement END USER LICENSE AGREEMENT"));
        assertTrue(text.contains("maker of Mortgage Calculator."));
        // The agreement's placeholder must have been replaced by the app's name.
        assertFalse(text.contains("APPLICATIONNAME"));
    }

    @Test
    public void withAdsRemovedRateOpensStoreOrWebAndClearAllTurnsAdsBackOn() {
        // Sets the flag on one list, then starts a fresh list from the launcher, so the hidden
        // remove-ads item proves the flag persisted.
        openList().setAdsRemoved(true);
        LoanCardsActivity cards = AppStartTest.startFromLauncher();
        assertFalse(((NavigationView) cards.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remove_ads).isVisible());
        // From here Robolectric throws when a started intent matches no resolver, so the rate item
        // only succeeds for links registered through handle.
        shadowOf(cards.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.drasadex.mortgage";
        String store = "market://details?id=com.drasadex.mortgage";
        // With only the web link handled, rate must fall back to it; once the store link is
        // handled too, rate must prefer the store link.
        handle(cards, web);
        pick(cards, R.id.nav_rate);
        assertEquals(web, shadowOf(cards).getNextStartedActivity().getDataString());
        handle(cards, store);
        pick(cards, R.id.nav_rate);
        Intent rate = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        // Item 202 is picked by its raw id, and confirming its dialog must switch ads back on and
        // clear the stored flag.
        pick(cards, 202);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cards.isAdsRemoved());
        // The default of true means a missing key would fail here, so the preference must be
        // stored as false, not removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(cards).getBoolean("pref_remove_ads", true));
    }

    /**
     * Registers a made-up viewer for a VIEW intent on exactly this Uri, so the package manager
     * resolves that link and no other.
     */
    private static void handle(LoanCardsActivity cards, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(cards.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
