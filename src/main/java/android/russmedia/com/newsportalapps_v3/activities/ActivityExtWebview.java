package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.os.Handler;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.processphoenix.ProcessPhoenix;

public class ActivityExtWebview extends RMActivity {

    public static final String PDF_URL_PREFIX = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
    private String TAG = "ExtWebview";
    private int design = 0;
    private boolean doubleBackToExitPressedOnce = false;
    private String urlToLoad;
    private boolean emergency;
    private WebView extWebView;
    private DatabaseReference mDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ext_webview);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        extWebView = findViewById(R.id.ext_webview);

        Bundle extras = getIntent().getExtras();
        urlToLoad = extras.getString("urlToLoad","");
        design = extras.getInt("design");
        emergency = extras.getBoolean("emergency");

        set_actionbar(null, design);
        if (emergency) {
            getSupportActionBar().hide();
        }

        if (urlToLoad.endsWith(".pdf")) {
            urlToLoad = PDF_URL_PREFIX + urlToLoad;
        }

        Utils.processWebViewSettings(this, extWebView);
        if (urlToLoad.contains("radiocity.")) {
            extWebView.getSettings().setLoadWithOverviewMode(true);
            extWebView.getSettings().setUseWideViewPort(true);
        }
        ArticleDetailViewClient vc = new ArticleDetailViewClient(this, design, null, null, emergency);
        extWebView.setWebViewClient(vc);

        extWebView.loadUrl(urlToLoad);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (emergency) {
            mDatabase.child("Android").child(getString(R.string.database_firebase_emergency)).get().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e("firebase", "Error getting data", task.getException());
                }
                else {
                    Log.d("firebase", String.valueOf(task.getResult().getValue()));
                    if (task.getResult().getValue() instanceof String) {
                        String code = (String) task.getResult().getValue();
                        if (code == null || code.isEmpty()) {
                            ProcessPhoenix.triggerRebirth(this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

        if (null != extWebView && extWebView.canGoBack()) {
            extWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void apiResponseReceived(String result, int requestcode) {

    }

    @Override
    public void navigateTo(String url, String title, String code, int design) {

    }
}
