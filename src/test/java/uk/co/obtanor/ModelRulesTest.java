/*
 * Checks model rules that need no screen: parsing guide lists and packs from JSON, Parcel round
 * trips, the sun position's day and night answer, distance text, and permission checks. PACK is a
 * one-location, one-spot pack with every key the parser needs. One test strips keys from PACK to
 * show that each is required. roundTrip writes a value to a Parcel and reads it back through its
 * CREATOR, and the parcel tests compare the copy's fields with the source JSON.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import app.billing.impl.SimplePurchase;
import j.a.a.location.DistanceCalculator;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.guide.model.SunPosition;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.guide.source.json.JsonGuideListParser;
import uk.co.obtanor.guide.source.json.JsonGuidePack;
import uk.co.obtanor.guide.source.json.JsonGuidePackParser;
import uk.co.obtanor.guide.source.json.JsonLatitudeLongitude;
import uk.co.obtanor.guide.source.sunlight.luckycat.LuckyCatSunPosition;
import uk.co.obtanor.guide.source.sunlight.luckycat.LuckyCatSunPositionFactory;
import uk.co.obtanor.ui.permission.DistanceFormatter;
import uk.co.obtanor.ui.permission.Permissions;

/** The rules the guides rest on: parsing, parcelling, sun times, distances and permission sums. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Spot orientation 1 parses as LANDSCAPE. The spot's image names become content URIs of the
     * expansion-file image provider, and the overlay o.png becomes the thumbnail URL.
     */
    private static final String PACK = "{\"id\": \"7\", \"timeZone\": \"Europe/Oslo\", \"latLon\": {\"lat\": 60.39, \"lon\": 5.32},"
            + " \"locations\": [{\"id\": \"quay\", \"name\": \"Quay\", \"radius\": 100, \"latLon\": {\"lat\": 60.3975, \"lon\": 5.324},"
            + " \"spots\": [{\"id\": \"s\", \"name\": \"Boats\", \"displayImage\": \"a.png\", \"overlay\": \"o.png\","
            + " \"guidelines\": \"g.png\", \"orientation\": 1, \"latLon\": {\"lat\": 60.3976, \"lon\": 5.3241}}]}]}";

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the parcel positioned at the end of the data. Without rewinding to 0, the
        // creator would read past what was written.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void packsParseWithEveryKeyAndFailAsIOExceptionWithoutOne() throws Exception {
        JsonGuidePackParser parser = new JsonGuidePackParser(new LuckyCatSunPositionFactory());
        GuidePack pack = parser.load(PACK);
        SelfieSpot spot = pack.getLocations().get(0).getSpots().get(0);
        assertEquals(SelfieSpot.SelfieOrientation.LANDSCAPE, spot.getOrientation());
        assertEquals("content://uk.co.obtanor.provider.ExpansionFileImageProvider/a.png", spot.getImageUrl());
        assertEquals("content://uk.co.obtanor.provider.ExpansionFileImageProvider/o.png", spot.getThumbnailUrl());

        // Removes, in turn, a location's radius, a spot's overlay and a location's longitude. Each
        // removal must surface as an IOException, not as a runtime exception or a silently missing
        // value.
        for (String key : new String[]{"\"radius\": 100, ", "\"overlay\": \"o.png\",", ", \"lon\": 5.324"}) {
            try {
                parser.load(PACK.replace(key, ""));
                fail("parsed without " + key);
            } catch (IOException expected) {
                // a missing key is a read failure
            }
        }
        try {
            parser.load("");
            fail("parsed an empty pack");
        } catch (IOException expected) {
            // as is an empty file
        }
    }

    @Test
    public void guidesAndPacksSurviveAParcelRoundTrip() throws Exception {
        Guide guide = new JsonGuideListParser().search("[{\"id\": \"3\", \"image\": \"c.png\", \"title\": \"Old Town\", \"country\": \"Spain\","
                + " \"description\": \"Streets\", \"androidBillingID\": \"sku3\", \"latLon\": {\"lat\": 40.1, \"lon\": -3.2}}]").get(0);
        // In this round trip getAuthor returns the purchase's second argument, sku3, and
        // getPurchaseId returns the first, 3. The cover image name gains the Covers/Images/ path
        // under the provider.
        PurchasableGuide copy = roundTrip(new PurchasableGuide(guide, new SimplePurchase("3", "sku3", null)), PurchasableGuide.CREATOR);
        assertEquals("Old Town", copy.getTitle());
        assertEquals("Spain", copy.getCountry());
        assertEquals("sku3", copy.getAuthor());
        assertEquals("3", copy.getPurchaseId());
        assertEquals(-3.2, copy.getLocation().getLongitude(), 0);
        assertEquals("content://uk.co.obtanor.provider.ExpansionFileImageProvider/Covers/Images/c.png", copy.getCoverImageUrl());

        // The cast is needed because the CREATOR used here belongs to JsonGuidePack. The copy
        // keeps the guide id, radius, coordinates, spot names and the sun position's time zone.
        JsonGuidePack pack = roundTrip((JsonGuidePack) new JsonGuidePackParser(new LuckyCatSunPositionFactory()).load(PACK), JsonGuidePack.CREATOR);
        ObtaNorLocation quay = pack.getLocations().get(0);
        assertEquals("7", pack.getGuideId());
        assertEquals(100f, quay.getRadius(), 0);
        assertEquals(60.3975, quay.getLatitude(), 0);
        assertEquals("Boats", quay.getSpots().get(0).getName());
        assertEquals("Europe/Oslo", pack.getSunPosition().getTimeZone().getID());
    }

    @Test
    public void theSunPositionKnowsDayFromNight() {
        // Reads the live clock, so the assertions must hold at any hour. One northern and one
        // southern place with very different offsets are both checked.
        Calendar now = Calendar.getInstance();
        for (String[] place : new String[][]{{"60.39", "5.32", "Europe/Oslo"}, {"-36.85", "174.76", "Pacific/Auckland"}}) {
            SunPosition sun = new LuckyCatSunPosition(Double.parseDouble(place[0]), Double.parseDouble(place[1]), place[2]);
            // by day the last sunrise has passed and the sunset is coming; by night the other way round
            assertEquals(sun.isDaytime(), now.after(sun.getSunrise()) && now.before(sun.getSunset()));
            assertEquals(sun.isDaytime(), sun.getSunset().after(sun.getSunrise()));
            assertEquals(place[2], sun.getTimeZone().getID());
        }
    }

    @Test
    public void distancesReadInMetresBelowAKilometreAndInKilometresFromOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location("gps");
        here.setLatitude(60.0);
        here.setLongitude(5.0);
        // From 60, 5, latitude 60.005 is about 557 m away and is shown in whole metres. Latitude
        // 60.01 is about 1.1 km away and is shown in kilometres to one decimal.
        DistanceFormatter formatter = new DistanceFormatter(app, new DistanceCalculator(here));
        assertEquals("557 m", formatter.formatDistance(new JsonLatitudeLongitude(60.005, 5.0)));
        assertEquals("1.1 km", formatter.formatDistance(new JsonLatitudeLongitude(60.01, 5.0)));
        try {
            // Building the calculator with no location succeeds; the LocationException only comes
            // when a distance is asked for.
            new DistanceFormatter(app, new DistanceCalculator(null)).formatDistance(new JsonLatitudeLongitude(60, 5));
            fail("a distance from nowhere");
        } catch (j.a.a.location.LocationException expected) {
            // without a user location there is no distance
        }
    }

    @Test
    public void permissionsCountAsGrantedOnlyWhenEveryOneIs() {
        // 0 is Android's PERMISSION_GRANTED and -1 is PERMISSION_DENIED. An empty result array
        // counts as not granted.
        assertTrue(Permissions.allGranted(new int[]{0, 0}));
        assertFalse(Permissions.allGranted(new int[]{0, -1}));
        assertFalse(Permissions.allGranted(new int[]{}));
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone is not enough; only once coarse location is granted as well does the
        // check pass.
        assertFalse(Permissions.hasLocationPermission(app));
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(Permissions.hasLocationPermission(app));
    }
}
