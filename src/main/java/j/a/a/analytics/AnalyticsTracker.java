/*
 * Sends analytics hits: tracking events, and screen views named by a label.
 */
package j.a.a.analytics;

public interface AnalyticsTracker {

    void send(TrackingEvent event);

    void sendScreenView(String label);

}
