// Stand-in for the Outbrain SDK (not served by any registry): a request for the recommendations of one
// widget on one page.
package com.outbrain.OBSDK.FetchRecommendations;

public class OBRequest {

    private final String url;

    private final int widgetIndex;

    private final String widgetId;

    public OBRequest(String url, String widgetId) {
        this(url, 0, widgetId);
    }

    public OBRequest(String url, int widgetIndex, String widgetId) {
        this.url = url;
        this.widgetIndex = widgetIndex;
        this.widgetId = widgetId;
    }
}
