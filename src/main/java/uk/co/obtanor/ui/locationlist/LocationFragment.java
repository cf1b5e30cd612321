/*
 * Shows a guide pack's locations in a RecyclerView under a toolbar whose sort menu appears only
 * while the location provider has a location. onCreate reads the Guide and GuidePack from the
 * arguments that newInstance packs. onViewCreated wires the toolbar, the reorder panel and the
 * adapter, then applies the saved sort mode. Sorting keeps the adapter's featured locations first
 * and orders the rest by name or by distance from the current location, saving the chosen mode in
 * shared preferences. Location updates, received between onResume and onPause, refresh the
 * distances the adapter shows, and spot taps travel from the adapter to the host's
 * SpotSelectionListener together with the guide.
 */
package uk.co.obtanor.ui.locationlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.LocationCallbacks;
import j.a.a.location.LocationException;
import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.AbstractCameraFragment;
import uk.co.obtanor.ui.locationlist.adapter.LocationListAdapter;
import uk.co.obtanor.ui.permission.Checkable;

public class LocationFragment extends AbstractCameraFragment<LocationFragment.SpotSelectionListener> implements Checkable, LocationCallbacks.LocationUpdateReceiver {
    public static final String TAG = LocationFragment.class.getName();

    // Sort modes, also stored in the shared preferences
    private static final int SORT_BY_NAME = 0;
    private static final int SORT_BY_DISTANCE = 1;

    private Toolbar toolbar;
    /**
     * Current sort mode, one of the two constants; onViewCreated reloads it and setSortMode
     * replaces it.
     */
    private int sortBy = SORT_BY_NAME;
    /**
     * Both are read from the arguments in onCreate, which throws if either is missing, so later
     * callbacks use them without null checks.
     */
    private Guide guide = null;
    private GuidePack guidePack = null;
    private RecyclerView recyclerView;
    private LocationListAdapter adapter;
    private MenuItem sortMenuItem;
    private View reorderView;
    private View orderByNameView;
    private View orderByDistanceView;
    private View orderByNameSelected;
    private View orderByDistanceSelected;
    private TextView orderByNameText;
    private TextView orderByDistanceText;
    /**
     * Set by any touch on the list and cleared when the adapter reports a cell selection through
     * onCellCollapsed; while it is set, scrollToCell leaves the list where the user put it.
     */
    private boolean touchScrolling = false;
    /**
     * Shared with DISTANCE_COMPARATOR; sortLocations nulls it before each sort so the comparator
     * builds a new one from the latest location.
     */
    private DistanceCalculator calculator;


    /**
     * Implemented by the host to receive the guide together with the location and spot the user
     * picked.
     */
    public interface SpotSelectionListener {
        void onSpotSelected(Guide guide, ObtaNorLocation location, SelfieSpot spot);
    }

