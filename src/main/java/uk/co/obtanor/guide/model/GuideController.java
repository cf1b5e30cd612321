/*
 * Loads the guide catalogue asynchronously: callers add a listener, call load, and then receive
 * either the purchasable guides or an error.
 */
package uk.co.obtanor.guide.model;

import java.util.List;

import uk.co.obtanor.guide.purchasing.PurchasableGuide;

public interface GuideController {
    interface GuideControllerListener {
        void onGuidesLoaded(List<PurchasableGuide> guides);
        void onError(Exception e);
    }

    void addListener(GuideControllerListener listener);
    void removeListener(GuideControllerListener listener);
    void load();
}
