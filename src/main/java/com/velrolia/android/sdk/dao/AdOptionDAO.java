/*
 * Reads a flat set of ad options, plus two nested width/height pairs, from a JSON object into
 * public fields. The nested objects and every scalar key are optional through the DAO helpers. The
 * no-argument constructor sets the same empty-string, zero and false defaults that missing keys
 * produce.
 */
package com.velrolia.android.sdk.dao;

import com.velrolia.android.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdOptionDAO extends DAO {
    public AdOptionDAO() {
        this.closeImageSizeHeight = 0;
        this.closeImageSizeWidth = 0;
        this.expandsToHeight = 0;
        this.expandsToWidth = 0;
        this.cornerRadius = "";
        this.borderWidth = "";
        this.closeImagePlace = "";
        this.usesCustomClose = false;
        this.delayTime = "";
        this.animationTime = "";
        this.backgroundColor = "";
        this.foregroundColor = "";
        this.buttonText = "";
        this.buttonColor = "";
        this.buttonTextColor = "";
        this.closesAfter = "";
        this.expandsAfter = "";
        this.collapsesAfter = "";
        this.body = "";
    }

    public AdOptionDAO(JSONObject json) {
        try {
            // A missing close_image_size or expands_to yields an empty object, so the height and
            // width read from it fall back to 0.
            JSONObject closeImageSize = getJSONObject(json, "close_image_size");
            this.closeImageSizeHeight = getInt(closeImageSize, "height");
            this.closeImageSizeWidth = getInt(closeImageSize, "width");
            JSONObject expandsTo = getJSONObject(json, "expands_to");
            this.expandsToHeight = getInt(expandsTo, "height");
            this.expandsToWidth = getInt(expandsTo, "width");

            // These values are kept as the strings getString returns. No numeric, size or colour
            // parsing happens here.
            this.cornerRadius = getString(json, "corner_radius");
            this.borderWidth = getString(json, "border_width");
            this.closeImagePlace = getString(json, "close_image_place");
            // A missing uses_custom_close gives false.
            this.usesCustomClose = getBoolean(json, "uses_custom_close");
            this.delayTime = getString(json, "delay_time");
            this.animationTime = getString(json, "animation_time");
            this.backgroundColor = getString(json, "background_color");
            this.foregroundColor = getString(json, "foreground_color");
            this.buttonText = getString(json, "button_text");
            this.buttonColor = getString(json, "button_color");
            this.buttonTextColor = getString(json, "button_text_color");
            this.closesAfter = getString(json, "closes_after");
            this.expandsAfter = getString(json, "expands_after");
            this.collapsesAfter = getString(json, "collapses_after");
            this.body = getString(json, "body");
        } catch (JSONException e) {
            Log.e(e);
        }
    }

    public int closeImageSizeHeight;
    public int closeImageSizeWidth;
    public int expandsToHeight;
    public int expandsToWidth;
    public String cornerRadius;
    public String borderWidth;
    public String closeImagePlace;
    public boolean usesCustomClose;
    public String delayTime;
    public String animationTime;
    public String backgroundColor;
    public String foregroundColor;
    public String buttonText;
    public String buttonColor;
    public String buttonTextColor;
    public String closesAfter;
    public String expandsAfter;
    public String collapsesAfter;
    public String body;
}
