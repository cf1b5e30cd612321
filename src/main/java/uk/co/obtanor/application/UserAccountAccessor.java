/*
 * Returns the PrefsGuidePurchaser created at initialisation; before that, the getter throws
 * IllegalStateException.
 */
package uk.co.obtanor.application;

import android.content.Context;

import app.store.GuidePurchaser;

public class UserAccountAccessor {

    public static GuidePurchaser getUserAccount(Context context) {
        ObtaNorApplication app = (ObtaNorApplication) context.getApplicationContext();
        return app.getPurchaseController();
    }

}
