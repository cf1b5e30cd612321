package uk.co.obtanor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.obtanor.application.GuideControllerAccessor;
import uk.co.obtanor.application.GuidePackControllerAccessor;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;

import uk.co.obtanor.ui.LaunchActivity;
import uk.co.obtanor.ui.MainActivity;

/**
 * Sets the device up as a user's would be and starts the app as its host does. Test classes using
 * it are @LazyApplication(ON), so the expansion file is in place before the app is created.
 */
public final class AppHarness {

    public static final String[] ALL_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** Next to the Quay of the sample "Harbour Walk" guide. */
    public static final double LATITUDE = 60.3972;
    public static final double LONGITUDE = 5.3243;

    public static Application prepare(boolean expansionFile, String... permissions) throws Exception {
        forgetPlayServicesCaches();
        // as on a device, the public folders such as Pictures lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        if (expansionFile) {
            SampleExpansionFile.install();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        return app;
    }

    /**
     * Play services keeps the first app's package manager and manifest values for the whole
     * process, and the file provider its folders; every test has a new app and new folders, so
     * they are dropped before it starts.
     */
    private static void forgetPlayServicesCaches() throws Exception {
        Field wrappers = Class.forName("com.google.android.gms.common.wrappers.Wrappers").getDeclaredField("zza");
        wrappers.setAccessible(true);
        Field packageManager = wrappers.getType().getDeclaredField("zzb");
        packageManager.setAccessible(true);
        packageManager.set(wrappers.get(null), null);
        Field manifestRead = Class.forName("com.google.android.gms.common.internal.zzah").getDeclaredField("zzb");
        manifestRead.setAccessible(true);
        manifestRead.set(null, false);
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
    }

    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        return location;
    }

    /** LaunchActivity from the launcher intent, then the MainActivity it opens, past the splash. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        idle(4000);
        return main;
    }

    /** The guide browser, after a first-time user has skipped the tutorial and the free guide offer. */
    public static MainActivity browser() throws Exception {
        prepare(true, ALL_PERMISSIONS);
        fix(LATITUDE, LONGITUDE);
        MainActivity main = launch();
        click(main, R.id.skip_button);
        click(main, R.id.button_choose_free_guide);
        return main;
    }

    /** The guides as the app's own guide controller loads them from the expansion file. */
    public static List<PurchasableGuide> guides() {
        final List<PurchasableGuide> loaded = new ArrayList<>();
        GuideController controller = GuideControllerAccessor.getGuideController(RuntimeEnvironment.getApplication());
        controller.addListener(new GuideController.GuideControllerListener() {
            @Override
            public void onGuidesLoaded(List<PurchasableGuide> guides) {
                controller.removeListener(this);
                loaded.addAll(guides);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        controller.load();
        idle(100);
        return loaded;
    }

    /** A guide's pack as the app's own pack controller reads it from the expansion file. */
    public static GuidePack pack(Guide guide) {
        final List<GuidePack> loaded = new ArrayList<>();
        GuidePackController controller = GuidePackControllerAccessor.getGuidePackController(RuntimeEnvironment.getApplication());
        controller.addListener(guide, new GuidePackController.GuidePackControllerListener() {
            @Override
            public void onPackLoaded(GuidePack pack) {
                controller.removeListener(guide, this);
                loaded.add(pack);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        controller.download(guide);
        return loaded.get(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