    private final Comparator<ObtaNorLocation> NAME_COMPARATOR = new Comparator<ObtaNorLocation>() {
        @Override
        public int compare(ObtaNorLocation o1, ObtaNorLocation o2) {
            // Plain String.compareTo, so the order is case-sensitive by UTF-16 code unit: "Zoo"
            // sorts before "abbey".
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Nearer locations sort first. The calculator is created on the first comparison of each sort
     * from the last known location and then reused for the rest of that sort.
     */
    private final Comparator<ObtaNorLocation> DISTANCE_COMPARATOR = new Comparator<ObtaNorLocation>() {

        @Override
        public int compare(ObtaNorLocation o1, ObtaNorLocation o2) {
            if (calculator == null) {
                calculator = new DistanceCalculator(locationProvider.getLocation());
            }
            try {
                float dist1 = calculator.distanceTo(o1);
                float dist2 = calculator.distanceTo(o2);

                return Float.compare(dist1, dist2);
            } catch (LocationException e) {
                e.printStackTrace();
            }

            // A LocationException makes the pair compare equal, so the sort still finishes instead
            // of throwing.
            return 0;
        }
    };
    private LocationListAdapter.AdapterListener adapterListener = new LocationListAdapter.AdapterListener() {
        @Override
        public void scrollToCell(int position) {
            // Scrolls by the cell's top offset so the cell's top reaches the top of the list; a
            // cell whose top is 300 px down scrolls the list by 300 px. Skipped once the user has
            // touched the list.
            if (!touchScrolling) {
                View cell = recyclerView.getLayoutManager().findViewByPosition(position);
                recyclerView.smoothScrollBy(0, cell.getTop());
            }
        }

        @Override
        public void onCellCollapsed(int position) {
            // The adapter calls this when a cell becomes selected; clearing the flag lets the
            // following expansion scroll the list again.
            touchScrolling = false;
        }

        @Override
        public void onSpotSelected(ObtaNorLocation location, SelfieSpot spot) {
            // Forwards to the host's listener with the fragment's guide added.
            callbacks.onSpotSelected(guide, location, spot);
        }
    };

    /**
     * Works on the adapter's live list: featured locations are taken out, the rest sorted by the
     * current mode, and a new list is built with the featured ones first in their existing order.
     * For example, featured [C] with others [B, A] under name order gives [C, A, B].
     */
    private void sortLocations() {
        List<ObtaNorLocation> featured = new ArrayList<>();
        List<ObtaNorLocation> sorted = new ArrayList<>();
        List<ObtaNorLocation> locations = adapter.getLocations();

        // removeAll matches by equals, so a featured location does not also appear among the
        // sorted rest.
        locations.removeAll(adapter.getFeaturedLocations());

        // measures from where the user is now
        calculator = null;
        Collections.sort(locations, sortBy == SORT_BY_DISTANCE ? DISTANCE_COMPARATOR : NAME_COMPARATOR);
        sorted.addAll(adapter.getFeaturedLocations());
        sorted.addAll(locations);
        adapter.setLocations(sorted);
        // The whole order may change, so every row is rebound.
        adapter.notifyDataSetChanged();
    }

    private void toggleReorderView() {
        reorderView.setVisibility(isReorderViewVisible() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the saved mode, or name order when nothing has been saved yet.
     */
    private int getSortBy() {
        final SharedPreferences prefs = getContext().getSharedPreferences("LocationSharedPrefs", Context.MODE_PRIVATE);
        return prefs.getInt("SortBy", SORT_BY_NAME);
    }

    private boolean isReorderViewVisible() {
        return reorderView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the sort menu only while a location exists, hands the latest location (possibly null)
     * to the adapter and rebinds every row so the distance labels refresh.
     */
    private void updateLocationState() {
        Location location = locationProvider.getLocation();
        sortMenuItem.setVisible(location != null);
        adapter.setUserLocation(locationProvider.getLocation());
        adapter.notifyDataSetChanged();
    }

    /**
     * apply() writes asynchronously; getSortBy reads the same file and key.
     */
    private void saveSortBy() {
        getContext()
                .getSharedPreferences("LocationSharedPrefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("SortBy", sortBy)
                .apply();
    }

    /**
     * Registers for location updates after super.onResume(). onPause() removes the registration, so the two
     * must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationProvider.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        locationProvider.addListener(this);
    }


    /**
     * Closes the reorder panel when it is open and reports true; returns false when there was
     * nothing to close.
     */
    @Override
    public boolean isChecked() {
        if (isReorderViewVisible()) {
            toggleReorderView();
            return true;
        }
        return false;
    }

    /**
     * True before the views exist and whenever the reorder panel is hidden, so the overlay is off
     * only while the panel is showing.
     */
    @Override
    protected boolean isTouchOverlayEnabled() {
        return reorderView == null
                || reorderView.getVisibility() == View.GONE;
    }

    @Override
    public void onLocationServiceReady() {
        updateLocationState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys must match the ones newInstance writes.
        if(getArguments() != null) {
            guide = getArguments().getParcelable("Guide");
            guidePack = getArguments().getParcelable("GuidePack");
        }

        // Failing here stops the fragment from building views around a null guide or pack.
        if(guide == null || guidePack == null) {
            throw new RuntimeException("LocationFragment requires a guide and a guide pack");
        }
    }

    @Override
    protected String getScreenName() {
        return "LocationList";
    }

    /**
     * Any value other than the two modes falls back to name order through one recursive call. It
     * needs the reorder views and the adapter from onViewCreated, because it restyles the buttons
     * and then re-sorts.
     */
    public void setSortMode(int mode) {

        if(mode != SORT_BY_DISTANCE && mode != SORT_BY_NAME) {
            setSortMode(SORT_BY_NAME);
        } else {
            // Save the current sort
            this.sortBy = mode;

            // Update the button backgrounds, markers and text colours
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            // Resolves the theme's selectable background to a resource id, or 0 if unset, for the
            // unselected button; the array is recycled once read.
            TypedArray ta = getContext().obtainStyledAttributes(attrs);
            int selectableBg = ta.getResourceId(0, 0);

            orderByNameView.setBackgroundResource(mode == SORT_BY_NAME ? R.color.colorPrimary : selectableBg);
            orderByDistanceView.setBackgroundResource(mode == SORT_BY_DISTANCE ? R.color.colorPrimary : selectableBg);
            ta.recycle();
            orderByNameSelected.setVisibility(this.sortBy == SORT_BY_NAME ? View.VISIBLE : View.INVISIBLE);
            orderByDistanceSelected.setVisibility(this.sortBy == SORT_BY_DISTANCE ? View.VISIBLE : View.INVISIBLE);

            orderByNameText.setTextColor(this.sortBy == SORT_BY_NAME ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.textDarkGrey));
            orderByDistanceText.setTextColor(this.sortBy == SORT_BY_DISTANCE ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.textDarkGrey));


            // Both the save and the re-sort run on every call, including the initial one from
            // onViewCreated.
            saveSortBy();

            sortLocations();
        }
    }

    /**
     * Packs both objects under the keys onCreate reads; without these arguments onCreate throws.
     */
    public static LocationFragment newInstance(Guide guide, GuidePack pack) {
        Bundle b = new Bundle();
        b.putParcelable("Guide", guide);
        b.putParcelable("GuidePack", pack);

        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setTitle(guide.getTitle());
        toolbar.inflateMenu(R.menu.location_fragment_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.location_sort_by) {
                    toggleReorderView();
                }
                // Returning false reports the click as not consumed; the reorder panel has already
                // been toggled by then.
                return false;
            }
        });
        sortMenuItem = toolbar.getMenu().findItem(R.id.location_sort_by);

        // Disable sorting until we have a GPS fix
        sortMenuItem.setVisible(false);

        recyclerView = view.findViewById(R.id.location_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Returning false lets the event carry on to the list's own scrolling; the listener only
        // records that a touch happened.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchScrolling = true;
                return false;
            }
        });

