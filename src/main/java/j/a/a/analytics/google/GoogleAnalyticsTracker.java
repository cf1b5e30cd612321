/*
 * Sends analytics hits to Google Analytics and tags each one with the device advertising id. Every
 * event or screen view starts its own AsyncTask: the id lookup runs in doInBackground, then the
 * hit is built in onPostExecute on the main thread and sent through the outer tracker.
 */
package j.a.a.analytics.google;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import j.a.a.analytics.AnalyticsTracker;
import j.a.a.analytics.TrackingEvent;

public class GoogleAnalyticsTracker implements AnalyticsTracker {

    private final Context context;
    private final Tracker tracker;

    public GoogleAnalyticsTracker(Context context) {
        this.context = context;

        // One tracker is created per instance and is shared by every task this instance starts.
        tracker = GoogleAnalytics.getInstance(context).newTracker("YOUR_TRACKING_ID");
    }

    @Override
    public void send(TrackingEvent event) {
        // Returns at once; the event is sent only after the advertising id lookup finishes.
        new EventTask(context, event).execute();

    }

    @Override
    public void sendScreenView(final String label) {
        new ScreenViewTask(context, label).execute();
    }

    /**
     * Base task that resolves the advertising id off the main thread; the subclasses only override
     * onPostExecute to use that id.
     */
    private class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

        private final Context context;

        AdvertisingIdTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            // If any of the three caught exceptions occurs, adInfo stays null, so the hit still
            // goes out with an empty id.
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {}
            String advertId = "";
            if (adInfo != null) {
                advertId = adInfo.getId();
            }
            return advertId;
        }
    }

    private class EventTask extends AdvertisingIdTask {

        private final TrackingEvent event;

        EventTask(Context context, TrackingEvent event) {
            super(context);
            this.event = event;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            super.onPostExecute(advertisingId);

            HitBuilders.EventBuilder analyticsEvent = new HitBuilders.EventBuilder();
            // Custom dimension index 1 carries the advertising id on every hit this class sends.
            analyticsEvent.setCustomDimension(1, advertisingId);
            analyticsEvent.setCategory(event.getCategory());
            analyticsEvent.setAction(event.getAction());
            analyticsEvent.setLabel(event.getLabel());
            // The value is optional: it is set only when non-null, so events such as
            // GuideViewEvent send none.
            if (event.getValue() != null) {
                analyticsEvent.setValue(event.getValue());
            }
            GoogleAnalyticsTracker.this.tracker.send(analyticsEvent.build());
        }
    }


    private class ScreenViewTask extends AdvertisingIdTask {

        private final String label;

        ScreenViewTask(Context context, String label) {
            super(context);
            this.label = label;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            super.onPostExecute(advertisingId);
            // setScreenName changes the shared tracker, so the name also stays on later hits sent
            // through it.
            tracker.setScreenName(label);
            tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, advertisingId).build());
        }
    }
}
