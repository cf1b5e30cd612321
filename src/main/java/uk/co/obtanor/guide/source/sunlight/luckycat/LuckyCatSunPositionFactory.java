/*
 * Supplies LuckyCatSunPosition objects as a SunCalculator; each one is computed for the moment
 * calculate is called. The class has no fields, so its Parcelable side writes nothing and restores
 * through an empty constructor. This lets it travel in bundles and intents.
 */
package uk.co.obtanor.guide.source.sunlight.luckycat;

import android.os.Parcel;
import android.os.Parcelable;

import j.a.a.e.remote.solar.SunCalculator;
import uk.co.obtanor.guide.model.SunPosition;

public class LuckyCatSunPositionFactory implements SunCalculator {

    public LuckyCatSunPositionFactory() {
    }

    @Override
    public SunPosition calculate(double latitude, double longitude, String timeZoneId) {
        return new LuckyCatSunPosition(latitude, longitude, timeZoneId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This method must stay in step with the Parcel constructor: both write and read nothing.
     * Adding a field means writing it here and reading it there in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<LuckyCatSunPositionFactory> CREATOR
            = new Parcelable.Creator<LuckyCatSunPositionFactory>() {
        @Override
        public LuckyCatSunPositionFactory createFromParcel(Parcel parcel) {
            return new LuckyCatSunPositionFactory(parcel);
        }

        @Override
        public LuckyCatSunPositionFactory[] newArray(int size) {
            return new LuckyCatSunPositionFactory[size];
        }
    };

    protected LuckyCatSunPositionFactory(Parcel parcelIn) {
    }
}
