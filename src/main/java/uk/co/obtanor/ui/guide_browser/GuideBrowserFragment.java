/*
 * Shows the guides twice, as a fan of cards and as a horizontally snapping list, and keeps the two
 * in step by turning the fan by the fraction of a cell each scroll moves. Guides arrive through
 * GuideController listener callbacks after load. A card click checks ownership, then either
 * downloads the guide's pack or hands the guide to the host. A first-run flag in preferences
 * decides when the intro is shown and when the free-guide offer is added over this screen.
 */
package uk.co.obtanor.ui.guide_browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.billing.ResultCallback;
import uk.co.obtanor.R;
import uk.co.obtanor.application.GuideControllerAccessor;
import uk.co.obtanor.application.GuidePackControllerAccessor;
import uk.co.obtanor.application.UserAccountAccessor;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuideController;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.GuidePackController;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.guide_browser.adapter.GuideAdapter;
import uk.co.obtanor.ui.guide_browser.components.DraggableView;
import uk.co.obtanor.ui.guide_browser.components.GuideSelectionView;
import uk.co.obtanor.ui.onboarding.FreeGuideFragment;

/**
 * The guides as fanned cards over an endless list of their details. Scrolling the list turns the
 * fan; a card's button opens an owned guide or starts its claim or purchase.
 */
