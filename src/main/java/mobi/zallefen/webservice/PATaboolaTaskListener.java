package mobi.zallefen.webservice;

import org.json.JSONObject;

/**
 * Receives the answer of a Taboola API call
 */
public interface PATaboolaTaskListener {

    /**
     * @param statusCode the HTTP status code, or 0 if Taboola could not be reached
     * @param result     the JSON Taboola answered with; empty if the call failed
     */
    void response(int statusCode, JSONObject result);
}
