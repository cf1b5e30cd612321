/*
 * A circular area with an id, a name and its list of selfie spots.
 */
package uk.co.obtanor.guide.model;

import android.os.Parcelable;

import java.util.List;

public interface ObtaNorLocation extends ObtaNorGeofence, Parcelable {
    String getId();

    String getName();

    List<SelfieSpot> getSpots();
}
