/*
 * Builds the app's controllers in two stages. The constructor creates the analytics tracker and
 * the Play expansion file controller. startObservingDownload then waits on that controller's
 * observer, and the ready notification builds the billing-backed purchase loader, the guide
 * controller and the pack controller from the delivered guide source before calling the stored
 * completion listener. The guide, pack and purchase getters return null until then, so callers go
 * through ObtaNorApplication, which checks for that. Download progress and errors are ignored
 * here.
 */
package uk.co.obtanor.application;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import j.a.a.analytics.AnalyticsControllerProvider;
import j.a.a.analytics.AnalyticsTracker;
import j.a.a.analytics.google.GoogleAnalyticsTracker;
import app.billing.PurchaseControllerProvider;
import app.billing.PurchaseLoader;
import app.billing.impl.BillingServiceRunner;
import app.billing.impl.PurchaseLoaderImpl;
import app.billing.impl.PurchaseRequestFactoryImpl;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuideControllerProvider;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.GuidePackControllerProvider;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileController;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileGuideController;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileGuidePackController;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileMarker;
import uk.co.obtanor.guide.source.expansionfile.FileDownloadObserver;
import uk.co.obtanor.guide.source.expansionfile.GuideSource;
import uk.co.obtanor.guide.source.expansionfile.play.PlayExpansionFileController;
import uk.co.obtanor.guide.source.sunlight.luckycat.LuckyCatSunPositionFactory;

class ObtaNorService
        implements AnalyticsControllerProvider, ExpansionFileMarker, PurchaseControllerProvider, GuideControllerProvider, GuidePackControllerProvider {

    private final ObtaNorApplication mObtaNorApplication;
    private final ExpansionFileController mExpansionFileController;
    private PurchaseLoader mPurchaseController;
    private GuideController mGuideController;
    private final AnalyticsTracker mAnalyticsController;
    private GuidePackController mGuidePackController;
    private FileDownloadObserver mExpansionFileDownloadObserver;
    /**
     * Set by startObservingDownload and called from initialiseGuides, so observation must start
     * through that method for the callback to have a target.
     */
    private InitialisationCompleteListener mOnInitialisationCompleteListener;

    private static final String TAG = ObtaNorService.class.getName();

    ObtaNorService(ObtaNorApplication application) {
        mObtaNorApplication = application;

        // The analytics tracker is ready from construction, unlike the guide components.
        mAnalyticsController = new GoogleAnalyticsTracker(mObtaNorApplication.getApplicationContext());

        LuckyCatSunPositionFactory sunPositionFactory = new LuckyCatSunPositionFactory();
        mExpansionFileController = new PlayExpansionFileController(mObtaNorApplication.getApplicationContext(), sunPositionFactory);
    }

    /**
     * Order matters here. The guide controller needs the purchase loader, and the listener is
     * called last so the getters already return the new objects when the application copies them.
     */
    private void initialiseGuides(GuideSource guideSource) {
        mPurchaseController = createPurchaseController(mObtaNorApplication.getApplicationContext(), guideSource);
        mGuideController = new ExpansionFileGuideController(mExpansionFileController, mPurchaseController);
        mGuidePackController = new ExpansionFileGuidePackController(mExpansionFileController);
        mOnInitialisationCompleteListener.onInitialisationComplete(mObtaNorApplication);
    }

    @Override
    public GuideController getGuideController() {
        return mGuideController;
    }

    @Override
    public GuidePackController getGuidePackController() {
        return mGuidePackController;
    }

    @Override
    public PurchaseLoader getPurchaseController() {
        return mPurchaseController;
    }

    void startObservingDownload(InitialisationCompleteListener onInitialisationCompleteListener) {
        mOnInitialisationCompleteListener = onInitialisationCompleteListener;

        mExpansionFileDownloadObserver = mExpansionFileController.getObserver();

        ExpansionFileController.StateListener listener = new ExpansionFileController.StateListener() {
            @Override
            public void onReady(GuideSource guideSource) {
                // Removes itself first, so guides are built at most once per call of
                // startObservingDownload even if the observer reports ready again.
                mExpansionFileDownloadObserver.removeListener(this);
                initialiseGuides(guideSource);
            }

            @Override
            public void onProgress(long totalBytes, long bytesWritten, long timeRemaining, float speed) { }

            @Override
            public void onError(Exception e) { }
        };

        mExpansionFileDownloadObserver.addListener(listener);
    }

    @Override
    public ExpansionFileController getExpansionFileController() {
        return mExpansionFileController;
    }

    /**
     * Each call creates a fresh billing runner and request factory; the runner receives the
     * author-to-id map built from the guide source.
     */
    private static PurchaseLoader createPurchaseController(Context context, GuideSource guideSource) {
        Map<String, String> guideIds = buildGuideIdMap(guideSource);

        BillingServiceRunner billingUtilityRunner = new BillingServiceRunner(context, guideIds);
        PurchaseRequestFactoryImpl purchaseRequestFactory = new PurchaseRequestFactoryImpl();
        return new PurchaseLoaderImpl(purchaseRequestFactory, billingUtilityRunner);
    }

    /**
     * Keys are guide authors and values are guide ids, so guides that share an author keep only
     * the last one read: authors x and x with ids 1 and 2 give {x=2}.
     */
    private static Map<String, String> buildGuideIdMap(GuideSource guideSource) {
        Map<String, String> guideIds = new HashMap<>();

        try {
            for (Guide guide : guideSource.getGuides()) {
                guideIds.put(guide.getAuthor(), guide.getId());
            }
        } catch (IOException e) {
            // A read failure is logged and the map built so far is returned, possibly empty,
            // rather than failing initialisation.
            Log.e(TAG, "unable to read expansion file", e);
        }
        return guideIds;
    }


    @Override
    public AnalyticsTracker getAnalyticsController() {
        return mAnalyticsController;
    }
}
