/*
 * Binds a service widget list item (traffic, fuel prices or emergency services) from its JSON
 * config. setCurrentItem hides the item when its time control says so; otherwise it fills in the
 * title, icon, colours and tap target. When the config has a displayType, it also starts a
 * deferred download of service data for the device's location. The result comes back through
 * on_data_received_after_display, which uses the serviceType and displayType fields saved during
 * binding. It fills additionalTileWrapper with up to two medium tiles plus a "more" tile, or with
 * one small tile, and each render clears the wrapper first, so a repeated delivery replaces tiles
 * rather than stacking them.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.asynctasks.DeferredDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListServiceWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceWidgetViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {

    /**
     * Caps on detail tiles per size; the tile getters also treat a list holding exactly this many
     * views as full and reuse its entries.
     */
    private static final short MediumWidgetMaxtiles = 2;
    private static final short SmallWidgetMaxtiles = 1;

    private View convertView;
    private ListServiceWidget widget;
    private RMActivity act;


    TextView serviceText;
    ImageView serviceIcon;

    RelativeLayout backgroundWrapper;
    /**
     * Background of backgroundWrapper, taken in the constructor; recolouring it changes the
     * widget's fill colour.
     */
    GradientDrawable serviceBackground;

    private UtilsService.ServiceType serviceType; // Set in SetCurrentItem used in on_data_received
    private String displayType; // Set in SetCurrentItem used in on_data_received
    /**
     * Analytics event name picked from the service name in setCurrentItem and sent on tap; it is
     * left unchanged when the name matches none of the three cases.
     */
    private String toLog;

    LinearLayout additionalTileWrapper;
    LinkedList<View> mediumWidgetTiles; // will only show two mediumSize tiles when displayType equals meduim
    LinkedList<View> smallWidgetTiles; // will only show one smallSize tile when displayType equals small


    public ServiceWidgetViewHolder(RMActivity act, View convertView) {
        super(convertView);
        this.convertView = convertView;
        this.act = act;
        serviceText = convertView.findViewById(R.id.service_widget_text);
        serviceIcon = this.convertView.findViewById(R.id.service_widget_icon);
        backgroundWrapper = this.convertView.findViewById(R.id.service_widget_background);
        // The background of service_widget_background must be a GradientDrawable, otherwise this
        // cast throws ClassCastException.
        serviceBackground = (GradientDrawable) backgroundWrapper.getBackground();
        additionalTileWrapper = this.convertView.findViewById(R.id.additionalTileWrapper);
    }

    @Override
    public void setCurrentItem(int _id, ListObject _rmo) {
        widget = (ListServiceWidget)_rmo;
        JSONObject config = widget.getConfig();

        // Display settings sit in a nested "config" object, while "name" is read from the outer
        // config.
        JSONObject configObj = JsonParser.getJSONObject(config, "config");
        JSONObject timeControl = JsonParser.getJSONObject(configObj, "timeControl");
        // UtilsService.display decides from the timeControl block (with the flag true) whether the
        // widget shows now; a hidden widget is set GONE and no further binding is done.
        boolean show = UtilsService.display(timeControl, true);
        if(!show){
            backgroundWrapper.setVisibility(View.GONE);
            return;
        }
        // Visibility is set back explicitly because a recycled holder may have been hidden by an
        // earlier item.
        backgroundWrapper.setVisibility(View.VISIBLE);

        String name = JsonParser.getString(config, "name");
        String serviceTitle = JsonParser.getString(configObj, "title");
        String color = JsonParser.getString(configObj, "color");
        String textColor = JsonParser.getString(configObj, "fontColor");
        final String url = JsonParser.getString(configObj, "url");
        final String viewType = JsonParser.getString(configObj, "viewType");
        String displayType = JsonParser.getString(configObj, "displayType");
        String datasource = JsonParser.getString(configObj, "datasource");


        // An unknown or missing name leaves serviceType null, which skips the icon and is passed
        // on as is to getServiceParams.
        UtilsService.ServiceType serviceType = null;
        if(name != null){
            switch (name){
                case "verkehr": serviceType = UtilsService.ServiceType.TRAFFIC; toLog = act.getResources().getString(R.string.fb_analytics_services_trafficinfo); break;
                case "spritpreise": serviceType = UtilsService.ServiceType.GASSTATIONS; toLog = act.getResources().getString(R.string.fb_analytics_services_gasstationinfo); break;
                case "notdienste": serviceType = UtilsService.ServiceType.EMERGENCIES; toLog = act.getResources().getString(R.string.fb_analytics_services_emergencyinfo); break;
            }
        }
        this.serviceType = serviceType;
        this.displayType = displayType;

        if(serviceTitle != null){
            // The title may carry line breaks as the escaped text %5Cn or %0A; both become a real
            // newline, so "Sprit%0Apreise" shows on two lines.
            serviceTitle = serviceTitle.replaceAll("%5Cn", "\n");
            serviceTitle = serviceTitle.replaceAll("%0A", "\n");
            serviceText.setText(serviceTitle);
        }
        if(serviceType != null){
            serviceIcon.setImageDrawable(ResourcesCompat.getDrawable(act.getResources(),
                UtilsService.getServiceIcon(serviceType, null), null));
        }
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for other strings, which is not caught here.
        if(color != null) serviceBackground.setColor(Color.parseColor(color));
        if(textColor != null) serviceText.setTextColor(Color.parseColor(textColor));

        // The tap handler is attached only when both a target URL and its view type are
        // configured; it logs toLog as an "opened" event before navigating.
        if(url != null &&  viewType != null){
            backgroundWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    act.logCustomFirebaseEvent(toLog, "opened", "");
                    act.navigateTo(url, viewType, null, 0);
                }
            });
        }
        // A displayType means detail tiles are wanted: the data URL is built from the service
        // parameters and the current lat/lon, this holder is registered on the widget, and
        // DeferredDataTask runs on the shared thread pool so binding does not block.
        if(displayType != null) {
            ServiceParams serviceParams = UtilsService.getServiceParams(act, serviceType);
            String serviceURL = UtilsService.getDataUrl(act, serviceParams, act.getLocatonManager().get_lat_lon());
            widget.setRmViewholder(this);
            DeferredDataTask dd = new DeferredDataTask(widget, true, true, act.getJsonCache());
            dd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceURL);
        }else{
            // Without a displayType no tiles are wanted, so tiles left from a previous item bound
            // to this recycled holder are removed.
            additionalTileWrapper.removeAllViews();
        }

    }

    // prevent looped creation of items by binding instances to list objects
    private View getMediumTile(LinkedList<View> tileList, int index){
        // Returns a view for slot index: when tileList already holds MediumWidgetMaxtiles views,
        // the one at index is reused; otherwise a fresh medium tile is inflated and appended. A
        // null list is replaced by a new local one, so that call always inflates.
        if(tileList==null) tileList = new LinkedList<>();
        View tileMedium;
        if(tileList.size() == MediumWidgetMaxtiles){
           tileMedium = tileList.get(index);
        }else{
            tileMedium = act.getLayoutInflater().inflate(R.layout.pl_service_widget_detail_tile_medium,null);
            tileList.add(tileMedium);
        }
        return tileMedium;
    }

    /**
     * Same scheme as getMediumTile with the SmallWidgetMaxtiles limit: a list holding one view
     * yields that view for index 0, otherwise a small tile is inflated and appended.
     */
    private View getSmallTile(LinkedList<View> tileList, int index){
        if(tileList==null) tileList = new LinkedList<>();
        View tileSmall;
        if(tileList.size() == SmallWidgetMaxtiles){
            tileSmall = tileList.get(index);
        }else{
            tileSmall = act.getLayoutInflater().inflate(R.layout.pl_service_widget_detail_tile_small,null);
            tileList.add(tileSmall);
        }
        return tileSmall;
    }


    /**
     * Only elements typed emergencyInfo or gasstationInfo become tiles. Once two tiles exist, the
     * next non-null element, or any null element, adds a "more" tile and ends. Example: types
     * gasstationInfo, other, emergencyInfo, gasstationInfo give tiles from items 0 and 2, then a
     * more tile at item 3; with only two matching elements and nothing after, no more tile
     * appears.
     */
    private void renderExtendedListMedium(JSONObject data, UtilsService.ServiceType type){
        // Cleared first so each delivery rebuilds the list instead of adding to old tiles.
        additionalTileWrapper.removeAllViews();
        JSONArray elements = JsonParser.getJSONArray(data, "elements");
        int nrTilesAdded = 0;
        if (elements != null) {
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = JsonParser.getJSONObject(elements, i);
                if (element == null || nrTilesAdded >= MediumWidgetMaxtiles) {
                    View tileMore = UtilsService.getWidgetMoreTile(act);
                    additionalTileWrapper.addView(tileMore);
                    return;
                }
                String typed = JsonParser.getString(element, "type");
                if (typed == null || (!typed.equals("emergencyInfo") && !typed.equals("gasstationInfo"))) {
                    continue;
                }
                // nrTilesAdded, not i, picks the slot, so skipped elements leave no gap;
                // getWidgetDetailTileMedium fills that view from the element.
                View tileMedium = UtilsService.getWidgetDetailTileMedium(this.getMediumTile(this.mediumWidgetTiles, nrTilesAdded), element, type);
                additionalTileWrapper.addView(tileMedium);
                nrTilesAdded += 1;
            }

        }
    }

    /**
     * The config parameter receives the downloaded data from on_data_received_after_display. At
     * most one tile is shown, from the first gasstationInfo element whose tile builder returns a
     * view; a null element, or any element after that tile, stops the loop without a "more" tile.
     */
    private void renderExtendedListSmall(JSONObject config, UtilsService.ServiceType type){
        additionalTileWrapper.removeAllViews();
        JSONArray elements = JsonParser.getJSONArray(config, "elements");
        int nrTilesAdded = 0;
        if(elements != null) {
            for (int i = 0; i < elements.length(); ++i) {
                JSONObject element = JsonParser.getJSONObject(elements, i);
                if(element == null || nrTilesAdded >= SmallWidgetMaxtiles) return;
                String typed = JsonParser.getString(element, "type");
                if(typed == null || !typed.equals("gasstationInfo")) continue;
                View tileSmall = UtilsService.getWidgetDetailTileSmall(this.getSmallTile(this.smallWidgetTiles, nrTilesAdded), element, type);
                // A null tile from the builder is skipped and does not count toward the limit.
                if(tileSmall == null) continue;
                additionalTileWrapper.addView(tileSmall);
                nrTilesAdded +=1;
            }
        }
    }

    /**
     * Sets the widget wrapper's bottom padding to zero while keeping top, left and right as they
     * are.
     */
    private void hidePaddingBottom(){
        RelativeLayout container = convertView.findViewById(R.id.service_widget_background);
        int bottom = 0;
        int top = container.getPaddingTop();
        int left = container.getPaddingLeft();
        int right = container.getPaddingRight();
        container.setPadding(left, top,right, bottom);
    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_attach() {

    }

    @Override
    public void translate(boolean _translate_on) {

    }

    @Override
    public void on_data_received_after_display(DeferredData _dd) {
        JSONObject data = _dd.getData();
        if(displayType != null) {
            if (displayType.equals("medium")) renderExtendedListMedium(data, this.serviceType);
            else if (displayType.equals("small")) renderExtendedListSmall(data, this.serviceType);
        }
    }
}
