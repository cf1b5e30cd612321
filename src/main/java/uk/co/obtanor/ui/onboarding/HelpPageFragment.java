/*
 * One page of the onboarding help pager. newInstance stores the text, image and button-label
 * resource ids in the arguments bundle, and onViewCreated reads them back into the speech bubble,
 * the image and the Next button. A tap on Next goes to whatever HelpPageListener was set with
 * setListener, which is held only in a field and not in the arguments.
 */
package uk.co.obtanor.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import uk.co.obtanor.R;
import uk.co.obtanor.ui.view.SpeechBubbleTextView;

public class HelpPageFragment extends Fragment {

    public interface HelpPageListener {
        void onNextClicked();
    }

    private HelpPageListener listener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_help_page, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Runs before the argument check, so clipping is turned off even for a page built without
        // arguments.
        disableClipping();
        if (getArguments() != null) {
            // Bundle.getInt yields 0 for a missing key, so a page whose bundle lacks a key gets
            // resource id 0 here.
            int textResId = getArguments().getInt("text_id");
            SpeechBubbleTextView bubbleTextView = v.findViewById(R.id.speech_bubble);
            bubbleTextView.setText(textResId);

            int imgResId = getArguments().getInt("image_id");
            ImageView pic = v.findViewById(R.id.help_image);
            pic.setImageResource(imgResId);

            Button button = v.findViewById(R.id.next_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so one set after the view exists still
                    // works; with none set the tap does nothing.
                    if (listener != null) {
                        listener.onNextClicked();
                    }
                }
            });

            TextView buttonText = v.findViewById(R.id.next_button_text);
            buttonText.setText(getArguments().getInt("button_id"));
        }
    }

    public static HelpPageFragment newInstance(int textId, int imageId, int buttonId) {
        Bundle args = new Bundle();
        args.putInt("text_id", textId);
        args.putInt("image_id", imageId);
        args.putInt("button_id", buttonId);

        HelpPageFragment fragment = new HelpPageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(HelpPageListener listener) {
        this.listener = listener;
    }

    /**
     * Disables clipping on the root layout of this page, so that its children may
     * draw outside of their bounds.
     */
    private void disableClipping() {
        // The cast requires fragment_help_page's root to be a FrameLayout; getView() is non-null
        // here because onCreateView has already returned the view.
        FrameLayout root = (FrameLayout) getView();
        root.setClipChildren(false);
        root.setClipToPadding(false);
    }

}
