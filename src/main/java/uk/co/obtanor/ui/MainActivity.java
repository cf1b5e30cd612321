/*
 * Hosts the guide-browsing screens and decides at start-up between an initialisation screen and
 * the guide browser. onResume shows the splash once. The splash's onLocationResolved callback
 * checks the application's init flag, the storage permission and the expansion file, then shows
 * either InitFragment or the browser. onInitReady later swaps init for the browser. Fragment
 * callbacks stack search, location, spot detail, settings, about and tutorial screens over the
 * browser, and send camera work to CameraActivity. Only one guide purchase runs at a time, through
 * purchaseFlow.
 */
package uk.co.obtanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.List;

import j.a.a.analytics.event.GuidePurchaseEvent;
import j.a.a.analytics.event.GuideViewEvent;
import app.store.GuidePurchaser;
import app.billing.ResultCallback;
import app.settings.storage.SharedPreferencesGeolocationSetting;
import uk.co.obtanor.R;
import uk.co.obtanor.application.AnalyticsControllerAccessor;
import uk.co.obtanor.application.ExpansionFileControllerAccessor;
import uk.co.obtanor.application.ObtaNorApplication;
import uk.co.obtanor.application.UserAccountAccessor;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.ui.about.AboutFragment;
import uk.co.obtanor.ui.guide_browser.GuideBrowserFragment;
import uk.co.obtanor.ui.guide_browser.SettingsFragment;
import uk.co.obtanor.ui.init.InitFragment;
import uk.co.obtanor.ui.licensing.LicenseChecker;
import uk.co.obtanor.ui.locationlist.LocationFragment;
import uk.co.obtanor.ui.onboarding.FreeGuideFragment;
import uk.co.obtanor.ui.onboarding.TutorialFragment;
import uk.co.obtanor.ui.search.SearchFragment;
import uk.co.obtanor.ui.spotdetail.SelfieSpotDetailFragment;
import uk.co.obtanor.ui.permission.GeofenceBroadcaster;
import uk.co.obtanor.ui.permission.Permissions;

