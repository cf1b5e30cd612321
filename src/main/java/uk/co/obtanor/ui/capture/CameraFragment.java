/*
 * Runs the photo-capture screen: a camera preview, a shutter, and for a selected spot a
 * hold-to-show thumbnail overlay, a guidelines image and an orientation check. onViewCreated()
 * wires the views and builds OrientationRotator before CameraController, then reads the arguments
 * and applies the overlay. Results reach the host through CameraListener, and CameraController
 * reports back through the CameraCallbacks methods. One Handler times the fade-out of the
 * instructions, and a "FirstRun" flag in the "CameraPreferences" store decides whether they are
 * shown.
 */
package uk.co.obtanor.ui.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.store.GuidePurchaser;
import j.a.a.analytics.event.CameraShutterEvent;
import j.a.a.location.LocationTracker;
import uk.co.obtanor.R;
import uk.co.obtanor.application.AnalyticsControllerAccessor;
import uk.co.obtanor.application.GuideControllerAccessor;
import uk.co.obtanor.application.GuidePackControllerAccessor;
import uk.co.obtanor.application.UserAccountAccessor;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.camera.components.CameraSourcePreview;
import uk.co.obtanor.ui.camera.components.RotatableImageView;
import uk.co.obtanor.ui.capture.touch.ShutterTouchHandler;
import uk.co.obtanor.ui.shared.RotatingContainer;
import uk.co.obtanor.ui.permission.OrientationRotator;
import uk.co.obtanor.ui.permission.Permissions;
import uk.co.obtanor.ui.permission.StampStore;
import uk.co.obtanor.ui.support.camera.CameraController;
import uk.co.obtanor.ui.support.camera.SelfiePhoto;

public class CameraFragment extends AbstractCameraFragment<CameraFragment.CameraListener> implements CameraController.CameraCallbacks {

    public static final String TAG = CameraFragment.class.getName();

    /**
     * The host gets a chosen or nearest location, a saved photo with the rotation at capture time,
     * and close taps from both close buttons.
     */
    public interface CameraListener {
        void onLocationSelected(ObtaNorLocation obtaNorLocation);
        void onPhotoSaved(SelfiePhoto selfiePhoto, int orientation);
        void onCloseRequested();
    }

    /**
     * A null spot hides the overlay and guidelines controls and makes isOrientationMatching()
     * false. It is set from the "SelfieSpot" argument or by setSelfieSpot(), and while it stays
     * null, onLocationServiceReady() keeps trying a nearest-spot lookup.
     */
    private SelfieSpot selfieSpot;

    private View topPortraitSpacer;
    private View bottomPortraitSpacer;
    private View guidelinesButton;
    private View overlay;
    private View instructionsContainer;
    private View shutter;
    private View disabledIcon;
    private View loadingView;
    private View orientationCheck;
    private RotatingContainer orientationCheckContainer;
    private View rotationHelperClose;
    private TextView rotationHelperText;
    private ImageView rotationHelperImage;
    private RotatingContainer rotationHelper;
    private RotatableImageView overlayImage;
    private RotatableImageView guidelinesImage;

    private Handler handler;
    private CameraController cameraController;
    private CameraSourcePreview cameraPreview;
    private LocationTracker locationTracker;
    private OrientationRotator orientationHelper;

    private ShutterTouchHandler shutterTouchHandler;
    /**
     * These views are passed to OrientationRotator and also checked by isOverlappingShutter(), so
     * adding a view here also lets it block shutter touches.
     */
    private View[] touchableViews;

