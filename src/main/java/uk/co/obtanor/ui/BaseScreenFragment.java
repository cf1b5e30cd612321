package uk.co.obtanor.ui;

import androidx.fragment.app.Fragment;

import uk.co.obtanor.application.AnalyticsControllerAccessor;

/**
 * Every screen reports getScreenName() to analytics whenever Y() runs.
 */
public abstract class BaseScreenFragment extends Fragment {

    @Override
    public void Y() {
        super.Y();
        AnalyticsControllerAccessor.getAnalyticsController(p()).trackScreen(getScreenName());
    }

    protected abstract String getScreenName();
}
