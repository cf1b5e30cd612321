/*
 * Draws a solid white, anti-aliased triangle that fills the view, with its base on the bottom edge
 * and its apex at the top centre. Every constructor calls setUp() to create the shared paint and
 * path, and onDraw() rebuilds the path from the current canvas size.
 */
package uk.co.obtanor.ui.guide_search.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private Paint paint;
    private Path path;

    public TriangleView(final Context context) {
        super(context);
        setUp();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only passes the change to the superclass; the path does not depend on this, because
        // onDraw() measures the canvas itself.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The path is reset on each draw, so it always follows the current size. A 40 by 20 canvas
        // gives the points (0,20), (40,20) and (20,0).
        path.reset();

        path.moveTo(0, canvas.getHeight());
        path.lineTo(canvas.getWidth(), canvas.getHeight());
        // Integer division puts the apex at floor(width / 2), so an odd width of 41 gives x = 20.
        path.lineTo(canvas.getWidth() / 2, 0);
        path.close();

        canvas.drawPath(path, paint);
    }

    private void setUp() {
        path = new Path();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public TriangleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public TriangleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }
}
