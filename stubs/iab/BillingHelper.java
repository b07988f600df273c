// Stand-in for Google Play billing (the in-app billing helper). Play cannot be reached here: setup
// succeeds, the inventory holds no details and no purchases, and every purchase flow ends as
// cancelled by the user. Answers arrive later on the main thread, as Play's do. Only a test's own
// call adds details or a purchase, through getInventory().
package iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingHelper {

    /** Play's helper code for a purchase cancelled by the user. */
    public static final int USER_CANCELLED = -1005;

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onIabPurchaseFinished(BillingResult result, PurchaseRecord purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Inventory inventory = new Inventory();
    private boolean disposed = false;

    public BillingHelper(Context context) {
    }

    public void startSetup(final SetupListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, List<String> subsSkus,
                                    final InventoryListener listener) throws BillingException {
        checkNotDisposed();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseListener listener, String payload) throws BillingException {
        cancelPurchase(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               PurchaseListener listener, String payload) throws BillingException {
        cancelPurchase(listener);
    }

    private void cancelPurchase(final PurchaseListener listener) throws BillingException {
        checkNotDisposed();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new BillingResult(USER_CANCELLED, "User cancelled."), null);
            }
        });
    }

    /** No store screen is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Stops the answers not yet delivered. */
    public void dispose() {
        disposed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The store's content for this helper; a test adds details or purchases here. */
    public Inventory getInventory() {
        return inventory;
    }

    private void checkNotDisposed() throws BillingException {
        if (disposed) {
            throw new BillingException("Billing helper was disposed.");
        }
    }
}
