/*
 * A page fragment that shows one URL in a WebView inside a swipe-to-refresh container. newInstance
 * packs the URL, cube position and an optional JSON config into arguments, which onCreate unpacks
 * before onCreateView builds the view. The view is inflated once and returned again on later
 * onCreateView calls, so the WebView keeps its page and back history. Action bar and tracking
 * requests go to ViewModels shared at activity scope. Tracking sends the config either once or on
 * every call, depending on the track_once resource. Most list-related callbacks of the base class
 * are left empty.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;
import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.TrackingRequest;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.models.ActionBarModel;
import android.russmedia.com.newsportalapps_v3.models.TrackingModel;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebviewFragment extends RMFragment {

    /**
     * Cached root view; because it is reused, the URL is loaded only on the first onCreateView.
     */
    private View view;

    private WebView extWebView = null;

    private String url_toload;

    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout wrapper;
    private GifImageView progress;

    private ActionBarModel actionBarModel;
    private TrackingModel trackingModel;

    /**
     * Consulted only when track_once is true, to stop a second tracking request.
     */
    private boolean tracked = false;


    public static WebviewFragment newInstance(String url, int cubePos, String config, boolean hasSearchField) {
        WebviewFragment fragment = new WebviewFragment();
        fragment.setHasSearchField(hasSearchField);

        Bundle args = new Bundle();
        args.putString("url_toload", url);
        args.putInt("cubePos", cubePos);
        args.putString("config", config);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes arguments exist, which holds when the fragment is built through newInstance.
        Bundle args = getArguments();
        this.url_toload = args.getString("url_toload");
        this.setPage(args.getInt("cubePos"));
        set_page_type(Page.Webview);

        String configStr = args.getString("config");
        // When no config was passed it stays unset here, and track() can supply one later.
        if (configStr!=null) this.config = JsonParser.JSONObject(configStr);
    }


    @Override
    public void initObservers() {
        // Scoped to the activity, so every fragment of that activity shares these model instances.
        // The models stay null until this runs, and onFragmentFocused and track rely on it.
        this.actionBarModel = ViewModelProviders.of(getActivity()).get(ActionBarModel.class);
        this.trackingModel = ViewModelProviders.of(getActivity()).get(TrackingModel.class);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Guard that makes view creation and the initial load happen once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fr_rm_webview, container, false);
            this.extWebView = view.findViewById(R.id.rmwebview);
            progress = view.findViewById(R.id.prog_bar);
            progress.setGifImageResource(R.drawable.loading_spinner);
            wrapper = view.findViewById(R.id.webviewWrapper);

            Utils.processWebViewSettings(view.getContext(), extWebView);
            // A plain substring test on the URL; a match turns on overview mode and a wide
            // viewport, so the page is zoomed out to fit the screen width.
            if (url_toload.contains("radiocity.")) {
                extWebView.getSettings().setLoadWithOverviewMode(true);
                extWebView.getSettings().setUseWideViewPort(true);
            }

            extWebView.setWebViewClient(new ArticleDetailViewClient((RMActivity) getActivity(), this.getDesign(), null, this, false));

            load_view();

            swipeContainer = view.findViewById(R.id.swipeContainer);
            // Pull-to-refresh reloads whatever page the WebView currently shows, which after
            // in-page navigation is no longer url_toload.
            swipeContainer.setOnRefreshListener(() -> extWebView.reload());
            swipeContainer.setColorSchemeResources(R.color.rm_theme_color);
        }

        return view;
    }

    private void load_view () {
        extWebView.loadUrl(url_toload);
    }

    @Override
    public void scrollToTop() {
        // A javascript: URL runs the scroll in the current document without navigating away.
        if (this.extWebView!=null) this.extWebView.loadUrl("javascript:scroll(0,0)");
    }

    /**
     * Requires onCreateView to have run, since wrapper, progress and swipeContainer are all used
     * without null checks; it also ends a pull-to-refresh spinner.
     */
    @Override
    public void hideLoadIndicator() {
        this.wrapper.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.GONE);
        this.swipeContainer.setRefreshing(false);
    }

    /**
     * Back presses walk the WebView history first. Returning false lets the host handle back once
     * there is no history left.
     */
    @Override
    public boolean onBackPressed() {
        if (this.extWebView!=null && this.extWebView.canGoBack()) {
            this.extWebView.goBack();
            return true;
        }
        return false;
    }


    @Override
    public void navigateTo(String url, String section_id, String page) {

    }

    @Override
    public void jsonReceived(JSONObject json, int item_number) {

    }

    @Override
    public void showLoadIndicator() {

    }

    @Override
    public void dataReceived(RMListData data, boolean hasMore) {

    }

    @Override
    public void insertLoadMore(ArrayList<ListObject> items) {

    }

    @Override
    public void reloadFragment(String falseOnlyLocalRelaod) {

    }

    @Override
    public void loadmore() {

    }

    @Override
    public void dataChanged() {

    }

    @Override
    public void onFragmentFocused() {
        // Only sends the request after initObservers has set the model.
        if (actionBarModel!=null)
            actionBarModel.setRequest(new ActionBarRequest(0, null, getDesign(), -1, this.getPage()));
    }


    @Override
    public void track(JSONObject config) {
        // A non-null argument replaces the stored config; null keeps the existing one.
        if (config!=null) this.config=config;

        // isAdded is checked first because getResources needs an attached fragment. With
        // track_once true, the first call sends a request and sets tracked, and later calls send
        // nothing. With it false, every call sends one. trackingModel must already be set by
        // initObservers.
        if (this.config!=null && this.isAdded()) {
            if (getResources().getBoolean(R.bool.track_once)) {
                if (!tracked) {
                    this.trackingModel.setRequest(new TrackingRequest(this.config));
                    tracked = true;
                }
            } else {
                this.trackingModel.setRequest(new TrackingRequest(this.config));
            }
        }
    }

}
