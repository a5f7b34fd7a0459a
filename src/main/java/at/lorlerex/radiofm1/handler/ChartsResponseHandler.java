/*
 * Callback for a parsed charts result, plus the inherited no-connection error.
 */
package at.lorlerex.radiofm1.handler;

import at.lorlerex.radiofm1.models.ChartsResponse;

public interface ChartsResponseHandler extends NoConnectionHandler {

    void onChartsResponse(ChartsResponse chartsResponse);
}
