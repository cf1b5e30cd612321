/*
 * Tests three classes against one hand-driven fake, Store: the purchased-pack iterator, the zone
 * monitor and the nearest-location tracker. Store stands in as purchaser, guide list, pack
 * controller and pack listener all at once. Purchase checks and the guide list answer
 * synchronously inside the call that asks for them. A guide's pack or pack error reaches the class
 * under test only when the test calls deliver for that guide id. The pack helper puts every
 * location on longitude 5.0, so each distance in these tests comes from latitude alone.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.GuideAccessChecker;
import app.billing.ResultCallback;
import app.billing.impl.SimplePurchase;
import app.store.GuidePurchaser;
import j.a.a.cancel.Cancellable;
import j.a.a.location.LocationTracker;
import uk.co.obtanor.geofence.ZoneMonitor;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.purchasing.PackListener;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.guide.purchasing.PurchasedGuidePackIterator;
import uk.co.obtanor.guide.source.json.JsonGuideListParser;
import uk.co.obtanor.guide.source.json.JsonGuidePackParser;
import uk.co.obtanor.guide.source.sunlight.luckycat.LuckyCatSunPositionFactory;

/** Which packs count as the user's, and which of their locations are near. */
@RunWith(RobolectricTestRunner.class)
public class LogicRulesTest {

    /** Guides 1 and 2, whose purchase checks and packs answer when told to. */
    private static class Store implements GuidePurchaser, GuideController, GuidePackController, PackListener {
        /**
         * Purchase answers by guide id: a Boolean goes to onSuccess and an Exception goes to
         * onError. An id with no entry reaches onSuccess as null.
         */
        final Map<String, Object> purchased = new HashMap<>();
        /**
         * Maps each guide id to either a GuidePack or an Exception. Nothing here is handed out
         * until deliver is called for that id.
         */
        final Map<String, Object> packs = new HashMap<>();
        /**
         * Holds the pack listener last registered for each guide id. A later registration replaces
         * an earlier one, and removeListener does nothing, so a listener keeps receiving repeated
         * deliveries.
         */
        final Map<String, GuidePackControllerListener> waiting = new HashMap<>();
        /**
         * ready and completed record the PackListener callbacks, so tests can count packs
         * delivered and completion calls.
         */
        final List<GuidePack> ready = new ArrayList<>();
        /**
         * When set, load reports this error to the guide listener instead of parsing guideList.
         */
        Exception loadError;
        /**
         * Defaults to two guides, ids 1 and 2. A test may replace it, for example with "[]" for
         * the empty case.
         */
        String guideList = "[{\"id\": \"1\", \"androidBillingID\": \"a\"}, {\"id\": \"2\", \"androidBillingID\": \"b\"}]";
        int completed;
        /**
         * There is only one guide listener: addListener overwrites it, and load calls it.
         * addListener must therefore run before load.
         */
        private GuideControllerListener guideListener;

        @Override
        public void onPackReady(GuidePack pack) {
            ready.add(pack);
        }

        @Override
        public void onComplete() {
            completed++;
        }

        @Override
        public void addListener(GuideControllerListener listener) {
            guideListener = listener;
        }

        @Override
        public void removeListener(GuideControllerListener listener) {
        }

        @Override
        public void load() {
            if (loadError != null) {
                guideListener.onError(loadError);
                return;
            }
            List<PurchasableGuide> guides = new ArrayList<>();
            // Each parsed guide is wrapped with a SimplePurchase built from the guide's id and
            // author.
            for (Guide guide : new JsonGuideListParser().search(guideList)) {
                guides.add(new PurchasableGuide(guide, new SimplePurchase(guide.getId(), guide.getAuthor(), null)));
            }
            guideListener.onGuidesLoaded(guides);
        }

        @Override
        public Cancellable verifyPurchase(Guide guide, ResultCallback<Boolean> callback) {
            Object answer = purchased.get(guide.getId());
            if (answer instanceof Exception) {
                callback.onError((Exception) answer);
            } else {
                callback.onSuccess((Boolean) answer);
            }
            return null;
        }

        @Override
        public void addListener(Guide guide, GuidePackControllerListener listener) {
            waiting.put(guide.getId(), listener);
        }

        @Override
        public void removeListener(Guide guide, GuidePackControllerListener listener) {
        }

        @Override
        public void download(Guide guide) {
        }

        /**
         * Call this only for a guide whose pack listener has registered; otherwise waiting.get
         * gives null and the call throws. It may be called again to re-send the same pack.
         */
        void deliver(String guideId) {
            Object pack = packs.get(guideId);
            if (pack instanceof Exception) {
                waiting.get(guideId).onError((Exception) pack);
            } else {
                waiting.get(guideId).onPackLoaded((GuidePack) pack);
            }
        }

        @Override
        public boolean isPurchaseRequired() {
            return false;
        }

        @Override
        public void purchase(Guide guide, GuideAccessChecker checker, ResultCallback<PurchaseResult> callback) {
        }
    }

