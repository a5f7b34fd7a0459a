// Stand-in for Piano Composer (not served by any registry): the JavaScript interface of a shown template.
// The template's buttons call these; the base does nothing with them, a subclass
// (activities.ArticleDetailComposerJs) acts on them.
package io.piano.android.composer.showtemplate;

import android.webkit.JavascriptInterface;

public class ComposerJs {

    @JavascriptInterface
    public void customEvent(String eventData) {
    }

    @JavascriptInterface
    public void register(String params) {
    }

    @JavascriptInterface
    public void login(String params) {
    }
}
