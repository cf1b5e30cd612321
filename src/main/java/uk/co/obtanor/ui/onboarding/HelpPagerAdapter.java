package uk.co.obtanor.ui.onboarding;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import uk.co.obtanor.R;

/**
 * Supplies the three tutorial pages and hands each one the tutorial's next-click listener.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {

    private final HelpPageFragment.HelpPageListener listener;

    public HelpPagerAdapter(FragmentManager fm, HelpPageFragment.HelpPageListener listener) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The listener is set on whatever the super call returns, not in getItem(). A page that never
        // passes through here keeps a null listener and ignores next clicks.
        HelpPageFragment fragment = (HelpPageFragment) super.instantiateItem(container, position);
        fragment.setListener(this.listener);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem(); a larger count reaches the IllegalStateException.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HelpPageFragment.newInstance(R.string.help_page_1_text, R.drawable.ic_selfie, R.string.help_page_1_button);
            case 1:
                return HelpPageFragment.newInstance(R.string.help_page_2_text, R.drawable.ic_selfiemap, R.string.help_page_2_button);
            case 2:
                return HelpPageFragment.newInstance(R.string.help_page_3_text, R.drawable.ic_selfieselfie, R.string.help_page_3_button);
        }
        throw new IllegalStateException("Unknown page id");
    }

}
