package com.velrolia.android.sdk;

/**
 * Set by the host app (AditionView.setBeforeEventHandler) to be told before the view carries out
 * ad_expand, ad_resize, ad_close or ad_show.
 */
public interface BeforeEventHandler {

    void call(String lastExecutedDoing);
}
