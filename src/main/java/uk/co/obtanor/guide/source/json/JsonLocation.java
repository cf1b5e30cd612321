/*
 * Represents a named area from the guide-pack JSON: id, name, centre coordinates, an integer
 * radius and its selfie spots. The latitude and longitude getters delegate to the nested
 * JsonLatitudeLongitude. getSpots returns a fresh copy typed as SelfieSpot. The location parcels
 * itself with its spots nested as a typed list.
 */
package uk.co.obtanor.guide.source.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;

/**
 * Json based implementation of location
 */
public class JsonLocation implements ObtaNorLocation {
    public static final Parcelable.Creator<JsonLocation> CREATOR = new Parcelable.Creator<JsonLocation>() {
        @Override
        public JsonLocation createFromParcel(Parcel in) {
            return new JsonLocation(in);
        }

        @Override
        public JsonLocation[] newArray(int size) {
            return new JsonLocation[size];
        }
    };

    private String id;
    private String name;
    private JsonLatitudeLongitude latLon;
    private int radius;
    private List<JsonSelfieSpot> spots;

    public JsonLocation(String id, String name, JsonLatitudeLongitude latLon, int radius, List<JsonSelfieSpot> spots) {
        this.id = id;
        this.name = name;
        this.radius = radius;
        this.latLon = latLon;
        this.spots = spots;
    }

    @Override
    public List<SelfieSpot> getSpots() {
        // A copy is needed because a List<JsonSelfieSpot> cannot be returned as a
        // List<SelfieSpot>. A null spots list makes addAll throw NullPointerException.
        List<SelfieSpot> list = new ArrayList<>();
        list.addAll(spots);
        return list;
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
    public double getLatitude() {
        // latLon must be non-null; a location built without coordinates throws here and in
        // getLongitude.
        return latLon.getLatitude();
    }

    @Override
    public double getLongitude() {
        return latLon.getLongitude();
    }

    @Override
    public float getRadius() {
        // The stored int widens to float, so a radius of 150 is returned as 150.0f.
        return radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(latLon, flags);
        dest.writeTypedList(spots);
        // Radius is written after the spots list rather than in field-declaration order. The
        // Parcel constructor mirrors this sequence, so both must change together.
        dest.writeInt(radius);
    }

    protected JsonLocation(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.latLon = in.readParcelable(JsonLatitudeLongitude.class.getClassLoader());
        this.spots = in.createTypedArrayList(JsonSelfieSpot.CREATOR);
        this.radius = in.readInt();
    }
}
