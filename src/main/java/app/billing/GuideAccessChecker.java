package app.billing;

import uk.co.obtanor.guide.model.Guide;

/**
 * Asks whether the user may open a guide, answering true when it has been bought.
 */
public interface GuideAccessChecker {
    void checkGuidePurchased(Guide guide, ResultCallback<Boolean> resultCallback);
}
