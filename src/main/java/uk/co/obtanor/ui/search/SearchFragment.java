/*
 * Shows a searchable list of the guides passed in through newInstance. newInstance stores the
 * guides under the "Guides" argument, and onCreate refuses to run without them. onViewCreated
 * wires the RecyclerView and a text watcher that calls filterGuides on every edit, which updates
 * the empty view and the adapter. Choosing a guide hides the keyboard and passes its id to the
 * host through callbacks. On entry the search box widens through an animation tied to the
 * fragment's enter transition, and on restore it is set to full width directly.
 */
package uk.co.obtanor.ui.search;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.search.adapter.GuideAdapter;

public class SearchFragment extends AbstractCameraFragment<SearchFragment.QueryListener> {

    public static final String TAG = SearchFragment.class.getName();

    private List<PurchasableGuide> guides = null;
    private GuideAdapter adapter;
    private View emptyView;
    private TextView noResultsView;
    private View searchContainer;
    private EditText searchField;

    /**
     * The target width is the header width minus the container's left and right margins. For
     * example, a 1080 px header with 32 px margins on each side gives 1016 px. The container's
     * width is animated to that over 300 ms. It needs the view laid out and the container's layout
     * params to be FrameLayout params.
     */
    private void expandSearchField() {

        View searchHeader = getView().findViewById(R.id.search_header);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) searchContainer.getLayoutParams();
        final int margins = params.rightMargin + params.leftMargin;
        final int targetWidth = searchHeader.getWidth() - margins;
        final int initialWidth = searchContainer.getWidth();

        ValueAnimator animator = ValueAnimator.ofInt(initialWidth, targetWidth);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = searchContainer.getLayoutParams();
                params.width = value;
                searchContainer.setLayoutParams(params);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_guide_search, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // After a restore, the width is set to MATCH_PARENT directly rather than animated.
        if (savedInstanceState != null) {

            ViewGroup.LayoutParams params = searchContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            searchContainer.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) guides = getArguments().getParcelableArrayList("Guides");
        if (guides == null) throw new RuntimeException("GuideSearchFragment requires a list of guides");
    }

    public static SearchFragment newInstance(List<PurchasableGuide> guides) {

        Bundle args = new Bundle();
        // The list is copied into an ArrayList because the Bundle method only takes that type.
        args.putParcelableArrayList("Guides", new ArrayList<>(guides));

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A guide matches when the query appears anywhere in its title or its country, ignoring case
     * in the default locale. An empty query therefore matches every guide. Results are sorted by
     * title with plain String ordering, so upper-case letters sort before lower-case.
     */
    private void filterGuides(String query) {

        List<Guide> filtered = new ArrayList<>();

        for (Guide guide : guides) {

            boolean titleContains = guide.getTitle().toLowerCase().contains(query.toLowerCase());
            boolean countryContains = guide.getCountry().toLowerCase().contains(query.toLowerCase());

            if (titleContains || countryContains) {
                filtered.add(guide);
            }
        }

        Collections.sort(filtered, new Comparator<Guide>() {

            @Override
            public int compare(Guide g1, Guide g2) {

                return g1.getTitle().compareTo(g2.getTitle());
            }
        });

        // The quoted query is written even when results exist; the label only shows when emptyView
        // is visible.
        noResultsView.setText(String.format("\"%s\"", query));
        emptyView.setVisibility(!filtered.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setGuides(filtered);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Only the entering animation triggers expandSearchField, at its start, so the widening
        // runs alongside the transition.
        if (nextAnim != 0) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter) {
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        expandSearchField();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }

            return animation;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.guide_search_recycler_view);
        adapter = new GuideAdapter(new GuideAdapter.GuideClickListener() {

            @Override
            public void onGuideClick(Guide guide) {
                SearchFragment.this.onGuideSelected(guide);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.search_empty_view);
        noResultsView = view.findViewById(R.id.no_results_output);
        searchContainer = view.findViewById(R.id.search_container);
        searchField = view.findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Leading and trailing spaces are trimmed, so a query of only spaces behaves like
                // an empty one and lists every guide.
                filterGuides(editable.toString().trim());
            }
        });
        // Runs once with an empty query so the full sorted list appears before any typing.
        filterGuides("");
    }

    private void onGuideSelected(Guide guide) {

        // The keyboard is hidden before the host receives the guide id.
        hideKeyboard();
        callbacks.onQueryChanged(guide.getId());
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return "Search";
    }

    public interface QueryListener {

        void onQueryChanged(String guideId);
    }
}
