/*
 * For one device position, finds the closest guide location whose radius contains that position,
 * across guide packs supplied by a purchased-pack iterator. A new position replaces the distance
 * function, clears the previous answer and starts the iterator. The iterator is handed this
 * tracker as its PackListener, so packs arrive through onPackReady and the end of the run through
 * onComplete. After completion, getNearest holds the winner or null.
 */
package j.a.a.location;

import android.location.Location;
import android.util.Log;

import java.util.List;

import app.store.GuidePurchaser;

import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.purchasing.PackListener;
import uk.co.obtanor.guide.purchasing.PurchasedGuidePackIterator;

public class LocationTracker implements PackListener {

    private static final String logTag = LocationTracker.class.getSimpleName();

    private DistanceFunction distanceFunction;
    private NearestLocation nearest = null;

    private final PurchasedGuidePackIterator iterator;
    private CompletionListener listener = null;


    public LocationTracker(GuidePurchaser purchaser, GuideController guideController, GuidePackController guidePackController) {
        iterator = new PurchasedGuidePackIterator(purchaser, guideController, guidePackController, this);
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void onLocationUpdated(Location location) {
        // distanceFunction is set only here, so onPackReady must not run before the first position
        // arrives.
        distanceFunction = new DistanceCalculator(location);
        // the nearest location of an earlier position does not carry over
        nearest = null;

        iterator.start();
    }

    @Override
    public void onPackReady(GuidePack pack) {
        try {
            ObtaNorLocation nearestLocation = findNearestLocation(pack);
            considerLocation(pack.getGuideId(), nearestLocation);
        } catch (LocationException e) {
            Log.d(logTag, "Selfie guide pack doesnt seem to have any locations", e);
        }
    }

    /**
     * Picks the pack location with the smallest distance. Ties keep the earlier one because only a
     * strictly smaller distance replaces it; for example, distances 120, 80, 80 pick the second
     * location.
     */
    private ObtaNorLocation findNearestLocation(GuidePack pack) throws LocationException {
        ObtaNorLocation nearestLocation = null;
        double nearestDistance = 0;
        List<ObtaNorLocation> locations = pack.getLocations();
        // A null or empty location list throws, and onPackReady then logs the exception and skips
        // the pack.
        if ((locations == null) || (locations.size() <= 0)) {
            throw new LocationException();
        }

        for (ObtaNorLocation location : pack.getLocations()) {
            double distance = distanceFunction.distanceTo(location);
            if ((nearestLocation == null)
                    || (nearestDistance > distance)) {
                nearestLocation = location;
                nearestDistance = distance;
            }
        }

        return nearestLocation;
    }

    // Keeps the location if it lies within its radius and is closer than the current nearest one
    private void considerLocation(String guideId, ObtaNorLocation location) throws LocationException {
        float distance = distanceFunction.distanceTo(location);
        // The comparison is strict, so a location exactly at its radius, for example 100 m away
        // with radius 100, is not kept.
        if (location.getRadius() > distance) {
            if (nearest == null) {
                nearest = new NearestLocation(guideId, location);
            } else {
                // The current winner's distance is recomputed with the same distance function; a
                // later pack replaces it only when strictly closer.
                if (distanceFunction.distanceTo(nearest.location) > distance) {
                    nearest = new NearestLocation(guideId, location);
                }
            }
        }
    }

    @Override
    public void onComplete() {
        // The field is read once into a local, so the null check and the call both use the same
        // listener.
        CompletionListener listener = this.listener;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Null until some pack location lies within its radius of the latest position.
     */
    public NearestLocation getNearest() {
        return nearest;
    }

    /**
     * Pairs the winning location with the id of the guide pack it came from.
     */
    public static class NearestLocation {

        public final ObtaNorLocation location;
        public final String guideId;


        public NearestLocation(String guideId, ObtaNorLocation location) {
            this.location = location;
            this.guideId = guideId;
        }
    }

    public interface CompletionListener {

        void onComplete();
    }
}
