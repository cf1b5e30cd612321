/*
 * Feeds a RecyclerView an endless, repeating list of purchasable guides. The item count is
 * reported as Integer.MAX_VALUE, and each position is wrapped onto the list with a modulo. Each
 * cell shows a guide's title, country and description, and its content container can be faded
 * through setContentAlpha.
 */
package uk.co.obtanor.ui.guide_browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideViewHolder> {

    private List<PurchasableGuide> guides;

    public GuideAdapter( List<PurchasableGuide> guides) {
        this.guides = guides;
    }

    @Override
    public void onBindViewHolder(GuideViewHolder viewHolder, int position) {
        // With no guides the modulo below would divide by zero, so each cell is bound to null and
        // shows empty text.
        if (guides.size() == 0) {
            viewHolder.bind(null);
        } else {
            // With 3 guides, position 7 maps to 7 % 3 = 1, so the list repeats in order however
            // far it is scrolled.
            viewHolder.bind(guides.get(position % guides.size()));
        }
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_guide, parent, false);

        return new GuideViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Reported as the largest int so scrolling never reaches an end in practice; binding wraps
        // each position back into the list.
        return Integer.MAX_VALUE;
    }

    public class GuideViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private TextView countryView;
        private TextView locationView;
        private TextView descriptionView;

        GuideViewHolder(final View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.guide_content_container);
            locationView = itemView.findViewById(R.id.guide_info_location);
            descriptionView = itemView.findViewById(R.id.guide_info_description);
            countryView = itemView.findViewById(R.id.guide_info_country);
        }

        void bind(@Nullable Guide guide) {
            locationView.setText(guide != null ? guide.getTitle() : "");
            descriptionView.setText(guide != null ? guide.getDescription() : "");
            countryView.setText(guide != null ? guide.getCountry() : "");
            // Resets opacity because a recycled holder keeps any alpha set earlier through
            // setContentAlpha.
            setContentAlpha(1.0f);
        }

        public void setContentAlpha(float alpha) {
            container.setAlpha(alpha);
        }
    }

}
