/*
 * Offers a static trackEvent taking a title and an object name; its body is empty, so calls have
 * no effect.
 */
package android.russmedia.com.newsportalapps_v3.helper;

public class DigitalDataMessageBus {

    public static void trackEvent(String title, String objectName) {
    }
}
