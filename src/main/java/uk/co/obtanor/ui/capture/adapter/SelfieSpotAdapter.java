/*
 * Binds a list of spots to rows but reports only as many rows as have been revealed. setSpots
 * resets that count to zero and addRange raises it, so each reveal arrives as an insertion the
 * item animator can play. Tapping a row selects it, and each bind recomputes the spot's distance
 * from the current location.
 */
package uk.co.obtanor.ui.capture.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.LocationException;
import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.permission.DistanceFormatter;
import uk.co.obtanor.ui.permission.LocationSource;

/**
 * The spots of a location, one selectable row each, with the distance from the user. Rows appear
 * only as addRange adds them, so the list can animate in.
 */
public class SelfieSpotAdapter extends RecyclerView.Adapter<SelfieSpotAdapter.SpotViewHolder> {

    private final LocationSource locationSource;
    private List<SelfieSpot> spots = new ArrayList<>();
    /**
     * Rows revealed so far. It may exceed the list size, which getItemCount guards with a min.
     */
    private int shown = 0;
    /**
     * Position of the chosen row, or -1 for none. setSpots leaves it unchanged, so it then points
     * into the new list.
     */
    private int selected = -1;

    public SelfieSpotAdapter(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public void setSpots(List<SelfieSpot> spots) {
        this.spots = spots;
        shown = 0;
        notifyDataSetChanged();
    }

    public void addRange(int start, int count) {
        // The max keeps the count from shrinking. Starting from 0, addRange(0, 3) gives 3 and
        // addRange(3, 2) then gives 5, while a repeated addRange(0, 3) leaves 5.
        shown = Math.max(shown, start + count);
        notifyItemRangeInserted(start, count);
    }

    public void select(int position) {
        int previous = selected;
        selected = position;
        // Both the old and the new row are rebound so only one shows as selected.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
    }

    /**
     * The chosen spot, or null when none is chosen yet.
     */
    public SelfieSpot getSelected() {
        // The bounds check also covers a selection left over from a longer list.
        return selected >= 0 && selected < spots.size() ? spots.get(selected) : null;
    }

    @Override
    public SpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_selfie_spot, parent, false));
    }

    @Override
    public void onBindViewHolder(SpotViewHolder holder, int position) {
        holder.bind(spots.get(position), position == selected);
    }

    @Override
    public int getItemCount() {
        return Math.min(shown, spots.size());
    }

    class SpotViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView distance;

        SpotViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.spot_image);
            name = itemView.findViewById(R.id.spot_name);
            distance = itemView.findViewById(R.id.spot_distance);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, since inserted ranges can move rows.
                    select(getAdapterPosition());
                }
            });
        }

        void bind(SelfieSpot spot, boolean isSelected) {
            itemView.setSelected(isSelected);
            name.setText(spot.getName());
            image.setImageURI(Uri.parse(spot.getImageUrl()));
            try {
                // Distance is worked out afresh on each bind. Without a location the text is
                // blanked, so a recycled row does not keep another spot's distance.
                distance.setText(new DistanceFormatter(itemView.getContext(),
                        new DistanceCalculator(locationSource.getLocation())).formatDistance(spot));
            } catch (LocationException e) {
                distance.setText("");
            }
        }
    }
}
