/*
 * Draws a circle centred in the view, first as a translucent fill and then as an opaque outline
 * over it. One Paint is shared by both passes, and its style and alpha are reset before each draw.
 */
package uk.co.obtanor.ui.shared;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the shutter: a translucent white circle with an opaque white outline.
 *
 */
public class ShutterView extends View {

    private Paint paint;

    /**
     * {@inheritDoc}
     */
    public ShutterView(Context context) {
        super(context);

        initPaint();
    }

    /**
     * {@inheritDoc}
     */
    public ShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    /**
     * {@inheritDoc}
     */
    public ShutterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    private void initPaint() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The 16 px stroke also sets the circle's radius in onDraw, so both passes share the same
        // circle.
        paint.setStrokeWidth(16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        // Alpha 0xB2 of 0xFF makes the fill partly see-through; setting alpha after setColor keeps
        // the white RGB.
        paint.setAlpha(0xB2);

        // The radius is half the height minus half the stroke, so the outline's outer edge meets
        // the top and bottom: a height of 200 gives a radius of 92, and the stroke spans 84 to
        // 100. The width is not used for the radius.
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                getHeight() / 2 - paint.getStrokeWidth() / 2,
                paint
        );

        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(0xFF);

        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                getHeight() / 2 - paint.getStrokeWidth() / 2,
                paint
        );
    }
}
