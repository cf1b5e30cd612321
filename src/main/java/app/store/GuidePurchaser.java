package app.store;

import app.billing.GuideAccessChecker;
import app.billing.ResultCallback;
import j.a.a.cancel.Cancellable;
import uk.co.obtanor.guide.model.Guide;

/**
 * Claims and buys guides for the user, and tells whether a guide is theirs.
 */
public interface GuidePurchaser {

    /**
     * True while the user has not yet claimed the free guide.
     */
    boolean isPurchaseRequired();

    void purchase(Guide guide, GuideAccessChecker accessChecker, ResultCallback<PurchaseResult> callback);

    Cancellable verifyPurchase(Guide guide, ResultCallback<Boolean> accessCallback);

    class PurchaseResult {
        public final boolean purchased;
        public final boolean claimedFree;

        public PurchaseResult(boolean purchased, boolean claimedFree) {
            this.purchased = purchased;
            this.claimedFree = claimedFree;
        }
    }
}
