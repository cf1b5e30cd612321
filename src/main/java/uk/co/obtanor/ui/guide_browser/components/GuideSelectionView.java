/*
 * Lays out guides as a fan of GuideCardView cards over a half circle and turns it as the user
 * scrolls. setGuides builds a ring of cards, repeating guides to fill it, and takes the first
 * visibleCount as the visible window. onScroll adds to scrollOffset; settle moves the window one
 * ring position per whole angleStep passed, hiding the card that leaves, and updateRotations
 * spreads the window around centerIndex. selectGuide rebuilds the window around a chosen guide,
 * and clicks on any card reach one listener.
 */
package uk.co.obtanor.ui.guide_browser.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import uk.co.obtanor.R;

import uk.co.obtanor.guide.model.Guide;
import uk.co.obtanor.guide.purchasing.PurchasableGuide;
import uk.co.obtanor.ui.permission.BoundedList;

public class GuideSelectionView extends RelativeLayout {

    public interface OnGuideClickListener {
        void onGuideClick(PurchasableGuide guide);
    }

    private List<GuideCardView> cards;
    private BoundedList<GuideCardView> visibleCards;
    private OnGuideClickListener listener;
    private RelativeLayout.LayoutParams layoutParams;

    private int angleStep = 60;
    private int visibleCount;
    private int centerIndex;
    /**
     * Total scroll in degrees; snapOffset is the multiple of angleStep it had reached at the last
     * window shift.
     */
    private float scrollOffset;
    private int snapOffset;

    public GuideSelectionView(Context context) {
        super(context);

        scrollOffset = 0;
        snapOffset = 0;

        initFromAttributes(null);
    }

    public GuideSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scrollOffset = 0;
        snapOffset = 0;

