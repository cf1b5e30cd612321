// Stand-in for the Google Play billing and licensing client (a billing service is not rebuilt
// here): it connects, then answers every licence check as not purchased.
package app.core.shared.billing.impl.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public interface ResultListener {
        void onResult(BillingResult billingResult);
    }

    public interface ResponseListener {
        void onPurchaseResult(BillingResult result, PurchaseInfo purchaseInfo);
    }

    public static class BillingException extends Exception {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public BillingClient(Activity activity, String publicKey) {
    }

    /** Reports the connection to the store, which the stand-in always makes. */
    public void setResultListener(final ResultListener listener) {
        handler.post(() -> {
            if (!disposed) {
                listener.onResult(new BillingResult(BillingResult.OK));
            }
        });
    }

    public void checkLicense(Activity activity, String sku, int requestCode, final ResponseListener listener,
                             String developerPayload) throws BillingException {
        if (disposed) {
            throw new BillingException();
        }
        handler.post(() -> {
            if (!disposed) {
                listener.onPurchaseResult(new BillingResult(BillingResult.ITEM_NOT_OWNED), null);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dispose() {
        disposed = true;
    }
}
