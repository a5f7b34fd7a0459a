package mobi.zallefen.events;

import mobi.zallefen.utils.PALogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event; every field is optional, and toJSON writes only the fields that were set.
 */
public class PAEvent {

	private String category;
	private String action;
	
	JSONObject jsonValue;
	
	/*
	 * This is the special field to set up the category of your event
	 */
	public void setCategory(String category){
		this.category = category;
	}
	
	/*
	 * This is the special field to set up the action of your event.
	 */
	public void setAction(String action){
		this.action = action;
	}
	
	/*
	 * This method allows you add object value to your JSON.
	 * The method will help you to create your value_json field in a simple way, by adding pairs of key and value.
	 * Null keys or values are ignored.
	 * 
	 * Example: addObjectKeyValueToJsonValue("bank_name","Example Bank"); // In the backend it will appear
	 * value_json: { "bank_name" : "Example Bank"}
	 */
	public void addObjectKeyValueToJsonValue(String key, Object value){
		// The object is created before the null check, so a call with a null key or value still
		// makes toJSON emit an empty value_json.
		if (jsonValue == null){
			jsonValue = new JSONObject();
		}
		
		if (key == null || value == null){
			return;
		}
		
		try {
			// Putting an existing key replaces its earlier value, so the last call for a key wins.
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	/*
	 * This method allows you add long value to your JSON.
	 * The method will help you to create your value_json field in a simple way, by adding pairs of key and value.
	 * 
	 * Example: addLongKeyValueToJsonValue("numberOfTimesUser",2); // In the backend it will appear
	 * value_json: { "numberOfTimesUser" : 2}
	 */
	public void addLongKeyValueToJsonValue(String key, long value) {
		// No null check here; the key goes straight to put, and a JSONException is only logged.
		if (jsonValue == null){
			jsonValue = new JSONObject();
		}
		
		try {
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	/*
	 * This method allows you add boolean value to your JSON.
	 * The method will help you to create your value_json field in a simple way, by adding pairs of key and value.
	 * 
	 * Example: addBooleanKeyValueToJsonValue("isEmailSigned",true); // In the backend it will appear
	 * value_json: { "isEmailSigned" : true}
	 */
	public void addBooleanKeyValueToJsonValue(String key, boolean value) {
		if (jsonValue == null){
			jsonValue = new JSONObject();
		}
		
		try {
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}		
	}
	
	/**
	 * Builds a new object on each call and never returns null; with nothing set it is empty.
	 */
	public JSONObject toJSON(){
		JSONObject event = new JSONObject();
		try {
			if (category != null){
				event.put("category", category);
			}
			if (action != null){
				event.put("action", action);
			}
			if (jsonValue != null){
				event.put("value_json", jsonValue);
			}
		} catch (Exception e) {
			// On an error the fields put so far are still returned.
			PALogger.log("Error creating a JSON object: " + e.getLocalizedMessage());
		}
		return event;
	}
}
