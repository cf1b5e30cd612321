/*
 * Gives the distance to a coordinate, or throws LocationException when it cannot.
 */
package j.a.a.location;

import uk.co.obtanor.guide.model.LatitudeLongitude;

public interface DistanceFunction {

    float distanceTo(LatitudeLongitude latitudeLongitude) throws LocationException;
}
