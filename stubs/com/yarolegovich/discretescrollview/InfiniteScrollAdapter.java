// Stand-in for discrete-scrollview (com.yarolegovich, not served by any registry): wraps an adapter so that its items repeat
// endlessly both ways. Adapter positions map to the wrapped adapter's (real) positions modulo its item count;
// the view starts in the middle of the range, at real position 0.
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView scrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        scrollView = (DiscreteScrollView) recyclerView;
        if (isWrapping()) {
            int middle = Integer.MAX_VALUE / 2;
            scrollView.scrollToPosition(middle - middle % getRealItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return isWrapping() ? Integer.MAX_VALUE : getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    public int getRealItemCount() {
        return wrapped.getItemCount();
    }

    public int getRealPosition(int position) {
        return isWrapping() ? position % getRealItemCount() : position;
    }

    public int getRealCurrentPosition() {
        return getRealPosition(scrollView.getCurrentItem());
    }

    // the adapter position of the given real position nearest to the current item
    public int getClosestPosition(int realPosition) {
        if (!isWrapping()) return realPosition;
        int count = getRealItemCount();
        int current = scrollView.getCurrentItem();
        int closest = current - getRealPosition(current) + realPosition;
        if (closest - current > count / 2) {
            closest -= count;
        } else if (current - closest > count / 2) {
            closest += count;
        }
        return closest;
    }

    // a single item does not repeat
    private boolean isWrapping() {
        return getRealItemCount() > 1;
    }
}
