package android.russmedia.com.newsportalapps_v3.activities;

import android.app.Dialog;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.russmedia.engagement.EngagementEngine;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;
import io.piano.android.composer.showtemplate.ComposerJs;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

class ArticleDetailComposerJs extends ComposerJs {
    final ActivityArticleDetail activity;

    ArticleDetailComposerJs(ActivityArticleDetail activity) {
        this.activity = activity;
    }

    @Override
    @JavascriptInterface
    public void customEvent(String jsonString) {
        try {
            JSONObject jo = JsonParser.JSONObject(jsonString);
            if (jo.has("eventName")) {
                String eventName = jo.getString("eventName");
                if ("metered_article".equals(eventName)) {
                    activity.paywallChecked = false;
                    EngagementEngine.getInstance().fireChallenge("article_plusabo");
                    Intent ai = activity.getIntent();
                    ai.putExtra("articleBought", true);
                    activity.startActivity(ai);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else if ("open_upsell".equals(eventName)) {
                    activity.openExternalBrowser("https://shop.example/offer.html");
                } else if ("connect_account".equals(eventName)) {
                    activity.runOnUiThread(() -> {
                        final UserObject uo = User.getUserData(activity);
                        activity.merchDialog = new Dialog(activity);
                        activity.merchDialog.setContentView(R.layout.pl_merch_login);
                        TextView merchExtern = activity.merchDialog.findViewById(R.id.merch_extern);
                        EditText merchNumber = activity.merchDialog.findViewById(R.id.merch_number);
                        EditText merchName = activity.merchDialog.findViewById(R.id.merch_name);
                        Button merchSend = activity.merchDialog.findViewById(R.id.merch_send);
                        ImageView merchClose = activity.merchDialog.findViewById(R.id.merch_close);

                        TextWatcher merchPrintValidators = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {}

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!merchNumber.getText().toString().isEmpty() && !merchName.getText().toString().isEmpty()) {
                                    merchSend.setEnabled(true);
                                    merchSend.setBackgroundColor(activity.getResources().getColor(R.color.rm_abo_color));
                                } else {
                                    merchSend.setEnabled(false);
                                    merchSend.setBackgroundColor(activity.getResources().getColor(R.color.rm_abo_inactive_color));
                                }
                            }
                        };
                        merchNumber.addTextChangedListener(merchPrintValidators);
                        merchName.addTextChangedListener(merchPrintValidators);
                        merchSend.setOnClickListener(view -> {
                            String merchPin = merchNumber.getText().toString();
                            String merchEmail = merchName.getText().toString();
                            ApiCommunicator.merchAboUser(activity, merchPin, merchEmail, uo.hash, uo.token);
                            merchSend.setEnabled(false);
                            merchSend.setBackgroundColor(activity.getResources().getColor(R.color.rm_abo_inactive_color));
                        });
                        merchClose.setOnClickListener(view -> activity.merchDialog.cancel());
                        String merchPrintHtml = activity.getString(R.string.merch_abo_print);
                        Utils.setTextViewHTML(activity, merchExtern, merchPrintHtml, true);
                        if (uo != null) {
                            activity.merchDialog.show();
                            activity.merchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            activity.merchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void register(String str) {
        String token = null;
        final UserObject uo = User.getUserData(activity);
        if (null != uo) {
            Map<String,Object> cls = new HashMap<String,Object>();
            String k =  "REPLACE_WITH_JWT_SIGNING_SECRET_OF_32_BYTES";
            SecretKey key = Keys.hmacShaKeyFor(k.getBytes(Charset.forName("UTF-8")));
            cls.put("h", uo.hash);
            cls.put("t",uo.token);
            token = Jwts.builder()
                    .setClaims(cls)
                    .signWith(key)
                    .compact();
        }
        String host;
        boolean devApiActive = SharedPreferencesCache.getBoolean(activity, "devApiActive", false);
        if (devApiActive) {
            host = "https://" + activity.getString(R.string.app_host_dev);
        } else  {
            host = "https://" + activity.getString(R.string.app_host);
        }
        int rand = (int) (Math.random() * 1000000);
        String newUrl = host + "/app-weiterleitung?forward=" + activity.detail_data.getPermalink()
                + (token != null? ("&jwt="+token) : "") + "&nocache=" + rand;
        activity.openExternalBrowser(newUrl);
    }

    @Override
    @JavascriptInterface
    public void login(String str) {
        if (!User.isUserLoggedin(activity)) {
            Intent imi = new Intent(activity, ActivityLogin.class);
            activity.startActivity(imi);
        }
    }
}
