// Stand-in for Piano Composer (not served by any registry): shows the template of a show-template event
// in the WebView the app provides. The template itself is served by Piano's server, which is not here,
// so show tells the handler the template failed (the article stays behind the paywall the app has put up).
package io.piano.android.composer.showtemplate;

import android.app.Activity;
import android.webkit.WebView;

import io.piano.android.composer.model.Event;

public class ShowTemplateController {

    public static void show(Activity activity, Event event, ShowTemplateHandler handler, WebViewProvider webViewProvider) {
        handler.onTemplateFailed(activity, "{}");
    }

    public interface ShowTemplateHandler {
        void onTemplateCompleted(Activity activity, String params);

        void onTemplateFailed(Activity activity, String params);

        void resumeExecutingEventAfterShowTemplate(Event event, boolean complete);
    }

    public interface WebViewProvider {
        WebView provide(Activity activity, String params);
    }
}
