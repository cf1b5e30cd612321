/*
 * A photo point with an id, a name, guideline and image links, and whether the shot is portrait or
 * landscape.
 */
package uk.co.obtanor.guide.model;

import android.os.Parcelable;

public interface SelfieSpot extends LatitudeLongitude, Parcelable {
    enum SelfieOrientation {
        PORTRAIT,
        LANDSCAPE
    }

    String getId();

    String getName();
    String getGuidelinesUrl();

    String getThumbnailUrl();
    String getImageUrl();

    SelfieOrientation getOrientation();
}
