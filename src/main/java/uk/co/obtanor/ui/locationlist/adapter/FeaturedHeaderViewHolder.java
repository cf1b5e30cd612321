/*
 * Holds the text view of the row above the featured locations, which LocationListAdapter fills in
 * or hides.
 */
package uk.co.obtanor.ui.locationlist.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.obtanor.R;

public class FeaturedHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView headerText;

    public FeaturedHeaderViewHolder(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(R.id.extra_text_view);
    }
}
