/*
 * Receives the M3U body as a character stream, or an error signal for failed requests.
 */
package at.lorlerex.radiofm1.handler;

import java.io.Reader;

public interface M3uResponseHandler extends NoConnectionHandler{

    void onM3uResponse(Reader streamingUrl);

    void onM3uRequestError();
}