        initFromAttributes(attrs);
    }

    public GuideSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scrollOffset = 0;
        snapOffset = 0;

        initFromAttributes(attrs);
    }

    public void setGuides(List<PurchasableGuide> guides) {
        removeAllViewsInLayout();
        cards.clear();
        visibleCards.clear();

        if (null != guides && guides.size() > 0) {
            addCards(guides);

            layoutCards();
        }
    }

    public void setOnGuideClickListener(OnGuideClickListener listener) {
        this.listener = listener;
    }

    private void initFromAttributes(@Nullable AttributeSet attrs) {
        if (null != attrs) {
            TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.GuideSelectionView, 0, 0);
            try {
                angleStep = array.getInt(R.styleable.GuideSelectionView_angleStep, angleStep);
            } finally {
                array.recycle();
            }
        }

        // Number of cards kept on the half circle, with spares on both ends
        double visibleAngleRatio = 180.0 / angleStep;
        // angleStep 60 gives 3.0, kept as 3, so visibleCount 5 and centerIndex 2; angleStep 50
        // gives 3.6, raised to ceil(4.6) = 5, so visibleCount 7 and centerIndex 3.
        visibleAngleRatio = Math.ceil(visibleAngleRatio - (int) visibleAngleRatio > 0 ? visibleAngleRatio + 1 : visibleAngleRatio);

        visibleCount = (int) visibleAngleRatio + 2;
        centerIndex = visibleCount / 2;

        visibleCards = new BoundedList<>();
        cards = new ArrayList<>();

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    private void addCards(List<PurchasableGuide> guides) {
        // 3 guides with visibleCount 5 give 6 cards, so the ring holds at least a full window; the
        // list must not be empty or the doubling never ends.
        int cardCount = roundUpToPowerOfTwo(guides.size());

        // Starting at -centerIndex makes the card at ring index centerIndex show the first guide;
        // with 3 guides and centerIndex 2 the ring is guides 1, 2, 0, 1, 2, 0.
        for (int i = -centerIndex; i < cardCount - centerIndex; ++i) {
            GuideCardView view = createCard(guides.get(wrapIndex(i, guides.size())));
            addView(view);
            cards.add(view);
        }
    }

    private void layoutCards() {
        scrollOffset = 0;

        for (int i = 0; i < cards.size(); ++i) {
            GuideCardView card = cards.get(i);

            int index = cards.indexOf(card);

            if (index < visibleCount) {
                visibleCards.add(card);
                // With angleStep 60 and centerIndex 2 the window gets -120, -60, 0, 60 and 120
                // degrees; later cards are parked at 180.
                card.setRotation(-centerIndex * angleStep + angleStep * i);
            } else {
                card.hide();
            }
        }
    }

    private void updateRotations() {
        for (int i = 0; i < visibleCards.size(); ++i) {
            GuideCardView card = visibleCards.get(i);
            // snapOffset - scrollOffset is what remains of the scroll since the last shift, so 20
            // degrees past the snap turns the centre card to -20.
            card.setRotation(snapOffset - scrollOffset + angleStep * (i - centerIndex));
        }
    }

    private void settle(Direction direction) {
        float offsetAngle = Math.abs(scrollOffset - snapOffset);

        if (offsetAngle >= angleStep) {
            // Each pass shifts one card: with angleStep 60 and snapOffset 0, scrollOffset 130
            // shifts at 130 and again at 70, which rounds to one step, then stops at 10.
            while (Math.round((offsetAngle) / angleStep) * angleStep >= angleStep) {
                shiftCards(direction);
                offsetAngle -= angleStep;
            }

            // Snaps to the nearest step: 130 gives 120, leaving the centre card at -10.
            snapOffset = Math.round(scrollOffset / angleStep) * angleStep;
        }

        updateRotations();
    }

    private void shiftCards(Direction direction) {
        if (direction == Direction.CLOCKWISE) {
            GuideCardView exitingCard = visibleCards.get(visibleCards.size() - 1);
            exitingCard.hide();

            // Takes the ring card visibleCount before the leaving one: with 6 cards and
            // visibleCount 5, index 4 leaves and index -1 wraps to 5.
            int index = wrapIndex(cards.indexOf(exitingCard) - visibleCount, cards.size());
            visibleCards.prepend(cards.get(index));
        } else {
            GuideCardView exitingCard = visibleCards.get(0);
            exitingCard.hide();

            int index = wrapIndex(cards.indexOf(exitingCard) + visibleCount, cards.size());
            visibleCards.append(cards.get(index));
        }
    }

    private int roundUpToPowerOfTwo(int initialCount) {
        int cardCount = initialCount;

        while (cardCount < visibleCount) {
            cardCount *= 2;
        }

        return cardCount;
    }

    private GuideCardView createCard(PurchasableGuide guide) {
        // Each card's wedge angle equals the spacing, so neighbouring wedges meet edge to edge.
        GuideCardView cardView = new GuideCardView(getContext(), angleStep);
        cardView.setClipToPadding(false);
        cardView.setClipChildren(false);
        cardView.setLayoutParams(layoutParams);
        cardView.setGuide(guide);
        cardView.setOnGuideClickListener(new GuideCardView.OnGuideClickListener() {
            @Override
            public void onGuideClick(PurchasableGuide guide) {
                // Reads listener at click time, so a listener set after setGuides still receives
                // clicks.
                if (listener != null) {
                    listener.onGuideClick(guide);
                }
            }
        });
        return cardView;
    }

    private int wrapIndex(int index, int count) {
        // Java's % keeps the sign: -1 with count 6 gives (-1 + 6) % 6 = 5.
        return (index % count + count) % count;
    }

    public void selectGuide(Guide guide) {
        GuideCardView selectedCard = null;
        for (GuideCardView card : cards) {
            // No break, so when a guide repeats in the ring the last matching card is chosen.
            if (guide.getId().equals(card.getGuide().getId())) {
                selectedCard = card;
            }
        }

        if (selectedCard != null) {
            for (GuideCardView card : visibleCards) {
                card.hide();
            }
            visibleCards.clear();
            // Starts centerIndex before the chosen card so it lands at the centre; rotations keep
            // the current offsets.
            for (int index = cards.indexOf(selectedCard) - centerIndex; visibleCards.size() < visibleCount; ++index) {
                visibleCards.add(cards.get(wrapIndex(index, cards.size())));
            }
            updateRotations();
        }
    }

    public void onScroll(float delta) {
        // A delta of 1 turns the fan by one angleStep; a negative delta settles as clockwise.
        float angle = delta * angleStep;
        scrollOffset += angle;
        settle((angle < 0 ? Direction.CLOCKWISE : Direction.COUNTER_CLOCKWISE));
    }

    public void refreshCards() {
        for (GuideCardView card : cards) {
            card.reload();
        }
    }

    private enum Direction {
        CLOCKWISE, COUNTER_CLOCKWISE
    }

}
