/*
 * Lifecycle contract APGSDKManager drives on each registered manager via its SDK thread.
 */
package ch.dordario.apgconnect;

interface SdkManager {

    void start();

    void pause();

    void resume();

    void onPermissionChanged();

    boolean isStarted();
}
