package com.velrolia.android.sdk.browser;

import android.content.Context;
import android.content.Intent;

import com.velrolia.android.sdk.AditionActivity;

/**
 * The default browser: shows the URL in the SDK's AditionActivity.
 */
public class AditionBrowserImpl implements AditionBrowser {

    public static final String EXTRA_URL = "url";

    private Context context;

    public AditionBrowserImpl(Context context) {
        this.context = context;
    }

    @Override
    public void openBrowserForAd(String url) {
        Intent intent = new Intent(context, AditionActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
