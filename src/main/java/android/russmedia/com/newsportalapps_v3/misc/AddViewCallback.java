/*
 * Base for callbacks that turn a JSON object into a View; each instance carries the ViewGroup the
 * built view is meant for.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public abstract class AddViewCallback {

    private ViewGroup viewGroupToAddViewTo;
    public AddViewCallback(ViewGroup viewGroupToAddViewTo) {
        this.viewGroupToAddViewTo = viewGroupToAddViewTo;
    }

    public ViewGroup getViewGroupToAddViewTo() {
        return viewGroupToAddViewTo;
    }

    public abstract View getView(JSONObject jsonObject, Context context);
}