        reorderView = view.findViewById(R.id.location_reorder_view);
        reorderView.setVisibility(View.GONE);
        // The panel is visible whenever it can be tapped, so a tap on its background closes it.
        reorderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleReorderView();
            }
        });

        orderByNameView = view.findViewById(R.id.location_order_by_name);
        orderByDistanceView = view.findViewById(R.id.location_order_by_distance);
        orderByNameSelected = view.findViewById(R.id.location_order_by_name_selected);
        orderByDistanceSelected = view.findViewById(R.id.location_order_by_distance_selected);
        orderByNameText = view.findViewById(R.id.location_order_by_name_text);
        orderByDistanceText = view.findViewById(R.id.location_order_by_distance_text);

        // Applies the mode first, then closes the panel.
        orderByNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortMode(SORT_BY_NAME);
                toggleReorderView();
            }
        });

        orderByDistanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSortMode(SORT_BY_DISTANCE);
                toggleReorderView();
            }
        });

        // Without a location the name order is forced, and setSortMode below also writes it to the
        // preferences.
        boolean locationOk = this.locationProvider.getLocation() != null;
        sortMenuItem.setVisible(locationOk);

        sortBy = locationOk ? getSortBy() : SORT_BY_NAME;


        // The adapter must exist before setSortMode runs, because sorting reads and replaces its
        // list.
        adapter = new LocationListAdapter(this.locationProvider.getLocation(), guidePack, adapterListener);

        recyclerView.setAdapter(adapter);

        setSortMode(sortBy);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocationState();
    }
}
