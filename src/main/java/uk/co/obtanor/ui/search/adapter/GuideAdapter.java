/*
 * Feeds a list of guides to a RecyclerView, one row per guide showing its title and country.
 * setGuides swaps in a new list and triggers a full rebind. Each bind attaches a click handler
 * that passes that row's guide to the listener given to the constructor.
 */
package uk.co.obtanor.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.R;
import uk.co.obtanor.guide.model.Guide;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideViewHolder> {

    /**
     * Starts empty so that getItemCount returns 0 before setGuides is first called.
     */
    private List<Guide> guides = new ArrayList<>();
    private GuideClickListener listener;

    class GuideViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View resultView;

        public GuideViewHolder(View itemView) {

            super(itemView);

            titleView = itemView.findViewById(R.id.guide_search_title);
            resultView = itemView.findViewById(R.id.search_result);
        }

        public void bind(final Guide guide) {

            titleView.setText(String.format("%s - %s", guide.getTitle(), guide.getCountry()));
            // The handler is replaced on every bind, so a recycled row always reports the guide it
            // currently shows.
            resultView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (listener != null) listener.onGuideClick(guide);
                }
            });
        }
    }

    public interface GuideClickListener {

        void onGuideClick(Guide guide);
    }

    public GuideAdapter(GuideClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(GuideViewHolder holder, int position) {
        holder.bind(guides.get(position));
    }

    @Override
    public int getItemCount() {
        return guides.size();
    }

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_guide_search, parent, false);

        return new GuideViewHolder(view);
    }

    /**
     * Keeps the caller's list by reference rather than copying it, and rebinds every row instead
     * of computing a difference.
     */
    public void setGuides(List<Guide> guides) {

        this.guides = guides;
        notifyDataSetChanged();
    }
}
