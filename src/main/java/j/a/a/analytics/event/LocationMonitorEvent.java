/*
 * Analytics event for location monitoring, reported under category Location and action Monitor
 * with a label chosen by the caller. It can be written to and rebuilt from an Android Parcel.
 */
package j.a.a.analytics.event;

import android.os.Parcel;
import android.os.Parcelable;

import j.a.a.analytics.TrackingEvent;

public class LocationMonitorEvent implements TrackingEvent {

    private final String label;


    public LocationMonitorEvent(String label) {
        this.label = label;
    }

    @Override
    public String getCategory() {
        return "Location";
    }

    @Override
    public String getAction() {
        return "Monitor";
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Long getValue() {
        // No value is carried, so GoogleAnalyticsTracker leaves the hit's value unset.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The label is the only field in the parcel, and the private constructor reads it back
        // alone.
        dest.writeString(label);
    }

    private LocationMonitorEvent(Parcel in) {
        label = in.readString();
    }

    public static final Parcelable.Creator<LocationMonitorEvent> CREATOR
            = new Parcelable.Creator<LocationMonitorEvent>() {
        @Override
        public LocationMonitorEvent createFromParcel(Parcel in) {
            return new LocationMonitorEvent(in);
        }

        @Override
        public LocationMonitorEvent[] newArray(int size) {
            return new LocationMonitorEvent[size];
        }
    };
}
