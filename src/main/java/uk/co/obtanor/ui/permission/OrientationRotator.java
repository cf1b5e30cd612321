/*
 * Counter-rotates a set of views as the device turns. Raw sensor degrees are sorted into 0, 90,
 * 180 or 270, and a value commits only when a later event repeats it more than 100 ms after it
 * first appeared. Each commit notifies the listener and animates the views along the shortest arc.
 * Call enable and disable to start and stop sensor events.
 */
package uk.co.obtanor.ui.permission;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class OrientationRotator {

    private int rotation = 0;
    private OrientationEventListener orientationListener;
    private View[] views;
    private RotationListener listener;
    private ValueAnimator rotationAnimator;
    /**
     * The angle the views are drawn at, which follows the animator and can leave 0 to 359; for
     * example, going from 0 to 270 animates to -90.
     */
    private int currentAngle = 0;
    /**
     * The last value seen and the time it changed, used to require a stable reading before a
     * commit.
     */
    private int lastRawAngle = 0;
    private long lastChangeMillis = 0;

    public OrientationRotator(Activity context, RotationListener listener, final View... views) {
        this.views = views;
        this.listener = listener;

        this.orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN arrives when the device lies flat, and ignoring it keeps the
                // last rotation.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                handleOrientation(orientation);
            }

        };
    }

    public OrientationRotator(Activity context, RotationListener listener, int rotation, View... views) {
        this(context, listener, views);

        // Starts already turned: the views are set directly with no animation, and the listener is
        // told at once.
        this.currentAngle = rotation;
        this.rotation = rotation;
        this.lastRawAngle = rotation;

        for (View view : views) {
            view.setRotation(-rotation);
        }

        listener.onRotationChanged(rotation);
    }

    public int getRotation() {
        return rotation;
    }

    private void settleRotation(int rotation) {

        // A new value only restarts the timer; the rotation commits on a later event with the same
        // value once more than 100 ms have passed.
        if (lastRawAngle != rotation) {
            lastRawAngle = rotation;
            lastChangeMillis = System.currentTimeMillis();

        } else if (this.rotation != rotation && System.currentTimeMillis() - lastChangeMillis > 100) {
            this.rotation = rotation;

            if (listener != null) {
                listener.onRotationChanged(this.rotation);
            }

            animateTo(rotation);
        }
    }

    public void enable() {
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void disable() {
        orientationListener.disable();
    }

    private void animateTo(int newAngle) {

        int delta = shortestDelta(currentAngle, newAngle);

        // Cancelling first keeps two animators from fighting over the views; the new one starts
        // from currentAngle, where the cancelled one stopped.
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }

        rotationAnimator = ValueAnimator.ofInt(currentAngle, currentAngle + delta);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.addUpdateListener(animatorListener);
        rotationAnimator.setDuration(500);
        rotationAnimator.start();
    }

    private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            currentAngle = value;

            for (View view : views) {
                view.setRotation(-value);
            }
        }
    };

    private void handleOrientation(int orientation) {

        // Each band is 40 degrees around an axis. Readings in the gaps, such as 45, call nothing,
        // so the current rotation holds.
        boolean leftLandscape = orientation >= 250 && orientation <= 290;
        boolean rightLandscape = orientation >= 70 && orientation <= 110;
        boolean portraitRegular = orientation >= 340 || orientation <= 20;
        boolean portraitReverse = orientation >= 160 && orientation <= 200;

        if (leftLandscape) {
            settleRotation(270);

        } else if (rightLandscape) {
            settleRotation(90);

        } else if (portraitRegular) {
            settleRotation(0);

        } else if (portraitReverse) {
            settleRotation(180);
        }
    }

    private int shortestDelta(int curr, int next) {
        int delta = next - curr;

        // For example, from 0 to 270 the raw delta of 270 becomes -90, a quarter turn back instead
        // of three quarters forward; from 270 to 0, -270 becomes 90.
        while (delta < -180) {
            delta += 360;
        }

        while (delta > 180) {
            delta -= 360;
        }

        return delta;
    }

    public interface RotationListener {
        void onRotationChanged(int rotation);
    }
}
