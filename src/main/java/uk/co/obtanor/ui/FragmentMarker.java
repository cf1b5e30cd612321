package uk.co.obtanor.ui;

/**
 * Marker interface for fragments notified when the location service is ready.
 */
public interface FragmentMarker {
}
