/*
 * Receives each pack as it becomes ready, then a completion call when the iteration ends.
 */
package uk.co.obtanor.guide.purchasing;

import uk.co.obtanor.guide.model.GuidePack;

public interface PackListener {
    void onPackReady(GuidePack pack);
    void onComplete();
}
