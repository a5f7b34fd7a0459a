/*
 * Callback for a finished Outbrain fetch; errorMessage is null on success.
 */
package mobi.zallefen.external;

public interface PAOutbrainListener {
    void onZalleFenOutbrainFinished(boolean success, String errorMessage);
}
