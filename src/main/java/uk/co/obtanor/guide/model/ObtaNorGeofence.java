/*
 * A point with a radius, describing a circular area around it.
 */
package uk.co.obtanor.guide.model;

public interface ObtaNorGeofence extends LatitudeLongitude {
    float getRadius();
}
