/*
 * Base for the app's list fragments: it holds the page number, page type, design, search-field
 * flag and JSON config, and does the networking. getJson sends a GET through a Volley RequestQueue
 * that is made lazily with a disk cache in the activity's cache directory and stopped in
 * onDestroy; each response that parses as a JSON object goes to the subclass's jsonReceived with
 * the caller's request code. onCreate calls initObservers before any subclass code that follows
 * its super call.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.russmedia.engagement.EngagementEngine;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class RMFragment extends Fragment {

    private String subpage;

    /**
     * Public and replaced by subclasses as new configs arrive.
     */
    public JSONObject config = null;
    private int on_page;
    private int design = 0;
    private Page page;
    private boolean hasSearchField;
    private RequestQueue requestQueue;

    /**
     * Also recomputes design from resources, so an explicit design has to be set with
     * setDesign(int) after this call. Needs an attached fragment, since getResources throws
     * otherwise.
     */
    public void set_page_type(Page page) {
        this.page = page;

        setDesign();
    }

    public Page getPageType() {
        return this.page;
    }

    /**
     * set design/theme for the selected page
     */
    private void setDesign() {
        // Page types without a branch here, such as Hyperlocal, keep the previous design value.
        Resources resources = getResources();
        if (this.page == Page.Category)
            design = resources.getInteger(R.integer.Category);
        else if (this.page == Page.Dashboard)
            design = resources.getInteger(R.integer.Dashboard);
        else if (this.page == Page.Social)
            design = resources.getInteger(R.integer.Social);
        else if (this.page == Page.Radio)
            design = resources.getInteger(R.integer.Radio);
        else if (this.page == Page.News)
            design = resources.getInteger(R.integer.News);
        else if (this.page == Page.Webview)
            design = resources.getInteger(R.integer.Webview);
        else if (this.page == Page.Weather)
            design = resources.getInteger(R.integer.Weather);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Runs right after the platform onCreate, so subclass onCreate bodies that call super
        // first can already use the observers.
        initObservers();
    }

    public void setDesign(int design) {
        this.design = design;
    }

    public int getDesign() {
        return design;
    }

    public void setPage(int on_page) {
        this.on_page = on_page;
    }

    public int getPage() {
        return on_page;
    }

    public void setHasSearchField(boolean searchfield) {
        this.hasSearchField = searchfield;
    }

    public boolean hasSearchField() {
        return this.hasSearchField;
    }

    /**
     * Returns the search drawable when hasSearchField is set, otherwise -1.
     */
    public int getMenuIcon() {
        int icon;
        if (this.hasSearchField())
            icon = R.drawable.search_icon;
        else icon = -1;

        return icon;
    }


    /**
     * navigate to a new position
     *
     * @param url:   service url
     * @param title: title (might be empty)
     */
    public abstract void navigateTo(String url, String title, String url2);


    /**
     * Only stored here and read back through getSubpage.
     */
    public void setNavigateTosubpageWhenFocused(String subpage) {
        this.subpage = subpage;
    }

    public String getSubpage() {
        return subpage;
    }


    /**
     * requests json from the url and passes the result to jsonReceived
     */
    public void getJson(String url, int what) {
        // The disk cache holds 10 MB, 10 * 1024 * 1024 bytes, fixed on the queue's first creation.
        RequestQueue queue = setUpQueue(10);

        // Responses that JsonParser does not turn into an object are dropped, so jsonReceived only
        // sees parsed objects.
        final Response.Listener<String> response_listener = response -> {
            JSONObject retval = JsonParser.JSONObject(response);
            if (retval != null) {
                jsonReceived(retval, what);
            }
        };
        // Errors are only logged; jsonReceived is not called for them.
        final Response.ErrorListener error_listener = error -> Log.i("VolleyError", error.toString());

        StringRequest jsonRequest = new StringRequest
                (com.android.volley.Request.Method.GET, url, response_listener,
                        error_listener);
        // Each attempt may take 10 seconds, with Volley's default retry count and backoff.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With no activity attached and no queue yet, the request is not sent at all.
        if (queue != null) {
            queue.add(jsonRequest);
        }
    }

    /**
     * Builds the queue at most once while it is non-null, and starts it so requests are processed
     * as soon as they are added.
     */
    private RequestQueue setUpQueue(int size_mb) {
        if (requestQueue == null && getActivity() != null) {
            Cache cache = new DiskBasedCache(getActivity().getCacheDir(), size_mb * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * method to handle a retrieved json object
     */
    public abstract void jsonReceived(JSONObject json, int what);

    public abstract void showLoadIndicator();

    public abstract void hideLoadIndicator();

    public abstract void loadmore();

    public abstract void insertLoadMore(ArrayList<ListObject> arrayList);

    public abstract void scrollToTop();

    /**
     * abstract method to handle retrieved list data
     */
    public abstract void dataReceived(RMListData more_data, boolean position);

    public abstract boolean onBackPressed();

    /**
     * reloads the fragment content
     *
     * @param url: service url (might be null)
     */
    public abstract void reloadFragment(String url);

    /**
     * tracks the page with the given config
     */
    public abstract void track(JSONObject config);

    public abstract void onFragmentFocused();

    public abstract void dataChanged();

    public abstract void initObservers();

    /**
     * Registers the view with EngagementEngine only when the app config enables engagement.
     */
    public void requestChallenges(View view, String url, String placement) {

        RMActivity rmActivity = (RMActivity) getActivity();
        if (rmActivity.getAppConfig().cfg().useEngagement()) {
            EngagementEngine.getInstance().registerChallengesFor(view, url, placement);
        }
    }

    /**
     * Forwards the click to the hosting RMActivity.
     */
    public void on_view_click(View view) {
        RMActivity activity = (RMActivity) getActivity();
        activity.on_view_click(view);
    }

    @Override
    public void onDestroy() {
        System.out.println("fragment destroyed");
        // Stopping and clearing the queue means a later getJson builds and starts a new one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * defining different page types
     */
    public enum Page {
        Category,
        Dashboard,
        Social,
        Radio,
        News,
        Webview,
        Weather,
        /**
         * Has no branch in setDesign; CategoryFragment rebuilds the URL for this type from the
         * cached township.
         */
        Hyperlocal,
    }
}
