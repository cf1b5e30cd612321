/*
 * A FrameLayout that holds a SurfaceView and starts a CameraSource on it once a start has been
 * requested and the surface exists. startCamera sets the request flag and the surface callback
 * sets the availability flag. startCameraIfReady runs from both of those and from onLayout, so
 * whichever of these happens last performs the start. onLayout sizes the surface so it covers the
 * whole view at the preview's aspect ratio, and centres it so any overflow is cropped equally on
 * both sides. Start failures are logged or reported to an optional CameraErrorListener.
 */
package uk.co.obtanor.ui.camera.components;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

import uk.co.obtanor.ui.capture.camera.CameraSource;
import uk.co.obtanor.ui.capture.camera.CameraSourceException;

public class CameraSourcePreview extends FrameLayout {
    private Context context;
    private SurfaceView surfaceView;
    /**
     * Set by startCamera and cleared only after a successful start, so later layout passes do not
     * restart the camera.
     */
    private boolean startRequested;
    /**
     * Follows the surface lifecycle: true between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private CameraErrorListener errorListener;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.startRequested = false;
        this.surfaceAvailable = false;

        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new PreviewSurfaceCallback());
        this.addView(surfaceView);
    }

    private void notifyError() {
        if (errorListener != null)
            errorListener.onCameraError();
    }

    /**
     * Does nothing unless both flags are set. Without camera permission it returns silently and
     * leaves startRequested true, and the same holds if start throws. The next layout pass or
     * surface creation then tries again.
     */
    private void startCameraIfReady() throws IOException, CameraSourceException {
        if (this.startRequested && this.surfaceAvailable) {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                return;

            this.cameraSource.start(surfaceView.getHolder());
            this.startRequested = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fallback size used when there is no source yet or it reports no preview size.
        int previewWidth = 320, previewHeight = 240;

        CameraSource cameraSource = this.cameraSource;
        if (cameraSource != null) {
            Size size = cameraSource.getPreviewSize();
            if (size != null) {
                previewWidth = size.getWidth();
                previewHeight = size.getHeight();
            }
        }

        // Swap width and height sizes if we're not in portrait mode.
        if (!isPortraitMode()) {
            int tmpWidth = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmpWidth;
        }

        final int layoutWidth = right - left;
        final int layoutHeight = bottom - top;

        // Computes height and width for potentially doing fit width.
        int childWidth = layoutWidth;
        // Example: a portrait 1080x1920 layout with a 640x480 preview gives childHeight =
        // 1080/480*640 = 1440. That is less than 1920, so the fit-height branch below sets the
        // child to 1440x1920.
        int childHeight = (int)(((float) layoutWidth / (float) previewHeight) * previewWidth);

        // If height is too tall using fit width, does fit height instead.
        if (childHeight < layoutHeight) {
            childHeight = layoutHeight;
            childWidth = (int)(((float) layoutHeight / (float) previewWidth) * previewHeight);
        }

        // Centres the children within the layout.
        int childXOffset = (layoutWidth - childWidth) / 2;
        // The offsets go negative when the child is larger than the layout, which crops it. In the
        // example above childXOffset = (1080-1440)/2 = -180.
        int childYOffset = (layoutHeight - childHeight) / 2;

        // Every child, not just the SurfaceView, gets the same centred rectangle.
        for (int i = 0; i < getChildCount(); ++i)
            getChildAt(i).layout(childXOffset, childYOffset, childWidth + childXOffset, childHeight + childYOffset);

        // Layout can be the first moment all start conditions hold, so a start is attempted here
        // too.
        try {
            this.startCameraIfReady();
        } catch (IOException | CameraSourceException e) {
            Log.e("CameraSourcePreview", "Could not start camera source.", e);
            notifyError();
        }
    }

    public void setCameraErrorListener(CameraErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Undefined or other orientation values are treated as landscape, which swaps the preview
     * dimensions in onLayout.
     */
    private boolean isPortraitMode() {
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return false;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return true;

        Log.d("CameraSourcePreview", "isPortraitMode returning false by default");
        return false;
    }

    /**
     * Passing null stops the current source and clears the reference without starting anything.
     * IOException from the start propagates to the caller, while CameraSourceException only
     * notifies the listener.
     */
    public void startCamera(CameraSource cameraSource) throws IOException {
        if (cameraSource == null)
            stopCamera();

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            this.startRequested = true;

            try {
                startCameraIfReady();
            } catch (CameraSourceException e) {
                notifyError();
            }
        }
    }

    /**
     * Stops the source but keeps the reference and leaves startRequested unchanged.
     */
    public void stopCamera() {
        if (this.cameraSource != null)
            this.cameraSource.stop();
    }

    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A start requested before the surface existed is carried out here.
            surfaceAvailable = true;

            try {
                startCameraIfReady();
            } catch (IOException | CameraSourceException e) {
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
                notifyError();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag changes; the camera source is not stopped here.
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    }

    /**
     * Callback that the start paths invoke after a failed camera start.
     */
    public interface CameraErrorListener {
        void onCameraError();
    }
}
