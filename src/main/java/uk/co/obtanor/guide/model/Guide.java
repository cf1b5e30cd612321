package uk.co.obtanor.guide.model;

import android.os.Parcelable;

/**
 * A Guide contains information about an (in-real-life) guided tour at a specific location.
 */
public interface Guide extends Parcelable {
    /**
     * Used as the key for per-guide state while packs are gathered.
     */
    String getId();

    String getTitle();
    String getDescription();

    String getCoverImageUrl();
    String getCountry();
    String getAuthor();

    LatitudeLongitude getLocation();
}
