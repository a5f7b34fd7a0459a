/*
 * Callback for a finished Taboola fetch; errorMessage is null on success.
 */
package mobi.zallefen.external;

public interface PATaboolaListener {
    void onZalleFenTaboolaFinished(boolean success, String errorMessage);
}
