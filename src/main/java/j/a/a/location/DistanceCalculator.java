/*
 * Measures the distance from a given coordinate to an Android Location that is fixed at
 * construction. A null stored location makes every call throw LocationException.
 */
package j.a.a.location;

import android.location.Location;

import uk.co.obtanor.guide.model.LatitudeLongitude;

public class DistanceCalculator implements DistanceFunction {

    private final Location location;

    public DistanceCalculator(Location location) {
        this.location = location;
    }

    @Override
    public float distanceTo(LatitudeLongitude latitudeLongitude) throws LocationException {
        Location startPoint = new Location("");

        if (location != null) {
            startPoint.setLatitude(latitudeLongitude.getLatitude());
            startPoint.setLongitude(latitudeLongitude.getLongitude());
        } else {
            throw new LocationException();
        }

        // Android's Location.distanceTo returns metres as a float; the argument's coordinates
        // serve as the start point.
        return startPoint.distanceTo(location);
    }
}
