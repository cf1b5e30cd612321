/*
 * Holds the app-wide controllers and hands them out once they exist. onCreate builds an
 * ObtaNorService, which supplies the analytics and expansion file controllers at once. When the
 * expansion file becomes ready, the service calls back onInitialisationComplete, which copies the
 * purchase, guide and pack controllers, wraps the purchase controller in a PrefsGuidePurchaser,
 * sets the completion flag and notifies the registered listeners. Each getter throws
 * IllegalStateException while its field is null, so callers wait for the listener callback before
 * asking for guide, pack or purchase components.
 */
package uk.co.obtanor.application;

import android.app.Application;

import com.squareup.leakcanary.LeakCanary;

import java.util.ArrayList;
import java.util.List;

import app.store.GuidePurchaser;
import j.a.a.b.purchase.PrefsGuidePurchaser;
import j.a.a.analytics.AnalyticsControllerProvider;
import j.a.a.analytics.AnalyticsTracker;
import app.billing.PurchaseControllerProvider;
import app.billing.PurchaseLoader;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuideControllerProvider;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.GuidePackControllerProvider;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileController;
import uk.co.obtanor.guide.source.expansionfile.ExpansionFileMarker;

public class ObtaNorApplication
        extends Application
        implements AnalyticsControllerProvider, ExpansionFileMarker, PurchaseControllerProvider, GuideControllerProvider, GuidePackControllerProvider, InitialisationCompleteListener {

    private ObtaNorService mObtaNorServiceProvider;
    private ExpansionFileController mExpansionFileController;
    private PurchaseLoader mPurchaseController;
    private GuideController mGuideController;
    private AnalyticsTracker mAnalyticsController;
    private GuidePackController mGuidePackController;
    private GuidePurchaser mUserAccount;

    /**
     * Set only after the guide, pack and purchase fields are filled; addInitialisationListener
     * reads it to decide whether to notify at once.
     */
    private boolean mInitialisationIsComplete = false;

    /**
     * Listeners stay registered after they are notified, until they remove themselves.
     */
    private final List<InitialisationCompleteListener> mOnApplicationInitialisationCompleteListeners = new ArrayList<>();

    private void notifyInitialisationListeners() {
        // iterate over a copy so listeners may remove themselves while being notified
        for (InitialisationCompleteListener listener : new ArrayList<>(mOnApplicationInitialisationCompleteListeners)) {
            listener.onInitialisationComplete(this);
        }
    }

    @Override
    public void onInitialisationComplete(ObtaNorApplication application) {
        // Called by ObtaNorService once the guide source is ready. Fields are filled before
        // listeners run, so the getters no longer throw inside their callbacks.
        mPurchaseController = mObtaNorServiceProvider.getPurchaseController();
        mUserAccount = new PrefsGuidePurchaser(getApplicationContext(), mPurchaseController);
        mGuideController = mObtaNorServiceProvider.getGuideController();
        mGuidePackController = mObtaNorServiceProvider.getGuidePackController();
        mInitialisationIsComplete = true;
        notifyInitialisationListeners();
    }

    public void removeInitialisationListener(InitialisationCompleteListener listener) {
        mOnApplicationInitialisationCompleteListeners.remove(listener);
    }

    public GuideController getGuideController() {
        checkInitialised(mGuideController);
        return mGuideController;
    }

    public GuidePackController getGuidePackController() {
        checkInitialised(mGuidePackController);
        return mGuidePackController;
    }

    @Override
    public GuidePurchaser getPurchaseController() {
        checkInitialised(mUserAccount);
        return mUserAccount;
    }

    public boolean isInitialisationComplete() {
        return mInitialisationIsComplete;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // In LeakCanary's heap analyzer process none of the controllers are created, so every
        // getter would throw there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        LeakCanary.install(this);
        mObtaNorServiceProvider = new ObtaNorService(this);
        // Passes this application as the completion listener. The guide-related controllers arrive
        // later through onInitialisationComplete, while the next two are available straight away.
        mObtaNorServiceProvider.startObservingDownload(this);
        mAnalyticsController = mObtaNorServiceProvider.getAnalyticsController();
        mExpansionFileController = mObtaNorServiceProvider.getExpansionFileController();
    }


    @Override
    public ExpansionFileController getExpansionFileController() {
        checkInitialised(mExpansionFileController);
        return mExpansionFileController;
    }


    public void addInitialisationListener(InitialisationCompleteListener listener) {
        mOnApplicationInitialisationCompleteListeners.add(listener);
        // When initialisation has already finished, every listener still registered is notified,
        // not only the new one. Listeners that remove themselves in their callback, as the
        // geofence service does, therefore run only once.
        if (isInitialisationComplete()) {
            notifyInitialisationListeners();
        }
    }

    /**
     * Each getter passes its own field, so the check is per component: analytics and expansion
     * file pass right after onCreate, and the rest pass only after onInitialisationComplete.
     */
    private void checkInitialised(Object o) {
        if (o == null) {
            throw new IllegalStateException("App initialisation is not yet complete; something is trying to access a component too soon");
        }
    }

    @Override
    public AnalyticsTracker getAnalyticsController() {
        checkInitialised(mAnalyticsController);
        return mAnalyticsController;
    }



}
