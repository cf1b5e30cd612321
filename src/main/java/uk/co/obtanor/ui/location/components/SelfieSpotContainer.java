/*
 * Builds one clickable row per selfie spot and shows or hides the rows either at once or with a
 * fade. setSpots rebuilds every row from the list, filling in the spot's name, its thumbnail or
 * else its full image, and a distance from the user when a location is given. Row clicks go to
 * whichever SpotClickListener is set when the click happens. animateExpansion fades towards a
 * state and ends by calling setExpansion, so both ways leave the view fully opaque and either
 * visible or gone; only a finished expanding fade calls the ExpandListener.
 */
package uk.co.obtanor.ui.location.components;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import j.a.a.location.DistanceCalculator;
import j.a.a.location.LocationException;
import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.SelfieSpot;
import uk.co.obtanor.ui.permission.DistanceFormatter;

/**
 * A location's spots, one row each, shown when the location's cell is expanded.
 */
public class SelfieSpotContainer extends LinearLayout {

    public interface SpotClickListener {
        void onSpotClick(SelfieSpot spot);
    }

    public interface ExpandListener {
        void onExpanded();
    }

    private SpotClickListener spotClickListener;
    private ExpandListener expandListener;

    public SelfieSpotContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the rows added by setSpots stack one under another.
        setOrientation(VERTICAL);
    }

    public void setOnSelfieSpotClickListener(SpotClickListener listener) {
        spotClickListener = listener;
    }

    public void setExpandAnimationListener(ExpandListener listener) {
        expandListener = listener;
    }

    /**
     * One row per spot: image, name and, when the user's location is known, its distance.
     */
    public void setSpots(List<SelfieSpot> spots, Location userLocation) {
        // Clears the old rows, so a repeated call replaces the list instead of appending to it; an
        // empty list leaves no rows.
        removeAllViews();
        for (final SelfieSpot spot : spots) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.cell_selfie_spot, this, false);
            ((TextView) row.findViewById(R.id.spot_name)).setText(spot.getName());
            // A spot without a thumbnail shows its full image instead.
            String image = spot.getThumbnailUrl() != null ? spot.getThumbnailUrl() : spot.getImageUrl();
            ((ImageView) row.findViewById(R.id.spot_image)).setImageURI(Uri.parse(image));
            TextView distance = row.findViewById(R.id.spot_distance);
            // With no user location the distance view keeps whatever text the row layout gives it;
            // a failed calculation blanks it.
            if (userLocation != null) {
                try {
                    distance.setText(new DistanceFormatter(getContext(), new DistanceCalculator(userLocation)).formatDistance(spot));
                } catch (LocationException e) {
                    distance.setText("");
                }
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the rows are
                    // built, and clicks are ignored while it is null.
                    if (spotClickListener != null) {
                        spotClickListener.onSpotClick(spot);
                    }
                }
            });
            addView(row);
        }
    }

    public void setExpansion(boolean expanded) {
        // Cancelling a running fade stops its end action from running, so a late end action cannot
        // override this state.
        animate().cancel();
        // Restores full opacity, since a collapsing fade ends at alpha 0.
        setAlpha(1f);
        setVisibility(expanded ? VISIBLE : GONE);
    }

    /**
     * Fades the rows in or out, then tells the listener once expanded.
     */
    public void animateExpansion(final boolean expand) {
        // The view must be visible for a fade-in to be seen. The start alpha is set explicitly:
        // expanding runs 0 to 1, collapsing runs 1 to 0, over 300 ms.
        setVisibility(VISIBLE);
        setAlpha(expand ? 0f : 1f);
        animate().alpha(expand ? 1f : 0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // After a collapse this makes the view GONE and resets alpha to 1, ready for the
                // next expansion.
                setExpansion(expand);
                if (expand && expandListener != null) {
                    expandListener.onExpanded();
                }
            }
        }).start();
    }
}
