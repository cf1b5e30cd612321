/*
 * Image view whose color filter follows a color state list from the tintColor XML attribute. It
 * recolors the image each time its drawable state, such as pressed or selected, changes.
 */
package uk.co.obtanor.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.obtanor.R;

public class TintableImageView extends AppCompatImageView {

    private ColorStateList tintList;

    public TintableImageView(final Context context) {
        // When built from code without attributes, tintList stays null and no filter is ever
        // applied.
        super(context);
    }

    public TintableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initTint(context, attrs, 0);
    }

    public TintableImageView(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initTint(context, attrs, defStyleAttr);
    }

    private void initTint(final Context context, final AttributeSet attrs,
                          final int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TintableImageView, defStyleAttr, 0);
        // recycle returns the TypedArray for reuse, so it must come after the last attribute is
        // read.
        tintList = a.getColorStateList(R.styleable.TintableImageView_tintColor);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (tintList != null) {
            // States not listed in the ColorStateList fall back to its default color. SRC_ATOP
            // paints the color only over the image's opaque pixels, which keeps its shape and
            // transparency.
            setColorFilter(tintList.getColorForState(getDrawableState(),
                    tintList.getDefaultColor()), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
