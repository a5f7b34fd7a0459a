/*
 * Shows one paged list in a RecyclerView, fed by JSON fetched through the base class's getJson.
 * newInstance packs its settings into arguments that onCreate unpacks. onCreateView builds the
 * view once, wires scrolling, snapping and pull-to-refresh, then calls init, which posts any
 * cached JSON and requests fresh JSON. jsonReceived forwards responses to the EventModel instead
 * of rendering them, and list data comes back through dataReceived, which creates the adapter on
 * its first call and refreshes it afterwards. A Timer retries init until an adapter exists and is
 * cancelled in onDestroy.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.asynctasks.ConfigReceivedTask;
import android.russmedia.com.newsportalapps_v3.caching.CategoryAufmacher;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.EventData;
import android.russmedia.com.newsportalapps_v3.helper.FlexibleFlexboxLayoutManager;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.russmedia.com.newsportalapps_v3.listeners.ListOnChildAttachStateChange;
import android.russmedia.com.newsportalapps_v3.listeners.ListOnScroll;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.EventModel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every abstract hook of RMFragment; page 0 scroll depth is also kept here and reported
 * to Firebase Analytics by logScroll.
 */
public class CategoryFragment extends RMFragment {

    public static final int DASHBOARD = 0;
    public static final int CATEGORY = 1;
    public static final int RADIO = 2;
    public static final int UNKNOWN = 3;


    public String TAG = "CategoryFragment";
    /**
     * Service URL of the first page and the key for jsonCache entries; rewritten for Hyperlocal
     * pages in onCreateView and by reloadFragment when it gets a non-null URL.
     */
    private String url = null;
    RMListRVAdapter adapter = null;
    RecyclerView recyclerView;
    /**
     * Guards loadmore so only one nextPage request runs at a time; cleared by insertLoadMore or
     * when nextPage cannot be read.
     */
    private boolean isloading = false;
    private ListOnScroll onScrollListener;
    /**
     * Inflated once and reused on later onCreateView calls, so the set-up block runs only the
     * first time; dataReceived ignores data while this is null.
     */
    private View view = null;
    private String nav_title = null;
    /**
     * Active tab handed to set_actionbar when the fragment gains focus.
     */
    private int actual_actionbar = 0;
    private GifImageView progress;
    private ActionBarModel actionBarModel;
    private EventModel eventModel;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout catlistWrapper;
    /**
     * Set after the first tracking event when the track_once resource is true, so later track
     * calls send nothing.
     */
    private boolean tracked = false;
    private ServiceParams serviceParams;
    private JsonCache jsonCache;
    private String name;
    private SnapHelper snapHelper;
    /**
     * Found lazily by onBackPressed and then kept, so the item scan only repeats while no match
     * has been found.
     */
    MediacenterElement mce;
    private ListObject mediacenter;
    private Timer timer;
    /**
     * Sets the page on the instance directly and also stores it as page_nr, which onCreate reads
     * back; the Page value travels as a Serializable.
     */
    public static CategoryFragment newInstance(String url, int position, int design, Page pagetype, String config, boolean searchField, String name) {
        CategoryFragment f = new CategoryFragment();
        f.setPage(position);
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("hasSearchField", searchField);
        args.putInt("page_nr", position);
        args.putInt("design", design);
        args.putSerializable("pagetype", pagetype);
        args.putString("config", config);
        args.putString("name", name);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // RMFragment.onCreate calls initObservers, so eventModel and actionBarModel exist before
        // init or the timer can post to them.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        url = args.getString("url", null);
        name = args.getString("name", null);
        setHasSearchField(args.getBoolean("hasSearchField", false));
        setPage(args.getInt("page_nr"));
        if (jsonCache == null) {
            jsonCache = new JsonCache(getContext());
        }
        // Without a config string, config keeps its inherited value.
        String conf = args.getString("config");
        if (conf != null)
            config = JsonParser.JSONObject(conf);

        // set_page_type derives a design from resources; the explicit design argument set next
        // overrides it, so this order matters.
        set_page_type((Page) args.getSerializable("pagetype"));
        setDesign(args.getInt("design"));

        // First attempt after 5 seconds; each attempt that still finds no adapter schedules
        // another one 10 seconds later.
        timer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask(timer, 10000);
        timer.schedule(myTimerTask, 5 * 1000);
    }

