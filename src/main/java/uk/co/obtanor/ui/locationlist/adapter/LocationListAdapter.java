/*
 * Lays out a guide pack's locations as one list: a sundial row, a featured header, the featured
 * locations, a second header, then the other locations. The constructor reads a per-guide JSON
 * value from Firebase Remote Config to choose the featured locations, an optional first spot
 * followed by a day-of-month rotation of further ids, and then appends every remaining location in
 * pack order. Featured entries lead the locations list, so a row maps to index position minus 2
 * before the second header and position minus 3 after it. Cell events from LocationViewHolder
 * update the selection and are forwarded to the AdapterListener.
 */
package uk.co.obtanor.ui.locationlist.adapter;

import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.GuidePack;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;

public class LocationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; each cell receives it and hides its distance when it is missing.
     */
    private Location userLocation;
    private List<ObtaNorLocation> locations = new ArrayList<>();
    private final GuidePack guidePack;
    /**
     * selectedPosition tracks the expanded row so it can be rebound when another row is selected;
     * selectedLocationId is what onBindViewHolder compares, so the expanded location stays open
     * even after re-sorting moves it.
     */
    private int selectedPosition = -1;
    private String selectedLocationId = null;
    private LocationViewHolder.CellListener cellListener = new LocationViewHolder.CellListener() {
        @Override
        public void onCellExpanded(int position) {
            // Raised when a cell's spot container reports that it has expanded.
            listener.scrollToCell(position);
        }

        @Override
        public void onCellSelected(int position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            // Example with 2 featured: positions 2 and 3 map to indices 0 and 1, position 4 is the
            // second header, and position 5 maps to index 2.
            if(position <= featuredLocations.size() + 2) {
                selectedLocationId = locations.get(selectedPosition - 2).getId();
            } else {
                selectedLocationId = locations.get(selectedPosition - 3).getId();
            }

            // Rebinding the old row closes it, because its id no longer matches
            // selectedLocationId.
            if (oldPosition != -1 && oldPosition != position) {
                notifyItemChanged(oldPosition);
            }

            // Tells the fragment a cell was selected; the fragment clears its touch flag here.
            listener.onCellCollapsed(position);
        }

        @Override
        public void onCellDeselected(int position) {
            selectedPosition = -1;
            selectedLocationId = null;
        }

        @Override
        public void onCellSpotSelected(int position, SelfieSpot spot) {
            // Uses the same row-to-index mapping as onCellSelected.
            if(position <= featuredLocations.size() + 2) {
                listener.onSpotSelected(locations.get(position -2), spot);
            } else {
                listener.onSpotSelected(locations.get(position -3), spot);
            }
        }
    };

    /**
     * The pack's full list in its own order; locations starts as the featured entries followed by
     * the rest of these.
     */
    private List<ObtaNorLocation> allLocations = new ArrayList<>();
    /**
     * Also returned by getFeaturedLocations, which the fragment uses to keep these first when
     * sorting. The positions of the second header and of the other location rows depend on its
     * size.
     */
    List<ObtaNorLocation> featuredLocations = new ArrayList<>();
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Id of the configured first spot; each cell receives it to decide whether row 2 shows the
     * star.
     */
    private String firstSpotId = "";

    // Cell type identifiers
    private static final int CELL_SUNDIAL = 0;
    /**
     * Types 1 and 2 are the featured and other header rows, written as literals below.
     */
    private static final int CELL_LOCATION = 3;


    public List<ObtaNorLocation> getFeaturedLocations() {
        return featuredLocations;
    }

    /**
     * Returns the live list, which the fragment mutates in place before calling setLocations.
     */
    public List<ObtaNorLocation> getLocations() {
        return locations;
    }

    private AdapterListener listener;


    public LocationListAdapter(Location userLocation, GuidePack guidePack, AdapterListener adapterListener) {
        this.userLocation = userLocation;
        this.guidePack = guidePack;
        this.allLocations = guidePack.getLocations();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        String guideConfigString = remoteConfig.getString(String.format("guide_configuration_%s", guidePack.getGuideId()));

        // A null value skips straight to appending the full list, leaving no featured locations.
        if(guideConfigString != null) {
            try {
                JSONObject guideConfig = new JSONObject(guideConfigString);

                // When its id is found in the pack, the first spot heads the featured list.
                if (guideConfig.has("firstspot")) {
                    firstSpotId = guideConfig.getString("firstspot");
                    ObtaNorLocation location = findLocationById(firstSpotId, allLocations);
                    if (location != null) {
                        locations.add(location);
                        featuredLocations.add(location);
                    }
                }

                if (guideConfig.has("otherrotatingspots")) {
                    JSONArray rotatingSpotIds = guideConfig.getJSONArray("otherrotatingspots");

                    ObtaNorLocation location;
                    // Rotate the featured spots by the day of the month
                    int startIndex = Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DATE) % rotatingSpotIds.length();

                    if (startIndex == 0) {
                        //Add all rotating spots
                        for (int i = 0; i < rotatingSpotIds.length(); i++) {
                            String id = rotatingSpotIds.getString(i);
                            location = findLocationById(id, allLocations);
                            if (location != null) {
                                locations.add(location);
                                featuredLocations.add(location);
                            }
                        }
                    } else if (startIndex == rotatingSpotIds.length() - 1) {
                        String lastId = rotatingSpotIds.getString(startIndex);
                        location = findLocationById(lastId, allLocations);
                        if (location != null) {
                            locations.add(location);
                            featuredLocations.add(location);
                        }
                        for (int i = 0; i <= (startIndex - 1); i++) {
                            String id = rotatingSpotIds.getString(i);
                            location = findLocationById(id, allLocations);
                            if (location != null) {
                                locations.add(location);
                                featuredLocations.add(location);
                            }

                        }
                    } else {
                        for (int i = startIndex; i <= rotatingSpotIds.length() - 1; i++) {
                            String id = rotatingSpotIds.getString(i);
                            location = findLocationById(id, allLocations);
                            if (location != null) {
                                locations.add(location);
                                featuredLocations.add(location);
                            }
                        }
                        for (int i = 0; i <= startIndex - 1; i++) {
                            String id = rotatingSpotIds.getString(i);
                            location = findLocationById(id, allLocations);
                            if (location != null) {
                                locations.add(location);
                                featuredLocations.add(location);
                            }
                        }
                    }
                }
            } catch(Exception e) {
                // Any parse or lookup failure is printed and keeps whatever featured entries were
                // added before it.
                e.printStackTrace();
            }
        } else {
            Log.d("TAG", "ELSE");
        }

        // contains uses equals, so featured entries are not appended a second time.
        for(int i = 0; i < allLocations.size(); i++) {
            if (!locations.contains(allLocations.get(i)))
                locations.add(allLocations.get(i));
        }

        this.listener = adapterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // viewType values come from getItemViewType; onBindViewHolder casts holders by the same
        // values.
        if (viewType == CELL_SUNDIAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_sundial, parent, false);
            vh = new SundialViewHolder(v);
        }
        else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.featured_textview, parent, false);
            vh = new FeaturedHeaderViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.others_textview, parent, false);
            vh = new OtherHeaderViewHolder(v);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_location_border, parent, false);
            vh = new LocationViewHolder(v, cellListener);
        }

        return vh;
    }

    /**
     * Linear search that returns the first location with a matching id, or null when none matches.
     */
    public ObtaNorLocation findLocationById(String id, List<ObtaNorLocation> locations) {
        for (ObtaNorLocation location : locations) {
            if (location.getId().equals(id))
                return location;
        }
        return null;
    }


    public void setUserLocation(Location location) {
        this.userLocation = location;

    }


    /**
     * Replaces the list reference; the caller must notify afterwards, as sortLocations does.
     */
    public void setLocations(List<ObtaNorLocation> locations) {
        this.locations = locations;
    }

    @Override
    public int getItemCount() {
        // Three fixed rows, the sundial and the two headers, are counted even when there are no
        // featured locations.
        return locations.size() + 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == CELL_SUNDIAL) {
            ((SundialViewHolder) holder).bindSunPosition(guidePack.getSunPosition());
        }
        else if(getItemViewType(position) == 1) { // Cell featured
            // With no featured locations this header is hidden and the other header is made
            // invisible, so no heading text shows above the locations.
            if (featuredLocations.size() == 0) {
                FeaturedHeaderViewHolder vh = (FeaturedHeaderViewHolder) holder;
                vh.headerText.setVisibility(View.GONE);
                vh.headerText.setText("");
                vh.headerText.setPadding(0, 2, 0, 0);
            } else {
                FeaturedHeaderViewHolder vh = (FeaturedHeaderViewHolder) holder;
                vh.headerText.setVisibility(View.VISIBLE);
                vh.headerText.setText("Featured locations");
                vh.headerText.setPadding(32, 30, 16, 30);
            }
        }
        else if(getItemViewType(position) == 2) { // Cell Other Locations
            if (featuredLocations.size() == 0) {
                OtherHeaderViewHolder vh = (OtherHeaderViewHolder) holder;
                vh.headerText.setVisibility(View.INVISIBLE);
                vh.headerText.setText("");
                vh.headerText.setPadding(0, 2, 0, 0);
            } else {
                OtherHeaderViewHolder vh = (OtherHeaderViewHolder) holder;
                vh.headerText.setVisibility(View.VISIBLE);
                vh.headerText.setText("Other locations");
                vh.headerText.setPadding(32, 16, 16, 45);
            }
        }
        else { // Cell position

            ObtaNorLocation location;

            if(position <= featuredLocations.size() + 2) {
                // Featured rows start at position 2; rows after the second header sit one further
                // down.
                location = locations.get(position - 2);
            } else {
                location = locations.get(position - 3);
            }
            ((LocationViewHolder) holder).bind(location,
                    userLocation,
                    location.getId().equals(selectedLocationId),
                    position,
                    featuredLocations.size(),
                    firstSpotId);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Example with no featured locations: 0 is the sundial, 1 the featured header, 2 the other
        // header, and location cells start at 3.
        if (i == 0)
            return CELL_SUNDIAL;
        if (i == 1)
            return 1;
        if(i == featuredLocations.size() + 2)
            return 2;

            return CELL_LOCATION;

    }

    /**
     * Implemented by the fragment; every position is an adapter position.
     */
    public interface AdapterListener {
        void scrollToCell(int position);
        void onSpotSelected(ObtaNorLocation location, SelfieSpot spot);
        void onCellCollapsed(int position);
    }
}
