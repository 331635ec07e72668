/*
 * Base activity that places a banner ad and connects in-app billing that can turn the ad off.
 * initPreferences reads the ads-removed preference and the currency symbol. It must run before
 * placeAdView, which only creates the banner while adsRemoved is false, and initBilling must run
 * before startPurchase launches a purchase. A layout listener hides the banner while the visible
 * window is cut short at the bottom, and the flag set by showAds and hideAds decides whether the
 * banner may come back. Pause, resume and destroy are forwarded to the banner and the billing
 * manager, and setAdsRemoved stores the choice and removes the banner.
 */
package com.drasadex.loanbase.ui;

import billing.BillingManager;
import com.drasadex.mortgage.R;
import app.ui.ComponentFactory;
import app.util.FormatUtil;
import app.util.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class BaseAdActivity extends AppCompatActivity implements BillingManager
        .BillingListener {
    private static final String TAG = Logger.truncateTag("BaseActivity");

    /**
     * Mirrors the pref_remove_ads preference; it is set by initPreferences and setAdsRemoved.
     */
    private boolean adsRemoved = false;
    /**
     * Set by hideAds so the layout listener does not bring the banner back once the window is full
     * height again.
     */
    private boolean adsSuppressed = false;
    BillingManager billingManager;
    /**
     * Set when billing fails to start; startPurchase then shows this message instead of launching
     * a purchase.
     */
    String billingError;
    private AdView adView;
    public interface ConfirmCallback {
        void onConfirm();
        void cancel();
    }

    public void initBilling(){
        billingManager = new BillingManager(this);
    }

    public void initPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        ComponentFactory.instance.initialize(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = prefs.getBoolean("pref_remove_ads", false);

        String currency = prefs.getString("pref_currency_symbol", getString(R.string.currency_default_value));
        // When the stored symbol equals the default value string, null is passed in place of the
        // symbol.
        FormatUtil.setCurrencySymbol(getString(R.string.currency_default_value)
                .equals(currency) ? null :
                currency);
    }

    protected void showAds() {
        adsSuppressed = false;
        if (adView != null && adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideAds() {
        adsSuppressed = true;
        if (adView != null && adView.getVisibility() != View.GONE) {
            adView.setVisibility(View.GONE);
        }
    }

    protected void placeAdView(final ViewGroup adViewHolder, View placeAdAfterView) {
        if (!adsRemoved) {
            // The banner is created at most once per activity; later calls skip this block.
            if (adView == null) {
                adView = new AdView(getApplicationContext());
                adView.setId(R.id.ad_view);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(getString(R.string.ad_unit_id));
                adView.loadAd(new AdRequest.Builder().build());

                if (adViewHolder instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                                    .LayoutParams.WRAP_CONTENT);
                    // -1 is RelativeLayout.TRUE, so the banner sits at the bottom, left and start
                    // edges of the holder.
                    p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    p.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    adView.setLayoutParams(p);
                    adViewHolder.addView(adView);

                    if (placeAdAfterView == null) {
                        throw new RuntimeException("RelativeLayout but placeAdAfterView is null!");
                    }
                    // The given view is laid out above the banner and kept as the banner's tag, so
                    // removeAdView can undo that rule.
                    p = (RelativeLayout.LayoutParams)placeAdAfterView.getLayoutParams();
                    p.addRule(RelativeLayout.ABOVE, adView.getId());
                    placeAdAfterView.setLayoutParams(p);
                    adView.setTag(placeAdAfterView);
                }
                else {
                    adViewHolder.addView(adView);
                }
            }
        }

        // The listener below is registered on every call, even when ads are removed, and it checks
        // adView for null each time it runs.
        final BaseAdActivity activity = this;
        // hide the banner while the soft keyboard takes up the bottom of the window
        adViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            adViewHolder.getWindowVisibleDisplayFrame(r);
            DisplayMetrics metrics = adViewHolder.getResources().getDisplayMetrics();
            // The gap between the root view's bottom and the visible frame counts as the keyboard
            // once it exceeds 128 dp; at a density of 2.0 that is 256 pixels.
            int heightDiff = adViewHolder.getRootView().getBottom() - r.bottom;
            if (heightDiff > 128 * metrics.density){
                if (activity.adView != null && activity.adView.getVisibility() != View.GONE) {
                    activity.adView.setVisibility(View.GONE);
                }
            }
            else {
                // The banner only reappears if hideAds has not been called since the last showAds.
                if (activity.adView != null && !activity.adsSuppressed &&
                        activity.adView.getVisibility() !=
                        View.VISIBLE) {
                    activity.adView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public Context getBillingContext() {
        return this;
    }

    private void removeAdView() {
        if (adView != null) {
            AdView ad = adView;
            // The field is cleared first so the layout listener and the lifecycle methods stop
            // touching the banner being removed.
            adView = null;
            ViewParent parent = ad.getParent();
            if (parent instanceof ViewGroup) {
                View follows = (View)ad.getTag();
                // Drops the ABOVE rule added in placeAdView so the view the banner held up can
                // extend back down.
                if (follows != null && follows.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)follows
                            .getLayoutParams();
                    params.removeRule(RelativeLayout.ABOVE);
                    follows.setLayoutParams(params);
                }
               ((ViewGroup)parent).removeView(ad);
            }
            ad.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy, and the billing manager after it.
        if (adView != null) {
            adView.destroy();
            adView.setTag(null);
            adView = null;
        }
        super.onDestroy();
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    @Override
    protected void onPause() {
        // Pause work happens before super.onPause and resume work after super.onResume, so the two
        // mirror each other.
        if (adView != null) {
            adView.pause();
        }
        if (billingManager != null) {
            billingManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (billingManager != null) {
            billingManager.resume();
        }
    }

    public void startPurchase() {
        // billingManager is used without a null check, so initBilling must have run whenever no
        // billing error is stored.
        if (billingError != null)
            showMessage(billingError);
        else {
            billingManager.launchPurchaseFlow(this,
                    10001);
        }
    }

    public void showAlert(final String message) {
        final BaseAdActivity activity = this;
        // The dialog is built on the UI thread, so showAlert and showConfirmDialog can be called
        // from any thread.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, null).show();
        });
    }

    public void showConfirmDialog(final String message, final ConfirmCallback callback) {
        final BaseAdActivity activity = this;
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, (dialog, which) -> callback.onConfirm())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> callback.cancel()).show();
        });
    }

    @Override
    public void showMessage(String message) {
        showAlert(message);
    }

    @Override
    public void showMessage(int messageId) {
        showAlert(getString(messageId));
    }

    @Override
    public void onBillingInitFailed(String errorMessage) {
        billingError = errorMessage;
        Exception ex = new Exception("Failed to initialize billing: " + errorMessage);
        Logger.errorWithThrowable(TAG, ex, "billingInitFail");
    }

    @Override
    public boolean setAdsRemoved(boolean status) {
        // Returns false and changes nothing when the status is unchanged; true means the field and
        // the preference were updated.
        if (adsRemoved == status)
            return false;

        // Only removal is acted on here; setting the status back to false does not recreate the
        // banner, which only placeAdView does.
        if (status) {
            runOnUiThread(this::removeAdView);
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("pref_remove_ads",
                status).apply();
        adsRemoved = status;
        return true;
    }

    @Override
    public boolean isAdsRemoved() {
        return adsRemoved;
    }
}
