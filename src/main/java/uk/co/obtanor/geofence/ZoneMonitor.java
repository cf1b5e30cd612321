/*
 * Tracks which locations of each purchased guide pack lie within a fixed radius of the user's last
 * given position. updateLocation builds a distance calculator for the new position, clears the old
 * results and restarts the purchased-pack iterator. Each pack delivered to onPackReady is filtered
 * against the radius, and onComplete tells the registered listener that the results changed.
 * Results are keyed by guide id, and packs with no nearby location are left out.
 */
package uk.co.obtanor.geofence;

import android.location.Location;
import android.util.Log;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.DistanceFunction;
import j.a.a.location.LocationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.purchasing.PackListener;
import uk.co.obtanor.guide.purchasing.PurchasedGuidePackIterator;

import app.store.GuidePurchaser;

// Keeps, per purchased guide pack, the locations that lie within the monitoring radius of the user.
public class ZoneMonitor implements PackListener {
    public interface Listener {
        void onChanged();
    }

    private final PurchasedGuidePackIterator iterator;
    /**
     * Maps a guide id to the in-radius locations of that pack; only non-empty lists are stored.
     */
    private final Map<String, List<ObtaNorLocation>> locationsByPack = new HashMap<String, List<ObtaNorLocation>>();
    private final int radius;
    private Listener listener = null;
    /**
     * Replaced by updateLocation before the iterator starts, so pack callbacks measure from the
     * position given most recently.
     */
    private DistanceFunction calculator;

    private static final String TAG = ZoneMonitor.class.getSimpleName();

    public ZoneMonitor(GuidePurchaser purchaseChecker,
                       GuideController controller,
                       GuidePackController packController,
                       int radius)
    {
        iterator = new PurchasedGuidePackIterator(purchaseChecker, controller, packController, this);
        this.radius = radius;
    }

    private void cachePackLocations(GuidePack pack) {
        List<ObtaNorLocation> localLocations = findLocationsInZone(pack);
        if (localLocations.size() > 0) {
            locationsByPack.put(pack.getGuideId(), localLocations);
        }
    }

    private List<ObtaNorLocation> findLocationsInZone(GuidePack pack) {
        List<ObtaNorLocation> localLocations = new ArrayList<ObtaNorLocation>();
        try {
            for(ObtaNorLocation location : pack.getLocations()) {
                double distance = calculator.distanceTo(location);
                // The comparison is strict: with radius 100, a location at distance 100 is left
                // out and one at 99.5 is kept.
                if (radius > distance) {
                    localLocations.add(location);
                }
            }
        } catch (LocationException e) {
            Log.d(TAG, "getLocationsWithinMonitoringZone failed", e);
        }
        return localLocations;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void updateLocation(Location here) {
        calculator = new DistanceCalculator(here);
        // After this the map stays empty until packs for the new position arrive.
        locationsByPack.clear();
        iterator.start();
    }

    public Map<String, List<ObtaNorLocation>> getLocationsByPack() {
        // Returns the live map rather than a copy, so callers see it change on later updates.
        return locationsByPack;
    }

    //
    // PackListener implementation
    //
    @Override
    public void onPackReady(GuidePack pack) {
        cachePackLocations(pack);
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onChanged();
        }
    }
}
