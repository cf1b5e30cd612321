package uk.co.obtanor.ui.onboarding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import uk.co.obtanor.R;
import uk.co.obtanor.ui.view.SpeechBubbleTextView;

/**
 * Per-page tutorial animation. It slides and fades the speech bubble and button text, and hides
 * pages lying more than one page from the centre.
 */
class HelpPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float v) {
        // Set the page to no layers
        view.setLayerType(View.LAYER_TYPE_NONE, null);

        SpeechBubbleTextView speechBubble = view.findViewById(R.id.speech_bubble);
        Button nextButton = view.findViewById(R.id.next_button);
        TextView buttonText = view.findViewById(R.id.next_button_text);
        int width = view.getWidth();
        if (isWithinRange(v)) {
            makeVisible(view);
            setSlideOffset(speechBubble, v, width);
            // Text alpha is set on every in-range call, even when the bubble is hidden below.
            speechBubble.setTextAlpha(computeAlpha(v));
            applyTransitionEffects(buttonText, v, width);

            // Inside the range, this branch only sees v == -1 exactly.
            if (v <= -1) {
                // a page or more to the left: hide the bubble
                hideView(speechBubble);
                hideView(nextButton);
            } else if (v <= 0.0) {
                // moving in from the left: slide in the button and show the bubble
                setSlideOffset(nextButton, v, width);
                makeVisible(speechBubble);
                makeVisible(nextButton);
                makeVisible(buttonText);
            } else if (v > 0.0) {
                hideView(speechBubble);
                hideView(nextButton);
            }
        } else {
            hideView(view);
        }
    }

    /**
     * Fades linearly to zero over the first fifth of a page: |v| of 0.1 gives 0.5, and 0.2 or more
     * gives 0.
     */
    private float computeAlpha(float v) {
        float offset = Math.abs(v);
        if (offset > 0.2f) {
            return 0.0f;
        } else {
            return 1.0f - (offset * 5);
        }
    }

    /**
     * Determines if the position of the view is within the pre-determined range
     */
    private boolean isWithinRange(float position) {
        return (-1 <= position && position <= 1);
    }

    private void applyTransitionEffects(View view, float position, float pageWidth) {
        setSlideOffset(view, position, pageWidth);
        setFadeAlpha(view, position);
    }

    /**
     * Modifies the alpha (opacity) of the view
     */
    private void setFadeAlpha(View view, float position) {
        view.setAlpha(computeAlpha(position));
    }

    /**
     * Makes a view not appear on the canvas
     */
    private void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies slide offset to a view
     *
     * @param position The offset
     * @param width    The width of the view
     */
    private void setSlideOffset(View view, float position, float width) {
        // Moves the view opposite to v, e.g. v 0.5 on a 1080 px wide page gives -540 px.
        float slideOffset = -position * width;
        view.setTranslationX(slideOffset);
    }

    /**
     * Makes a view appear on the canvas
     */
    private void makeVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
