/*
 * Loads the guide list and pairs each guide with a purchase. load() first queries purchases. On
 * success it stores them and registers a state listener on the observer it gets from the expansion
 * file controller. When that observer reports a ready guide source, the guides read from it are
 * matched to purchases by author and handed to every registered listener. A failure in either step
 * reaches the listeners as an error, and only one purchase query runs at a time, tracked in
 * mCurrentRequest.
 */
package uk.co.obtanor.guide.source.expansionfile;

import android.os.RemoteException;
import android.util.Log;

import app.billing.Purchase;
import app.billing.PurchaseLoader;
import app.billing.ResultCallback;
import app.billing.impl.SimplePurchase;
import j.a.a.cancel.Cancellable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;

public class ExpansionFileGuideController implements GuideController {

    private static final String TAG = ExpansionFileGuideController.class.getSimpleName();
    private FileDownloadObserver mFileDownloadObserver;
    private final PurchaseLoader mPurchaseController;
    /**
     * Non-null while a purchase query is in flight; load() checks it to avoid a second query, and
     * both query callbacks clear it.
     */
    private Cancellable mCurrentRequest;
    private List<GuideControllerListener> mGuideControllerListeners = new ArrayList<>();
    /**
     * Set only by a successful purchase query, which is also the only place the state listener is
     * registered, so it is non-null whenever guides are matched.
     */
    private List<Purchase> mAvailablePurchases;
    private ExpansionFileController mExpansionFileController;

    public ExpansionFileGuideController(ExpansionFileController expansionFileController, PurchaseLoader purchaseController) {
        mExpansionFileController = expansionFileController;
        mPurchaseController = purchaseController;
    }

    @Override
    public void removeListener(GuideController.GuideControllerListener listener) {
        mGuideControllerListeners.remove(listener);
    }

    private final ResultCallback<List<Purchase>> mAvailablePurchasesListener = new ResultCallback<List<Purchase>>() {
        @Override
        public void onSuccess(List<Purchase> result) {
            // Cleared first so that a later load() can query again.
            mCurrentRequest = null;
            mAvailablePurchases = result;
            // With PlayExpansionFileController, getting the observer may start fetching the file,
            // and registering calls onReady at once when a guide source already exists.
            mFileDownloadObserver = mExpansionFileController.getObserver();
            mFileDownloadObserver.addListener(mExpansionFileStateListener);
        }

        @Override
        public void onError(Exception pCause) {
            mCurrentRequest = null;
            // Listeners receive a new RemoteException with a fixed message rather than pCause.
            notifyError(new RemoteException("Error reading available purchases"));
        }
    };

    /**
     * For each guide, scans all purchases and keeps the last one whose token equals the guide's
     * author; a guide with no match gets an unpurchased entry, so the output keeps the input's
     * size and order. Example: guides by authors A and B with one purchase whose token is B give
     * [unpurchased A, purchased B].
     */
    private List<PurchasableGuide> toPurchasables(List<Guide> pGuides) {
        List<PurchasableGuide> purchasables = new ArrayList<>();
        for (Guide guide : pGuides) {
            PurchasableGuide purchasable = null;
            for (Purchase purchase : mAvailablePurchases) {
                if (guide.getAuthor().equals(purchase.getToken())) {
                    purchasable = new PurchasableGuide(guide, purchase);
                }
            }
            if (purchasable == null) {
                purchasable = unpurchased(guide);
            }
            purchasables.add(purchasable);
        }
        return purchasables;
    }

    private PurchasableGuide unpurchased(Guide pGuide) {
        // The purchase is built from the guide's id and author, with null as the third argument.
        SimplePurchase purchase = new SimplePurchase(pGuide.getId(), pGuide.getAuthor(), null);
        return new PurchasableGuide(pGuide, purchase);
    }

    @Override
    public void addListener(GuideControllerListener listener) {
        // Duplicate registration fails fast, since otherwise that listener would be notified
        // twice.
        if (mGuideControllerListeners.contains(listener)) {
            throw new IllegalStateException("registered listener twice");
        }
        mGuideControllerListeners.add(listener);
    }

    @Override
    public void load() {
        // Calls made while a query is pending are ignored; its result later reaches every listener
        // registered by then.
        if (mCurrentRequest == null) {
            mCurrentRequest = mPurchaseController.queryPurchases(mAvailablePurchasesListener);
        }
    }

    private ExpansionFileController.StateListener mExpansionFileStateListener = new ExpansionFileController.StateListener() {
        private void notifyError(Exception e) {
            ArrayList<GuideControllerListener> listeners = new ArrayList<>(mGuideControllerListeners);
            for (GuideControllerListener guideControllerListener : listeners) {
                guideControllerListener.onError(e);
            }
        }

        @Override
        public void onProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {

        }

        @Override
        public void onReady(GuideSource guideSource) {
            // Deregisters before reading, so each registration delivers at most one ready or error
            // event.
            mFileDownloadObserver.removeListener(this);
            try {
                List<Guide> guides = guideSource.getGuides();
                List<PurchasableGuide> purchasables = toPurchasables(guides);
                notifyGuidesReady(purchasables);
            } catch (IOException e) {
                Log.e(getTag(), "error reading guides", e);
                notifyError(e);
            }
        }

        @Override
        public void onError(Exception e) {
            mFileDownloadObserver.removeListener(this);
            notifyError(e);
        }
    };

    static String getTag() {
        return TAG;
    }

    private void notifyGuidesReady(List<PurchasableGuide> guidesReady) {
        // Iterates over a copy so a listener can add or remove itself during the callback without
        // a ConcurrentModificationException.
        ArrayList<GuideControllerListener> listeners = new ArrayList<>(mGuideControllerListeners);
        for (GuideControllerListener guideControllerListener : listeners) {
            guideControllerListener.onGuidesLoaded(guidesReady);
        }
    }

    private void notifyError(Exception cause) {
        ArrayList<GuideControllerListener> listeners = new ArrayList<>(mGuideControllerListeners);
        for (GuideControllerListener guideControllerListener : listeners) {
            guideControllerListener.onError(cause);
        }
    }
}