    /**
     * pack("1", 60.004, 60.005) yields locations l0 at latitude 60.004 and l1 at 60.005, each
     * named L, with radius 50, longitude 5.0 and no spots. The pack itself sits at 60, 5 in UTC.
     */
    private static GuidePack pack(String id, double... latitudes) throws Exception {
        StringBuilder locations = new StringBuilder();
        for (int i = 0; i < latitudes.length; i++) {
            locations.append(i > 0 ? "," : "").append("{\"id\": \"l").append(i).append("\", \"name\": \"L\", \"radius\": 50,")
                    .append(" \"latLon\": {\"lat\": ").append(latitudes[i]).append(", \"lon\": 5.0}, \"spots\": []}");
        }
        return new JsonGuidePackParser(new LuckyCatSunPositionFactory()).load("{\"id\": \"" + id
                + "\", \"timeZone\": \"UTC\", \"latLon\": {\"lat\": 60, \"lon\": 5}, \"locations\": [" + locations + "]}");
    }

    @Test
    public void theIteratorCompletesOnceEveryGuideIsSettled() throws Exception {
        // Guide 1 is bought and has a pack, while guide 2 is not bought. The run stays open until
        // guide 1's pack arrives, then ends once with one pack.
        Store store = new Store();
        store.purchased.put("1", true);
        store.purchased.put("2", false);
        store.packs.put("1", pack("1", 60.0));
        new PurchasedGuidePackIterator(store, store, store, store).start();
        assertEquals(0, store.completed);
        store.deliver("1");
        assertEquals(1, store.ready.size());
        assertEquals(1, store.completed);

        // a failed pack or purchase check settles its guide without a pack
        store = new Store();
        // Guide 2's purchase check fails and guide 1's pack fails to load. Delivering that error
        // still ends the run, with no pack.
        store.purchased.put("1", true);
        store.purchased.put("2", new IllegalStateException("no billing"));
        store.packs.put("1", new java.io.IOException("unreadable"));
        new PurchasedGuidePackIterator(store, store, store, store).start();
        store.deliver("1");
        assertEquals(0, store.ready.size());
        assertEquals(1, store.completed);

        // a failed guide list still ends the run, and so does an empty one
        store = new Store();
        // The guide list fails before any guide is seen, so completion comes straight from start.
        store.loadError = new java.io.IOException("no guides");
        new PurchasedGuidePackIterator(store, store, store, store).start();
        assertEquals(1, store.completed);
        store = new Store();
        store.guideList = "[]";
        new PurchasedGuidePackIterator(store, store, store, store).start();
        assertEquals(1, store.completed);
    }

    @Test
    public void theZoneMonitorKeepsOnlyLocationsInsideItsRadius() throws Exception {
        // Guide 1 holds l0 at about 445 m and l1 at about 557 m, and guide 2 one location at about
        // 22 km. Against the 500 passed below, only l0 is kept.
        Store store = new Store();
        store.purchased.put("1", true);
        store.purchased.put("2", true);
        // 60.004 is about 445 m north of 60.0, 60.005 about 557 m and 60.2 about 22 km
        store.packs.put("1", pack("1", 60.004, 60.005));
        store.packs.put("2", pack("2", 60.2));
        ZoneMonitor monitor = new ZoneMonitor(store, store, store, 500);
        final int[] changes = {0};
        monitor.setListener(() -> changes[0]++);
        Location here = new Location("gps");
        here.setLatitude(60.0);
        here.setLongitude(5.0);

        // The position is set before either pack arrives. The listener count shows a single change
        // across both deliveries.
        monitor.updateLocation(here);
        store.deliver("1");
        store.deliver("2");
        Map<String, List<ObtaNorLocation>> near = monitor.getLocationsByPack();
        assertEquals(1, changes[0]);
        assertEquals(1, near.size());
        assertEquals(1, near.get("1").size());
        assertEquals("l0", near.get("1").get(0).getId());
        // A pack with nothing in range is left out of the map entirely rather than mapped to an
        // empty list.
        assertFalse(near.containsKey("2"));
        assertTrue(near.get("1").get(0).getLatitude() < 60.005);
    }

    @Test
    public void theNearestLocationIsOneWithinItsRadiusOfTheLatestPosition() throws Exception {
        Store store = new Store();
        store.purchased.put("1", true);
        store.purchased.put("2", false);
        // 60.0002 is about 22 m from l0 and 11 m from l1, both of radius 50
        store.packs.put("1", pack("1", 60.0, 60.0003));
        // The fix at 60.0002 lies inside both 50 m radii (22 m from l0, 11 m from l1), so the
        // closer l1 is chosen. The position comes first and the pack after it.
        LocationTracker tracker = new LocationTracker(store, store, store);
        Location here = new Location("gps");
        here.setLatitude(60.0002);
        here.setLongitude(5.0);

        tracker.onLocationUpdated(here);
        store.deliver("1");
        assertEquals("l1", tracker.getNearest().location.getId());

        // about 1.1 km away no location is near any more
        here.setLatitude(60.01);
        tracker.onLocationUpdated(here);
        // The pack is delivered again to the still-registered listener after the move, and with
        // both radii out of reach the result is null.
        store.deliver("1");
        assertNull(tracker.getNearest());
    }
}
