/*
 * Holds a guide pack parsed from JSON: its id, time zone, coordinates and list of locations, plus
 * a sun calculator attached after parsing. getSunPosition passes the pack's coordinates and time
 * zone to that calculator. So setSunPositionProvider, or unparcelling, must happen before it is
 * called. The calculator is parcelled along with the data.
 */
package uk.co.obtanor.guide.source.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SunPosition;
import j.a.a.e.remote.solar.SunCalculator;

/**
 * Json based implementation of a GuidePack
 */
public class JsonGuidePack implements GuidePack, Parcelable {
    public static final Creator<JsonGuidePack> CREATOR = new Creator<JsonGuidePack>() {
        @Override
        public JsonGuidePack createFromParcel(Parcel in) {
            return new JsonGuidePack(in);
        }

        @Override
        public JsonGuidePack[] newArray(int size) {
            return new JsonGuidePack[size];
        }
    };

    private String id;
    private String timeZone;
    private List<JsonLocation> locations;
    private JsonLatitudeLongitude latLon;
    /**
     * Not filled from JSON; JsonGuidePackParser sets it after parsing, and a parcel round trip
     * carries it over.
     */
    private SunCalculator mSunPositionProvider;

    /**
     * Reads in the same order writeToParcel writes: id, latLon, timeZone, locations, calculator.
     */
    protected JsonGuidePack(Parcel in) {
        id = in.readString();
        latLon = in.readParcelable(JsonLatitudeLongitude.class.getClassLoader());
        timeZone = in.readString();
        locations = in.createTypedArrayList(JsonLocation.CREATOR);
        mSunPositionProvider = in.readParcelable(SunCalculator.class.getClassLoader());
    }

    void setSunPositionProvider(SunCalculator sunPositionProvider) {
        this.mSunPositionProvider = sunPositionProvider;
    }

    @Override
    public String getGuideId() {
        return id;
    }

    @Override
    public List<ObtaNorLocation> getLocations() {
        // Copies into a new list because a List<JsonLocation> cannot be returned as a
        // List<ObtaNorLocation>. Changes callers make to the result do not reach the pack. A null
        // locations list makes addAll throw NullPointerException.
        List<ObtaNorLocation> list = new ArrayList<>();
        list.addAll(locations);
        return list;
    }

    @Override
    public SunPosition getSunPosition() {
        // Needs both the calculator and latLon to be non-null, or this throws
        // NullPointerException.
        return mSunPositionProvider.calculate(latLon.getLatitude(), latLon.getLongitude(), timeZone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(latLon, flags);
        dest.writeString(timeZone);
        dest.writeTypedList(locations);
        dest.writeParcelable(mSunPositionProvider, flags);
    }
}
