/*
 * On click, joins the texts of the two service line TextViews found in the clicked view's parent
 * with a space and hands the result to Utils.openMapsApplication.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.View;
import android.widget.TextView;

public class ServiceAddressClick implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        ////////////////////////////////////////////////////////////////////////////////////////////
        //click on service address
        /////////////////////////////////////////////////////////////////////////////////////////////
        String address = null;
        View parent = null;

        // A missing parent or line view surfaces as NullPointerException, which is only logged,
        // leaving address null so no maps call is made.
        try {
            parent = (View) view.getParent();
            TextView line1 = (TextView) parent.findViewById(R.id.service_line_1);
            TextView line2 = (TextView) parent.findViewById(R.id.service_line_2);
            address = line1.getText().toString()+" "+line2.getText().toString();
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        if(address != null) {
            Utils.openMapsApplication(view.getContext(), address);
        }
    }
}
