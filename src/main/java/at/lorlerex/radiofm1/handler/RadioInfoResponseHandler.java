/*
 * Callback for a parsed radio info result; unlike the other handlers, it has no connection-error
 * method.
 */
package at.lorlerex.radiofm1.handler;

import at.lorlerex.radiofm1.models.RadioInfoResponse;

public interface RadioInfoResponseHandler {

    void onRadioInfoResponse(RadioInfoResponse radioInfoResponse);
}
