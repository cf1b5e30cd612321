/*
 * Returns the application's guide pack controller, which is set only once the expansion file is
 * ready; earlier calls throw IllegalStateException.
 */
package uk.co.obtanor.application;

import android.content.Context;

import uk.co.obtanor.guide.model.GuidePackController;

public class GuidePackControllerAccessor {

    public static GuidePackController getGuidePackController(Context context) {
        ObtaNorApplication app = (ObtaNorApplication) context.getApplicationContext();
        return app.getGuidePackController();
    }

}
