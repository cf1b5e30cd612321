/*
 * Wraps a subclass's content view in a FrameLayout and places an overlay container, inflated from
 * a layout, above it. When the subclass enables the touch overlay, the overlay's touch listener
 * passes events on to the content view and watches for a long press. A press held for 500 ms
 * without moving more than 15 px adds a SpinnerView at the press point. The spinner's progress
 * drives the alpha of the overlay layout, and its completion reports the spinner's translation to
 * the host activity. onAttach casts the host activity to the callback, location and gesture
 * interfaces, and onDetach clears all three.
 */
package uk.co.obtanor.ui;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import j.a.a.location.LocationCallbacks;
import uk.co.obtanor.R;
import uk.co.obtanor.ui.permission.LocationSource;
import uk.co.obtanor.ui.shared.SpinnerView;

/**
 * FragmentCallbacks is a type parameter, not a class; callbacks holds the host activity cast to
 * it.
 */
public abstract class AbstractCameraFragment<FragmentCallbacks> extends BaseScreenFragment implements FragmentMarker {
    protected FragmentCallbacks callbacks;

    protected LocationSource locationProvider;

    protected CameraGestureCallbacks cameraGestureCallbacks;

    private ViewGroup overlayContainer;

    private View cameraLayout;

    private View contentView;

    private SpinnerView cameraView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the start point for the long-press
     * distance check and as the spinner's position.
     */
    private float downX;

    private float downY;

    private Handler handler = new Handler();

    /**
     * Runs 500 ms after ACTION_DOWN unless lifting or moving cancels it; removing any existing
     * spinner first keeps at most one SpinnerView in the overlay.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraView != null) {
                removeCameraView();
            }

            addCameraView(downX, downY);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While a spinner is spinning the content view gets no events, so the gesture drives
            // only the spinner.
            if (cameraView == null || !cameraView.isSpinning()) {
                // forward event to content view
                contentView.dispatchTouchEvent(event);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getRawX();
                    downY = event.getRawY();

                    if (cameraView != null) {
                        cameraView.stop();
                    }

                    // Returning true keeps MOVE and UP events for this gesture coming to this
                    // listener. It also returns before the dispatch at the end, so an existing
                    // spinner is stopped rather than sent the DOWN event.
                    handler.postDelayed(longPressRunnable, 500);
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP: {
                    // Moving more than 15 px from the down point cancels the long press. From
                    // (100,100) to (109,112) the distance is exactly 15 and the timer survives; at
                    // (110,112) it is about 15.6 and the timer is removed.
                    if (event.getAction() == MotionEvent.ACTION_UP ||
                            Math.sqrt(Math.pow(downX - event.getRawX(), 2) +
                                    Math.pow(downY - event.getRawY(), 2)) > 15) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                }
            }

            if (cameraView != null) {
                cameraView.dispatchTouchEvent(event);
            }

            return false;
        }
    };

    /**
     * Ties the overlay alpha to the spinner's progress, hands the final translation to the host on
     * completion, and drops the spinner when it rewinds.
     */
    private SpinnerView.SpinnerListener overlayListener = new SpinnerView.SpinnerListener() {
        @Override
        public void onProgress(float progress) {
            setOverlayAlpha(progress);
        }

        @Override
        public void onCompleted() {
            notifyTranslation();
        }

        @Override
        public void onRewound() {
            removeCameraView();
        }
    };

    /**
     * Clears the host references set in onAttach(Context).
     */
    @Override
    public void onDetach() {
        callbacks = null;
        locationProvider = null;
        cameraGestureCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming discards any spinner left from before and hides the overlay layout.
        removeCameraView();
        setOverlayAlpha(0);
    }

    /**
     * Requires cameraView to be non-null; it is reached from onCompleted of the live spinner.
     */
    protected void notifyTranslation() {
        float tx = cameraView.getTranslationX();
        float ty = cameraView.getTranslationY();
        cameraGestureCallbacks.onCameraTranslated(tx, ty);
    }

    protected void removeCameraView() {
        overlayContainer.removeView(cameraView);
        // Clearing the field lets the touch listener forward events to the content view again.
        cameraView = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (FragmentCallbacks) getActivity();
        } catch (ClassCastException e) {
            throw new RuntimeException("Fragment should implement correct callbacks");
        }

        // The location and gesture callbacks are optional. A host that lacks them gets empty
        // implementations, so callers need no null checks while the fragment is attached.
        try {
            locationProvider = (LocationSource) getActivity();
        } catch (ClassCastException e) {
            Log.w("CallbackFragment", "Parent activity does not implement LocationSource");
            locationProvider = new LocationSource() {
                @Override
                public void addListener(
                        LocationCallbacks.LocationUpdateReceiver locationUpdateReceiver) {

                }

                @Override
                public void removeListener(
                        LocationCallbacks.LocationUpdateReceiver locationUpdateReceiver) {

                }

                @Override
                public void requestLastLocation() {

                }

                @Override
                public Location getLocation() {
                    return null;
                }
            };
        }

        try {
            cameraGestureCallbacks = (CameraGestureCallbacks) getActivity();
        } catch (ClassCastException e) {
            Log.w("CallbackFragment", "Parent activity does not implement CameraGestureCallbacks");
            cameraGestureCallbacks = new CameraGestureCallbacks() {
                @Override
                public void onCameraTranslated(float translationX, float translationY) {

                }
            };
        }
    }

    /**
     * Final, so every subclass gets the same layering: the content view is added first and the
     * overlay after it, so the overlay draws on top and receives touches first.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated with attachToRoot false so it can be added explicitly after the content view.
        overlayContainer = (ViewGroup)
                inflater.inflate(R.layout.view_fake_camera, frameLayout, false);
        cameraLayout = overlayContainer.findViewById(R.id.fake_camera_layout);

        contentView = createContentView(inflater, frameLayout, savedInstanceState);

        frameLayout.addView(contentView);
        frameLayout.addView(overlayContainer);

        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOverlayAlpha(0);

        // Without this listener a spinner is never created.
        if (isTouchOverlayEnabled()) {
            overlayContainer.setOnTouchListener(touchListener);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater,
                                              ViewGroup container, Bundle savedInstanceState);

    protected abstract boolean isTouchOverlayEnabled();

    private void addCameraView(float touchX, float touchY) {
        cameraView = new SpinnerView(getContext(), touchX, touchY, overlayListener);
        overlayContainer.addView(cameraView);
    }

    private void setOverlayAlpha(float alpha) {
        // When isOverlayVisible returns false, the alpha stays at 0 whatever the progress is.
        cameraLayout.setAlpha(isOverlayVisible() ? alpha : 0);
    }

    protected boolean isOverlayVisible() {
        return true;
    }

    /**
     * Called by LocationProviderActivity for resumed fragments when the location service becomes
     * ready; the body is empty here.
     */
    public void onLocationServiceReady() {
        // Hook for children
    }

    public interface CameraGestureCallbacks {
        void onCameraTranslated(float translationX, float translationY);
    }
}
