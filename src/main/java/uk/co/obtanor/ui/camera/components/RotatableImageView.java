/*
 * An ImageView that draws its drawable through a matrix. Each layout pass centres the drawable,
 * scales it to fit (or, with scaleToFill, to cover) the view, can mirror it horizontally, and
 * rotates it by orientation degrees about the view centre. The setters only store state and call
 * requestLayout, so the matrix is always rebuilt in onLayout. The scale chosen there is kept for
 * the offset getters, which give the gap between the view and the scaled image along the image's
 * unrotated axes.
 */
package uk.co.obtanor.ui.camera.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatableImageView extends ImageView {
    private Matrix matrix;
    private int orientation = 0;
    private boolean scaleToFill = false;
    private boolean mirrored = false;
    /**
     * Scale from the most recent layout with a usable drawable; it stays 1 until then.
     */
    private float scale = 1;

    public RotatableImageView(Context context) {
        super(context);
        this.initMatrix();
    }

    /**
     * With the MATRIX scale type, ImageView applies this matrix as-is instead of its own scaling.
     */
    private void initMatrix() {
        this.matrix = new Matrix();
        this.setImageMatrix(matrix);
        this.setScaleType(ScaleType.MATRIX);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initMatrix();
    }

    public RotatableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initMatrix();
    }

    public void setScaleToFill(boolean scaleToFill) {
        this.scaleToFill = scaleToFill;
        requestLayout();
    }

    /**
     * Needs a drawable, because getDrawable is dereferenced. Under a quarter turn the view's width
     * lies along the image's height. Example: view 1000x500, image 400x400, fit mode, scale 1.25,
     * so the offset is (500-500)/2 = 0.
     */
    public int getScaledImageHeightOffset() {
        final int scaledImageHeight = Math.round(getDrawable().getIntrinsicHeight() * this.scale);
        final int height = this.isRotatedQuarterTurn() ? getWidth() : getHeight();
        return (height - scaledImageHeight) / 2;
    }

    /**
     * Same example: scaled width 500 against view width 1000 gives (1000-500)/2 = 250.
     */
    public int getScaledImageWidthOffset() {
        final int scaledImageWidth = Math.round(getDrawable().getIntrinsicWidth() * this.scale);
        final int width = this.isRotatedQuarterTurn() ? getHeight() : getWidth();
        return (width - scaledImageWidth) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Drawable drawable = this.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0) {
            int layoutWidth = right - left;
            int layoutHeight = bottom - top;
            int drawableHeight = drawable.getIntrinsicHeight();
            int drawableWidth = drawable.getIntrinsicWidth();

            // Compute image scale and translation
            this.matrix.reset();
            // Moves the drawable's centre onto the view centre first, so the scale and rotation
            // below, both about that centre, keep it centred.
            this.matrix.preTranslate((layoutWidth - drawableWidth) / 2, (layoutHeight - drawableHeight) / 2);

            float targetWidth, targetHeight;
            // After a quarter turn the image's width spans the view's height, so the targets swap.
            if (isRotatedQuarterTurn()) {
                targetWidth = layoutHeight;
                targetHeight = layoutWidth;
            } else {
                targetWidth = layoutWidth;
                targetHeight = layoutHeight;
            }
            // Scales to fit the height first, then falls back to the width. Example: view
            // 1000x500, drawable 400x400: the scale is 500/400 = 1.25 and the width of 500 fits.
            // With scaleToFill, 500 < 1000 counts as exceeding, so the scale becomes 1000/400 =
            // 2.5 and the height overflows and is cropped.
            this.scale = targetHeight / drawableHeight;
            if (this.exceedsLimit(this.scale * drawableWidth, targetWidth)) {
                this.scale = targetWidth / drawableWidth;
            }

            // ScaleX can be negative to mirror the image.
            float scaleX = this.scale;
            if (this.mirrored)
                scaleX *= -1;

            // Apply scale and rotation
            this.matrix.postScale(scaleX, this.scale, layoutWidth / 2, layoutHeight / 2);
            this.matrix.postRotate(this.orientation, layoutWidth / 2, layoutHeight / 2);
            this.setImageMatrix(this.matrix);

        }
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        requestLayout();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    /**
     * In fit mode an extent is too large when it overflows the limit. In fill mode it is too small
     * when it fails to reach the limit.
     */
    private boolean exceedsLimit(float extent, float limit) {
        if (this.scaleToFill)
            return extent < limit;
        else
            return extent > limit;
    }

    /**
     * Only exact ±90 and ±270 count; a value such as 450 is not treated as a quarter turn.
     */
    public boolean isRotatedQuarterTurn() {
        return Math.abs(this.orientation) == 90 || Math.abs(this.orientation) == 270;
    }
}