public class GuideBrowserFragment extends AbstractCameraFragment<GuideBrowserFragment.BrowserListener>
        implements GuideController.GuideControllerListener {

    public static final String CLASS_NAME = GuideBrowserFragment.class.getName();

    public interface BrowserListener {
        void onGuidesLoaded(List<PurchasableGuide> guides);
        void onGuidePackLoaded(Guide guide, GuidePack guidePack);
        void onGuideSelected(Guide guide);
        void onSettingsRequested();
        void onIntroRequested();
    }

    private GuideController guideController;
    /**
     * Empty until the controller reports, so search and scrollToGuide see no guides before then.
     */
    private List<PurchasableGuide> guides = new ArrayList<>();
    private GuideSelectionView selectionView;
    private RecyclerView guideList;
    private TextView errorView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorView = view.findViewById(R.id.guide_browser_error);
        selectionView = view.findViewById(R.id.guide_browser_selection);
        selectionView.setOnGuideClickListener(new GuideSelectionView.OnGuideClickListener() {
            @Override
            public void onGuideClick(PurchasableGuide guide) {
                openGuide(guide);
            }
        });

        guideList = view.findViewById(R.id.guide_browser_list);
        guideList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(guideList);
        guideList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // one cell's width turns the fan one step
                if (dx != 0 && recyclerView.getWidth() > 0) {
                    // For example, a 1080-pixel-wide list scrolled 540 pixels turns the fan half a
                    // step. The width check avoids dividing by zero before layout.
                    selectionView.onScroll((float) dx / recyclerView.getWidth());
                }
            }
        });

        final DraggableView drawer = view.findViewById(R.id.guide_browser_drawer);
        // The drawer follows the finger while dragged, then animates to the release position the
        // drag view reports.
        drawer.setOnDragListener(new DraggableView.OnDragListener() {
            @Override
            public void onDrag(float translation) {
                drawer.setTranslationY(translation);
            }

            @Override
            public void onRelease(float translation) {
                drawer.animate().translationY(translation).start();
            }
        });

        view.findViewById(R.id.guide_browser_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the host the guides loaded so far, or an empty list before the first load.
                callbacks.onGuidesLoaded(guides);
            }
        });
        view.findViewById(R.id.guide_browser_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onSettingsRequested();
            }
        });
        view.findViewById(R.id.guide_browser_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onIntroRequested();
            }
        });

        guideController = GuideControllerAccessor.getGuideController(getContext());
        // The listener is added before load so a result reported during load still reaches this
        // fragment; onDestroyView removes it again.
        guideController.addListener(this);
        guideController.load();

        // The intro opens on every view creation until markFirstRunDone stores the flag.
        if (!isFirstRunDone()) {
            callbacks.onIntroRequested();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        guideController.removeListener(this);
    }

    @Override
    public void onGuidesLoaded(List<PurchasableGuide> guides) {
        // Each load replaces the list and builds a new adapter, then jumps to the start position
        // so the list can scroll far in both directions.
        this.guides = guides;
        errorView.setVisibility(View.GONE);
        selectionView.setGuides(guides);
        guideList.setAdapter(new GuideAdapter(guides));
        guideList.scrollToPosition(startPosition());
    }

    @Override
    public void onError(Exception e) {
        // Load, ownership and download failures all end here, and the error stays shown until a
        // later load succeeds.
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Cards re-read their button state after a claim or purchase.
     */
    public void refreshSelection() {
        selectionView.refreshCards();
    }

    /**
     * Turns the fan and the list to the guide with that id.
     */
    public void scrollToGuide(String guideId) {
        // The loop does not stop at a match, so with duplicate ids the last one wins. The list
        // jumps relative to the start position, not to where it currently is.
        for (int i = 0; i < guides.size(); i++) {
            if (guides.get(i).getId().equals(guideId)) {
                selectionView.selectGuide(guides.get(i));
                guideList.scrollToPosition(startPosition() + i);
            }
        }
    }

    /**
     * The first call after the tutorial stores the flag and offers the free guide while it is
     * unclaimed.
     */
    public void markFirstRunDone() {
        if (!isFirstRunDone()) {
            // The flag is written before the offer check, so the free-guide screen is offered at
            // most once, even if it is dismissed.
            getPreferences().edit().putBoolean("firstRunDone", true).apply();
            if (UserAccountAccessor.getUserAccount(getContext()).isPurchaseRequired()) {
                // The offer is added on top of this fragment in its parent container and joins the
                // back stack, so back removes it.
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, 0, 0, R.anim.fade_out)
                        .add(((ViewGroup) getView().getParent()).getId(), new FreeGuideFragment(), FreeGuideFragment.CLASS_NAME)
                        .addToBackStack(FreeGuideFragment.CLASS_NAME)
                        .commit();
            }
        }
    }

    private void openGuide(final PurchasableGuide guide) {
        UserAccountAccessor.getUserAccount(getContext()).verifyPurchase(guide, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean owned) {
                // Owned guides go on to download their pack; others are passed to the host through
                // onGuideSelected.
                if (owned) {
                    loadPack(guide);
                } else {
                    callbacks.onGuideSelected(guide);
                }
            }

            @Override
            public void onError(Exception e) {
                GuideBrowserFragment.this.onError(e);
            }
        });
    }

    private void loadPack(final Guide guide) {
        final GuidePackController packController = GuidePackControllerAccessor.getGuidePackController(getContext());
        // The listener is registered before the download starts and removes itself on either
        // outcome, so a later download of the same guide does not call it again.
        packController.addListener(guide, new GuidePackController.GuidePackControllerListener() {
            @Override
            public void onPackLoaded(GuidePack pack) {
                packController.removeListener(guide, this);
                callbacks.onGuidePackLoaded(guide, pack);
            }

            @Override
            public void onError(Exception e) {
                packController.removeListener(guide, this);
                GuideBrowserFragment.this.onError(e);
            }
        });
        packController.download(guide);
    }

    /**
     * A list position far from both ends that shows the first guide.
     */
    private int startPosition() {
        int middle = Integer.MAX_VALUE / 2;
        // A multiple of the guide count near the middle of the int range. With 4 guides,
        // 1073741823 minus 1073741823 % 4 (which is 3) gives 1073741820. With no guides the middle
        // itself is used, which avoids a modulo by zero.
        return guides.isEmpty() ? middle : middle - middle % guides.size();
    }

    private boolean isFirstRunDone() {
        return getPreferences().getBoolean("firstRunDone", false);
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences("GuideBrowserSharedPrefs", Context.MODE_PRIVATE);
    }

    @Override
    protected boolean isTouchOverlayEnabled() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "GuideBrowser";
    }
}
