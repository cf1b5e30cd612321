/*
 * Checks through a BillingClient whether a guide has been purchased, in two asynchronous steps.
 * checkGuidePurchased stores the guide and the callback, then creates the client with
 * policyCallback as its result listener. A successful result there calls startLicenseCheck, which
 * queries the licence for the guide's author. serverCallback then reports true or false. Activity
 * results carrying this checker's request code must be forwarded through onActivityResult, and
 * destroy releases the client.
 */
package uk.co.obtanor.ui.licensing;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import app.billing.GuideAccessChecker;
import app.billing.ResultCallback;
import app.core.shared.billing.impl.client.BillingClient;
import app.core.shared.billing.impl.client.BillingResult;
import app.core.shared.billing.impl.client.PurchaseInfo;

import uk.co.obtanor.guide.model.Guide;

public class LicenseChecker implements GuideAccessChecker {

    private Activity activity;
    private final int requestCode;
    private Guide guide;
    private ResultCallback<Boolean> resultCallback;
    private BillingClient licenseChecker;

    /**
     * First stage. A failure is reported as a RemoteException with no detail, and the licence
     * query is then never made.
     */
    private final BillingClient.ResultListener policyCallback = new BillingClient.ResultListener() {

        @Override
        public void onResult(BillingResult billingResult) {

            if (billingResult.isSuccess()) {
                startLicenseCheck(guide);
            } else {
                resultCallback.onError(new RemoteException());
            }
        }
    };

    private final BillingClient.ResponseListener serverCallback = new BillingClient.ResponseListener() {

        @Override
        public void onPurchaseResult(BillingResult result, PurchaseInfo purchaseInfo) {
            // response code 7 also counts as purchased
            resultCallback.onSuccess(result.isSuccess() || result.getResponseCode() == 7);
        }
    };

    public LicenseChecker(Activity activity, int requestCode) {

        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void checkGuidePurchased(Guide guide, ResultCallback<Boolean> resultCallback) {

        // Once destroy has cleared activity, both entry points return without ever invoking
        // resultCallback.
        if (activity == null) return;

        this.guide = guide;
        this.resultCallback = resultCallback;

        // A new client is created on each call. guide and resultCallback are overwritten, so only
        // the latest request is answered.
        licenseChecker = new BillingClient(activity, "YOUR_LICENSE_PUBLIC_KEY");
        licenseChecker.setResultListener(policyCallback);
    }

    private void startLicenseCheck(Guide guide) {

        if (activity == null) return;

        try {
            // Uses the guide's author as the licence identifier. Any BillingException goes to the
            // same callback as a failure.
            licenseChecker.checkLicense(activity, guide.getAuthor(), requestCode, serverCallback, null);
        } catch (BillingClient.BillingException exception) {
            resultCallback.onError(exception);
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {

        if (requestCode == this.requestCode) {
            licenseChecker.onActivityResult(requestCode, responseCode, data);
        }
    }

    public void destroy() {

        // activity is cleared only when a client was created, so the early returns apply only
        // after a check has been started.
        if (licenseChecker != null) {
            licenseChecker.dispose();
            activity = null;
        }
    }
}
