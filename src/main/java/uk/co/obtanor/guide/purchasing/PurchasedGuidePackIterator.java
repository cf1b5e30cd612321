/*
 * Walks the guides in the catalogue, checks which ones are purchased and downloads the pack of
 * each purchased guide, handing each pack to a PackListener and then signalling completion. start
 * loads the guide list, creates a state entry per guide id, then runs a purchase check for each
 * guide. A purchased guide triggers a download. Every purchase, download or error result updates
 * that guide's state and calls finishIfDone. Completion is reported once every state is complete,
 * or straight away if the guide list fails to load.
 */
package uk.co.obtanor.guide.purchasing;

import app.store.GuidePurchaser;
import app.billing.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;

public class PurchasedGuidePackIterator {
    private final GuidePurchaser checker;
    private final GuideController guideController;
    private final GuidePackController guidePackController;
    private PackListener listener;

    public PurchasedGuidePackIterator(GuidePurchaser checker,
                                      GuideController guideController,
                                      GuidePackController guidePackController,
                                      PackListener listener)
    {
        this.checker = checker;
        this.guideController = guideController;
        this.guidePackController = guidePackController;
        this.listener = listener;
    }

    /**
     * Progress of one guide: its purchase result, its downloaded pack, or the error that ended it.
     */
    private static class PackState {

        private Exception error;
        /**
         * Boxed so that null means the purchase check has not answered yet.
         */
        private Boolean purchased;
        private GuidePack pack;

        public PackState(Guide guide) {
        }

        private boolean isPurchased() {
            // This unboxes purchased, so call it only after hasResult is true.
            return purchased;
        }

        private boolean hasResult() {
            return purchased != null;
        }

        /**
         * Example: a guide that is not purchased and has no error is complete, while a purchased
         * guide with no pack yet is not complete until the pack or an error arrives.
         */
        private boolean isComplete() {
            return error != null || (hasResult() && (!isPurchased() || hasPack()));
        }

        private void setError(Exception error) {
            this.error = error;
        }

        private void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        private void setPack(GuidePack pack) {
            this.pack = pack;
        }

        private boolean hasPack() {
            return pack != null;
        }
    }

    /**
     * Null until the guide list loads, then replaced with a new map on each load, keyed by guide
     * id.
     */
    private Map<String, PackState> packStates = null;

    private void notifyComplete() {
        if (null != listener) {
            listener.onComplete();
        }
    }

    private void finishIfDone()  {
        if (isAllDone()) {
            notifyComplete();
        }
    }

    private void fetchPack(final Guide guide) {
        guidePackController.addListener(guide, new GuidePackController.GuidePackControllerListener() {
            @Override
            public void onPackLoaded(GuidePack pack) {
                // Drops this one-shot listener so that later downloads of the same guide do not
                // reach it.
                guidePackController.removeListener(guide, this);
                packStates.get(guide.getId()).setPack(pack);
                // The pack is stored and handed to the listener before the completion check, so
                // the last pack reaches the listener before onComplete does.
                if (null != listener) {
                    listener.onPackReady(pack);
                }
                finishIfDone();
            }

            @Override
            public void onError(Exception e) {
                guidePackController.removeListener(guide, this);
                packStates.get(guide.getId()).setError(e);
                finishIfDone();
            }
        });
        guidePackController.download(guide);
    }

    public void start() {
        // This local variable shadows the listener field; the other methods notify the field.
        GuideController.GuideControllerListener listener = new GuideController.GuideControllerListener() {
            @Override
            public void onGuidesLoaded(List<PurchasableGuide> guides) {
                guideController.removeListener(this);

                // fill this map before any purchase check starts, so that every
                // callback below finds the state of its guide.
                packStates = new HashMap<String, PackState>();
                for (Guide guide : guides) {
                    PackState state = new PackState(guide);
                    packStates.put(guide.getId(), state);
                }
                for (Guide guide : guides) {
                    checkPurchase(guide);
                }
                // with no guides no per-guide result comes to finish the run
                if (guides.isEmpty()) {
                    finishIfDone();
                }
            }

            @Override
            public void onError(Exception e) {
                guideController.removeListener(this);
                // A failed catalogue load ends the run with no packs delivered.
                notifyComplete();
            }
        };
        guideController.addListener(listener);
        guideController.load();
    }

    private boolean isAllDone() {
        // Starts false while no guide list has loaded, so nothing completes early; an empty map
        // gives true.
        boolean allDone = packStates != null;
        if (packStates != null) {
            for (PackState state : packStates.values()) {
                allDone &= state.isComplete();
                // Stops at the first incomplete state, because the result can no longer become
                // true.
                if (!allDone) {
                    break;
                }
            }
        }
        return allDone;
    }

    private void checkPurchase(final Guide guide) {
        // The guide's state entry was added in onGuidesLoaded before this check started, so the
        // callbacks below can look it up.
        checker.verifyPurchase(guide, new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                packStates.get(guide.getId()).setPurchased(result);
                // A purchased guide stays incomplete until its download ends, while an unpurchased
                // one may already finish the run.
                if (result) {
                    fetchPack(guide);
                } else {
                    finishIfDone();
                }
            }

            @Override
            public void onError(Exception e) {

                // An error from the purchase check marks the guide complete without any download.
                packStates.get(guide.getId()).setError(e);
                finishIfDone();
            }
        });
    }
}
