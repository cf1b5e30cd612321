/*
 * Renders one location row: header image, name, distance from the user, stamp marker, spot count
 * and an expandable container of its selfie spots. bind sets each view in both branches of every
 * choice, so values from a previously bound location do not linger, and it takes the expanded
 * state from the adapter rather than keeping its own. A tap on a row with several spots toggles
 * expansion and reports selection or deselection through CellListener; a tap on a single-spot row
 * selects that spot directly. The adapter's listener turns the reported positions back into
 * locations.
 */
package uk.co.obtanor.ui.locationlist.adapter;

import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.LocationException;
import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.ObtaNorLocation;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.location.components.SelfieSpotContainer;
import uk.co.obtanor.ui.permission.DistanceFormatter;
import uk.co.obtanor.ui.permission.StampStore;

/**
 * View holder
 */
public class LocationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Mirrors the adapter's selection: bind overwrites it and setExpanded changes it on taps.
     */
    private boolean expanded = false;
    private SelfieSpotContainer spotContainer;
    private TextView distanceText;
    private TextView nameText;
    private ImageView headerImage;
    private ImageView spotImage;
    private TextView spotCountText;
    private ObtaNorLocation location;
    private ImageView stampImage;
    private CellListener listener;
    private int featuredCount;
    private Button mustSeeButton;
    private ImageView stampStar;
    private String firstSpotId = "";
    private LinearLayout cellLayout;
    private ImageView distanceImage;

    /**
     * Implemented inside LocationListAdapter; positions come from getAdapterPosition at the time
     * of each event.
     */
    interface CellListener {
        void onCellExpanded(int position);

        void onCellSpotSelected(int position, SelfieSpot spot);

        void onCellSelected(int position);

        void onCellDeselected(int position);
    }

    LocationViewHolder(View v, CellListener listener) {
        super(v);

        this.listener = listener;

        spotContainer = v.findViewById(R.id.location_selfie_spot_container);

        // Reports the position once the container has expanded, so the fragment can scroll the
        // cell into view.
        spotContainer.setExpandAnimationListener(new SelfieSpotContainer.ExpandListener() {
            @Override
            public void onExpanded() {
                listener.onCellExpanded(LocationViewHolder.this.getAdapterPosition());
            }
        });
        spotContainer.setOnSelfieSpotClickListener(new SelfieSpotContainer.SpotClickListener() {
            @Override
            public void onSpotClick(SelfieSpot spot) {
                listener.onCellSpotSelected(LocationViewHolder.this.getAdapterPosition(), spot);
            }
        });

        headerImage = v.findViewById(R.id.location_header_image);
        stampImage = v.findViewById(R.id.location_stamp_image);
        distanceText = v.findViewById(R.id.location_distance);
        nameText = v.findViewById(R.id.location_name);
        spotCountText = v.findViewById(R.id.location_spot_count);
        spotImage = v.findViewById(R.id.location_spot_image);
        mustSeeButton = v.findViewById(R.id.btn_mustSee);
        stampStar = v.findViewById(R.id.location_stamp_star);
        cellLayout = v.findViewById(R.id.linear_cell);
        distanceImage = v.findViewById(R.id.location_distance_image);

        // The click reads the location stored by the last bind.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SelfieSpot> list = location.getSpots();
                // Rows with one spot skip expansion and select that spot at once.
                if (list.size() > 1) {
                    setExpanded(!expanded);
                } else {
                    listener.onCellSpotSelected(getAdapterPosition(), list.get(0));
                }
            }
        });
    }

    /**
     * Does nothing when the state is unchanged, so the listener hears each change only once.
     */
    private void setExpanded(boolean expand) {
        if (expand != expanded) {
            expanded = expand;
            spotContainer.animateExpansion(expand);

            if (expand)
                listener.onCellSelected(getAdapterPosition());
            else
                listener.onCellDeselected(getAdapterPosition());
        }
    }

    /**
     * position and featuredSize choose the highlighted style; firstSpotId decides whether row 2
     * shows the star.
     */
    void bind(ObtaNorLocation location, Location userLocation, boolean isExpanded, int position, int featuredSize, String firstSpotId) {
        this.location = location;
        this.featuredCount = featuredSize;
        this.firstSpotId = firstSpotId;
        this.expanded = isExpanded;

        List<SelfieSpot> locationSpots = location.getSpots();
        int locationSpotSize = locationSpots.size();

        // The last spot's image serves as the row's header image.
        headerImage.setImageURI(Uri.parse(locationSpots.get(locationSpotSize - 1).getImageUrl()));

        try {
            if (userLocation != null) {
                // A new calculator per bind measures from the location passed in, so each refresh
                // from the fragment updates the text.
                DistanceCalculator calculator = new DistanceCalculator(userLocation);
                DistanceFormatter distanceFormatter = new DistanceFormatter(this.itemView.getContext(), calculator);

                String distance = distanceFormatter.formatDistance(location);
                distanceText.setVisibility(View.VISIBLE);
                distanceImage.setVisibility(View.VISIBLE);
                distanceText.setText(distance);
            } else {
                distanceText.setVisibility(View.GONE);
                distanceImage.setVisibility(View.GONE);
            }


        } catch (SecurityException | LocationException e) {
            // On failure the distance views are hidden, so a recycled cell shows no earlier distance.
            Log.w("LocationViewHolder", "Unable to get userlocation", e);
            distanceText.setVisibility(View.GONE);
            distanceImage.setVisibility(View.GONE);
        }

        nameText.setText(location.getName());
        boolean isStamped = new StampStore(this.itemView.getContext()).isLocationStamped(this.location);
        stampImage.setVisibility(isStamped ? View.VISIBLE : View.GONE);

        // Only rows with several spots show a count and may open; a single-spot row is forced
        // closed.
        if(locationSpotSize > 1) {
            String spotCount = String.format(
                    spotCountText.getContext().getString(R.string.location_spots_count),
                    locationSpotSize
            );
            spotCountText.setVisibility(View.VISIBLE);
            spotImage.setVisibility(View.VISIBLE);
            spotCountText.setText(spotCount);

            spotContainer.setExpansion(isExpanded);
        } else {
            spotImage.setVisibility(View.GONE);
            spotCountText.setVisibility(View.GONE);

            spotContainer.setExpansion(false);
        }

        spotContainer.setSpots(locationSpots, userLocation);

        // Rows at positions 2 to 4 get the bordered must-see style when any featured location
        // exists; when a first spot is configured, row 2 also shows the star.
        if (position < 5 && featuredCount > 0) {
            if (position == 2 && this.firstSpotId.length() > 0) {
                stampStar.setVisibility(View.VISIBLE);

            } else {
                stampStar.setVisibility(View.GONE);
            }
            mustSeeButton.setVisibility(View.VISIBLE);
            cellLayout.setBackgroundResource(R.drawable.back_border);
            cellLayout.setPadding(12, 12, 12, 12);
        } else {
            // Every other row resets all four properties, so a recycled holder loses the
            // highlighted style.
            mustSeeButton.setVisibility(View.GONE);
            cellLayout.setBackgroundResource(R.drawable.cell_border_white);
            cellLayout.setPadding(0, 0, 0, 0);
            stampStar.setVisibility(View.GONE);
        }
    }
}
