/*
 * Resize settings built from a JSON string or from explicit values. The parent handles width and
 * height. This class adds an x/y offset, whether the creative may go offscreen, and where a custom
 * close control sits.
 */
package com.velrolia.android.sdk.creativeProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeProperties extends DimensionProperties {
    
    private int offsetX;
    private int offsetY;        
    private boolean allowOffscreen;
    private String customClosePosition;
    
    private static final String OFFSET_X = "offsetX";
    private static final String OFFSET_Y = "offsetY";
    private static final String ALLOW_OFFSCREEN = "allowOffscreen";
    private static final String CUSTOM_CLOSE_POSITION = "customClosePosition";
    
    public ResizeProperties(String jsonString) throws JSONException{
    	super(jsonString);
    	// Parsed a second time, apart from the parent's parse, to reach the resize-only keys.
    	JSONObject jsonObject = new JSONObject(jsonString);
		// Each key is optional. Missing offsets stay 0, a missing allowOffscreen stays false and a
		// missing close position stays null. A present value of the wrong type makes the getter
		// throw JSONException out of the constructor.
		if(jsonObject.has(CUSTOM_CLOSE_POSITION)){    		
	    	customClosePosition = jsonObject.getString(CUSTOM_CLOSE_POSITION);
		}
		if(jsonObject.has(OFFSET_X)){    		
			offsetX = jsonObject.getInt(OFFSET_X);
		}
		if(jsonObject.has(OFFSET_Y)){    		
	        offsetY = jsonObject.getInt(OFFSET_Y);
		}
		if(jsonObject.has(ALLOW_OFFSCREEN)){    		
	        allowOffscreen = jsonObject.getBoolean(ALLOW_OFFSCREEN);
		}
		
    }

	/**
	 * Arguments run width, height, offsetX, offsetY, allowOffscreen, customClosePosition, and none
	 * of them is range-checked.
	 */
	public ResizeProperties(int width, int height, int offsetX, int offsetY , boolean allowOffscreen ,String customClosePosition) {
		super(width, height);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.allowOffscreen = allowOffscreen;
		this.customClosePosition = customClosePosition;
	}

	public boolean isAllowOffscreen() {
		return allowOffscreen;
	}

	public void setAllowOffscreen(boolean allowOffscreen) {
		this.allowOffscreen = allowOffscreen;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public String getCustomClosePosition() {
		return customClosePosition;
	}

	public void setCustomClosePosition(String customClosePosition) {
		this.customClosePosition = customClosePosition;
	}
	
}
