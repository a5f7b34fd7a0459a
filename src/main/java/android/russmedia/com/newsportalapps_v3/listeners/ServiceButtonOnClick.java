/*
 * Click listener for a service screen button: it reads the button's relative url from its JSON
 * config, resolves it against the app's base URL and uses the URI fragment to build new
 * ServiceParams, then re-initialises ActivityService with them. Gas station services keep the
 * township and pass the fragment as the third argument; emergency services put the fragment in the
 * township argument.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.activities.ActivityService;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.view.View;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

public class ServiceButtonOnClick implements View.OnClickListener {

    ActivityService act;
    JSONObject cfg;
    ServiceParams serviceParams;

    public ServiceButtonOnClick(ActivityService act, JSONObject cfg, ServiceParams serviceParams){
        this.act = act;
        this.cfg = cfg;
        this.serviceParams = serviceParams;
    }

    @Override
    public void onClick(View view) {

        String href = JsonParser.getString(this.cfg, "url");
        ServiceParams new_params = null;

        try {
            // Only the part after # matters; for example a url "list#Standort" yields fragment
            // "Standort".
            URI uri = new URI(this.act.getAppConfig().getBaseUrl() + href);
            String fragment = uri.getFragment();

            if (this.serviceParams.getServiceType() == UtilsService.ServiceType.GASSTATIONS) {
                new_params = new ServiceParams(this.serviceParams.getServiceType(), this.serviceParams.getTownship(), fragment, this.serviceParams.preferTownshipBeforePosition() /* dont change prefering township */, this.act.isPositionEnabled());
            } else if (this.serviceParams.getServiceType() == UtilsService.ServiceType.EMERGENCIES) {
                //position changed -> switch service param to position which means than that we have to set preferTownshipBeforePosition on false
                boolean preferTownshipBeforePosition = fragment.equals("Standort") ? false : true;
                // Here the township is preferred unless the fragment is exactly "Standort", in
                // which case the position is used instead.
                new_params = new ServiceParams(this.serviceParams.getServiceType(), fragment, this.serviceParams.getExtra(), preferTownshipBeforePosition, this.act.isPositionEnabled());
            }

            // setDataChanged runs only when the URI parsed, whichever service type matched.
            this.act.setDataChanged();

        } catch(URISyntaxException e){
            e.printStackTrace();
        }

        // init runs even when parsing failed or the type matched neither case, and then receives
        // null params.
        this.act.init(new_params);
    }
}
