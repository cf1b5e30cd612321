/*
 * Replaces the default add animation with a fade-in and a slide up from a quarter of the list's
 * height, staggered by adapter position.
 */
package uk.co.obtanor.ui.capture.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Brings added rows in, sliding up and fading in, over the given duration.
 */
public class RecyclerItemAnimator extends DefaultItemAnimator {

    private final RecyclerView recyclerView;

    public RecyclerItemAnimator(RecyclerView recyclerView, int duration) {
        this.recyclerView = recyclerView;
        setAddDuration(duration);
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
        holder.itemView.setTranslationY(recyclerView.getHeight() / 4f);
        // The delay is the position times an eighth of the duration: with 400 ms, row 3 starts
        // after 150 ms.
        holder.itemView.animate().alpha(1f).translationY(0f).setDuration(getAddDuration())
                .setStartDelay(holder.getAdapterPosition() * getAddDuration() / 8)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Tells the RecyclerView the add is finished; without it the row would
                        // count as still animating.
                        dispatchAddFinished(holder);
                    }
                }).start();
        // Returns false because the animation has already started here, so no later pending pass
        // is needed.
        return false;
    }
}
