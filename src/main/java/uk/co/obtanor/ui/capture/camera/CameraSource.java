/*
 * Wraps the legacy android.hardware.Camera. The builder sets the wanted size, frame rate, facing,
 * focus and exposure. start opens the first camera facing that way, picks the nearest supported
 * preview size and fps range, and streams each NV21 preview frame to the face detector. Calls that
 * touch the camera are synchronized on the instance. stop releases the camera so start can open it
 * again, and release also frees the detector.
 */
package uk.co.obtanor.ui.capture.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Runs one camera's preview on a surface, hands its frames to a face detector and takes pictures.
 */
public class CameraSource {

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);
    }

    /**
     * Writes straight into the one CameraSource it creates, and build returns that same instance,
     * so setters called after build still change it.
     */
    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<Face> detector) {
            source = new CameraSource(detector);
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setExposure(int exposure) {
            source.exposure = exposure;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            source.focusMode = focusMode;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    private final Detector<Face> detector;
    private Camera camera;
    private Size previewSize;
    /**
     * Defaults when the builder does not set them: 640x480, back camera, 30 fps, no focus mode,
     * exposure 0.
     */
    private int requestedWidth = 640;
    private int requestedHeight = 480;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int exposure;
    private String focusMode;
    private float requestedFps = 30.0f;

    private CameraSource(Detector<Face> detector) {
        this.detector = detector;
    }

    /**
     * Opens the camera facing the chosen way and starts its preview on the surface.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException, CameraSourceException {
        // A second start while the camera is open does nothing, even with a different surface.
        if (camera != null) {
            return;
        }
        int cameraId = findCamera();
        if (cameraId == -1) {
            throw new CameraSourceException("No camera facing " + facing);
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // Camera.open reports a failure to connect as a RuntimeException; only its message is
            // kept.
            throw new CameraSourceException(e.getMessage());
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestPreviewSize(parameters);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            previewSize = new Size(size.width, size.height);
        } else {
            // With no size list the requested size is assumed, because frames handed to the
            // detector are described by previewSize.
            previewSize = new Size(requestedWidth, requestedHeight);
        }
        int[] fpsRange = closestFpsRange(parameters);
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // NV21 here must match the format given to each detector Frame below.
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Focus and exposure read the parameters back after setParameters, so they build on the
        // size and rate just set.
        applyFocusMode();
        applyExposure();

        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Frames are wrapped without copying and tagged with previewSize rather than a
                // size taken from the buffer.
                if (data != null && previewSize != null) {
                    detector.receiveFrame(new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .build());
                }
            }
        });
        camera.startPreview();
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no frame reaches the detector from a freed
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Stops the camera and frees the detector.
     */
    public void release() {
        stop();
        // The detector is freed only after the camera stops, so no frame arrives at a released
        // detector.
        detector.release();
    }

    public synchronized void autoFocus(Camera.AutoFocusCallback callback) {
        if (camera != null) {
            camera.autoFocus(callback);
        }
    }

    public synchronized void setFocusMode(String focusMode) {
        // Stored even while the camera is closed and applied on the next start. A mode the camera
        // does not list is skipped without error.
        this.focusMode = focusMode;
        applyFocusMode();
    }

    /**
     * The camera's exposure compensation, kept within what it supports.
     */
    public synchronized void setExposure(int exposure) {
        // Stored unclamped and clamped only when applied: with a supported range of -12 to 12, a
        // value of 20 sets 12.
        this.exposure = exposure;
        applyExposure();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public synchronized void takePicture(final ShutterCallback shutter, final PictureCallback picture) {
        if (camera != null) {
            // No raw-data callback is passed, so only the JPEG comes back. It is handed on, and
            // then the preview is restarted.
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    shutter.onShutter();
                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    picture.onPictureTaken(data);
                    resumePreview();
                }
            });
        }
    }

    /** Taking a picture stops the preview; it goes on unless the camera was stopped meanwhile. */
    private synchronized void resumePreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // Returns -1 when no camera faces the wanted way; start turns that into a
        // CameraSourceException.
        return -1;
    }

    private void applyFocusMode() {
        if (camera != null && focusMode != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode)) {
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
            }
        }
    }

    private void applyExposure() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            int value = Math.max(parameters.getMinExposureCompensation(),
                    Math.min(parameters.getMaxExposureCompensation(), exposure));
            parameters.setExposureCompensation(value);
            camera.setParameters(parameters);
        }
    }

    private Camera.Size closestPreviewSize(Camera.Parameters parameters) {
        Camera.Size best = null;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (best == null || difference(size) < difference(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int difference(Camera.Size size) {
        // Closeness is the sum of the width and height gaps. For a 640x480 request, 720x480 scores
        // 80 and beats 640x360 at 120.
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private int[] closestFpsRange(Camera.Parameters parameters) {
        // Fps ranges are in thousandths of a frame, so 30 fps becomes 30000. A range of [30000,
        // 30000] scores 0 and beats [15000, 30000] at 15000.
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        if (parameters.getSupportedPreviewFpsRange() != null) {
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                if (best == null || Math.abs(range[0] - wanted) + Math.abs(range[1] - wanted)
                        < Math.abs(best[0] - wanted) + Math.abs(best[1] - wanted)) {
                    best = range;
                }
            }
        }
        return best;
    }
}
