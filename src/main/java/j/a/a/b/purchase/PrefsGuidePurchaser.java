/*
 * Grants guide access from a single SharedPreferences entry instead of a billing flow. The first
 * purchase request stores the guide's author under a fixed key and succeeds as a free claim. Later
 * requests defer to the supplied access checker, and verification always reports access at once.
 */
package j.a.a.b.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.billing.GuideAccessChecker;
import app.billing.PurchaseLoader;
import app.billing.ResultCallback;

import app.store.GuidePurchaser;
import j.a.a.cancel.Cancellable;

import uk.co.obtanor.guide.model.Guide;

public class PrefsGuidePurchaser implements GuidePurchaser {

    private static final String logTag = "a";

    private final SharedPreferences prefs;


    public PrefsGuidePurchaser(Context context, PurchaseLoader loader) {
        prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isPurchaseRequired() {
        // Only the presence of the key counts; the stored value is never read here.
        return !prefs.contains("purchased_guide");
    }

    @Override
    public void purchase(final Guide guide, GuideAccessChecker accessChecker, final ResultCallback<PurchaseResult> callback) {
        if (isPurchaseRequired()) {
            // No guide stored yet: remember this one and report it as claimed for free
            savePurchase(guide);
            callback.onSuccess(new PurchaseResult(true, true));
        } else {
            // Once a guide has been stored, ownership comes from the checker. Its Boolean becomes
            // the first PurchaseResult argument, with false as the second, whereas the first
            // branch passes true, true.
            accessChecker.checkGuidePurchased(guide, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    callback.onSuccess(new PurchaseResult(result, false));
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
        }

    }

    private void savePurchase(Guide guide) {
        String preference = guide.getAuthor();
        // apply writes to disk asynchronously, but the in-memory prefs see the key at once, so a
        // second call made straight after goes to the checker.
        prefs.edit().putString("purchased_guide", preference).apply();
    }

    @Override
    public Cancellable verifyPurchase(Guide guide, ResultCallback<Boolean> accessCallback) {
        Cancellable cancellable = new Cancellable() {
            @Override
            public void cancel() {
                Log.d(getLogTag(), "Cannot cancel request when using disabled purchases");
            }
        };

        // The callback fires synchronously before the Cancellable is returned, so cancel can never
        // stop it and only logs.
        accessCallback.onSuccess(true);

        return cancellable;
    }

    static String getLogTag() {
        return logTag;
    }
}
