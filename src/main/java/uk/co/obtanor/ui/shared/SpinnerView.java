package uk.co.obtanor.ui.shared;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import uk.co.obtanor.R;

/**
 * A spinner view that draws an arc growing to a full circle. It can be dragged by touch, and
 * releasing it rewinds the arc.
 *
 */
public class SpinnerView extends View {

    // The angle, in degrees, that the circle has been drawn.
    private int sweepAngle;
    /**
     * The view is a square of this size. The arc and the touch offsets are derived from it.
     */
    private float diameter;
    private RectF arcBounds;
    private Paint paint;
    private SpinnerListener listener;
    private ValueAnimator animator;
    private boolean touchEnabled;
    private boolean spinning = false;

    /**
     * Instantiate the spinner view.
     * @param context the context
     * @param x the x location to start the spinner
     * @param y the y location to start the spinner
     * @param spinnerListener a listener to respond to spinner events
     */
    public SpinnerView(Context context, float x, float y, SpinnerListener spinnerListener) {
        super(context);
        this.listener = spinnerListener;
        configure(x, y);
    }

    private float getXOffset() {
        return diameter / 2;
    }

    /**
     * The touch point sits at half the width and three quarters of the height. With diameter 100
     * and a touch at (300, 400), the view's top-left is (250, 325).
     */
    private float getYOffset() {
        return diameter * 3 / 4;
    }

    @Override
    public float getTranslationX() {
        // The offset is added back, so this returns the value last passed to setTranslationX.
        return super.getTranslationX() + getXOffset();
    }

    @Override
    public float getTranslationY() {
        return super.getTranslationY() + getYOffset();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animator != null && animator.isRunning()) {
            // This stops update callbacks from reaching the listener and invalidating a detached
            // view.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Start angle is set to 270 degrees so the circle is drawn starting from the top of the
        // 'clock face' and grows clockwise.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX - getXOffset());
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY - getYOffset());
    }

    /**
     * Reset the spinner and notify the listener once complete.
     */
    private void rewind() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        spinning = false;
        // Rewinding starts from the current angle, so a partial arc unwinds from where it stopped.
        // The duration scales with it.
        animator = createAnimator(sweepAngle, 0, new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the animation, so the angle check keeps a superseded rewind
                // from reporting onRewound.
                if (sweepAngle == 0 && listener != null) {
                    listener.onRewound();
                    // Once rewound, the spinner ignores further touches.
                    touchEnabled = false;
                }
            }
        });
        animator.start();
    }

    /**
     * Kick off the spinner, growing the arc at a steady pace towards a full circle.
     */
    private void spin() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        spinning = true;
        animator = createAnimator(sweepAngle, 360, new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This fires only when the full circle is reached, not when a spin is cancelled
                // part way.
                if (sweepAngle == 360 && listener != null) {
                    listener.onCompleted();
                    touchEnabled = false;
                }
            }
        });
        animator.start();
    }

    /**
     * Touch handling for the spinner: pressing spins it, dragging moves it and releasing rewinds it.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (touchEnabled) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // This restarts growth from the current angle, so a press during a rewind
                    // resumes spinning.
                    spin();
                    setTranslationX(event.getRawX());
                    setTranslationY(event.getRawY());
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    setTranslationX(event.getRawX());
                    setTranslationY(event.getRawY());
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    rewind();
                }
            }

            return false;
        }
    };

    /**
     * Returns true if the spinner is currently spinning.
     *
     * @return true if spinning, false if not
     */
    public boolean isSpinning() {
        return spinning;
    }

    private void configure(float x, float y) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(12);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        diameter = getResources().getDimension(R.dimen.animatingCircleViewSize);
        // Square layout params keep the arc circular.
        setLayoutParams(new FrameLayout.LayoutParams((int) diameter, (int) diameter));
        setTranslationX(x);
        setTranslationY(y);

        sweepAngle = 0;
        touchEnabled = true;

        // Inset the arc by 12 pixels to avoid clipping the edge of the arc when drawn.
        float xStart = diameter / 2 - (diameter / 2 - 12);
        float xEnd = diameter / 2 + (diameter / 2 - 12);
        float yStart = xStart;
        float yEnd = xEnd;
        // The bounds run from 12 to diameter - 12, e.g. 12..88 for diameter 100. This leaves room
        // for half of the 12-px stroke outside the bounds.
        arcBounds = new RectF(xStart, yStart, xEnd, yEnd);

        setOnTouchListener(touchListener);
        // The spinner starts growing as soon as it is created, before any touch.
        spin();
    }

    /**
     * Stop the spinner and rewind.
     */
    public void stop() {
        rewind();
        // Touch is disabled right away, not only after the rewind reaches zero.
        touchEnabled = false;
    }

    // Animates the sweep angle, taking 1200 ms for a full circle
    private ValueAnimator createAnimator(int from, int to, Interpolator interpolator) {
        ValueAnimator animationTimer = ValueAnimator.ofInt(from, to);
        // 1200 ms per 360 degrees, multiplied before dividing to limit truncation. 90 degrees
        // gives 300 ms, and equal endpoints give 0 ms.
        animationTimer.setDuration(Math.abs(from - to) * 1200 / 360);
        animationTimer.setInterpolator(interpolator);

        animationTimer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                sweepAngle = (Integer) valueAnimator.getAnimatedValue();
                // Progress runs from 0 to 1, e.g. 180 degrees reports 0.5.
                listener.onProgress(sweepAngle / 360f);
                invalidate();
            }
        });

        return animationTimer;
    }

    /**
     * The animation events for the spinner.
     */
    public interface SpinnerListener {
        void onRewound();
        void onProgress(float progress);
        void onCompleted();
    }
}
