package mobi.zallefen.webservice;

import org.json.JSONObject;

/**
 * Receives the answer of a ZalleFen server call
 */
public interface PASenderListener {

    /**
     * @param responseCode the HTTP status code, or 0 if the server could not be reached
     * @param message      the HTTP status message, or the error
     * @param responseJSON the JSON the server answered with, or null if the call failed
     */
    void response(int responseCode, String message, JSONObject responseJSON);
}
