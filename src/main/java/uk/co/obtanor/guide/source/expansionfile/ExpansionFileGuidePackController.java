/*
 * Delivers guide packs to listeners registered per guide. download() gets the observer from the
 * expansion file controller and registers one shared state listener on it. When the source becomes
 * ready, the pack for each guide that still has listeners is read and sent to those listeners. A
 * read failure or a download error goes to them as an error instead. A guide's listener list is
 * created on its first add and dropped once empty, so the map's keys are the guides waiting for a
 * pack.
 */
package uk.co.obtanor.guide.source.expansionfile;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;

public class ExpansionFileGuidePackController implements GuidePackController {

    private static final String TAG = ExpansionFileGuidePackController.class.getSimpleName();
    /**
     * Keyed by Guide, so lookups depend on Guide's equals and hashCode; a listener added twice for
     * one guide is stored twice and notified twice.
     */
    private Map<Guide, List<GuidePackControllerListener>> mGuidePackControllerListeners = new HashMap<>();
    private PackStateListener mExpansionFileStateListener = new PackStateListener();
    private ExpansionFileController mExpansionFileController;
    private FileDownloadObserver mFileDownloadObserver;

    public ExpansionFileGuidePackController(ExpansionFileController expansionFileController) {
        mExpansionFileController = expansionFileController;
    }

    @Override
    public void addListener(Guide pGuide, GuidePackControllerListener pListener) {
        List<GuidePackControllerListener> listeners = mGuidePackControllerListeners.get(pGuide);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mGuidePackControllerListeners.put(pGuide, listeners);
        }
        listeners.add(pListener);
    }

    @Override
    public void removeListener(Guide pGuide, GuidePackControllerListener pGuidePackControllerListener) {
        List<GuidePackControllerListener> listeners = mGuidePackControllerListeners.get(pGuide);
        if (listeners != null) {
            listeners.remove(pGuidePackControllerListener);
            // Dropping the empty list keeps the guide out of the key set that onReady and onError
            // walk.
            if (listeners.size() == 0) {
                mGuidePackControllerListeners.remove(pGuide);
            }
        }
    }

    @Override
    public void download(Guide pGuide) {
        // With PlayExpansionFileController, the shared listener receives onReady immediately when
        // a guide source already exists.
        mFileDownloadObserver = mExpansionFileController.getObserver();
        mFileDownloadObserver.addListener(mExpansionFileStateListener);
    }

    private class PackStateListener implements ExpansionFileController.StateListener {
        @Override
        public void onProgress(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {

        }

        @Override
        public void onReady(GuideSource guideSource) {
            // Deregisters first so the shared listener handles one ready or error event per
            // download() call.
            mFileDownloadObserver.removeListener(this);
            // Copies the keys because listeners notified in this loop may remove themselves and
            // change the map.
            List<Guide> guides = new ArrayList<>(mGuidePackControllerListeners.keySet());
            for (Guide guide : guides) {
                // skipped when a listener notified earlier removed this guide's last listener
                if (!mGuidePackControllerListeners.containsKey(guide)) {
                    continue;
                }
                // A copy, so a listener that removes itself during onPackLoaded does not disturb
                // the iteration.
                List<GuidePackControllerListener> listeners = new ArrayList<>(mGuidePackControllerListeners.get(guide));
                try {
                    // Each guide's pack is read separately, so a failure for one guide sends an
                    // error only to its listeners and the loop goes on to the next guide.
                    GuidePack guidePack = guideSource.getGuidePack(guide);
                    notifyPack(guidePack, listeners);
                } catch (IOException e) {
                    Log.e(TAG, "error reading guides", e);
                    notifyError(listeners, e);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, "onReadError", e);
            mFileDownloadObserver.removeListener(this);
            // Every guide still waiting receives the same cause, again iterating over copies so
            // listeners can remove themselves.
            List<Guide> guides = new ArrayList<>(mGuidePackControllerListeners.keySet());
            for (Guide guide : guides) {
                if (!mGuidePackControllerListeners.containsKey(guide)) {
                    continue;
                }
                notifyError(new ArrayList<>(mGuidePackControllerListeners.get(guide)), e);
            }
        }

        private void notifyPack(GuidePack guidePack, List<GuidePackControllerListener> packControllerListeners) {
            for (GuidePackControllerListener guidePackControllerListener : packControllerListeners) {
                guidePackControllerListener.onPackLoaded(guidePack);
            }
        }

        private void notifyError(List<GuidePackControllerListener> packControllerListeners, Exception cause) {
            for (GuidePackControllerListener guidePackControllerListener : packControllerListeners) {
                guidePackControllerListener.onError(cause);
            }
        }
    }
}