public class MainActivity extends LocationProviderActivity implements GuideBrowserFragment.BrowserListener,
        SearchFragment.QueryListener, InitFragment.InitCallback, FreeGuideFragment.FreeGuideListener,
        TutorialFragment.TutorialListener, LocationFragment.SpotSelectionListener,
        SelfieSpotDetailFragment.TakeSelfieListener, SettingsFragment.AboutListener,
        SplashFragment.LocationResolvedCallback, AbstractCameraFragment.CameraGestureCallbacks {

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    private static final String TAG = MainActivity.class.getName();

    /**
     * True from showInitialising until onInitReady. While it is set, onResume leaves the current
     * screen alone.
     */
    private boolean initialising = false;

    /**
     * Records that application initialisation has been seen as complete. Set in
     * onLocationResolved, onInitReady and on restore. Once true, onLocationResolved only rechecks
     * the permission and the file.
     */
    private boolean appInitialised = false;
    private boolean splashShown = false;
    /**
     * Non-null only while a purchase started in onGuideSelected is pending. Its request code of 2
     * is the one onActivityResult forwards.
     */
    private LicenseChecker purchaseFlow;

    private void showInitialising() {
        initialising = true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Queues one pop for each entry counted on the back stack, so the init fragment ends up
        // with nothing stacked above it.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            // Pop all back stack entries
            fragmentManager.popBackStack();
        }

        InitFragment initFragment = new InitFragment();
        replaceFragment(initFragment, InitFragment.TAG, 0, 0, 0, 0);
    }

    private boolean isExpansionFilePresent() {
        return ExpansionFileControllerAccessor.getExpansionFileController(this).isFilePresent();
    }

    private void showGuideBrowser() {
        GuideBrowserFragment guideBrowserFragment = new GuideBrowserFragment();
        replaceFragment(guideBrowserFragment, GuideBrowserFragment.CLASS_NAME, 0, 0, 0, 0);
    }

    private void showLaunchFragment() {
        // Set before the fragment is shown, so a second onResume does not start another splash.
        splashShown = true;

        SplashFragment splashFragment = new SplashFragment();

        replaceFragment(splashFragment, SplashFragment.TAG, 0, 0, 0, 0);
    }

    @Override
    public void onTakeSelfie(SelfieSpot selfieSpot) {
        CameraActivity.startForSpot(this, selfieSpot);
    }

    @Override
    public void onAboutClicked() {
        addFragment(new AboutFragment(), AboutFragment.TAG,
                R.anim.fade_in, 0, 0, R.anim.fade_out);
    }

    @Override
    public void onSettingsRequested() {
        addFragment(new SettingsFragment(), SettingsFragment.CLASS_NAME, R.anim.fade_in,
                0, 0, R.anim.fade_out);
    }

    @Override
    public void onIntroRequested() {
        // The tutorial is only stacked when no fragment is registered under
        // FreeGuideFragment.CLASS_NAME. It uses the plain "TutorialFragment" tag.
        if (getSupportFragmentManager().findFragmentByTag(FreeGuideFragment.CLASS_NAME) == null) {
            addFragment(new TutorialFragment(), "TutorialFragment",
                    R.anim.fade_in, 0, 0, R.anim.fade_out);
        }
    }

    @Override
    public void onLocationResolved() {
        boolean missingStoragePermission = !Permissions.hasStoragePermission(this);

        boolean missingExpansionFile = !isExpansionFilePresent();

        // We have already done some initialization
        if (appInitialised) {

            // Once initialised, the screen already showing is kept. Only a lost storage permission
            // or a missing expansion file sends the user back to init.
            if (missingStoragePermission || missingExpansionFile) {
                showInitialising();
            }

        } else {
            // Is the application initialised?
            appInitialised = ((ObtaNorApplication) getApplication())
                    .isInitialisationComplete();

            // Example: initialisation complete and permission granted, but the expansion file
            // absent. Init is shown, and appInitialised is already true, so later calls take the
            // recheck branch above.
            if (!appInitialised || missingStoragePermission || missingExpansionFile) {
                showInitialising();
            } else {
                showGuideBrowser();
            }

        }
    }

    @Override
    public void onTutorialFinished() {
        getSupportFragmentManager().popBackStack();
        // The cast result is used without a null check, so the browser must already be registered
        // under GuideBrowserFragment.CLASS_NAME, as showGuideBrowser does.
        GuideBrowserFragment guideBrowserFragment = (GuideBrowserFragment) getSupportFragmentManager()
                .findFragmentByTag(GuideBrowserFragment.CLASS_NAME);

        guideBrowserFragment.markFirstRunDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one given to LicenseChecker in onGuideSelected. Results for
        // other codes only reach the superclass.
        if (purchaseFlow != null && requestCode == 2) {
            purchaseFlow.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET",
                Analytics.class, Crashes.class);

        if (savedInstanceState != null) {
            // The keys must match onSaveInstanceState. The init flag is read again from the
            // application rather than saved.
            initialising = savedInstanceState.getBoolean("is_initialising");
            splashShown = savedInstanceState.getBoolean("browser_shown");
            appInitialised = ((ObtaNorApplication) getApplication()).isInitialisationComplete();
        }

        // While the stored setting is on, the geofence enable broadcast is sent on every creation,
        // including recreation after a configuration change.
        if (new SharedPreferencesGeolocationSetting(getApplicationContext())
                .isEnabled()) {
            GeofenceBroadcaster.sendEnableBroadcast(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases a purchase flow still pending when the activity is destroyed.
        if (purchaseFlow != null) {
            purchaseFlow.destroy();
            purchaseFlow = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While initialising, the init screen stays. Otherwise the splash is shown once, because
        // splashShown is set in showLaunchFragment and kept when the activity is recreated.
        if (initialising) {
            // Initialisation is still in progress
        } else if (!splashShown) {
            showLaunchFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "browser_shown" key holds splashShown. onCreate reads both keys back under the same
        // names.
        outState.putBoolean("is_initialising", initialising);
        outState.putBoolean("browser_shown", splashShown);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onInitReady() {
        Log.d(TAG, "onAppInitialisationComplete");
        // Clearing initialising lets onResume go back to its splash check. Setting appInitialised
        // sends later onLocationResolved calls to the recheck branch.
        initialising = false;
        appInitialised = true;
        showGuideBrowser();
    }

    @Override
    public void onChooseGuide() {
        getSupportFragmentManager().popBackStackImmediate();
        // Same precondition as onTutorialFinished: the browser fragment must be registered under
        // CLASS_NAME.
        GuideBrowserFragment guideBrowserFragment = (GuideBrowserFragment) getSupportFragmentManager()
                .findFragmentByTag(GuideBrowserFragment.CLASS_NAME);

        guideBrowserFragment.markFirstRunDone();
    }

    @Override
    public void onGuidesLoaded(List<PurchasableGuide> guides) {
        addFragment(SearchFragment.newInstance(guides), SearchFragment.TAG,
                R.anim.fade_in, 0, 0, R.anim.fade_out);
    }

    @Override
    public void onGuidePackLoaded(final Guide guide, GuidePack guidePack) {
        // The view event is sent with the guide id before the location list is stacked over the
        // browser.
        AnalyticsControllerAccessor.getAnalyticsController(getApplicationContext()).send(new GuideViewEvent(
                guide.getId()));

        addFragment(LocationFragment.newInstance(guide, guidePack), LocationFragment.TAG,
                R.anim.fade_in, 0, 0, R.anim.fade_out);
    }

    @Override
    public void onGuideSelected(final Guide guide) {
        // A selection made while a purchase is pending is ignored. Both callbacks destroy and
        // clear purchaseFlow, which lets the next selection through.
        if (purchaseFlow == null) {
            purchaseFlow = new LicenseChecker(this, 2);

            UserAccountAccessor.getUserAccount(getApplicationContext()).purchase(guide,
                    purchaseFlow, new ResultCallback<GuidePurchaser.PurchaseResult>() {
                @Override
                public void onSuccess(GuidePurchaser.PurchaseResult result) {
                    Log.d(TAG, "onPurchaseRequestSuccess");
                    // The purchase event carries the guide id and whether the guide was claimed
                    // free.
                    AnalyticsControllerAccessor.getAnalyticsController(getApplicationContext()).send(
                            new GuidePurchaseEvent(guide.getId(), result.claimedFree));

                    GuideBrowserFragment guideBrowserFragment = (GuideBrowserFragment) getSupportFragmentManager()
                            .findFragmentByTag(GuideBrowserFragment.CLASS_NAME);

                    // The browser may already be gone when the result arrives, hence the null
                    // check here and in onError.
                    if (guideBrowserFragment != null) {
                        guideBrowserFragment.refreshSelection();
                    }

                    purchaseFlow.destroy();
                    purchaseFlow = null;
                }

                @Override
                public void onError(Exception e) {
                    Log.d(TAG, "onError");
                    GuideBrowserFragment guideBrowserFragment = (GuideBrowserFragment) getSupportFragmentManager()
                            .findFragmentByTag(GuideBrowserFragment.CLASS_NAME);

                    if (guideBrowserFragment != null) {
                        guideBrowserFragment.onError(e);
                    }

                    purchaseFlow.destroy();
                    purchaseFlow = null;
                }
            });
        }
    }

    @Override
    public void onQueryChanged(String guideId) {
        getSupportFragmentManager().popBackStackImmediate();
        // Same precondition as onTutorialFinished: the browser fragment must be registered under
        // CLASS_NAME.
        GuideBrowserFragment guideBrowserFragment = (GuideBrowserFragment) getSupportFragmentManager()
                .findFragmentByTag(GuideBrowserFragment.CLASS_NAME);

        guideBrowserFragment.scrollToGuide(guideId);
    }

    @Override
    public void onSpotSelected(Guide guide, ObtaNorLocation obtaNorLocation,
                               SelfieSpot selfieSpot) {
        // The detail screen's take-selfie action comes back through onTakeSelfie, which opens
        // CameraActivity for that spot.
        addFragment(SelfieSpotDetailFragment.newInstance(guide, obtaNorLocation, selfieSpot),
                SelfieSpotDetailFragment.CLASS_NAME,
                R.anim.fade_in, 0, 0, R.anim.fade_out);
    }

    @Override
    public void onCameraTranslated(float xPos, float yPos) {
        // Passes the gesture position on to CameraActivity, which hands it to CameraFragment
        // through the xPos and yPos extras.
        CameraActivity.startAtPosition(this, xPos, yPos);
    }
}
