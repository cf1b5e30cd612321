/*
 * Looks up one location by id across the packs of purchased guides and reports it through a
 * callback. find builds a finder that owns a purchased-pack iterator, with itself as the pack
 * listener. start records the target id and then starts the iteration. Each pack that arrives is
 * scanned, and a matching location is passed to the listener. If no pack holds the id, the
 * listener is never called.
 */
package uk.co.obtanor.geofence;

import app.store.GuidePurchaser;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.purchasing.PackListener;
import uk.co.obtanor.guide.purchasing.PurchasedGuidePackIterator;

// Searches the purchased guide packs for the location with a given id.
class PackLocationFinder implements PackListener {
    interface LocationListener {
        void onLocationFound(ObtaNorLocation location);
    }

    private final PurchasedGuidePackIterator iterator;
    private LocationListener listener;
    private String targetId;

    static void find(GuidePurchaser purchaseChecker,
                     GuideController guideController,
                     GuidePackController packController,
                     String targetId,
                     LocationListener listener) {
        PackLocationFinder instance = new PackLocationFinder(purchaseChecker, guideController, packController, listener);
        instance.start(targetId);
    }

    private PackLocationFinder(GuidePurchaser purchaseChecker,
                               GuideController guideController,
                               GuidePackController packController,
                               LocationListener listener)
    {
        this.listener = listener;
        iterator = new PurchasedGuidePackIterator(purchaseChecker, guideController, packController, this);
    }

    private void start(String targetId) {
        // The id must be stored before the iterator starts, because the pack callbacks compare
        // each location against it.
        this.targetId = targetId;
        iterator.start();
    }

    @Override
    public void onPackReady(GuidePack pack) {
        for (ObtaNorLocation location : pack.getLocations()) {
            // Each pack is scanned on its own, so a matching id found in two packs is reported
            // twice.
            if (location.getId().equals(targetId)) {
                listener.onLocationFound(location);
                break;
            }
        }
    }

    @Override
    public void onComplete() {

    }
}
