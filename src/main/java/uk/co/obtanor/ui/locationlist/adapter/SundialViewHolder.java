/*
 * Wraps the list's first row, a SundialView that LocationListAdapter feeds with the guide pack's
 * sun position on each bind.
 */
package uk.co.obtanor.ui.locationlist.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.SunPosition;
import uk.co.obtanor.ui.location.components.SundialView;

public class SundialViewHolder extends RecyclerView.ViewHolder {
    private SundialView sundialView;

    public SundialViewHolder(View itemView) {
        super(itemView);
        sundialView = itemView.findViewById(R.id.location_sundial);

    }
    /**
     * The adapter calls this only for position 0.
     */
    void bindSunPosition(SunPosition sunPosition) {
        sundialView.setSunPosition(sunPosition);
    }

}
