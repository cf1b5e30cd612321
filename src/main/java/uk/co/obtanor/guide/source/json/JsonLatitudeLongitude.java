/*
 * A plain latitude/longitude pair, filled from the JSON fields lat and lon by Gson or built
 * directly. It is passed between components as a Parcel holding two doubles.
 */
package uk.co.obtanor.guide.source.json;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.obtanor.guide.model.LatitudeLongitude;

public class JsonLatitudeLongitude implements LatitudeLongitude, Parcelable {

    public static final Parcelable.Creator<JsonLatitudeLongitude> CREATOR = new Parcelable.Creator<JsonLatitudeLongitude>() {
        @Override
        public JsonLatitudeLongitude createFromParcel(Parcel in) {
            return new JsonLatitudeLongitude(in);
        }

        @Override
        public JsonLatitudeLongitude[] newArray(int size) {
            return new JsonLatitudeLongitude[size];
        }
    };

    private double lat;
    private double lon;

    public JsonLatitudeLongitude(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public double getLongitude() {
        return lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude; the Parcel constructor reads them back in that
        // same order. Reversing only one side would swap the coordinates without any error.
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    protected JsonLatitudeLongitude(Parcel in) {
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }
}
