/*
 * Owns one camera source that runs face detection, rebuilding it on each start and on each change
 * of facing, and reports start, capture success and capture failure through CameraCallbacks. Call
 * start before startPreview, because startPreview does nothing while no camera exists;
 * toggleFacing restarts the camera by itself. A picture's bytes go to a new SelfiePhoto, and the
 * result of its save decides which callback fires.
 */
package uk.co.obtanor.ui.support.camera;

import android.content.Context;
import android.hardware.Camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;

import uk.co.obtanor.ui.camera.components.CameraSourcePreview;
import uk.co.obtanor.ui.capture.camera.CameraSource;

public class CameraController {

    private CameraSource camera;

    /**
     * Toggles between front and back and is passed unchanged to the camera builder.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Kept so that each rebuild in start applies the last value given to setExposure.
     */
    private int exposure = 0;

    private Context context;
    private CameraCallbacks callbacks;

    public CameraController(Context context, CameraCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void stop() {
        if (camera != null) {
            camera.release();
        }
    }

    public void toggleFacing() {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        // A restart is needed because facing is fixed when the camera source is built.
        start();
    }

    public void focus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    public void takePicture() {
        if (camera != null) {
            camera.takePicture(new CameraSource.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            }, new CameraSource.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes) {

                    // Each picture gets a new time-based name, and save returns false if the write
                    // fails, which leads to onPictureFailed.
                    SelfiePhoto photo = new SelfiePhoto();

                    if (photo.save(bytes)) {
                        if (callbacks != null) {
                            callbacks.onPictureTaken(photo);
                        }
                    } else {
                        if (callbacks != null) {
                            callbacks.onPictureFailed();
                        }
                    }
                }
            });
        }
    }

    public void start() {

        // Any earlier source is stopped and released first, so it is not left running once
        // replaced.
        if (camera != null) {
            this.camera.stop();
            this.camera.release();
            this.camera = null;
        }

        FaceDetector.Builder detectorBuilder = new FaceDetector.Builder(this.context);
        detectorBuilder.setMode(FaceDetector.ACCURATE_MODE);
        Detector<Face> detector = detectorBuilder.build();

        // Each detected face gets a base Tracker with no overrides.
        detector.setProcessor(new MultiProcessor.Builder<Face>(new MultiProcessor.Factory<Face>() {

            @Override
            public Tracker<Face> create(Face face) {
                return new Tracker<Face>();
            }
        }).build());

        CameraSource.Builder cameraBuilder = new CameraSource.Builder(this.context, detector);

        cameraBuilder.setRequestedPreviewSize(640, 480);
        cameraBuilder.setFacing(facing);
        cameraBuilder.setExposure(exposure);
        cameraBuilder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        cameraBuilder.setRequestedFps(30.0f);

        camera = cameraBuilder.build();
        camera.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        if (callbacks != null) {
            // Passes the facing now in use, so callers learn which side is active after
            // toggleFacing.
            callbacks.onCameraStarted(facing);
        }
    }

    public void startPreview(CameraSourcePreview preview) {

        if (camera != null) {
            try {
                preview.startCamera(camera);

            } catch (IOException e) {
                camera.release();
                camera = null;
            }
        }
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
        camera.setExposure(exposure);
    }

    public interface CameraCallbacks {
        void onCameraStarted(int facing);

        void onPictureTaken(SelfiePhoto photo);

        void onPictureFailed();
    }
}
