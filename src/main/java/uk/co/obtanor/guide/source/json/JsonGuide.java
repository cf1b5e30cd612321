/*
 * Holds one guide's metadata as read from JSON, exposes it through the Guide getters, and carries
 * it between Android components as a Parcel. Fields are filled by name from JSON, or by the
 * private Parcel constructor. The cover image getter turns the stored relative file name into a
 * URI through the expansion-file image provider. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package uk.co.obtanor.guide.source.json;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.LatitudeLongitude;
import uk.co.obtanor.guide.source.expansionfile.play.ExpansionFileImageProvider;

/**
 * Json based implementation of a Guide
 */
public class JsonGuide implements Guide {
    /**
     * Relative folder of the cover images; getCoverImageUrl prepends it, so "a.jpg" becomes the
     * path "Covers/Images/a.jpg".
     */
    private static final String IMAGE_PREFIX = "Covers/Images/";

    /**
     * Used by Android to rebuild guides from a Parcel; newArray only allocates the array, so its
     * elements start null.
     */
    public static final Parcelable.Creator<JsonGuide> CREATOR = new Parcelable.Creator<JsonGuide>() {
        @Override
        public JsonGuide createFromParcel(Parcel in) {
            return new JsonGuide(in);
        }

        @Override
        public JsonGuide[] newArray(int size) {
            return new JsonGuide[size];
        }
    };

    private String id;
    private String image;
    private String title;
    private JsonLatitudeLongitude latLon;
    private String description;
    private String androidBillingID;
    private String country;


    @Override
    public String getCoverImageUrl() {
        // A URI for the cover image, built from the prefixed path.
        return ExpansionFileImageProvider.buildUri(IMAGE_PREFIX + image);
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public String getAuthor() {
        return androidBillingID;
    }

    @Override
    public LatitudeLongitude getLocation() {
        return latLon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeString(this.country);
        dest.writeString(this.description);
        dest.writeString(this.androidBillingID);
        // latLon goes last as a nested Parcelable, and the constructor reads it last using
        // JsonLatitudeLongitude's class loader.
        dest.writeParcelable(this.latLon, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, image, title, country, description,
     * androidBillingID, latLon. Swapping two string reads would not fail; it would silently put
     * values into the wrong fields.
     */
    private JsonGuide(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.title = in.readString();
        this.country = in.readString();
        this.description = in.readString();
        this.androidBillingID = in.readString();
        this.latLon = in.readParcelable(JsonLatitudeLongitude.class.getClassLoader());
    }
}
