// Stand-in for discrete-scrollview (com.yarolegovich, not served by any registry): a RecyclerView that scrolls
// item by item, keeps the current item in its centre, reports the current item to its listeners and applies an
// item transformer to its children as they scroll.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private final ItemLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private DiscreteScrollItemTransformer itemTransformer;
    private final List<OnItemChangedListener> itemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();

    private int currentItem = 0;
    private boolean scrolling = false;
    private boolean centreCurrentItem = false;
    private int offscreenItems = 0;
    // -1: the RecyclerView's own smooth scroll speed
    private int itemTransitionTimeMillis = -1;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new ItemLayoutManager(context);
        setLayoutManager(layoutManager);
        setSlideOnFling(false);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerViewOrientation);
    }

    // a fling moves one item, or with slideOnFling as far as it carries
    public void setSlideOnFling(boolean slideOnFling) {
        if (snapHelper != null) snapHelper.attachToRecyclerView(null);
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    // items laid out beyond the visible ones on each side
    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        centreCurrentItem = true;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View current = layoutManager.findViewByPosition(currentItem);
        if (centreCurrentItem && current != null) {
            centreCurrentItem = false;
            scrollBy(offsetFromCentre(current), 0);
        }
        applyItemTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE || scrollStateChangeListeners.isEmpty()) return;
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentItem);
        if (currentHolder == null) return;
        // how far the next (> 0) or the previous (< 0) item has come into the current item's place
        float progress = -offsetFromCentre(currentHolder.itemView) / (float) Math.max(1, currentHolder.itemView.getWidth());
        progress = Math.max(-1f, Math.min(1f, progress));
        int newItem = currentItem + (int) Math.signum(progress);
        if (newItem < 0 || newItem >= getAdapter().getItemCount()) newItem = currentItem;
        ViewHolder newHolder = findViewHolderForAdapterPosition(newItem);
        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
            listener.onScroll(progress, currentItem, newItem, currentHolder, newHolder);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            startScroll();
            return;
        }
        View centre = snapHelper.findSnapView(layoutManager);
        if (centre == null) return;
        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, centre);
        // not centred yet: the snap helper scrolls it into the centre next
        if (distance[0] != 0 || distance[1] != 0) return;
        scrolling = false;
        ViewHolder holder = getChildViewHolder(centre);
        int position = getChildAdapterPosition(centre);
        boolean changed = position != currentItem;
        currentItem = position;
        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
            listener.onScrollEnd(holder, position);
        }
        if (changed) {
            for (OnItemChangedListener listener : itemChangedListeners) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    private void startScroll() {
        if (scrolling) return;
        scrolling = true;
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (ScrollStateChangeListener listener : scrollStateChangeListeners) {
            listener.onScrollStart(holder, currentItem);
        }
    }

    private void applyItemTransformer() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, offsetFromCentre(child) / (float) Math.max(1, child.getWidth()));
        }
    }

    // distance of the child's centre from the centre of the view, in pixels
    private int offsetFromCentre(View child) {
        int childCentre = (layoutManager.getDecoratedLeft(child) + layoutManager.getDecoratedRight(child)) / 2;
        int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        return childCentre - centre;
    }

    private class ItemLayoutManager extends LinearLayoutManager {

        ItemLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
            View child = getChildAt(0);
            int offscreen = offscreenItems * (child != null ? child.getWidth() : getWidth());
            extraLayoutSpace[0] = Math.max(extraLayoutSpace[0], offscreen);
            extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], offscreen);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            ItemScroller scroller = new ItemScroller(recyclerView.getContext());
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    // scrolls the target item into the centre, taking itemTransitionTimeMillis per item width
    private class ItemScroller extends LinearSmoothScroller {

        ItemScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            if (itemTransitionTimeMillis < 0) return super.calculateTimeForScrolling(dx);
            View child = DiscreteScrollView.this.getChildAt(0);
            int itemWidth = Math.max(1, child != null ? child.getWidth() : DiscreteScrollView.this.getWidth());
            return (int) Math.ceil(itemTransitionTimeMillis * Math.abs(dx) / (float) itemWidth);
        }

        @Override
        protected int calculateTimeForDeceleration(int dx) {
            if (itemTransitionTimeMillis < 0) return super.calculateTimeForDeceleration(dx);
            return calculateTimeForScrolling(dx);
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }
}
