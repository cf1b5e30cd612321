package uk.co.obtanor.ui.capture.camera;

/**
 * The camera asked for could not be found or opened.
 */
public class CameraSourceException extends Exception {

    public CameraSourceException(String message) {
        super(message);
    }
}
