/*
 * Listeners are registered per guide before download is called, so the pack or the error for that
 * guide reaches them.
 */
package uk.co.obtanor.guide.model;

// Downloads the contents of a guide.
public interface GuidePackController {
    interface GuidePackControllerListener {
        void onPackLoaded(GuidePack pack);
        void onError(Exception e);
    }

    void addListener(Guide guide, GuidePackControllerListener listener);
    void removeListener(Guide guide, GuidePackControllerListener listener);
    void download(Guide guide);
}
