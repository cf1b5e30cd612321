/*
 * Full-screen camera screen. It picks a CameraFragment setup from its intent extras, stacks a
 * preview after each saved photo, and stacks a spot picker when a location is reported. The static
 * starters fill the extras that setupFragment reads, and the spot chosen in the picker is pushed
 * back into the camera fragment. Every call to finish first brings MainActivity forward without
 * animation. onResume closes the screen whenever storage permission or the expansion file is
 * missing.
 */
package uk.co.obtanor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import uk.co.obtanor.R;
import uk.co.obtanor.application.ExpansionFileControllerAccessor;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.capture.CameraFragment;
import uk.co.obtanor.ui.capture.PreviewFragment;
import uk.co.obtanor.ui.capture.SelfieSpotPickerFragment;
import uk.co.obtanor.ui.permission.LocationSource;
import uk.co.obtanor.ui.permission.Permissions;
import uk.co.obtanor.ui.support.camera.SelfiePhoto;

public class CameraActivity extends LocationProviderActivity implements CameraFragment.CameraListener,
        PreviewFragment.PreviewActions, LocationSource, SelfieSpotPickerFragment.SpotSelectionListener {

    @Override
    protected int getContainerId() {
        return R.id.camera_fragment_container;
    }

    private boolean isExpansionFilePresent() {
        return ExpansionFileControllerAccessor.getExpansionFileController(this).isFilePresent();
    }

    private void setupFragment() {
        CameraFragment fragment;
        // Priority order is a selfie spot, then a location, then a position given by both xPos and
        // yPos, then a plain camera. For example, extras holding only xPos fall through to the
        // plain camera.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ObtaNorLocation location = bundle.getParcelable("Location");
            SelfieSpot selfieSpot = bundle.getParcelable("SelfieSpot");
            if (selfieSpot != null) {
                fragment = CameraFragment.newInstance(selfieSpot);
            } else if (location != null) {
                fragment = CameraFragment.newInstance(location);
            } else if (bundle.containsKey("xPos") && bundle.containsKey("yPos")) {
                fragment = CameraFragment.newInstance(bundle.getFloat("xPos"), bundle.getFloat("yPos"));
            } else {
                fragment = CameraFragment.newInstance();
            }

        } else {
            fragment = CameraFragment.newInstance();
        }

        // Registered under CameraFragment.TAG, which onBackPressed and onSpotSelected use to find
        // it again.
        replaceFragment(fragment, CameraFragment.TAG, 0, 0, 0, 0);
    }

    /**
     * Opens the camera at a screen position. Both floats are stored, so setupFragment takes its
     * xPos/yPos branch.
     */
    public static void startAtPosition(Context context, float xPos, float yPos) {
        Intent starter = new Intent(context, CameraActivity.class);
        starter.putExtra("xPos", xPos);
        starter.putExtra("yPos", yPos);
        starter.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        context.startActivity(starter);
    }

    @Override
    public void finish() {
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing MainActivity forward instead of
        // stacking another, so closing the camera returns to the earlier browsing screen.
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        super.finish();
    }

    @Override
    public void onCloseRequested() {
        // Closing from the camera and retaking from the preview both go through onBackPressed, so
        // both get its loading-indicator reset.
        onBackPressed();
    }

    @Override
    public void retake() {
        onBackPressed();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. Afterwards, if the camera fragment is still present,
        // its loading indicator is hidden so it is not left showing after returning from a
        // preview.
        super.onBackPressed();

        CameraFragment cameraFragment = (CameraFragment) getSupportFragmentManager()
                .findFragmentByTag(CameraFragment.TAG);
        if (cameraFragment != null) {
            cameraFragment.hideLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set full screen flags
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setContentView must come after requestWindowFeature, because Android rejects a window
        // feature request once content has been set.
        setContentView(R.layout.activity_camera);

        setupFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume because the permission can be revoked, or the file removed,
        // while the screen is in the background. finish then returns to MainActivity.
        boolean missingStoragePermission = !Permissions.hasStoragePermission(this);
        boolean missingExpansionFile = !isExpansionFilePresent();

        if (missingStoragePermission || missingExpansionFile) {
            finish();
        }
    }

    /**
     * Fills the "SelfieSpot" extra, which setupFragment prefers over every other extra.
     */
    public static void startForSpot(Context context, SelfieSpot selfieSpot) {
        Intent starter = new Intent(context, CameraActivity.class);
        starter.putExtra("SelfieSpot", selfieSpot);

        context.startActivity(starter);
    }

    @Override
    public void onPhotoSaved(SelfiePhoto photo, int displayOrientation) {
        // The preview's retake action comes back through retake, which goes back to the camera.
        // Its close action comes through close, which finishes the screen.
        addFragment(PreviewFragment.newInstance(photo, displayOrientation), PreviewFragment.TAG,
                R.anim.fade_in, 0, 0, R.anim.fade_out);
    }

    @Override
    public void onLocationSelected(ObtaNorLocation location) {
        // A reported location is ignored while a preview or a picker is showing, so repeated
        // updates do not stack a second picker.
        if (getSupportFragmentManager().findFragmentByTag(PreviewFragment.TAG) == null
                && getSupportFragmentManager().findFragmentByTag(SelfieSpotPickerFragment.TAG) == null) {
            addFragment(SelfieSpotPickerFragment.newInstance(location), SelfieSpotPickerFragment.TAG,
                    R.anim.fade_in, 0, 0, R.anim.fade_out);
        }
    }

    @Override
    public void onSpotSelected(SelfieSpot selfieSpot) {
        // Pops the top back-stack entry synchronously, before the chosen spot is handed to the
        // camera fragment.
        getSupportFragmentManager().popBackStackImmediate();

        CameraFragment cameraFragment = (CameraFragment) getSupportFragmentManager()
                .findFragmentByTag(CameraFragment.TAG);
        if (cameraFragment != null) {
            cameraFragment.setSelfieSpot(selfieSpot);
        }
    }
}
