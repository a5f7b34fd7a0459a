package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.dataobjects.DashboardPositionObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.FlexibleFlexboxLayoutManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Triggers dashboard actions once the user scrolls past their positions, and asks the fragment for
 * the next page when fewer than visibleThreshold items remain below the last visible one.
 */
public class ListOnScroll extends RecyclerView.OnScrollListener {

    private List<DashboardPositionObject> dashboardPositionObjects;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 10;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RMFragment fragment;

    public ListOnScroll(RecyclerView.LayoutManager layoutManager, RecyclerView recyclerView, RMFragment fragment){
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        this.fragment = fragment;

        this.dashboardPositionObjects = new ArrayList<>();
    }

    /**
     * Objects added here are checked on every scroll event until they report themselves as already
     * triggered.
     */
    public void addDashboardPostionObject(DashboardPositionObject dashboardPositionObject){
        dashboardPositionObjects.add(dashboardPositionObject);
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy){


        // Stays 0 for any layout manager other than the two checked below, so dashboard actions
        // never fire and paging reacts only to the item count.
        int lastVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                    .findLastCompletelyVisibleItemPosition();
        }

        if(layoutManager instanceof FlexibleFlexboxLayoutManager){
            if(!SharedPreferencesCache.getBoolean(view.getContext(), "dashboard_new", false)){
                lastVisibleItemPosition=  ((FlexibleFlexboxLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            } else {
                lastVisibleItemPosition=  ((FlexibleFlexboxLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }


        if(!dashboardPositionObjects.isEmpty()) {
            for (DashboardPositionObject p : dashboardPositionObjects) {
                if(p.getDashboardPosition() != null && !p.isAlreadyTriggered()) {
                    // Strictly greater, so the item at the dashboard position has to be scrolled
                    // past, not merely reached.
                    if(lastVisibleItemPosition > p.getDashboardPosition())
                    {
                        p.triggerDashboardAction(this.fragment);
                    }

                }
            }
        }


        // Because loading starts as true, the first scroll with a non-empty list only records the
        // item count and does not request a page.
        int totalItemCount = layoutManager.getItemCount();

        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < this.previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            onLoadMore(++currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * page and totalItemCount are not passed on; the fragment decides for itself what to load
     * next.
     */
    public void onLoadMore(int page, int totalItemCount) {
        if(fragment != null) {
            fragment.loadmore();
        }
    }
}
