/*
 * Holds circular zones in static state shared across the process. getZones hands out a copy of the
 * list, and getCurrent returns the current circle, or null while it is unset.
 */
package uk.co.obtanor.geofence.zones;

import java.util.ArrayList;
import java.util.List;

public class GeofenceRegistry {
    public static class GeofenceCircle {
        public double latitude;
        public double longitude;
        public double radius;
    }

    private static final List<GeofenceCircle> zones = new ArrayList<>();
    private static       GeofenceCircle       current;

    public static List<GeofenceCircle> getZones() {
        return new ArrayList<>(zones);
    }
    public static GeofenceCircle getCurrent() {
        return current;
    }
}
