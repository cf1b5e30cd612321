/*
 * Drives the app from the guide browser into the front guide's location list, then checks the
 * list's rows, its sorting and one spot's detail screen. openHarbourWalk clicks the front guide
 * card and returns the LocationFragment it opens. list, row and text then read that fragment's
 * RecyclerView. After each click the tests call AppHarness.idle before reading the screen. Remote
 * config is read from a properties file named by the obtanor.remoteconfig.file system property,
 * which a test sets only when it needs one.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.settings.storage.SharedPreferencesGeolocationSetting;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.CameraActivity;
import uk.co.obtanor.ui.MainActivity;
import uk.co.obtanor.ui.locationlist.LocationFragment;
import uk.co.obtanor.ui.spotdetail.SelfieSpotDetailFragment;

/** A guide's locations, their order, and a spot's detail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocationListTest {

    /**
     * Runs after every test so that a config file set by one test cannot decide the featured
     * locations of the next.
     */
    @After
    public void forgetRemoteConfig() {
        System.clearProperty("obtanor.remoteconfig.file");
    }

    /** The browser's front guide, Harbour Walk, opened from its card. */
    static LocationFragment openHarbourWalk() throws Exception {
        MainActivity main = AppHarness.browser();
        // Clicks the guide button inside the browser's selection view, which opens the front
        // card's guide, then finds the resulting fragment by its tag.
        AppHarness.view(main, R.id.guide_browser_selection).findViewById(R.id.guide_button).performClick();
        AppHarness.idle(1000);
        return AppHarness.fragment(main, LocationFragment.TAG);
    }

    static RecyclerView list(LocationFragment fragment) {
        return fragment.getView().findViewById(R.id.location_recycler_view);
    }

    /**
     * Scrolling first matters because a RecyclerView only holds view holders for laid-out
     * positions. findViewHolderForAdapterPosition returns null for a far row, so without the
     * scroll and the idle, reading itemView would throw.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHarness.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anOwnedGuideOpensItsLocationsWithSundialFeaturedDistancesAndSpots() throws Exception {
        // The config names market as the first spot, so Fish Market is featured at row 2 with its
        // must-see badge. Row 0 is the sundial text and row 1 the header, and Quay appears in the
        // list at row 4.
        File config = File.createTempFile("remote-config", ".properties");
        Files.write(config.toPath(), "guide_configuration_1={\"firstspot\":\"market\"}\n".getBytes());
        System.setProperty("obtanor.remoteconfig.file", config.getPath());
        RecyclerView list = list(openHarbourWalk());

        assertTrue(((TextView) row(list, 0)).getText().toString().startsWith("Sunrise"));
        assertEquals("Featured locations", ((TextView) row(list, 1)).getText().toString());
        View market = row(list, 2);
        assertEquals("Fish Market", text(market, R.id.location_name));
        assertEquals(View.VISIBLE, market.findViewById(R.id.btn_mustSee).getVisibility());
        View quay = row(list, 4);
        assertEquals("Quay", text(quay, R.id.location_name));
        assertEquals("2 spots", text(quay, R.id.location_spot_count));
        assertTrue(text(quay, R.id.location_distance).endsWith(" m"));

        // A row with spots expands its spot container when clicked. Its child 1 is "Under the
        // crane", and clicking that child opens the spot's detail fragment.
        quay.performClick();
        AppHarness.idle(1000);
        View spots = quay.findViewById(R.id.location_selfie_spot_container);
        assertEquals(View.VISIBLE, spots.getVisibility());
        assertEquals("Under the crane", text(((android.view.ViewGroup) spots).getChildAt(1), R.id.spot_name));
        ((android.view.ViewGroup) spots).getChildAt(1).performClick();
        AppHarness.idle(1000);
        // The row's context is the hosting MainActivity, so the detail fragment can be looked up
        // there.
        assertNotNull(AppHarness.fragment((MainActivity) quay.getContext(), SelfieSpotDetailFragment.CLASS_NAME));
    }

    @Test
    public void locationsSortByNameOrByDistanceAndTheChoiceIsKept() throws Exception {
        LocationFragment fragment = openHarbourWalk();
        RecyclerView list = list(fragment);
        // With no remote config set, name order puts Fish Market at row 3.
        assertEquals("Fish Market", text(row(list, 3), R.id.location_name));

        fragment.getView().findViewById(R.id.location_order_by_distance).performClick();
        AppHarness.idle(1000);
        assertEquals("Quay", text(row(list, 3), R.id.location_name));
        // The distance choice is stored as SortBy = 1 in the LocationSharedPrefs preferences,
        // which is how it is kept.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("LocationSharedPrefs", 0).getInt("SortBy", 0));

        // sorted again at the lookout, the lookout comes first
        AppHarness.fix(60.46, 5.3243);
        // Clicking distance order again re-sorts from the newly fixed position, so the order
        // follows the position at the moment of the click.
        fragment.getView().findViewById(R.id.location_order_by_distance).performClick();
        AppHarness.idle(1000);
        assertEquals("Upper Lookout", text(row(list, 3), R.id.location_name));
    }

    @Test
    public void aSpotsDetailShowsItAndOffersTheSelfieAndDirections() throws Exception {
        LocationFragment fragment = openHarbourWalk();
        MainActivity main = (MainActivity) fragment.getActivity();
        Application app = RuntimeEnvironment.getApplication();
        // Location use is switched off first, so the directions button must ask for it. Accepting
        // the prompt turns it back on, as checked further down.
        new SharedPreferencesGeolocationSetting(app).disable();
        // Row 3 is Fish Market here, and clicking it goes straight to the detail of its spot "The
        // stalls".
        View market = row(list(fragment), 3);
        market.performClick();
        AppHarness.idle(1000);
        View detail = AppHarness.fragment(main, SelfieSpotDetailFragment.CLASS_NAME).getView();

        assertEquals("The stalls", text(detail, R.id.selfie_spot_detail_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.selfie_spot_detail_distance).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.selfie_spot_detail_stamp_image).getVisibility());

        detail.findViewById(R.id.button_take_selfie).performClick();
        // getNextStartedActivity takes the started intents one at a time, oldest first. The camera
        // intent carries the spot as a parcelable under "SelfieSpot".
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("market-stall", ((SelfieSpot) camera.getParcelableExtra("SelfieSpot")).getId());

        detail.findViewById(R.id.button_get_directions).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(1000);
        assertTrue(new SharedPreferencesGeolocationSetting(app).isEnabled());
        // Directions start a chooser, and the chooser's wrapped intent has the location's name in
        // its data string.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().contains("Fish Market"));
    }
}
