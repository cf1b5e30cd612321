/*
 * Analytics event for a camera shutter press, reported under category Camera and action Shutter
 * with a label chosen by the caller. The flash choice is folded into the numeric value, and the
 * event can be written to and rebuilt from an Android Parcel.
 */
package j.a.a.analytics.event;

import android.os.Parcel;
import android.os.Parcelable;

import j.a.a.analytics.TrackingEvent;

public class CameraShutterEvent implements TrackingEvent {

    private final String label;
    private final Long value;

    public CameraShutterEvent(String label, boolean useFlash) {
        this.label = label;
        // Flash becomes 1 and no flash becomes 0, so value is never null and getValue always gives
        // a number.
        this.value = useFlash ? 1L : 0L;
    }

    @Override
    public String getCategory() {
        return "Camera";
    }

    @Override
    public String getAction() {
        return "Shutter";
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        // Fields are written label first, then value; the Parcel constructor below must read them
        // in the same order.
        dest.writeLong(value);
    }

    protected CameraShutterEvent(Parcel in) {
        label = in.readString();
        value = in.readLong();
    }

    public static final Parcelable.Creator<CameraShutterEvent> CREATOR
            = new Parcelable.Creator<CameraShutterEvent>() {
        @Override
        public CameraShutterEvent createFromParcel(Parcel in) {
            return new CameraShutterEvent(in);
        }

        @Override
        public CameraShutterEvent[] newArray(int size) {
            return new CameraShutterEvent[size];
        }
    };
}