    // retries loading until an adapter has been set
    class MyTimerTask extends TimerTask {

        private final Timer timer;
        private final long nextScheduleDelay;

        MyTimerTask(Timer timer, long nextScheduleDelay) {
            this.timer = timer;
            this.nextScheduleDelay = nextScheduleDelay;
        }

        @Override
        public void run() {
            // Once dataReceived has created an adapter, this does nothing and the chain of tasks
            // ends.
            if (adapter == null) {
                init(true);
                try {
                    // A TimerTask that has already run cannot be scheduled again, so each retry
                    // gets a fresh MyTimerTask; after cancel, schedule throws
                    // IllegalStateException.
                    timer.schedule(new MyTimerTask(timer, nextScheduleDelay), nextScheduleDelay);
                } catch (IllegalStateException e) {
                    // timer was cancelled, stop retrying
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling drops the pending retry; a task already running may still try to reschedule,
        // which run catches.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void initObservers() {
        // Both ViewModels are scoped to the activity, so they are shared with anything else that
        // requests them from the same activity.
        actionBarModel = ViewModelProviders.of(getActivity()).get(ActionBarModel.class);
        eventModel = ViewModelProviders.of(getActivity()).get(EventModel.class);
    }

    private SwipeRefreshLayout swipeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (getContext() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        }
        // The set-up below runs only on the first call; later calls return the same view and just
        // run init again.
        if (view == null) {
            view = inflater.inflate(R.layout.fr_category, container, false);
            view.setId(View.generateViewId());
            swipeContainer = view.findViewById(R.id.swipeContainer);
            Page p = getPageType();
            // For Hyperlocal pages the URL is rebuilt by putting the cached township into the %s
            // of the township URL; without cached params or township the URL from the arguments
            // stays.
            if (p != null && p.equals(Page.Hyperlocal)) {
                serviceParams = UtilsService.getServiceParamsCached(getContext(), UtilsService.ServiceType.HYPERLOCAL);
                if (serviceParams != null && getContext() != null && serviceParams.getTownship() != null) {
                    url = Utils.get_versioned_url(getContext(), getString(R.string.url_township), SharedPreferencesCache.getBoolean(getContext(), "devApiActive", false)).replace("%s", serviceParams.getTownship());
                }
            }
            progress = view.findViewById(R.id.progressBarCategory);
            progress.setGifImageResource(R.drawable.loading_spinner);
            catlistWrapper = view.findViewById(R.id.catlistWrapper);
            // Hides the list wrapper and shows the spinner until dataReceived calls
            // hideLoadIndicator.
            showLoadIndicator();
            recyclerView = view.findViewById(R.id.categoryListView);
            snapHelper = new PagerSnapHelper();

            // Page snapping applies only to page 0 of type Dashboard with the dashboard_new
            // preference on; otherwise passing null detaches the snap helper.
            if (SharedPreferencesCache.getBoolean(getContext(), "dashboard_new", false) && getPage() == 0 && getPageType() == Page.Dashboard) {
                snapHelper.attachToRecyclerView(recyclerView);
            } else {
                snapHelper.attachToRecyclerView(null);
            }

            FlexibleFlexboxLayoutManager flexboxLayoutManager = new FlexibleFlexboxLayoutManager(getContext());
            flexboxLayoutManager.setFlexDirection(0);

            flexboxLayoutManager.setJustifyContent(4);
            recyclerView.setLayoutManager(flexboxLayoutManager);

            onScrollListener = new ListOnScroll(flexboxLayoutManager, recyclerView, this);
            recyclerView.addOnScrollListener(onScrollListener);
            // A second listener feeds each vertical delta to setMaxY for the scroll-depth metric.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    setMaxY(dy);
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            recyclerView.addOnChildAttachStateChangeListener(new ListOnChildAttachStateChange(recyclerView));


            // Pull-to-refresh reloads, posts an EventData with code 1, reports the stored scroll
            // depth, then restarts depth counting from zero.
            swipeContainer.setOnRefreshListener(() -> {
                init(true);
                eventModel.setRequest(new EventData(getPage(), 1, null));
                logScroll();
                currentY = 0;
                maxY = 0;
            });
            swipeContainer.setColorSchemeResources(R.color.rm_theme_color);

            Page pageType = getPageType();
            if (pageType != null) {
                // Uses the URL after any Hyperlocal rewrite, with the page type's name as
                // placement.
                requestChallenges(view, url, pageType.toString());
            }
        }
        // Runs on every onCreateView, including when the existing view is reused.
        init(true);
        return view;
    }


    /**
     * With update true, cached JSON for url is posted with code 4 before fresh JSON is requested
     * with code 30; with update false, list data held by CategoryAufmacher for url is used
     * directly and a fetch happens only when none is held.
     */
    public void init(boolean update) {
        if (update) {
            JSONObject ch = jsonCache.getJsonObject(url);
            if (ch != null) {
                eventModel.setRequest(new EventData(getPage(), 4, ch.toString()));
            }
            getJson(url, 30);
        } else {
            RMListData rl = CategoryAufmacher.getInstance().get_data(url);

            if (rl == null) {
                getJson(url, 30);
            } else
                dataReceived(rl, false);
        }
    }


    @Override
    public void loadmore() {
        // Requests config's nextPage URL with code 32; does nothing while a load is pending or
        // when config has no nextPage.
        if (!isloading) {
            if (config.has("nextPage")) {
                isloading = true;
                try {
                    String next = config.getString("nextPage");
                    getJson(next, 32);
                } catch (JSONException e) {
                    isloading = false;
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void insertLoadMore(ArrayList<ListObject> data) {
        // Appends to the adapter instead of replacing its items, then allows the next loadmore.
        adapter.addItems(data);
        isloading = false;
    }


    /**
     * Reads meta.sortKey from config; dataReceived sorts only when this is non-null.
     */
    private String getSortKey(JSONObject config) {
        JSONObject meta = JsonParser.nestedJSONObject(config, "meta");
        return JsonParser.getString(meta, "sortKey");
    }

    /**
     * Hides the spinner first, even when it then returns early because data is null or the view is
     * gone. A config carried by the data replaces the current one and, when no_update is true, is
     * handed to ConfigReceivedTask on the thread pool. The list is then sorted, the action bar
     * title taken from config, the dashboard sticky video handled, and the adapter either created
     * or refreshed.
     */
    @Override
    public void dataReceived(RMListData data, boolean no_update) {
        hideLoadIndicator();
        if (data == null || view == null) {
            return;
        }

        JSONObject conf = data.get_config();
        if (conf != null) {
            config = conf;
        }
        if (config != null && no_update) {
            RMActivity activity = (RMActivity) getActivity();
            ConfigReceivedTask appGetConfigTask = new ConfigReceivedTask(config, activity);
            appGetConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        if (config != null) {
            String sortKey = getSortKey(config);

            if (sortKey != null) {
                data.sort(sortKey);
            }
        }
        // Kept so onFragmentFocused can restore the same title.
        nav_title = JsonParser.getString(config, "title");
        set_actionbar(0, nav_title);

        ArrayList<ListObject> new_list_data = data.get_list_data();
        // On a Dashboard page in CubeActivity only the first ListStickyVideoWidget counts; for one
        // at index 3, it starts the live video if the activity has none yet, gets dashboard
        // position 3 and is registered with the scroll listener. A list without one hides the live
        // video.
        if (getActivity() instanceof CubeActivity) {
            if (getPageType() == Page.Dashboard) {
                CubeActivity cubeActivity = ((CubeActivity) getActivity());
                ListObject stickyVideo = null;
                int position_dashboard = 0;
                for (ListObject listObject : new_list_data) {
                    if (listObject instanceof ListStickyVideoWidget) {
                        stickyVideo = listObject;
                        position_dashboard = new_list_data.indexOf(listObject);
                        break;
                    }
                }
                if (stickyVideo != null) {
                    if (!cubeActivity.isLiveVideoInitzialized()) {
                        ListStickyVideoWidget listStickyOverlay = ((ListStickyVideoWidget) stickyVideo);
                        cubeActivity.initLiveVideo(listStickyOverlay);
                        listStickyOverlay.setDashboardPosition(position_dashboard);
                        onScrollListener.addDashboardPostionObject(listStickyOverlay);

                    }
                } else {
                    cubeActivity.hideLiveVideo();
                }

            }
        }
        // The adapter is built only on the first data; with no activity attached it stays null, so
        // a later call, such as one after the timer's retry, tries again. The last argument is
        // true under the same rule that attaches the snap helper.
        if (adapter == null) {
            RMActivity activity = (RMActivity) getActivity();
            if (activity != null) {
                adapter = new RMListRVAdapter(activity, getPageType(),  this, getDesign(), getPageType() == Page.Dashboard && getPage()==0 && SharedPreferencesCache.getBoolean(getContext(), "dashboard_new", false));

                adapter.addItems(new_list_data);
            }
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
        } else {
            // Replaces the adapter's items with the new list.
            adapter.refreshItems(new_list_data);
        }
        // Ends the pull-to-refresh animation; any exception from it is ignored.
        try {
            if (swipeContainer != null) {
                swipeContainer.setRefreshing(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Navigation requests have no effect on this fragment.
     */
    @Override
    public void navigateTo(String id, String title, String subtitle) {

    }


    /**
     * Asks the hosting activity to expand the live video; does nothing when detached.
     */
    public void expandLiveVideoWidget() {
        CubeActivity activity = (CubeActivity) getActivity();
        if (activity != null) {
            activity.expandLiveVideo();
        }
    }

    @Override
    public void scrollToTop() {
        Utils.animateScrollToTop(recyclerView);
    }

    /**
     * Dropping the adapter makes the next dataReceived build a new one instead of refreshing. The
     * snap rule is reapplied, and JSON is fetched with code 30 from the given URL, or the current
     * one when null is passed; a new URL is kept for later init and cache calls.
     */
    @Override
    public void reloadFragment(String url) {
        showLoadIndicator();
        adapter = null;

        if (SharedPreferencesCache.getBoolean(getContext(), "dashboard_new", false) && getPage() == 0 && getPageType() == Page.Dashboard) {
            snapHelper.attachToRecyclerView(recyclerView);
        } else {
            snapHelper.attachToRecyclerView(null);
        }

        if (url != null) {
            this.url = url;
        }
        getJson(this.url, 30);

    }

    @Override
    public void showLoadIndicator() {
        if (progress != null && catlistWrapper != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setGifImageResource(R.drawable.loading_spinner);
            catlistWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoadIndicator() {
        if (progress != null && catlistWrapper != null) {
            progress.setVisibility(View.GONE);
            catlistWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans for items of list type 27, where the last one found wins, and keeps it as a
     * MediacenterElement; back then asks it to leave fullscreen and returns that call's result.
     * With no such item it returns false.
     */
    @Override
    public boolean onBackPressed() {
        if(mce == null && adapter != null) {

            for (int i = 0; i < adapter.getItemCount(); i++) {
                if(adapter.getItems().get(i).getListType() == 27) {
                    mediacenter =(adapter.getItems().get(i));
                    mce = (MediacenterElement) mediacenter;

                }
            }
        }
        if(mce != null) {
            return mce.setFullscreen(false);
        }
        return false;
    }

    /**
     * Redraws all items; ignored before the adapter exists.
     */
    @Override
    public void dataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early while the fragment is not attached. A non-null conf replaces config, which is
     * then sent as an EventData with code 2; with track_once true only the first send happens for
     * this instance.
     */
    @Override
    public void track(JSONObject conf) {

        if(!isAdded()){
            return;
        }

        if (conf != null) {
            config = conf;
        }
        if (config != null) {
            if (getResources().getBoolean(R.bool.track_once)) {
                if (!tracked) {
                    eventModel.setRequest( new EventData(getPage(), 2, config.toString()));
                    tracked = true;
                }
            } else
            {
                eventModel.setRequest( new EventData(getPage(), 2, config.toString()));
            }
        }

    }

    /**
     * Restores this page's action bar. Page 0 resets its depth and the stored preference to 0;
     * other pages report what page 0 stored, e.g. 1200 after scrolling page 0 that far and
     * switching away.
     */
    @Override
    public void onFragmentFocused() {
        set_actionbar(actual_actionbar, nav_title);
        if (getPage() == 0) {
            maxY = 0;
            if (getContext() != null) {
                SharedPreferencesCache.putInt(getContext(), "activity_dashboard_maxScrollY", 0);
            }
        } else {
            logScroll();
        }

    }


    /**
     * Skipped until initObservers has set actionBarModel. For the fragment named vplus the title
     * is dropped and design forced to 999.
     */
    private void set_actionbar(int active_tab, String title) {

        if (actionBarModel == null) {
            return;
        }

        int design = getDesign();

        if ("vplus".equals(name)) {
            title = null;
            design = 999;
        }

        ActionBarRequest theRequest = new ActionBarRequest(active_tab, title, design, getMenuIcon(), getPage());

        actionBarModel.setRequest(theRequest);
    }

    /**
     * Code 30, from init and reloadFragment, stores the response in jsonCache under url and posts
     * it as code 4; code 32, from loadmore, posts it as code 5 without caching; other codes are
     * ignored.
     */
    @Override
    public void jsonReceived(JSONObject return_json, int what) {
        if (what == 30) {
            jsonCache.putJsonObject(url, return_json, 0);
            eventModel.setRequest(new EventData(getPage(), 4, return_json.toString()));
        } else if (what == 32) {
            eventModel.setRequest(new EventData(getPage(), 5, return_json.toString()));
        }
    }

    /**
     * Logs only when the use_fb_analytics resource is true and the stored value is non-zero, then
     * zeroes maxY; the preference itself is not cleared here.
     */
    public void logScroll() {
        if (getContext() != null) {
            if (getContext().getResources().getBoolean(R.bool.use_fb_analytics)) {
                if (SharedPreferencesCache.getInt(getContext(), "activity_dashboard_maxScrollY", 0) != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("maxScrollY", SharedPreferencesCache.getInt(getContext(), "activity_dashboard_maxScrollY", 0));
                    if (null != mFirebaseAnalytics) {
                        mFirebaseAnalytics.logEvent(getResources().getString(R.string.fb_analytics_activity_dashboard), bundle);
                        Log.d("FirebaseAnalytics", "CustomEvent logged:activity_dashboard:" + bundle.toString());
                    }
                    maxY = 0;
                }
            }
        }
    }

    /**
     * Running sum of scroll deltas since the last reset; maxY holds the largest value it has
     * reached.
     */
    int currentY = 0;
    int maxY = 0;

    /**
     * Counts only on page 0. Deltas +300, +500 and -200 give currentY 300, 800, 600 and maxY 300,
     * 800, 800, and maxY is written to the preference after each step.
     */
    public void setMaxY(int dy) {
        if (getContext() != null) {
            if (getPage() == 0) {
                currentY += dy;
                maxY = Math.max(maxY, currentY);
                SharedPreferencesCache.putInt(getContext(), "activity_dashboard_maxScrollY", maxY);

            }
        }
    }
}
