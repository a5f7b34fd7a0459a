/*
 * Holds whether the creative may change orientation and which orientation it forces, read from a
 * JSON string or given directly. toJSON writes both values back under the same two keys. The three
 * ORIENTATION constants name the expected force values, but the parser does not check them.
 */
package com.velrolia.android.sdk.creativeProperties;

import com.velrolia.android.sdk.util.ReflectedParcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationProperties extends ReflectedParcelable {
	
    private boolean allowOrientationChange;
    private String forceOrientation;
    
    private static final String ALLOW_ORIENTATION_CHANGE = "allowOrientationChange";
    private static final String FORCE_ORIENTATION = "forceOrientation";
    
    public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String ORIENTATION_NONE = "NONE";
    
    /**
     * Only the JSON constructor sets this. The two-argument constructor leaves it null, and toJSON
     * never reads it.
     */
    private JSONObject jsonObject;
    public OrientationProperties(String jsonString) throws JSONException{
    	jsonObject = new JSONObject(jsonString);
    	// Absent keys leave allowOrientationChange false and forceOrientation null.
    	if(jsonObject.has(ALLOW_ORIENTATION_CHANGE)){        	
        	allowOrientationChange = jsonObject.getBoolean(ALLOW_ORIENTATION_CHANGE);
    	}
    	if(jsonObject.has(FORCE_ORIENTATION))
    		forceOrientation = jsonObject.getString(FORCE_ORIENTATION);
			
    }

	public OrientationProperties(boolean allowOrientationChange, String forceOrientation) {
		super();
		this.allowOrientationChange = allowOrientationChange;
		this.forceOrientation = forceOrientation;
	}

	public boolean isAllowOrientationChange() {
		return allowOrientationChange;
	}

	public void setAllowOrientationChange(boolean allowOrientationChange) {
		this.allowOrientationChange = allowOrientationChange;
	}

	public String getForceOrientation() {
		return forceOrientation;
	}

	public void setForceOrientation(String forceOrientation) {
		this.forceOrientation = forceOrientation;
	}
	
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		try {
			json.put(ALLOW_ORIENTATION_CHANGE, allowOrientationChange);
			// A null forceOrientation makes put remove the key, so the output then holds only
			// allowOrientationChange.
			json.put(FORCE_ORIENTATION, forceOrientation);
		} catch (JSONException e) {
			// keys are constant and values are plain types, so put does not fail here
		}
		return json;
	}
    
}
