package j.a.a.analytics;

import android.os.Parcelable;

/**
 * Interface for all Event hits
 */
public interface TrackingEvent extends Parcelable {

    String getCategory();
    String getAction();
    String getLabel();
    Long getValue();
}
