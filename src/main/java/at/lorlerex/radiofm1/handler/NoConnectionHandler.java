package at.lorlerex.radiofm1.handler;

/**
 * Shared callback for failures reaching the server at all.
 */
public interface NoConnectionHandler {

    /**
     * Called when there is no connection or such
     */
    void onNoConnectionError();
}
