/*
 * Checks the path from launch to the guide browser. Each test prepares the app through AppHarness,
 * choosing the granted permissions and whether the expansion file is present, then launches
 * MainActivity. It then looks at which fragment is attached (splash, initialisation or guide
 * browser), the broadcasts sent, the last permission request and the application's state. A user's
 * refusal is simulated by calling a fragment's onRequestPermissionsResult directly with -1, the
 * value of PackageManager.PERMISSION_DENIED.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.obtanor.AppHarness.ALL_PERMISSIONS;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.settings.storage.SharedPreferencesGeolocationSetting;
import uk.co.obtanor.application.ObtaNorApplication;
import uk.co.obtanor.guide.source.expansionfile.play.PlayExpansionFileDownloaderService;
import uk.co.obtanor.ui.MainActivity;
import uk.co.obtanor.ui.SplashFragment;
import uk.co.obtanor.ui.guide_browser.GuideBrowserFragment;
import uk.co.obtanor.ui.init.InitFragment;

/** The start, the splash and the initialisation. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void launchOpensMainActivityAndTheApplicationBuildsItsControllers() throws Exception {
        // The cast requires the manifest's application class to be ObtaNorApplication; otherwise
        // the test fails with a ClassCastException.
        ObtaNorApplication app = (ObtaNorApplication) AppHarness.prepare(true, ALL_PERMISSIONS);
        MainActivity main = AppHarness.launch();

        assertNotNull(main);
        assertNotNull(app.getAnalyticsController());
        assertTrue(app.getExpansionFileController().isFilePresent());
        assertTrue(app.isInitialisationComplete());
        assertNotNull(app.getGuideController());
        assertNotNull(app.getGuidePackController());
        // The purchase query answers with an empty list, so a purchase is still required.
        assertTrue(app.getPurchaseController().isPurchaseRequired());
    }

    @Test
    public void splashEnablesGeolocationAndResolvesAfterThreeSecondsWithoutAFix() throws Exception {
        Application app = AppHarness.prepare(true, ALL_PERMISSIONS);
        MainActivity main = AppHarness.launch();

        assertTrue(new SharedPreferencesGeolocationSetting(app).isEnabled());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // get(0) expects the ENABLE broadcast to be the first one the app sends after preparation.
        assertEquals("uk.co.obtanor.location.ENABLE", broadcasts.get(0).getAction());
        // No location is supplied here, so the splash must have given up waiting and gone by the
        // time launch returns.
        assertNull(AppHarness.fragment(main, SplashFragment.TAG));
        assertNotNull(AppHarness.fragment(main, GuideBrowserFragment.CLASS_NAME));
    }

    @Test
    public void splashAsksForLocationOnceAndDisablesGeofencingWhenRefused() throws Exception {
        // Only storage is granted, so location is the permission the splash has to request.
        Application app = AppHarness.prepare(true, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppHarness.launch();
        SplashFragment splash = AppHarness.fragment(main, SplashFragment.TAG);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 0 and one -1 per entry refuse every permission passed in.
        splash.onRequestPermissionsResult(0, ALL_PERMISSIONS, new int[]{-1, -1, -1, -1, -1});
        assertEquals("uk.co.obtanor.location.DISABLE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(new SharedPreferencesGeolocationSetting(app).isEnabled());
    }

    @Test
    public void aFirstAndASecondStartResolveOnTheFirstFix() throws Exception {
        Application app = AppHarness.prepare(true, ALL_PERMISSIONS);
        // A location is supplied before launch, so the splash can resolve on it instead of waiting
        // three seconds.
        AppHarness.fix(AppHarness.LATITUDE, AppHarness.LONGITUDE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The second pass runs in the same application with the preferences the first left behind,
        // so it covers a repeat start as well as a first one.
        for (int start = 0; start < 2; start++) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
            AppHarness.idle(100);

            assertNull(AppHarness.fragment(controller.get(), SplashFragment.TAG));
            assertNotNull(AppHarness.fragment(controller.get(), GuideBrowserFragment.CLASS_NAME));
            // Tearing the first activity down fully leaves the second pass as the only live
            // MainActivity.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aRecreatedActivityKeepsTheBrowserInsteadOfTheSplash() throws Exception {
        AppHarness.prepare(true, ALL_PERMISSIONS);
        AppHarness.fix(AppHarness.LATITUDE, AppHarness.LONGITUDE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 4000 is past the splash's three-second wait, so the browser is attached before the
        // activity is recreated.
        AppHarness.idle(4000);

        // recreate saves and restores instance state; the restored fragments must keep the browser
        // rather than add the splash again.
        controller.recreate();
        AppHarness.idle(4000);
        assertNull(AppHarness.fragment(controller.get(), SplashFragment.TAG));
        assertNotNull(AppHarness.fragment(controller.get(), GuideBrowserFragment.CLASS_NAME));
    }

    @Test
    public void initialisationAsksForStorageAndExplainsWhyWhenRefused() throws Exception {
        // Location is granted and storage withheld, so the initialisation screen is the one that
        // asks.
        AppHarness.prepare(true, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = AppHarness.launch();
        InitFragment init = AppHarness.fragment(main, InitFragment.TAG);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A single refused READ_EXTERNAL_STORAGE result is enough for the rationale dialog to
        // appear.
        init.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
    }

    @Test
    public void withoutTheExpansionFileInitialisationShowsTheUnlicensedError() throws Exception {
        Application app = AppHarness.prepare(false, ALL_PERMISSIONS);
        // Runs the downloader services started while the app was being prepared, before
        // MainActivity exists.
        runStartedServices(app);
        MainActivity main = AppHarness.launch();
        // Runs again for any downloader service MainActivity's start requested.
        runStartedServices(app);
        AppHarness.idle(100);

        assertNotNull(AppHarness.fragment(main, InitFragment.TAG));
        // The progress text shows the generic error string, and initialisation stays incomplete.
        assertEquals(app.getString(R.string.error), ((TextView) AppHarness.view(main, R.id.app_init_progress_info)).getText().toString());
        assertFalse(((ObtaNorApplication) app).isInitialisationComplete());
    }

    /** Android runs each started downloader service at once, also while the app is created; its licence check is refused. */
    private static void runStartedServices(Application app) {
        // Each call removes one started intent, and the loop stops only when the queue is empty,
        // so services started while earlier ones run are handled too.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // startCommand passes flags 0 and start id 1. The licence check then answers
            // ITEM_NOT_OWNED, which is the refusal this class's tests rely on.
            Robolectric.buildService(PlayExpansionFileDownloaderService.class, started).create().startCommand(0, 1);
        }
    }
}
