package j.a.a.location;

/**
 * Exception describing an error related to a Location object
 */
public class LocationException extends Exception {

}
