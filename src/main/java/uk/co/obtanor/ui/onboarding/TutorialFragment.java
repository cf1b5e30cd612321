/*
 * Hosts the three-page onboarding tutorial on a camera-backed screen. onViewCreated builds a
 * HelpPagerAdapter with this fragment as every page's Next listener, wires it into a ViewPager
 * with HelpPageTransformer and a fixed 500 ms scroller, links the tab dots and binds Skip. Next on
 * the last page and Skip both end in the host's onTutorialFinished. While the fragment is resumed,
 * a page-change listener gives the pager's children hardware layers on page 0 and clears them on
 * any other page.
 */
package uk.co.obtanor.ui.onboarding;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import uk.co.obtanor.R;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.permission.Checkable;

public class TutorialFragment extends AbstractCameraFragment<TutorialFragment.TutorialListener> implements Checkable, HelpPageFragment.HelpPageListener {
    private static final String TAG = TutorialFragment.class.getSimpleName();
    public interface TutorialListener {
        void onTutorialFinished();
    }

    private ViewPager pager;

    /**
     * A single final instance, so the listener added in onResume() is the same one removed in onPause().
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // pager is the field assigned in onViewCreated; this listener is only registered from
            // onResume, after that assignment.
            updateLayersForPage(i, pager);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private HelpPagerAdapter pagerAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Tutorial";
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerAdapter = new HelpPagerAdapter(getChildFragmentManager(), this);
        pager = createPager(view, pagerAdapter);
        // Runs after createPager so the tab dots link to a pager that already has its adapter.
        setupTabDots(view, pager);
        bindSkipButton(view);
    }

    private void bindSkipButton(View view) {
        View skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onTutorialFinished();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the same listener is never registered twice across pause and
        // resume cycles.
        pager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        pager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onNextClicked() {
        // Advance using the pager
        int nextPage = pager.getCurrentItem() + 1;
        // With count 3, Next on item 1 moves to item 2, while Next on item 2 gives nextPage 3,
        // which is not below 3, so the tutorial finishes.
        if (nextPage < pagerAdapter.getCount()) {
            pager.setCurrentItem(nextPage);
        } else {
            // The end of the pager has been reached, finish the tutorial
            callbacks.onTutorialFinished();
        }
    }

    private ViewPager createPager(View view, HelpPagerAdapter pagerAdapter) {
        ViewPager pager = view.findViewById(R.id.viewPager);
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(false, new HelpPageTransformer());
        replaceScroller(pager);
        // A limit of count - 1, which is 2 for three pages, keeps all pages attached at once
        // instead of destroying and recreating them as the user pages.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        return pager;
    }

    private TabLayout setupTabDots(View view, ViewPager pager) {
        TabLayout tabLayout = view.findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager);
        return tabLayout;
    }

    // Swaps the pager's private scroller (field "mScroller") for one with a fixed scroll duration
    private void replaceScroller(ViewPager pager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // A 500 ms DecelerateInterpolator scroller replaces the default, so every page change,
            // whether from a swipe or setCurrentItem, takes the same time.
            scroller.set(pager, new FixedDurationScroller(pager.getContext(), new DecelerateInterpolator(), 500));
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // On failure the pager keeps its own scroller, and only the page-change speed differs.
            Log.e(TAG, "Unable to change the ViewPager's Scroller");
        }
    }

    private static void updateLayersForPage(int position, ViewGroup viewGroup) {
        // The pager itself is passed, so its children are the page views; only item 0 gets
        // hardware layers.
        if (position == 0) {
            enableHardwareLayers(viewGroup);
        } else {
            clearLayerTypes(viewGroup);
        }
    }

    private static void enableHardwareLayers(ViewGroup viewGroup) {
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            viewGroup.getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    private static void clearLayerTypes(ViewGroup viewGroup) {
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            viewGroup.getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
