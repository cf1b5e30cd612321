/*
 * Shows one TextView inside a drawable background, with a white triangular tail hanging below it.
 * Construction loads the background, the tail sizes and paint, then adds the text view built from
 * the same attributes. onMeasure sizes the group from the text plus padding plus tail height.
 * onLayout places the text and background in the area above the tail. onSizeChanged rebuilds the
 * tail path, and onDraw paints tail and background before the child text is drawn over them.
 */
package uk.co.obtanor.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.obtanor.R;

/**
 * Speech bubble helper to display messages to the user.
 *
 */
public class SpeechBubbleTextView extends ViewGroup {

    /**
     * The only child; all text and alpha setters forward to it.
     */
    private TextView textView;
    /**
     * Tail sizes are in pixels, converted from dp in loadDimensions.
     */
    private int tailWidth;
    private int tailHeight;
    /**
     * Rebuilt from the current size in onSizeChanged.
     */
    private Path tailPath;
    private Paint tailPaint;
    /**
     * Bounds are set in onLayout to the same box as the text view.
     */
    private Drawable background;

    /**
     * {@inheritDoc}
     */
    public SpeechBubbleTextView(Context context) {
        super(context);
        init(context, null);
    }

    private void initTail() {
        tailPath = new Path();
        tailPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tailPaint.setStyle(Paint.Style.FILL);
        tailPaint.setColor(Color.WHITE);
    }

    private void init(Context context, AttributeSet attrs) {
        // ViewGroup skips onDraw by default, and the tail and background are drawn there.
        setWillNotDraw(false);
        background = getResources().getDrawable(R.drawable.background_speech_bubble);

        loadDimensions();
        initTail();
        addTextView(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Density may change with configuration, so the dp tail sizes are converted again.
        loadDimensions();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The tail is painted first, so where the two overlap, the background lies on top of it.
        canvas.drawPath(tailPath, tailPaint);
        background.draw(canvas);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xStart = getPaddingLeft();
        int yStart = getPaddingTop();
        // r - l is the view's own width; for example, a width of 300 with right padding 10 gives
        // 290. yEnd leaves tailHeight free at the bottom for the tail.
        int xEnd = r - l - getPaddingRight();
        int yEnd = b - t - getPaddingBottom() - tailHeight;

        textView.layout(
                xStart,
                yStart,
                xEnd,
                yEnd
        );

        background.setBounds(
                xStart,
                yStart,
                xEnd,
                yEnd
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This sets a provisional size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The child gets the parent's specs as they are.
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = textView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        // For example, text measured at 200x80 with padding 8 on each side and a tail of 24 dp at
        // density 2 (48 px) gives 216x144.
        int desiredHeight = textView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() +
                tailHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the given size and AT_MOST caps the desired size at it. With UNSPECIFIED
        // the desired size stands.
        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            desiredWidth = Math.min(desiredWidth, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            desiredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            desiredHeight = Math.min(desiredHeight, heightSize);
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // This is the bottom edge of the bubble box set in onLayout, where the tail starts.
        int top = h - getPaddingBottom() - tailHeight;
        // The tail starts 16 dp right of centre. At width 400 and density 2, xStart is 200 + 32 =
        // 232.
        int xStart = w / 2 + dpToPx(getResources(), 16);
        tailPath.reset();
        // The triangle has its top edge along the bubble bottom, from xStart to xStart +
        // tailWidth, and its point straight below xStart, tailHeight down.
        tailPath.moveTo(xStart, top);
        tailPath.lineTo(xStart + tailWidth, top);
        tailPath.lineTo(xStart, top + tailHeight);
        tailPath.close();
    }

    /**
     * Set the message to the user.
     *
     * @param resourceId a resource id of the message
     */
    public void setText(int resourceId) {
        textView.setText(resourceId);
    }

    /**
     * Set the message to the user.
     *
     * @param charSequence the message
     */
    public void setText(CharSequence charSequence) {
        textView.setText(charSequence);
    }

    /**
     * Set the alpha for the message text.
     * @param alpha a value between 0.0 and 1.0 to represent the opacity of the text
     */
    public void setTextAlpha(float alpha) {
        textView.setAlpha(alpha);
    }

    /**
     * {@inheritDoc}
     */
    public SpeechBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public SpeechBubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void addTextView(Context context, AttributeSet attrs) {
        // Passing the same attributes lets XML text attributes reach the inner TextView.
        textView = new TextView(context, attrs);
        // Without attributes, as when built in code, the text gets the default layout params.
        LayoutParams layoutParams = attrs == null ? generateDefaultLayoutParams() : new LayoutParams(context, attrs);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        // bubblePadding pads the text inside the bubble, separate from the group's own padding.
        int padding = readPadding(attrs);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView);
    }

    private void loadDimensions() {
        Resources res = getResources();
        tailWidth = dpToPx(res, 32);
        tailHeight = dpToPx(res, 24);
    }

    private int readPadding(AttributeSet attrs) {
        Context context = getContext();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpeechBubbleTextView);
        // Falls back to 0 px when unset.
        int padding = typedArray.getDimensionPixelSize(R.styleable.SpeechBubbleTextView_bubblePadding, 0);
        // The TypedArray is released once the value is read; the padding is kept in a local.
        typedArray.recycle();

        return padding;
    }

    private static int dpToPx(Resources resources, int sizeInDp) {
        // Scales dp by the display density. The cast truncates, so 32 dp at density 1.33 gives
        // 42.56 and becomes 42.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, resources.getDisplayMetrics());

        return (int) px;
    }
}
