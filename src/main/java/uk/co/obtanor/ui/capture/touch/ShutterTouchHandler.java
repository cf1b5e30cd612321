package uk.co.obtanor.ui.capture.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Presses the shutter down while it is touched. A touch the callback refuses, because another
 * control overlaps the shutter, is consumed; an allowed one still reaches the click listener.
 */
public class ShutterTouchHandler implements View.OnTouchListener {

    public interface TouchCallback {
        boolean isTouchAllowed();
    }

    private static final float PRESSED_SCALE = 0.85f;

    private final TouchCallback callback;
    private final int duration;
    private View shutter;

    public ShutterTouchHandler(TouchCallback callback, int duration) {
        this.callback = callback;
        this.duration = duration;
    }

    /**
     * The view whose press is animated.
     */
    public void attach(View shutter) {
        this.shutter = shutter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!callback.isTouchAllowed()) {
            return true;
        }
        if (shutter != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    shutter.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    shutter.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                    break;
            }
        }
        return false;
    }
}
