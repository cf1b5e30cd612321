/*
 * Fetches the application's expansion file controller. The cast throws unless the application is
 * an ObtaNorApplication, and the getter throws before onCreate sets the controller.
 */
package uk.co.obtanor.application;

import android.content.Context;

import uk.co.obtanor.guide.source.expansionfile.ExpansionFileController;

public class ExpansionFileControllerAccessor {

    public static ExpansionFileController getExpansionFileController(Context context) {
        ObtaNorApplication app = (ObtaNorApplication) context.getApplicationContext();
        return app.getExpansionFileController();
    }
}
