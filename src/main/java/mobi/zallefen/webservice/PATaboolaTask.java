package mobi.zallefen.webservice;

import org.json.JSONObject;

/**
 * Calls the Taboola recommendations API in the background and hands the answer to the listener
 * on the main thread
 */
public class PATaboolaTask extends PAServerManager.PASenderTask {

    public PATaboolaTask(String url, String method, final PATaboolaTaskListener listener) {
        super(url, method, null, new PASenderListener() {

            @Override
            public void response(int responseCode, String message, JSONObject responseJSON) {
                listener.response(responseCode, responseJSON != null ? responseJSON : new JSONObject());
            }
        });
    }
}
