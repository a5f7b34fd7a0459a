/*
 * Renders a service page for the service type passed in the intent, built from the "elements" of a
 * JSON response. init picks cached or default ServiceParams for the current location, caches them,
 * derives the data URL, and shows a spinner while it renders either straight from the JSON cache
 * or after ServiceDataTask fetches the data. initBody turns each known element type into a view
 * through UtilsService. Returning from the menu with a township link, or asking to relocate, calls
 * init again with new ServiceParams, so the serviceParams field holds the params of the latest
 * init.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.ServiceDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.helper.GifImageView;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.LocationResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;

import com.russmedia.engagement.EngagementEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityService extends RMActivity {

    private String TAG = "Service";
    /**
     * Request code matched in onActivityResult for results coming back from the menu.
     */
    private static final int REQUEST_MENU = 0;

    private UtilsService.ServiceType serviceType;
    private ServiceParams serviceParams;
    private ScrollView content;
    private GifImageView progressBar;

    /**
     * Action bar variant: 1 selects action_bar_back_1, and any other value keeps the default back
     * layout.
     */
    private int design = 0;
    /**
     * Swaps spinner and content visibility; INVISIBLE keeps the content's space in the layout.
     */
    public void show_load_indicator(){
        content.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide_load_indicator(){
        content.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void setExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.serviceType = (UtilsService.ServiceType) intent.getSerializableExtra("serviceType");
        if (extras != null) {
            // getInt returns 0 for a missing key, so design stays 0 unless a positive value was
            // passed.
            int tmpDesign = extras.getInt("design");
            if(tmpDesign > 0){
                design = tmpDesign;
            }
        }
    }

    private void initUI() {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_service);
        progressBar = findViewById(R.id.spinner);
        progressBar.setGifImageResource(R.drawable.loading_spinner);

        this.content = findViewById(R.id.content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action-bar window feature must be requested before setContentView, so initUI runs
        // first, even ahead of super.onCreate.
        initUI();
        super.onCreate(savedInstanceState);

        setExtras();

        // Runs after setExtras because the chosen layout depends on design.
        set_actionbar();

        // Can be null when nothing is cached for this type; init then falls back to standard
        // params for the current position.
        ServiceParams serviceParams = UtilsService.getServiceParamsCached(this, serviceType);

        init(serviceParams);

    }

    public void init(ServiceParams serviceParams) {
        show_load_indicator();
        if (serviceParams == null) {
            serviceParams = UtilsService.getStandardServiceParams(this.getLocatonManager().get_lat_lon(), serviceType);
        }

        UtilsService.setServiceParamsCached(this, serviceParams);

        String serviceDataUrl = UtilsService.getDataUrl(this, serviceParams, this.getLocatonManager().get_lat_lon());

        // Kept on the field because apiResponseReceived, onActivityResult and
        // reinitWithNewLocation reuse it.
        this.serviceParams = serviceParams;

        JSONObject obj = getJsonCache().getJsonObject(serviceDataUrl);

        // A cache hit renders synchronously; a miss starts ServiceDataTask on the thread pool and
        // leaves the spinner showing.
        if (obj != null) {
            initBody(obj, serviceParams);
            hide_load_indicator();
        } else {
            new ServiceDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceDataUrl);
        }
    }

    public void set_actionbar() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null){
            return;
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        int layoutRes = R.layout.action_bar_back;
        if(design == 1){
            layoutRes = R.layout.action_bar_back_1;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBar = inflater.inflate(layoutRes, null);
        ImageButton backButton = customActionBar.findViewById(R.id.navbar_back);
        if(backButton != null){
            // The back button is wired only when the inflated layout contains one.
            backButton.setOnClickListener(this::onNavBarBackClick);
        }

        // The engagement currency view is placed in the left nav wrapper only when the app config
        // enables it.
        if (getAppConfig().cfg().useEngagement()) {
            ViewGroup wrapperViewLeft = customActionBar.findViewById(R.id.ee_wrapper_nav_back);
            logEngagementViewClick(wrapperViewLeft, "service");
            EngagementEngine.getInstance().addCurrencyView(wrapperViewLeft);
        }

        actionBar.setCustomView(customActionBar);
        Utils.removeActionbarMargin(customActionBar);
        actionBar.show();
    }

    @Override
    public void apiResponseReceived(String response, int id) {
        // Renders the response with the params of the latest init, then reveals the content.
        JSONObject json = JsonParser.JSONObject(response);
        initBody(json, serviceParams);
        hide_load_indicator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MENU){
            if (resultCode == RESULT_OK) {
                String url = data.getStringExtra(getString(R.string.menu_item_url_tag));
                String title = data.getStringExtra(getString(R.string.menu_item_title_tag));
                boolean reloadWidgetPosition = data.getBooleanExtra(getString(R.string.menu_item_locate_tag), false);
                // Both extras are required. The URL's township query parameter becomes the new
                // township while the current extra is kept; for example, a URL carrying township=X
                // re-inits with township X.
                if (url != null && title != null) {
                    String township = Utils.getUrlParam(url, "township");
                    init(new ServiceParams(serviceType, township, serviceParams.getExtra(), true, isPositionEnabled()));
                }
                // This can run in addition to the township reload; it clears the cached location
                // permission and requests a fresh position.
                if (reloadWidgetPosition) {
                    reinitWithNewLocation();
                }

                setDataChanged();
            }
        }
    }

    @Override
    public void navigateTo(String url, String title, String teaserImage, int type) {
        // Delegates to the six-argument overload, passing null and 0 for the extra arguments.
        navigateTo(url, title, teaserImage, type, null, 0);
    }

    public void initBody(JSONObject obj, ServiceParams params) {
        // A null response leaves the current views untouched.
        if(obj == null){
            return;
        }

        LinearLayout containerWrapper = (LinearLayout)findViewById(R.id.additionalTileWrapper);
        String township = UtilsService.getTownship(this, params);
        View v = null;
        // Views are rebuilt from scratch on each call, so repeated inits don't stack elements.
        containerWrapper.removeAllViews();

        JSONArray content = JsonParser.getJSONArray(obj, "elements");
        if(content != null) {
            // Element order is kept, and unknown types or builders returning null add nothing.
            // Example: [serviceheadline, other, service] yields two views, headline first.
            for (int i = 0; i < content.length(); i++) {
                JSONObject child = JsonParser.getJSONObject(content, i);
                String type = JsonParser.getString(child, "type");
                v = null;
                Context baseContext = getBaseContext();
                if ("service".equals(type)) {
                    v = UtilsService.initWidget(baseContext, child);
                } else if("serviceheadline".equals(type)){
                    v = UtilsService.initHeadline(baseContext, child, township);
                } else if("gasstationInfo".equals(type)){
                    v = UtilsService.getGasstationView(baseContext, child);
                } else if ("servicebuttons".equals(type)) {
                    // Only this builder also receives the activity and the params alongside the
                    // base context.
                    v = UtilsService.getServiceButtons(baseContext, this, child, params);
                } else if ("emergencyInfo".equals(type)) {
                    v = UtilsService.getEmergencyView(baseContext, child);
                } else if ("trafficInfo".equals(type)) {
                    v = UtilsService.getTrafficView(baseContext, child);
                } else if ("servicenumbers".equals(type)) {
                    v = UtilsService.getServiceNumbers(baseContext, child);
                }

                if (v != null) {
                    containerWrapper.addView(v);
                }
            }
        }
    }

    public void reinitWithNewLocation() {
        RMPermission.flush_location_permission_cache(this);

        requestLocation(new LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Re-inits with no township; init then builds the data URL from the lat/lon the
                // location manager now reports.
                init(new ServiceParams(serviceType, null, serviceParams.getExtra(), false, true));
            }
        });
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
