/*
 * Builds a service-number row from a JSON payload: it reads title and number from the nested
 * "config" object and fills the two text views of an inflated layout.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

public class GetServiceNumber extends AddViewCallback {

    public GetServiceNumber(ViewGroup viewGroupToAddViewTo) {
        super(viewGroupToAddViewTo);
    }

    @Override
    public View getView(JSONObject jsonObject, Context context) {
        JSONObject configJson = JsonParser.getJSONObject(jsonObject, "config");
        String title = JsonParser.getString(configJson, "title");
        String number = JsonParser.getString(configJson, "number");
        // Both fields are required; if either is absent nothing is inflated and the method returns
        // null, so a null result means the data was incomplete.
        if (title != null && number != null) {
            LayoutInflater inflater = UtilsService.getInflater(context);
            // Inflated without a parent, so the layout root's own layout params are not applied
            // until the view is attached somewhere.
            View serviceNumber = inflater.inflate(R.layout.pl_service_number, null);
            TextView serviceNumberNumber = serviceNumber.findViewById(R.id.service_number);
            TextView serviceNumberTitle = serviceNumber.findViewById(R.id.service_number_text);
            serviceNumberNumber.setText(number);
            serviceNumberTitle.setText(title);
            return serviceNumber;
        }
        return null;
    }
}
