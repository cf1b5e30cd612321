/*
 * Gives callers an AnalyticsTracker through getAnalyticsController.
 */
package j.a.a.analytics;

public interface AnalyticsControllerProvider {

    AnalyticsTracker getAnalyticsController();
}