    /**
     * Images and the instructions are turned by the negative of the device rotation so they stay
     * upright on screen. For example, a rotation of 90 sets -90 on each of them.
     */
    private OrientationRotator.RotationListener orientationCallback = new OrientationRotator.RotationListener() {
        @Override
        public void onRotationChanged(int rotation) {
            overlayImage.setOrientation(-rotation);
            guidelinesImage.setOrientation(-rotation);
            instructionsContainer.setRotation(-rotation);

            applyRotation(rotation);

            // cameraController is assigned after orientationHelper is built in onViewCreated(), so this
            // callback may arrive while it is still null.
            if (cameraController != null) {
                // Each rotation change passes the new rotation to the controller and then restarts
                // the preview.
                cameraController.setExposure(rotation);
                cameraController.startPreview(cameraPreview);
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callbacks.onCloseRequested();
        }
    };

    private Runnable hideInstructionsRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a delay. When getView() is null it does nothing, and first run is not marked
            // complete.
            if (getView() != null) {
                // Fades the instructions from fully opaque to invisible over 400 ms.
                ObjectAnimator.ofFloat(instructionsContainer, View.ALPHA, 1, 0)
                        .setDuration(400)
                        .start();
                // Writing the flag makes isFirstRun() false from then on, so the instructions are
                // not shown again on later resumes.
                setFirstRunComplete();
            }
        }
    };

    private CameraSourcePreview.CameraErrorListener cameraErrorListener = new CameraSourcePreview.CameraErrorListener() {
        @Override
        public void onCameraError() {
            showCameraError();
        }
    };

    private View.OnClickListener shutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            takePicture();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        GuidePurchaser purchaser = UserAccountAccessor.getUserAccount(context);
        GuideController guideController = GuideControllerAccessor.getGuideController(context);
        GuidePackController guidePackController = GuidePackControllerAccessor.getGuidePackController(context);
        // The tracker is built from the account, guide and pack controllers, and
        // fetchSpotForLocation() reuses it for each lookup.
        locationTracker = new LocationTracker(purchaser, guideController, guidePackController);
        // Both the hide-instructions timer and its cancellation in onPause() and applyRotation use this
        // one handler.
        handler = new Handler();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cameraPreview = view.findViewById(R.id.camera_preview);
        shutter = view.findViewById(R.id.camera_shutter);
        View flipCamera = view.findViewById(R.id.camera_flip);
        View closeButton = view.findViewById(R.id.camera_close);
        overlay = view.findViewById(R.id.camera_overlay);
        guidelinesButton = view.findViewById(R.id.camera_guidelines);
        instructionsContainer = view.findViewById(R.id.camera_instructions_container);
        overlayImage = view.findViewById(R.id.camera_overlay_image);
        guidelinesImage = view.findViewById(R.id.camera_guidelines_image);
        loadingView = view.findViewById(R.id.camera_loading_view);
        disabledIcon = view.findViewById(R.id.camera_disabled_icon);

        overlayImage.setScaleToFill(true);
        guidelinesImage.setScaleToFill(true);

        // The flip, close, overlay and guidelines controls can be laid out over the shutter when
        // rotated, so their bounds are checked before a shutter touch is allowed.
        touchableViews = new View[] {
                flipCamera,
                closeButton,
                overlay,
                guidelinesButton
        };

        // The flip button does not toggle the facing here; restartPreview() does that after a
        // short delay.
        flipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartPreview();
            }
        });
        closeButton.setOnClickListener(closeClickListener);

        // touchCallback is declared further down but is an instance field initializer, so it is
        // already set when onViewCreated() runs.
        shutterTouchHandler = new ShutterTouchHandler(touchCallback, 300);
        // The shutter gets both a touch handler and a click listener. The click starts the
        // capture, and showCameraError() and onCameraStarted() remove and restore that listener.
        shutter.setOnTouchListener(shutterTouchHandler);
        shutter.setOnClickListener(shutterClickListener);

        orientationCheck = view.findViewById(R.id.orientation_check);
        orientationCheckContainer = view.findViewById(R.id.orientation_check_container);

        rotationHelper = view.findViewById(R.id.rotation_helper);
        rotationHelperImage = view.findViewById(R.id.rotation_helper_imageview);
        rotationHelperText = view.findViewById(R.id.rotation_helper_text);
        bottomPortraitSpacer = view.findViewById(R.id.bottom_portrait_spacer);
        topPortraitSpacer = view.findViewById(R.id.top_portrait_spacer);
        rotationHelperClose = view.findViewById(R.id.rotation_helper_close);
        rotationHelperClose.setOnClickListener(closeClickListener);

        orientationHelper = new OrientationRotator(getActivity(), orientationCallback, touchableViews);

        cameraPreview.setCameraErrorListener(cameraErrorListener);
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each finger-down on the preview asks the controller to focus. Returning false
                // leaves the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    cameraController.focus();
                }

                return false;
            }
        });

        cameraController = new CameraController(getContext(), this);
        // The controller is started once here and stopped only in onDestroy(), while the preview
        // itself is started and stopped with resume and pause.
        cameraController.start();

        // The order matters: readArguments() must set selfieSpot before updateOverlay() reads it,
        // and updateOverlay() needs orientationHelper, which was built above.
        animateFromPosition();
        readArguments();
        updateOverlay();

        // Without permission, a request is made with code 1 and the disabled icon is shown until
        // onRequestPermissionsResult() sees a grant.
        if (!hasCameraPermission()) {
            requestCameraPermission();
            disabledIcon.setVisibility(View.VISIBLE);
        }

        // A fresh start toggles the guidelines once. After recreation they are toggled only if onSaveInstanceState()
        // saved them as visible under the same key.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("show_guidelines", false)) {
                toggleGuidelines();
            }
        } else {
            toggleGuidelines();
        }
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Camera";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation events are only wanted while resumed, and onPause() disables them again.
        orientationHelper.enable();

        if (hasCameraPermission()) {
            cameraController.startPreview(cameraPreview);
        }

        // On first run the instructions fade in and hideInstructionsRunnable is scheduled to fade
        // them out.
        if (isFirstRun()) {
            showInstructions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        orientationHelper.disable();
        // The pending fade-out is removed so it cannot fire while paused; onResume() schedules it
        // again if this is still the first run.
        cameraPreview.stopCamera();
        handler.removeCallbacks(hideInstructionsRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraController.stop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key is read back in onViewCreated() to decide whether to turn the guidelines on
        // after recreation.
        outState.putBoolean("show_guidelines", guidelinesImage.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches requestCameraPermission(). The length check skips results that list no
        // permissions, and a denial leaves the disabled icon showing.
        if (requestCode == 1 && permissions.length > 0 && Permissions.allGranted(grantResults)) {
            cameraController.startPreview(cameraPreview);
            disabledIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationServiceReady() {
        // The lookup runs only while attached and while no spot has been chosen, so a spot from
        // the arguments is never replaced.
        if (isAdded() && selfieSpot == null) {
            fetchSpotForLocation();
        }
    }

    @Override
    public void onCameraStarted(int which) {
        // Restores the shutter click that showCameraError() removed. The overlay images are
        // mirrored only for the front camera, so they match the mirrored preview.
        shutter.setOnClickListener(shutterClickListener);
        overlayImage.setMirrored(which == Camera.CameraInfo.CAMERA_FACING_FRONT);
        guidelinesImage.setMirrored(which == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public void onPictureFailed() {
        // Hides the loading view that takePicture() made visible before showing the error dialog.
        loadingView.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.failed_to_capture_image);
        builder.setMessage(R.string.failed_to_save);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPictureTaken(SelfiePhoto selfiePhoto) {
        // The shutter analytics event and the stamp are recorded only when a spot is known. The
        // photo is passed to the host in every case, with the rotation at that moment.
        if (selfieSpot != null) {
            CameraShutterEvent cameraShutterEvent = new CameraShutterEvent(selfieSpot.getId(),
                    guidelinesImage.getVisibility() == View.VISIBLE);
            AnalyticsControllerAccessor.getAnalyticsController(getContext()).send(cameraShutterEvent);
            new StampStore(getContext()).markStamped(selfieSpot.getId());
        }
        callbacks.onPhotoSaved(selfiePhoto, orientationHelper.getRotation());
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * If both keys are present, "Location" wins: the location goes straight to the host and
     * selfieSpot stays null. A bundle from newInstance(x, y) carries only position keys, so it
     * matches neither branch.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("Location")) {
                ObtaNorLocation location = arguments.getParcelable("Location");
                if (location != null) {
                    callbacks.onLocationSelected(location);
                }
            } else if (arguments.containsKey("SelfieSpot")) {
                selfieSpot = arguments.getParcelable("SelfieSpot");
            }
        } else {
            // Only when getArguments() returns null. A bundle holding neither key leaves selfieSpot null and
            // starts no lookup.
            fetchSpotForLocation();
        }
    }

    private void requestCameraPermission() {
        // Request code 1 is the value onRequestPermissionsResult() checks for.
        requestPermissions(Permissions.getCameraPermissions(), 1);
    }

    private void fetchSpotForLocation() {
        // No location means no lookup. Each call replaces the tracker's listener, which forwards
        // the nearest location to the host only if one was found.
        Location location = locationProvider.getLocation();
        if (location != null) {
            locationTracker.setListener(new LocationTracker.CompletionListener() {
                @Override
                public void onComplete() {
                    LocationTracker.NearestLocation nearestLocation = locationTracker.getNearest();
                    if (nearestLocation != null) {
                        callbacks.onLocationSelected(nearestLocation.location);
                    }
                }
            });
            locationTracker.onLocationUpdated(location);
        }
    }

    private void restartPreview() {
        if (hasCameraPermission()) {
            // A fresh Handler is used here, so onPause() does not cancel this 40 ms delayed flip.
            // The facing is toggled before the preview restarts with the new camera.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    cameraController.toggleFacing();
                    cameraController.startPreview(cameraPreview);
                }
            }, 40);
        }
    }

    private void takePicture() {
        if (hasCameraPermission()) {
            // The loading view stays visible until onPictureFailed() or the host calls
            // hideLoading().
            loadingView.setVisibility(View.VISIBLE);
            cameraController.takePicture();
        }
    }

    private void setOverlayVisible(boolean visible) {
        // The overlay button's selected state follows the thumbnail's visibility, so it looks
        // pressed exactly while the thumbnail shows.
        overlay.setSelected(visible);
        overlayImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void toggleGuidelines() {
        // Flips the button state and the image visibility together, so two calls return both to
        // where they started.
        guidelinesButton.setSelected(!guidelinesButton.isSelected());
        guidelinesImage.setVisibility(guidelinesImage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Must run after onViewCreated() has assigned the views and orientationHelper.
     */
    private void updateOverlay() {
        // The current rotation is applied first, so the orientation check and rotation helper
        // follow the spot that was just set, or its absence.
        applyRotation(orientationHelper.getRotation());

        if (selfieSpot != null) {
            // Holding the overlay shows the thumbnail, and lifting or cancelling hides it.
            // Returning true consumes the down event, which is needed for the later up and cancel
            // events to reach this listener.
            overlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setOverlayVisible(true);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            setOverlayVisible(false);
                            break;
                    }

                    return true;
                }
            });
            guidelinesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGuidelines();
                }
            });
            guidelinesImage.setImageURI(Uri.parse(selfieSpot.getGuidelinesUrl()));
            overlayImage.setImageURI(Uri.parse(selfieSpot.getThumbnailUrl()));
            // Any orientation other than LANDSCAPE, including PORTRAIT, selects the portrait word
            // and the portrait icon.
            rotationHelperText.setText(String.format(getString(R.string.rotate_phone_text),
                    getString(selfieSpot.getOrientation() == SelfieSpot.SelfieOrientation.LANDSCAPE ? R.string.landscape : R.string.portrait)));
            rotationHelperImage.setImageResource(
                    selfieSpot.getOrientation() == SelfieSpot.SelfieOrientation.LANDSCAPE ?
                    R.drawable.ic_rotate_device_landscape : R.drawable.ic_rotate_device_portait);
            overlay.setVisibility(View.VISIBLE);
            guidelinesButton.setVisibility(View.VISIBLE);
        } else {
            // Without a spot, both controls are hidden and their listeners cleared, so handlers
            // set up for an earlier spot stop responding.
            overlay.setVisibility(View.GONE);
            guidelinesButton.setVisibility(View.GONE);
            overlay.setOnTouchListener(null);
            guidelinesButton.setOnClickListener(null);
        }
    }

    private void setFirstRunComplete() {
        // Storing true marks the first run done. isFirstRun() reads the same key, negates it, and
        // treats a missing key as first run.
        getContext().getSharedPreferences("CameraPreferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("FirstRun", true)
                .apply();
    }

    private boolean hasCameraPermission() {
        return Permissions.hasCameraPermission(getContext());
    }

    private boolean isFirstRun() {
        return !getContext().getSharedPreferences("CameraPreferences", Context.MODE_PRIVATE).getBoolean("FirstRun", false);
    }

    private void applyRotation(int deviceOrientation) {
        // The close button is counter-rotated for every rotation, matching or not.
        rotationHelperClose.setRotation(-deviceOrientation);

        if (isOrientationMatching(deviceOrientation)) {
            // A matching rotation cancels the pending fade-out and shows the check. Only 180 shows
            // the top spacer and only 0 shows the bottom one, so at 90 or 270 both are gone.
            handler.removeCallbacks(hideInstructionsRunnable);
            orientationCheck.setVisibility(View.VISIBLE);
            orientationCheckContainer.setRotation(-deviceOrientation);
            rotationHelper.setRotation(-deviceOrientation);
            topPortraitSpacer.setVisibility(deviceOrientation == 180 ? View.VISIBLE : View.GONE);
            bottomPortraitSpacer.setVisibility(deviceOrientation == 0 ? View.VISIBLE : View.GONE);
        } else {
            orientationCheck.setVisibility(View.GONE);
            // On first run, each non-matching rotation fades the instructions in again and
            // schedules another fade-out.
            if (isFirstRun()) {
                showInstructions();
            }
        }
    }

    /**
     * False when there is no spot. A LANDSCAPE spot matches any rotation except 90 and 270, so 0
     * gives true and 90 gives false. A PORTRAIT spot matches any rotation except 0 and 180, and
     * any other orientation value always matches.
     */
    private boolean isOrientationMatching(int orientation) {
        return selfieSpot != null &&
                (selfieSpot.getOrientation() != SelfieSpot.SelfieOrientation.LANDSCAPE || (orientation != 90 && orientation != 270)) &&
                (selfieSpot.getOrientation() != SelfieSpot.SelfieOrientation.PORTRAIT || (orientation != 0 && orientation != 180));
    }

    private void showInstructions() {
        // The fade-in starts from the current alpha, so a half-faded container does not jump. The
        // fade-out is scheduled 4400 ms after the start.
        ObjectAnimator.ofFloat(instructionsContainer, View.ALPHA, instructionsContainer.getAlpha(), 1)
                .setDuration(400)
                .start();
        handler.postDelayed(hideInstructionsRunnable, 4400);
    }

    private void showCameraError() {
        // Removing the click listener disables the shutter until onCameraStarted() sets it again.
        shutter.setOnClickListener(null);
        String cameraError = getContext().getString(R.string.camera_error);
        Toast.makeText(getContext(), cameraError, Toast.LENGTH_SHORT).show();
    }

    /**
     * The shutter's on-screen rectangle is taken once and compared with each touchable view.
     * intersect() overwrites touchableRect, but getGlobalVisibleRect() refills it on every pass.
     */
    private boolean isOverlappingShutter() {
        Rect shutterRect = new Rect();
        Rect touchableRect = new Rect();
        shutter.getGlobalVisibleRect(shutterRect);
        for (View v : touchableViews) {
            v.getGlobalVisibleRect(touchableRect);
            if (touchableRect.intersect(shutterRect)) {
                return true;
            }
        }
        return false;
    }

    private ShutterTouchHandler.TouchCallback touchCallback = new ShutterTouchHandler.TouchCallback() {
        @Override
        public boolean isTouchAllowed() {
            // A shutter touch is allowed only when none of the touchable views overlaps the
            // shutter on screen.
            return !isOverlappingShutter();
        }
    };

    /**
     * The coordinates are where the shutter should appear to grow from. animateFromPosition() uses
     * them once.
     */
    public static CameraFragment newInstance(float x, float y) {
        Bundle args = new Bundle();
        args.putFloat("xPos", x);
        args.putFloat("yPos", y);

        CameraFragment cameraFragment = new CameraFragment();
        cameraFragment.setArguments(args);
        return cameraFragment;
    }

    // Grows the shutter from the given start position to its laid-out size
    private void animateFromPosition() {
        Bundle args = getArguments();

        if (args != null && args.containsKey("xPos") && args.containsKey("yPos")) {
            float x = args.getFloat("xPos");
            float y = args.getFloat("yPos");

            // The keys are removed once read, so a later recreation with this same arguments
            // bundle does not play the animation again.
            args.remove("xPos");
            args.remove("yPos");

            shutter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the setup below runs on the first layout
                    // pass only.
                    shutter.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The laid-out width is used for both dimensions and becomes the animation's
                    // end size.
                    int normalSize = shutter.getWidth();
                    int startSize = (int) getResources().getDimension(R.dimen.animatingCircleViewSize);

                    shutter.getLayoutParams().width = startSize;
                    shutter.getLayoutParams().height = startSize;
                    shutter.requestLayout();

                    // The centre uses the normal size, because the shrink above has not been laid
                    // out yet. For example, getX() of 500 and a width of 200 give a centre of 600,
                    // and a start x of 100 then gives a translation of -500.
                    float shutterCentreX = shutter.getX() + normalSize / 2;
                    float shutterCentreY = shutter.getY() + normalSize / 2;

                    float initialTranslationX = x - shutterCentreX;
                    float initialTranslationY = y - shutterCentreY;

                    shutter.setTranslationX(initialTranslationX);
                    shutter.setTranslationY(initialTranslationY);

                    // Only the width and height are animated, over 300 ms. The translation set
                    // above is not changed by this animator.
                    ValueAnimator sizeAnimator = ValueAnimator.ofInt(startSize, normalSize);
                    sizeAnimator.setDuration(300);
                    sizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            shutter.getLayoutParams().width = value;
                            shutter.getLayoutParams().height = value;
                            shutter.requestLayout();
                        }
                    });
                    sizeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The touch handler is attached only after the grow ends, and not when
                            // getView() is null.
                            if (getView() != null) {
                                shutterTouchHandler.attach(shutter);
                            }
                        }
                    });
                    sizeAnimator.start();
                }
            });
        }
    }

    public static CameraFragment newInstance() {
        // No arguments at all, so readArguments() takes its null branch and starts a nearest-spot
        // lookup.
        return new CameraFragment();
    }

    public static CameraFragment newInstance(SelfieSpot spot) {
        Bundle args = new Bundle();
        // Stored under "SelfieSpot", which readArguments() reads into selfieSpot.
        args.putParcelable("SelfieSpot", spot);

        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CameraFragment newInstance(ObtaNorLocation location) {
        Bundle args = new Bundle();
        // Stored under "Location", which readArguments() forwards to the host instead of keeping.
        args.putParcelable("Location", location);

        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Calls updateOverlay(), so this must not be called before onViewCreated() has run.
     */
    public void setSelfieSpot(SelfieSpot selfieSpot) {
        this.selfieSpot = selfieSpot;
        updateOverlay();
    }
}
