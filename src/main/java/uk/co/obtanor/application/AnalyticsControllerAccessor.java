package uk.co.obtanor.application;

import android.content.Context;

import j.a.a.analytics.AnalyticsTracker;

/**
 * The context's application must be a ObtaNorApplication, or the cast throws.
 */
public class AnalyticsControllerAccessor {

    public static AnalyticsTracker getAnalyticsController(Context context) {
        ObtaNorApplication app = (ObtaNorApplication) context.getApplicationContext();
        return app.getAnalyticsController();
    }

}
