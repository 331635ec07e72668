// Stand-in for the store's billing service (the in-app purchase that removes ads), which is not
// served here. It answers unpaid: a purchase never removes the ads, and clearAll clears purchases,
// which turns the ads back on. Only a test's own call to BillingListener.setAdsRemoved(true) can
// remove them.
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingManager {

    /**
     * Implemented by the activity that owns the BillingManager.
     */
    public interface BillingListener {
        Context getBillingContext();

        void showMessage(String message);

        void showMessage(int messageId);

        void onBillingInitFailed(String errorMessage);

        /**
         * Returns true when the state changed.
         */
        boolean setAdsRemoved(boolean removed);

        boolean isAdsRemoved();
    }

    private BillingListener listener;

    public BillingManager(BillingListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Starts no purchase: the listener is told that purchases are not available, and the ads stay.
     */
    public void launchPurchaseFlow(Activity activity, int requestCode) {
        if (listener != null) {
            listener.showMessage("Purchases are not available in this build: not paid, ads stay on.");
        }
    }

    /**
     * Clears all purchases, so the ads are no longer removed.
     */
    public void clearAll() {
        if (listener != null) {
            listener.setAdsRemoved(false);
        }
    }
}
