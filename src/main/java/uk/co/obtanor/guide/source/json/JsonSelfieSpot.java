/*
 * Describes one photo spot inside a location: id, name, three image file names, coordinates and an
 * orientation index. The image getters pass the stored file names straight to the expansion-file
 * image provider, without the prefix that JsonGuide adds to cover images. Orientation is kept as
 * an int and mapped to SelfieOrientation by position. Parcelling writes and reads the seven fields
 * in declaration order.
 */
package uk.co.obtanor.guide.source.json;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.guide.source.expansionfile.play.ExpansionFileImageProvider;

/**
 * Json based implementation of SelfieSpot
 */
public class JsonSelfieSpot implements SelfieSpot, Parcelable {

    public static final Parcelable.Creator<JsonSelfieSpot> CREATOR = new Creator<JsonSelfieSpot>() {
        @Override
        public JsonSelfieSpot createFromParcel(Parcel source) {
            return new JsonSelfieSpot(source);
        }

        @Override
        public JsonSelfieSpot[] newArray(int size) {
            return new JsonSelfieSpot[size];
        }
    };

    private String id;
    private String name;
    private String displayImage;
    private String overlay;
    private String guidelines;
    private JsonLatitudeLongitude latLon;
    /**
     * An index into SelfieOrientation.values(), so 0 selects the first declared constant. A
     * negative or too-large value makes getOrientation throw ArrayIndexOutOfBoundsException.
     * Reordering the enum constants changes which orientation stored data means.
     */
    private int orientation;

    public JsonSelfieSpot(String id, String name, String displayImage, String overlay, String guidelines, JsonLatitudeLongitude latLon, int orientation) {
        this.id = id;
        this.name = name;
        this.displayImage = displayImage;
        this.overlay = overlay;
        this.guidelines = guidelines;
        this.latLon = latLon;
        this.orientation = orientation;
    }

    @Override
    public String getImageUrl() {
        return ExpansionFileImageProvider.buildUri(displayImage);
    }

    @Override
    public String getThumbnailUrl() {
        // The thumbnail URI comes from the overlay file name, not from displayImage.
        return ExpansionFileImageProvider.buildUri(overlay);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public SelfieSpot.SelfieOrientation getOrientation() {
        return SelfieSpot.SelfieOrientation.values()[orientation];
    }

    @Override
    public String getGuidelinesUrl() {
        return ExpansionFileImageProvider.buildUri(guidelines);
    }

    @Override
    public double getLatitude() {
        return latLon.getLatitude();
    }

    @Override
    public double getLongitude() {
        return latLon.getLongitude();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayImage);
        dest.writeString(this.overlay);
        dest.writeString(this.guidelines);
        dest.writeParcelable(this.latLon, flags);
        // Orientation goes last as an int, after the nested latLon Parcelable, and the constructor
        // reads it back last.
        dest.writeInt(this.orientation);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A mismatch would misassign strings, or read
     * latLon from the wrong position in the parcel.
     */
    protected JsonSelfieSpot(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.displayImage = in.readString();
        this.overlay = in.readString();
        this.guidelines = in.readString();
        this.latLon = in.readParcelable(JsonLatitudeLongitude.class.getClassLoader());
        this.orientation = in.readInt();
    }
}
