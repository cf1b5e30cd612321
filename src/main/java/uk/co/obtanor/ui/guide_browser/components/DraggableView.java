/*
 * Turns vertical finger drags into a clamped translation value and reports it to a listener,
 * without moving the view itself. The touch listener adds each move's step, measured in raw screen
 * Y, to the last reported translation and keeps the sum between maxTranslation and zero. On lift
 * it reports a release whose value depends only on the direction of the last step.
 */
package uk.co.obtanor.ui.guide_browser.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import uk.co.obtanor.R;

public class DraggableView extends LinearLayout {

    public interface OnDragListener {
        void onDrag(float translation);

        void onRelease(float translation);
    }

    private OnDragListener dragListener;

    private float maxTranslation;
    private float translation;
    private float lastRawY;
    /**
     * Kept between events because ACTION_UP uses the sign of the last move's step.
     */
    private float deltaY;

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        translation = 0;
        if (null != attrs) {
            TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.DraggableView, 0, 0);
            try {
                // Defaults to 0 when the attribute is absent, which clamps every drag to 0; the
                // clamp below treats this as the lower bound, so only a negative value leaves room
                // to drag.
                maxTranslation = array.getDimension(R.styleable.DraggableView_maxTranslation, 0);
            } finally {
                array.recycle();
            }
        }

        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaY = event.getRawY() - lastRawY;
                        lastRawY = event.getRawY();

                        // With translation -20, a step of -15 gives -35; if maxTranslation is -30
                        // the reported value becomes -30, and any positive sum becomes 0.
                        float delta = translation + deltaY;
                        if (delta > 0) {
                            delta = 0;
                        } else if (delta < getMaxTranslation()) {
                            delta = getMaxTranslation();
                        }

                        dispatchDrag(delta, false);

                        break;
                    case MotionEvent.ACTION_UP:
                        // A last step downward reports 1 and anything else reports maxTranslation;
                        // ACTION_DOWN does not reset deltaY, so a tap with no move reuses the
                        // previous gesture's step, and the very first tap sees 0.
                        dispatchDrag(deltaY > 0 ? 1 : getMaxTranslation(), true);
                        break;
                }
                // Every event is consumed so the following move and up events keep arriving.
                return true;
            }
        });
    }

    public float getMaxTranslation() {
        return maxTranslation;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    private void dispatchDrag(float delta, boolean isReleased) {
        if (dragListener != null) {
            if (isReleased) {
                dragListener.onRelease(delta);
            } else {
                dragListener.onDrag(delta);
            }
        }
        // Stored even with no listener, so the next move continues from this value; after a
        // release it is 1 or maxTranslation.
        translation = delta;
    }
}
