/*
 * A geographic point read as a latitude and longitude pair.
 */
package uk.co.obtanor.guide.model;

public interface LatitudeLongitude {
    double getLatitude();
    double getLongitude();
}
