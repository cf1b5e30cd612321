// Stand-in for the Google Play billing purchase query (a billing service is not rebuilt here):
// the user has bought nothing. Like the store's, its answer comes later, on the main thread.
package app.billing.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.billing.Purchase;
import app.billing.PurchaseLoader;
import app.billing.ResultCallback;
import j.a.a.cancel.Cancellable;

public class PurchaseLoaderImpl implements PurchaseLoader {
    public PurchaseLoaderImpl(PurchaseRequestFactoryImpl requestFactory, BillingServiceRunner serviceRunner) {
    }

    @Override
    public Cancellable queryPurchases(final ResultCallback<List<Purchase>> callback) {
        final List<Purchase> answer = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable reply = () -> callback.onSuccess(answer);
        handler.post(reply);
        return new Cancellable() {
            @Override
            public void cancel() {
                handler.removeCallbacks(reply);
            }
        };
    }
}
