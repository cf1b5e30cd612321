/*
 * Analytics event for viewing a guide, reported under category Guide and action View with a label
 * chosen by the caller. It can be written to and rebuilt from an Android Parcel.
 */
package j.a.a.analytics.event;

import android.os.Parcel;
import android.os.Parcelable;

import j.a.a.analytics.TrackingEvent;

public class GuideViewEvent implements TrackingEvent {

    private final String label;


    public GuideViewEvent(String label) {
        this.label = label;
    }

    @Override
    public String getCategory() {
        return "Guide";
    }

    @Override
    public String getAction() {
        return "View";
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Long getValue() {
        // No value is carried, so the sender sets none on the hit.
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

    private GuideViewEvent(Parcel in) {
        label = in.readString();
    }

    public static final Parcelable.Creator<GuideViewEvent> CREATOR
            = new Parcelable.Creator<GuideViewEvent>() {
        @Override
        public GuideViewEvent createFromParcel(Parcel in) {
            return new GuideViewEvent(in);
        }

        @Override
        public GuideViewEvent[] newArray(int size) {
            return new GuideViewEvent[size];
        }
    };
}
