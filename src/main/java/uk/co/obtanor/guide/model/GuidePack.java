/*
 * The downloaded contents of a guide, tied to it by guide id, listing its locations.
 */
package uk.co.obtanor.guide.model;

import android.os.Parcelable;

import java.util.List;

public interface GuidePack extends Parcelable {
    String getGuideId();

    SunPosition getSunPosition();

    List<ObtaNorLocation> getLocations();
}
