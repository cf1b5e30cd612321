/*
 * Shows the camera-backed screen that offers a free guide. It inflates its layout, fills the
 * speech bubble with a fixed message and passes a tap on the choose button to the host's
 * FreeGuideListener through the inherited callbacks field.
 */
package uk.co.obtanor.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uk.co.obtanor.R;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.permission.Checkable;
import uk.co.obtanor.ui.view.SpeechBubbleTextView;

public class FreeGuideFragment extends AbstractCameraFragment<FreeGuideFragment.FreeGuideListener> implements Checkable {

    public static final String CLASS_NAME = FreeGuideFragment.class.getName();

    public interface FreeGuideListener {
        void onChooseGuide();
    }

    private Button chooseButton;

    public View createContentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_choose_free_guide, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SpeechBubbleTextView speechBubble = view.findViewById(R.id.speech_bubble);
        speechBubble.setText(R.string.choose_free_guide_message);


        chooseButton = view.findViewById(R.id.button_choose_free_guide);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reaches the host through the callbacks field inherited from
                // AbstractCameraFragment, typed here as FreeGuideListener.
                callbacks.onChooseGuide();
            }
        });
    }

    /**
     * Both overlay hooks in this class return false, turning the superclass overlays off for this
     * screen.
     */
    protected boolean isOverlayVisible() {
        return false;
    }

    /**
     * Returns true unconditionally, so as a Checkable this screen never reports an unmet check.
     */
    public boolean isChecked() {
        return true;
    }

    protected String getScreenName() {
        return "FreeGuide";
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return false;
    }
}
