/*
 * Analytics event for getting a guide, reported under category Guide with a label chosen by the
 * caller and no value. Whether the guide was claimed for free selects the action, and the event
 * can be written to and rebuilt from an Android Parcel.
 */
package j.a.a.analytics.event;

import android.os.Parcel;
import android.os.Parcelable;

import j.a.a.analytics.TrackingEvent;

public class GuidePurchaseEvent implements TrackingEvent {

    private final String label;
    private final boolean claimFree;

    public GuidePurchaseEvent(String label, boolean claimFree) {
        this.label = label;
        this.claimFree = claimFree;
    }

    @Override
    public String getCategory() {
        return "Guide";
    }

    @Override
    public String getAction() {
        // claimFree true gives the action Claim_Free; false gives Purchase.
        if (claimFree) {
            return "Claim_Free";
        } else {
            return "Purchase";
        }
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Long getValue() {
        // Returning null leaves the value unset when GoogleAnalyticsTracker builds the hit.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        // The flag is written as an int, 1 for true and 0 for false; the reader treats any nonzero
        // int as true and must read label first.
        dest.writeInt(claimFree ? 1 : 0);
    }

    private GuidePurchaseEvent(Parcel in) {
        label = in.readString();
        claimFree = (in.readInt() != 0);
    }

    public static final Parcelable.Creator<GuidePurchaseEvent> CREATOR
            = new Parcelable.Creator<GuidePurchaseEvent>() {
        @Override
        public GuidePurchaseEvent createFromParcel(Parcel in) {
            return new GuidePurchaseEvent(in);
        }

        @Override
        public GuidePurchaseEvent[] newArray(int size) {
            return new GuidePurchaseEvent[size];
        }
    };
}
