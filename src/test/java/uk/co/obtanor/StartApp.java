/*
 * Runs the real launch path once, with no assertions. It installs the sample expansion file,
 * grants permissions and feeds a GPS location to the shadow LocationManager. It then starts
 * LaunchActivity and builds whichever activity LaunchActivity asked for. After the first-run
 * screens are dismissed where present, it prints the visible texts, writes a PNG of the window and
 * swipes the guide list. Its output is for a person to read, so nothing here fails on a wrong
 * screen, only on an exception.
 */
package uk.co.obtanor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import uk.co.obtanor.ui.LaunchActivity;

/**
 * Starts the app as its host would: the expansion file in place, the permissions a user grants,
 * a location fix, then LaunchActivity from its launcher intent. Prints the guide browser's texts
 * and saves a picture of it. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SampleExpansionFile.install();
        Application app = RuntimeEnvironment.getApplication();
        // Granting before any activity starts means the splash and initialisation screens, which
        // StartTest shows request location and storage, find them granted and ask for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.3972);
        fix.setLongitude(5.3243);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation sets the provider's last known location and notifies listeners already
        // registered for GPS.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // Robolectric records started activities instead of launching them, so the intent
        // LaunchActivity started is read here. The class named in its component is then built, so
        // the run follows whatever activity LaunchActivity chooses.
        Intent opened = shadowOf(launch).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
                .asSubclass(Activity.class), opened).setup().get();
        // Four seconds covers delayed main-thread work such as the splash, which StartTest shows
        // resolves after three seconds without a location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // a first-time user skips the tutorial and takes up the free guide offer later
        clickIfShown(main, R.id.skip_button);
        clickIfShown(main, R.id.button_choose_free_guide);

        View screen = main.getWindow().getDecorView();
        System.out.println("On the screen:");
        printTexts(screen);
        // With the xhdpi qualifier (density 2), a full-screen 360x640dp window is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/guide-browser.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);

        // a swipe along the guide list turns the fan to the next guide
        View list = main.findViewById(R.id.guide_browser_list);
        // Scrolling by one list width moves the list one page along.
        list.scrollBy(list.getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("After a swipe to the next guide:");
        printTexts(screen);
    }

    /**
     * Does nothing when the view is absent or not shown, so the run goes on whichever first-run
     * screens appear; after a click it idles one second so the resulting screen change takes
     * effect.
     */
    private static void clickIfShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null && view.isShown()) {
            view.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, and a fully transparent view hides its whole
        // subtree, so in either case nothing below it is printed.
        if (!view.isShown() || view.getAlpha() == 0) {
            return;
        }
        // Empty texts are skipped so the printout lists only words a user could read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
