/*
 * Returns the application's guide controller. It throws IllegalStateException until initialisation
 * completes, or ClassCastException for another application type.
 */
package uk.co.obtanor.application;

import android.content.Context;

import uk.co.obtanor.guide.model.GuideController;

public class GuideControllerAccessor {

    public static GuideController getGuideController(Context context) {
        ObtaNorApplication app = (ObtaNorApplication) context.getApplicationContext();
        return app.getGuideController();
    }

}
