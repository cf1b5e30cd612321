/*
 * Turns the distance to a spot, as measured by the given DistanceFunction, into a localized string
 * in kilometres or metres; a LocationException from the measurement passes straight to the caller.
 */
package uk.co.obtanor.ui.permission;

import android.content.Context;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.LatitudeLongitude;
import j.a.a.location.DistanceFunction;
import j.a.a.location.LocationException;

public class DistanceFormatter {

    private final Context context;
    private final DistanceFunction calculator;

    public DistanceFormatter(Context context, DistanceFunction calculator) {
        this.context = context;
        this.calculator = calculator;
    }

    public String formatDistance(LatitudeLongitude spot) throws LocationException {
        float metres = calculator.distanceTo(spot);
        String result;

        // At 1000 m or more the value is divided into kilometres, so 2500 m passes 2.5 to the km
        // string, while 999 m stays in metres.
        if (metres >= 1000) {
            result = context.getString(R.string.distance_in_km, (metres / 1000));
        } else {
            result = context.getString(R.string.distance_in_m, metres);
        }

        return result;
    }

}
