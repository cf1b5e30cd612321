/*
 * Draws one card of a fan whose cards turn around the bottom centre of the view. setRotation keeps
 * the angle in a field rather than rotating the view. It then fades the title, country and button,
 * raises the card once it is near upright, clears or reloads the cover image, and rotates a
 * wedge-shaped clip path and a shadow to that angle. setGuide binds a guide and asks the user
 * account whether it was bought to pick the button label, cancelling any pending request first.
 */
package uk.co.obtanor.ui.guide_browser.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.ResultCallback;

import j.a.a.cancel.Cancellable;

import uk.co.obtanor.R;
import uk.co.obtanor.application.UserAccountAccessor;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;

public class GuideCardView extends FrameLayout {

    interface OnGuideClickListener {
        void onGuideClick(PurchasableGuide guide);
    }

    private PurchasableGuide guide;
    private OnGuideClickListener listener;
    private Matrix matrix;
    private View shadow;

    private ImageView imageView;
    private TextView titleView;
    private TextView countryView;
    private Button button;
    private Path clipPath;
    private boolean frontVisible;

    /**
     * Rotation in degrees at which the title, country and button have fully faded; the constructor
     * sets it to half of angle.
     */
    private int halfVisibleAngle = 30;
    /**
     * Apex angle in degrees of the wedge; the constructor replaces this default of 60.
     */
    private int angle = halfVisibleAngle * 2;

    private Cancellable pendingRequest;

    private float rotation = 0;
    private int clipHalfWidth;
    private int radius;
    private int height;
    private int width;

    public GuideCardView(Context context, int angle) {
        super(context);

        initViews();

        this.angle = angle;
        halfVisibleAngle = angle / 2;
    }

    private void initViews() {
        setWillNotDraw(false);

        matrix = new Matrix();
        rotation = 0;

        View view = inflate(getContext(), R.layout.view_guide, null);
        titleView = view.findViewById(R.id.guide_title);
        countryView = view.findViewById(R.id.guide_country);
        imageView = view.findViewById(R.id.guide_image);
        shadow = view.findViewById(R.id.guide_shadow);

        button = view.findViewById(R.id.guide_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuideClick(guide);
                }
            }
        });

        frontVisible = false;

        addView(view);
    }

    private void updateAlpha() {
        float alpha = 0;
        if (Math.abs(rotation) <= halfVisibleAngle) {
            // With halfVisibleAngle 30, rotation -15 gives 1 - 15/30 = 0.5; from 30 outward the
            // text and button are fully transparent.
            alpha = 1.0f - Math.abs(rotation) / halfVisibleAngle;
        }

        titleView.setAlpha(alpha);
        countryView.setAlpha(alpha);
        button.setAlpha(alpha);
    }

    private void loadButtonState() {
        pendingRequest = UserAccountAccessor.getUserAccount(getContext()).verifyPurchase(guide, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // Bought guides show the view label; otherwise the label depends on the account's
                // isPurchaseRequired, then on whether a purchase id exists, and the buy label has
                // the purchase id formatted into it.
                if (value) {
                    button.setText(R.string.button_view_guide);
                }
                else if (UserAccountAccessor.getUserAccount(getContext()).isPurchaseRequired()) {
                    button.setText(R.string.button_free_guide);
                }
                else if (guide.getPurchaseId() == null) {
                    button.setText(R.string.error);
                }
                else {
                    String string = getResources().getString(R.string.button_buy_guide);
                    string = String.format(string, guide.getPurchaseId());
                    button.setText(string);
                }
            }

            @Override
            public void onError(Exception error) {

            }
        });
    }

    private void updateFrontState() {
        if (Math.abs(rotation) < halfVisibleAngle) {
            // The flag makes bringToFront run once per entry into the upright range, so the most
            // upright card draws above its neighbours without reordering children on every
            // rotation.
            if (!frontVisible) {
                frontVisible = true;
                bringToFront();
            }
        } else if (frontVisible) {
            frontVisible = false;
        }
    }

    private void updateImage() {
        // 180 is the rotation hide() uses. The image is cleared, and the next other rotation
        // reloads it from the cover image URL because the drawable is then null.
        if (rotation == 180) {
            imageView.setImageResource(0);
        } else if (imageView.getDrawable() == null) {
            imageView.setImageURI(Uri.parse(guide.getCoverImageUrl()));
        }
    }

    public Guide getGuide() {
        return guide;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.clipPath(clipPath);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The pivot sits at bottom centre so the shadow rotates about the same point as the clip
        // path; scaling by radius over its height stretches it from there to the wedge's far edge.
        shadow.setPivotX(shadow.getWidth() / 2);
        shadow.setPivotY(shadow.getHeight());

        float scaleY = ((float) radius) / shadow.getHeight();
        shadow.setScaleY(scaleY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        // Distance from the bottom centre to a top corner: width 200 and height 300 give sqrt(100²
        // + 300²) ≈ 316; width / 2 is integer division.
        radius = (int) Math.sqrt(Math.pow(width / 2, 2) + Math.pow(height, 2));
        // Base of a triangle of height radius and apex angle angle: with angle 60, 316 × 2 × tan
        // 30° ≈ 365; angle / 2 is integer division.
        clipHalfWidth = (int) (radius * 2 * Math.tan(Math.toRadians(angle / 2)));

        updatePath();

        invalidate();
    }

    public void setGuide(PurchasableGuide guide) {
        // Compared by reference, so passing the same object again skips the relabel and the new
        // purchase check.
        if (guide != this.guide) {
            Log.d("GuideId :", guide.getId());
            Log.d("GuideName :", guide.getCountry());
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }

            this.guide = guide;

            titleView.setText(guide.getTitle());
            countryView.setText(guide.getCountry());

            loadButtonState();
        }
    }

    void setOnGuideClickListener(OnGuideClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRotation(float rotation) {
        // Stored here instead of passed to View, so the view itself never rotates and getRotation
        // returns this value; the update steps below all read it, so it is set first.
        this.rotation = rotation;

        updateAlpha();
        updateFrontState();
        updateImage();
        updatePath();

        invalidate();
    }

    private Path updatePath() {
        if (clipPath == null) {
            clipPath = new Path();
        } else {
            clipPath.reset();
        }

        // radius is at least height, so the base lies at or above the top edge, with the apex at
        // the bottom centre.
        int startY = height - radius;
        clipPath.moveTo(-(clipHalfWidth - (width + 4)) / 2, startY);
        clipPath.lineTo(width + 4 + (clipHalfWidth - width) / 2, startY);
        clipPath.lineTo(width / 2, height);
        clipPath.close();

        matrix.reset();
        // Rotates the wedge about its apex, the same point the shadow pivots on after layout.
        matrix.postRotate(rotation, width / 2, height);
        clipPath.transform(matrix);

        shadow.setRotation(rotation + angle / 2);

        return clipPath;
    }

    public void hide() {
        // 180 points the card straight down: updateAlpha hides its text, it leaves the front state
        // and updateImage drops its image.
        setRotation(180);
    }

    void reload() {
        // Runs a fresh purchase check for the current guide without changing it; refreshCards
        // calls this on every card.
        loadButtonState();
    }
}
