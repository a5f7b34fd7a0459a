package com.velrolia.android.sdk.creativeProperties;

import com.velrolia.android.sdk.util.Log;
import com.velrolia.android.sdk.util.ReflectedParcelable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DimensionProperties extends ReflectedParcelable {

    private int width;
    private int height;

    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    public DimensionProperties(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has(WIDTH)) {
            width = jsonObject.getInt(WIDTH);
        }
        if (jsonObject.has(HEIGHT)) {
            height = jsonObject.getInt(HEIGHT);
        }
    }

    public DimensionProperties(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(WIDTH, width);
            json.put(HEIGHT, height);
        } catch (JSONException e) {
            Log.e(e);
        }
        return json;
    }
}
