/*
 * Robolectric tests for the camera screen: taking a selfie, flipping between cameras, the
 * preview's share and delete actions, the spot picker, and opening the camera by a long press in
 * the guide browser. A shadow of Camera makes takePicture deliver a real small JPEG. setUp
 * prepares the app with the expansion file and every permission, registers two cameras, places the
 * user near the sample guide's quay, and loads the first guide's pack, which the helpers take
 * locations from. startCamera calls the preview surface's creation callbacks by hand. Each step
 * idles the main looper so that posted work has run before the asserts.
 */
package uk.co.obtanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.CameraActivity;
import uk.co.obtanor.ui.MainActivity;
import uk.co.obtanor.ui.capture.CameraFragment;
import uk.co.obtanor.ui.capture.PreviewFragment;
import uk.co.obtanor.ui.capture.SelfieSpotPickerFragment;
import uk.co.obtanor.ui.guide_browser.GuideBrowserFragment;
import uk.co.obtanor.ui.permission.StampStore;

/** The camera, the preview, the spot picker and the long-press gesture. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {

    /** The device's camera: its pictures are a small JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera this shadow is attached to, passed back to the picture callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            // A 64 by 48 bitmap compressed at quality 90, so the app receives and saves real JPEG
            // bytes.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            // The shutter callback runs before the JPEG callback; the raw callback is never
            // called.
            shutter.onShutter();
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    private Application app;
    private GuidePack harbourWalk;

    @Before
    public void setUp() throws Exception {
        // Runs before the application is created, which the lazy application setting allows, so
        // the app starts with the expansion file in place.
        app = AppHarness.prepare(true, AppHarness.ALL_PERMISSIONS);
        // Camera ids 0 and 1, with facing 0 being Android's back camera and 1 its front camera;
        // the flip test relies on both existing.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        AppHarness.fix(AppHarness.LATITUDE, AppHarness.LONGITUDE);
        // Loads the pack synchronously through the app's own controller; location() searches its
        // locations by id.
        harbourWalk = AppHarness.pack(AppHarness.guides().get(0));
    }

    private CameraActivity startCamera(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        AppHarness.idle(1000);
        // the device creates the preview's surface
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        // Robolectric never creates a real surface, so every registered holder callback is told
        // the surface exists, as the device would do.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera;
    }

    private ObtaNorLocation location(String id) {
        for (ObtaNorLocation location : harbourWalk.getLocations()) {
            if (location.getId().equals(id)) {
                return location;
            }
        }
        // Null for an unknown id, which would make the calling test fail on its first use of the
        // result.
        return null;
    }

    private CameraActivity takeSelfieAtTheStalls() {
        // The first spot at the market; the shutter test expects this spot to be stamped under the
        // id "market-stall".
        SelfieSpot stalls = location("market").getSpots().get(0);
        CameraActivity camera = startCamera(new Intent(app, CameraActivity.class).putExtra("SelfieSpot", stalls));
        camera.findViewById(R.id.camera_shutter).performClick();
        AppHarness.idle(1000);
        return camera;
    }

    private static File[] savedPhotos() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ObtaNor");
        File[] photos = folder.listFiles();
        // listFiles gives null while the folder does not exist yet, which is counted here as no
        // photos.
        return photos == null ? new File[0] : photos;
    }

    @Test
    public void theShutterSavesTheSelfieStampsTheSpotAndOpensThePreview() {
        CameraActivity camera = takeSelfieAtTheStalls();

        File[] photos = savedPhotos();
        assertEquals(1, photos.length);
        // Names such as "Selfie-12345.jpeg": a number between the fixed prefix and extension.
        assertTrue(photos[0].getName().matches("Selfie-\\d+\\.jpeg"));
        assertTrue(new StampStore(app).isStamped("market-stall"));
        assertNotNull(AppHarness.fragment(camera, PreviewFragment.TAG));
    }

    @Test
    public void flippingTheCameraRestartsThePreviewOnTheOtherOne() {
        CameraActivity camera = startCamera(new Intent(app, CameraActivity.class));
        // The camera opens on id 1, the front camera, first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        camera.findViewById(R.id.camera_flip).performClick();
        AppHarness.idle(1000);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void thePreviewSharesRetakesAndDeletesThePhotoAfterConfirmation() throws Exception {
        CameraActivity camera = takeSelfieAtTheStalls();

        camera.findViewById(R.id.preview_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", shared.getType());
        // receiving apps read the photo through the app's file provider
        try (java.io.InputStream photo = app.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The bytes read through the shared content URI must equal the saved file's bytes.
            assertArrayEquals(java.nio.file.Files.readAllBytes(savedPhotos()[0].toPath()), photo.readAllBytes());
        }

        camera.findViewById(R.id.preview_delete).performClick();
        AppHarness.idle(500);
        // Deleting takes two clicks: the delete button, then its confirmation.
        camera.findViewById(R.id.preview_delete_confirmation).performClick();
        AppHarness.idle(1000);
        assertEquals(0, savedPhotos().length);
        assertNull(AppHarness.fragment(camera, PreviewFragment.TAG));
        assertNotNull(AppHarness.fragment(camera, CameraFragment.TAG));

        // A second picture reopens the preview, whose close button finishes the whole activity.
        camera.findViewById(R.id.camera_shutter).performClick();
        AppHarness.idle(1000);
        camera.findViewById(R.id.preview_close).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void thePickerPreselectsTheNearestSpotAndHandsTheChoiceToTheCamera() {
        Intent intent = new Intent(app, CameraActivity.class).putExtra("Location", location("quay"));
        CameraActivity camera = startCamera(intent);
        SelfieSpotPickerFragment picker = AppHarness.fragment(camera, SelfieSpotPickerFragment.TAG);
        assertNotNull(picker);

        ((Button) camera.findViewById(R.id.selfie_spot_picker_show)).performClick();
        AppHarness.idle(1000);
        camera.findViewById(R.id.selfie_spot_picker_select_button).performClick();
        AppHarness.idle(1000);
        assertNull(AppHarness.fragment(camera, SelfieSpotPickerFragment.TAG));
        // 0 is View.VISIBLE: after a spot is chosen the camera overlay shows.
        assertEquals(0, camera.findViewById(R.id.camera_overlay).getVisibility());
        assertTrue(((android.widget.TextView) camera.findViewById(R.id.rotation_helper_text)).getText().toString().contains("portrait"));
    }

    @Test
    public void aLongPressOpensTheCameraThereWhichOffersTheNearestPurchasedLocation() throws Exception {
        // Built directly instead of through the launcher, so the test starts on the tutorial and
        // skips it by hand.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle(4000);
        AppHarness.click(main, R.id.skip_button);
        AppHarness.click(main, R.id.button_choose_free_guide);
        ViewGroup browser = (ViewGroup) AppHarness.fragment(main, GuideBrowserFragment.CLASS_NAME).getView();
        long now = SystemClock.uptimeMillis();
        // Only a DOWN event is sent, with no UP; idling 2 seconds lets the long-press timeout pass
        // so the gesture counts as a long press.
        browser.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        AppHarness.idle(2000);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("xPos"));
        CameraActivity camera = startCamera(intent);
        SelfieSpotPickerFragment picker = AppHarness.fragment(camera, SelfieSpotPickerFragment.TAG);
        // The picker receives the nearest location in its "LocationName" argument; the fix in
        // setUp is next to the quay, so the quay is expected.
        assertEquals("quay", ((ObtaNorLocation) picker.getArguments().getParcelable("LocationName")).getId());
        assertFalse(camera.isFinishing());
    }
}
