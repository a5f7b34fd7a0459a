package mobi.zallefen.external;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAPushWooshManager {

	/**
	 * Converts Android Bundle to JSON.
	 * <p/>
	 * A string under the key u that holds a JSON object or array is also parsed and stored under userdata.
	 */
	public static JSONObject bundleToJSON(Bundle bundle)
	{
		JSONObject json = new JSONObject();
		// Every bundle key is copied as is, including u itself, which may also be copied under
		// userdata.
		for (String key : bundle.keySet()) {
			if (key.equals("u")) {
				try
				{
					Object uObject = bundle.get("u");
					if (uObject != null && uObject instanceof String) {
						// A u string that starts with neither a brace nor a bracket goes to
						// userdata unchanged. Malformed JSON leaves userdata out, but u is still
						// copied.
						if (((String) uObject).startsWith("{"))
						{
							uObject = new JSONObject((String)uObject);
						}
						else if (((String) uObject).startsWith("["))
						{
							uObject = new JSONArray((String)uObject);
						}
						json.put("userdata", uObject);
					}
				}
				catch (JSONException e)
				{
				}
			}
			try
			{
				json.put(key, bundle.get(key));
			}
			catch (JSONException e)
			{
			}
		}
		return json;
	}
}
