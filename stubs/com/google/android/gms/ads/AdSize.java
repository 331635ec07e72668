// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK), which is not served
// here: only the size constant the app passes to AdView.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the SDK's constant.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
