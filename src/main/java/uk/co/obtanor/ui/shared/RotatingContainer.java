/*
 * Gives a frame a measured size with width and height swapped whenever its rotation is exactly 90
 * or 270 degrees (either sign), so content turned a quarter turn spans the parent's space on its
 * side. setRotation forces a new layout so onMeasure sees the new angle.
 */
package uk.co.obtanor.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A rotating container that adjusts the measured size of the view when rotated.
 *
 */
public class RotatingContainer extends FrameLayout {

    /** {@inheritDoc} */
    public RotatingContainer(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    public RotatingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@inheritDoc} */
    public RotatingContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only these exact float values swap; for example, rotation 45 or 450 keeps the sizes as
        // given, while rotation -90 with a 1080x1920 spec measures 1920x1080.
        if (Math.abs(getRotation()) == 90 || Math.abs(getRotation()) == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        setMeasuredDimension(width, height);

        // Children are measured with EXACTLY specs of the swapped size, so they fill it whatever
        // mode the parent passed.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);

        // Without a new layout, rotating would only redraw and keep the old, unswapped measured
        // size.
        requestLayout();
        invalidate();
    }
}
