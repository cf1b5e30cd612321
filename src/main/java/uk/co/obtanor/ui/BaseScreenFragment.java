/*
 * Base for screen fragments: each subclass supplies a name through getScreenName(), which resume
 * passes to the analytics controller looked up from the context.
 */
package uk.co.obtanor.ui;

import androidx.fragment.app.Fragment;

import uk.co.obtanor.application.AnalyticsControllerAccessor;

/**
 * Every screen reports getScreenName() to analytics whenever onResume() runs.
 */
public abstract class BaseScreenFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsControllerAccessor.getAnalyticsController(getContext()).sendScreenView(getScreenName());
    }

    protected abstract String getScreenName();
}
