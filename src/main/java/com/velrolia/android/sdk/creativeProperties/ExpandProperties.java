/*
 * Builds expand settings from a JSON string or from width, height and a close flag, adding a
 * custom-close flag and a modal flag to the dimensions the parent class handles.
 */
package com.velrolia.android.sdk.creativeProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandProperties extends DimensionProperties {
	
    /**
     * Stays false when the JSON has no useCustomClose key.
     */
    private boolean useCustomClose;
	/**
	 * Final and true, so isModal returns true for every instance.
	 */
	private final boolean isModal = true;
	
    private static final String USE_CUSTOM_CLOSE = "useCustomClose";
    public ExpandProperties(String jsonString) throws JSONException{
    	super(jsonString);
    	JSONObject json = new JSONObject(jsonString);
    	if(json.has(USE_CUSTOM_CLOSE)){    	
    		useCustomClose = json.getBoolean(USE_CUSTOM_CLOSE);
    	}
    		
    }

    public ExpandProperties(int width, int height, boolean useCustomClose) {
		super(width, height);
		this.useCustomClose = useCustomClose;
	}

	
	public boolean isUseCustomClose() {
		return useCustomClose;
	}

	public void setUseCustomClose(boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}
	
	public boolean isModal(){
		return isModal;
	}

}
