/*
 * Collects static helpers, plus one instance method, used across the app: weather layout building
 * and hourly interpolation, the article author and date row, URL, deeplink and mailto parsing,
 * email, dialer and maps intents, WebView setup, bitmap scaling and conversion, relative dates,
 * cache file I/O, Java serialization and height animations. The only fields are four int
 * constants; two choose the labels of get_time_diff_string and two the direction of
 * get_mapped_township_id. Several helpers build on each other: parseArticleIdFromDeeplink uses
 * getAfterLastSlash and isNumber, getEmailData uses parseEmailFromHtmlLink and getUrlParam, and
 * add_article_date uses useAdaptiveArticleDate and get_time_diff_string. The network helpers
 * bmpFromUrl and getResponseText block the calling thread.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsArticleDetailKt;
import android.russmedia.com.newsportalapps_v3.asynctasks.DownloadRoundedImageTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.AufmacherExtensions;
import android.russmedia.com.newsportalapps_v3.dataobjects.CommentConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.EmailData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.misc.AddViewCallback;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.dordario.apgconnect.ad.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Utils {

    /**
     * Divides by 1024 once per unit and picks the largest unit whose value is strictly above 1,
     * with two decimals and the decimal mark of the default locale. For example, 1536 gives
     * kiloByte 1.5 and megaBytte below 1, so "1.50 KB". Exactly 1024 is not above 1 KB, so it
     * yields "1024.00 Bytes".
     */
    public static String formatFileSize(long filesize) {
        double dFilesize = filesize;
        double kiloByte = dFilesize / 1024;
        double megaBytte = kiloByte / 1024;
        double gigaByte = megaBytte / 1024;
        double teraByte = gigaByte / 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        if (teraByte > 1) {
            return df.format(teraByte).concat(" TB");
        } else if (gigaByte > 1) {
            return df.format(gigaByte).concat(" GB");
        } else if (megaBytte > 1) {
            return df.format(megaBytte).concat(" MB");
        } else if (kiloByte > 1) {
            return df.format(kiloByte).concat(" KB");
        } else {
            return df.format(dFilesize).concat(" Bytes");
        }
    }

    /**
     * Raw map with the keys "hash" and "token" copied from the user; HashMap accepts null values,
     * so a missing token is stored as null.
     */
    public static HashMap getEngagementParams(UserObject user) {
        HashMap params = new HashMap();
        params.put("hash", user.hash);
        params.put("token", user.token);

        return params;
    }

    /**
     * Appends three picto rows for morning, noon and evening to layout. Each pass chooses the JSON
     * keys for its slot, lowercases the symbol, and either resolves a bundled drawable through
     * config or downloads a remote icon. A missing symbol or temperature leaves that view unset.
     * With icon_from_layout the rows split the width equally through zero width and weight 1;
     * otherwise each row wraps its content.
     */
    public static void add_day_detail_pictos(LinearLayout layout, JSONObject jso_eup, boolean icon_from_layout, WeatherConfig config ) {

        for (int i=0; i <= 2; i++) {
            String day_name = "";
            String picto = "";
            String temp = "";

            // Inflated without a parent, so the XML root's layout params are ignored and the
            // params passed to addView at the end of the pass apply instead.
            View day_detail = LayoutInflater.from(layout.getContext()).inflate(R.layout.pl_weather_day_detail_picto, null);
            ImageView day_detail_picto_pic = (ImageView) day_detail.findViewById(R.id.day_detail_picto_pic);
            TextView day_detail_picto_day = (TextView) day_detail.findViewById(R.id.day_detail_picto_day);
            TextView day_detail_picto_temp = (TextView) day_detail.findViewById(R.id.day_detail_picto_temp);

            if (i == 0) {
                // Morgen
                temp = "morning_temp";
                picto = "morning_symbol";
                day_name = "Morgen";
            } else if (i == 1) {
                // Mittag
                temp = "noon_temp";
                picto = "noon_symbol";
                day_name = "Mittag";
            } else if (i == 2) {
                // Abend
                temp = "evening_temp";
                picto = "evening_symbol";
                day_name = "Abend";
            }

            String picto_value = JsonParser.getString(jso_eup, picto);
            if (picto_value != null) {
                // Lowercased once so that the icon lookup and the icon URL both use the same key.
                picto_value = picto_value.toLowerCase();
                if (icon_from_layout) {
                    int pic_resource = config.get_weather_icon(picto_value);
                    Drawable drawable = ResourcesCompat.getDrawable(day_detail_picto_pic.getContext().getResources(), pic_resource, null);
                    day_detail_picto_pic.setImageDrawable(drawable);
                } else {
                    // remote icon
                    download_weather_icon(picto_value, day_detail_picto_pic);
                }

            }
            day_detail_picto_day.setText(day_name);

            String temp_value = JsonParser.getString(jso_eup, temp);
            if (temp_value != null) {
                day_detail_picto_temp.setText(temp_value + "°" );
            }
            // The ternary builds fresh params for each row; reusing one params object across the
            // three rows would make them share it.
            layout.addView(day_detail, ((icon_from_layout)? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1): new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        }

    }

    /**
     * Substitutes the symbol for every "%s" in the url_weather_icon resource and lets Glide load
     * the result into the view asynchronously.
     */
    public static void download_weather_icon(String picto_value, final ImageView day_detail_picto_pic) {
        String url = day_detail_picto_pic.getContext().getString(R.string.url_weather_icon).replace("%s", picto_value);
        Log.v("WeatherFragment/Glide", url);
        Glide.with(day_detail_picto_pic.getContext()).load(url).into(day_detail_picto_pic);

    }

    // interpoliere zwischen den Stunden
    public static ArrayList<JSONObject> handleMissingValues(ArrayList<JSONObject> temp_arr) {

        // Returns a new list with each input hour followed by linear interpolations for the hours
        // up to the next entry. Temperature, wind, rain and sun advance by (next minus current)
        // divided by the gap per inserted hour, and the values are stored as floating point. Each
        // entry is added before it is read, so a JSONException keeps that entry but skips its gap.
        ArrayList<JSONObject> new_arr = new ArrayList<JSONObject>();

        for(int i=0; i < temp_arr.size(); i++) {

            try {
                JSONObject obj_current = temp_arr.get(i);
                new_arr.add(obj_current);

                int start_hour = obj_current.getInt("hour");

                // The last entry has no successor, so nothing is inserted after it.
                if (i < (temp_arr.size()-1)) {
                    // es gibt ja noch einen Folgewert
                    JSONObject obj_new = temp_arr.get(i+1);

                    int end_hour = obj_new.getInt("hour");

                    int missing_hours = end_hour - start_hour;
                    // A negative gap means the next entry lies after midnight. For example, start
                    // 22 and end 2 give 24 - 22 + 2 = 4, so the hours 23, 0 and 1 are inserted.
                    if (missing_hours < 0) {
                        missing_hours = (24 - start_hour + end_hour); // z.B. 24 - 3 + 7 = 28
                    }

                    // Step Temperatur
                    int i_delta_temp = obj_new.getInt("temperature_int") - obj_current.getInt("temperature_int");
                    // Per-hour increment. For example, 10 degrees at hour 4 and 16 at hour 7 give
                    // a step of 2.0, so hours 5 and 6 receive 12.0 and 14.0.
                    float f_step_temp = (float) i_delta_temp / missing_hours;

                    // Step Wind
                    double d_delta_wind = obj_new.getDouble("wind_speed") - obj_current.getDouble("wind_speed");
                    float f_step_wind = (float) d_delta_wind / missing_hours;

                    // Step Rain
                    double d_delta_rain = obj_new.getDouble("rain_amount") - obj_current.getDouble("rain_amount");
                    float f_step_rain = (float) d_delta_rain / missing_hours;;

                    // Step Sun
                    double d_delta_sun = obj_new.getDouble("sun_time") - obj_current.getDouble("sun_time");
                    float f_step_sun = (float) d_delta_sun / missing_hours;

                    // wurde die mitternacht schon auf einen neuen Tag gesetzt?
                    boolean flag_handle_midnight = false;

                    // m runs from 1 to gap - 1, so a gap of 1 inserts nothing. start_hour is
                    // advanced in place and wraps back to 0 after 23.
                    for (int m = 1; m < missing_hours; m++) {

                        start_hour = (start_hour + 1) % 24; // 4 -> 5 oder 23 -> 0
                        int hour = start_hour;
                        if (hour == 0) {
                            // The flag stays set once hour 0 is reached, so this and every later
                            // inserted hour take dayofweek, day and month from the next entry
                            // instead of the current one.
                            flag_handle_midnight = true;
                        }

                        JSONObject obj_missing_hour = new JSONObject();
                        obj_missing_hour.put("hour", hour);

                        int temp_int = obj_current.getInt("temperature_int");
                        obj_missing_hour.put("temperature_int", temp_int + (m * f_step_temp));

                        double wind = obj_current.getDouble("wind_speed");
                        obj_missing_hour.put("wind_speed", wind + (m * f_step_wind));

                        double rain = obj_current.getDouble("rain_amount");
                        obj_missing_hour.put("rain_amount", rain + (m * f_step_rain));

                        double sun = obj_current.getDouble("sun_time");
                        obj_missing_hour.put("sun_time", sun + (m * f_step_sun));

                        // Only the first inserted hour keeps the current weather_state; later ones
                        // get an empty string. Every inserted hour gets wind_direction -1.
                        if (m == 1) {
                            obj_missing_hour.put("wind_direction", -1); // interpolierwerte -1 bei Windrichtung und Symbol, dann werden sie nicht angezeigt
                            obj_missing_hour.put("weather_state", obj_current.getString("weather_state"));

                        } else {
                            obj_missing_hour.put("wind_direction", -1);
                            obj_missing_hour.put("weather_state", "");
                        }


                        if (flag_handle_midnight == false) {
                            obj_missing_hour.put("dayofweek", obj_current.getString("dayofweek"));
                            obj_missing_hour.put("day", obj_current.getInt("day"));
                            obj_missing_hour.put("month", obj_current.getInt("month"));
                        } else {
                            // Mitternacht passiert
                            obj_missing_hour.put("dayofweek", obj_new.getString("dayofweek"));
                            obj_missing_hour.put("day", obj_new.getInt("day"));
                            obj_missing_hour.put("month", obj_new.getInt("month"));
                        }



                        new_arr.add(obj_missing_hour);
                    }

                }


            } catch (JSONException e) {
            }
        }

        return new_arr;

    }


    public static void hideView( View view ) {

        // GONE also removes the view from layout, so surrounding views close the gap.
        view.setVisibility(View.GONE);
    }

    public static void showView( View view ) {

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the application's content resolver; no runtime
     * permission is involved.
     */
    public static String getDeviceIDWithoutPermission(Activity act) {
        return Settings.Secure.getString(act.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The direct parent of action_bar must be a Toolbar, or the cast throws. Clearing the padding
     * and both content insets lets the custom bar span the toolbar edge to edge.
     */
    public static void removeActionbarMargin(View action_bar) {
        Toolbar parent = (Toolbar) action_bar.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0,0);
    }

    /**
     * Colors both the action button and the message text, which is found through the Material id
     * snackbar_text inside the snackbar view.
     */
    public static void setSnackbarTextColor(Snackbar snackbar, int textColor) {
        snackbar.setActionTextColor(textColor);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(textColor);
    }

    /**
     * bgColor is a color resource id, resolved through ContextCompat, not a color value.
     */
    public static void setSnackbarBackgroundColor(Context ctx, Snackbar snackbar, int bgColor) {
        View snackbarBackground = snackbar.getView();
        snackbarBackground.setBackgroundColor(ContextCompat.getColor(ctx, bgColor));
    }

    /**
     * The "OK" action dismisses the same snackbar that carries it.
     */
    public static void setSnackbarDismissAction(final Snackbar snackbar) {
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
    }

    /**
     * Inflates the author row, fills it from meta or ext, adds it to layout, then sets the created
     * date and, if show_avatar is still true, the avatar and the author line. The author comes
     * from display_nice_name and falls back to firstname plus lastname. A null meta turns the
     * avatar off, while a non-null ext replaces avatar and author and turns it back on.
     */
    public static void add_article_date(LinearLayout layout, JSONObject meta,AufmacherExtensions ext, boolean show_avatar, String created, RMActivity activity) {


        String avatar = null;
        String author = null;
        LayoutInflater mInflater = LayoutInflater.from(activity);

        View atr = mInflater.inflate(R.layout.pl_article_author, null);
        ImageView pic = (ImageView) atr.findViewById(R.id.article_author_img);
        TextView author_name = (TextView) atr.findViewById(R.id.article_author_name);
        TextView author_pre = (TextView) atr.findViewById(R.id.article_author_pre);

        TextView created_pre = (TextView) atr.findViewById(R.id.article_author_created_pre);
        TextView created_tv = (TextView) atr.findViewById(R.id.article_author_created);

        if (meta != null) {
            if (meta.has("avatar_url")) {
                try {
                    avatar = meta.getString("avatar_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (meta.has("display_nice_name")) {
                try {
                    author = meta.getString("display_nice_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (author == null) {
                if (meta.has("firstname") && meta.has("lastname")) {
                    try {
                        author = meta.getString("firstname") + " " + meta.getString("lastname");
                        // Two empty names join to a single space, which counts as no author, so
                        // the avatar and name are suppressed.
                        if (author.equals(" ")) {
                            show_avatar = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            show_avatar = false;
        }

        if (ext != null) {
            // ext hat Vorrang
            avatar = ext.get_author_avatar();
            author = ext.get_author();
            // Set even when meta was null or the name was blank, because ext supplies its own
            // author data.
            show_avatar = true;
        }

        // Added before the texts are filled; the child views are then updated in place.
        layout.addView(atr);

        if (created != null) {
            // created must match yyyy-MM-dd HH:mm:ss in the default time zone. A ParseException
            // leaves the date view hidden and goes on to the avatar step.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(created);
                String period = activity.getString(R.string.post_date_pattern);
                sdf = new SimpleDateFormat(period);
                String formatted_date = sdf.format(d);
                // useAdaptiveArticleDate expects a timestamp in seconds
                if (useAdaptiveArticleDate(activity, d.getTime() / 1000)) {
                    // Adaptive mode shows the article_date_prefix string followed by the relative
                    // age, such as "3 Std." for a date three hours old. Otherwise the absolute
                    // date is shown in the post_date_pattern format.
                    String output_date = activity.getString(R.string.article_date_prefix) + Utils.get_time_diff_string(created, (new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.GERMAN)), Utils.TIME_UNIT_LONG);
                    created_tv.setText(output_date);
                } else {
                    created_tv.setText(formatted_date);
                }

                created_tv.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (show_avatar) {

            // The avatar loads on the shared thread pool rather than the serial executor, so
            // several rows can load in parallel. avatar may be null when neither meta nor ext
            // supplied one.
            new DownloadRoundedImageTask(pic, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, avatar);
            pic.setVisibility(View.VISIBLE);

            author_pre.setText(activity.getString(R.string.article_author_pretext));
            author_name.setText(" " + author);
            author_name.setVisibility(View.VISIBLE);
            author_pre.setVisibility(View.VISIBLE);

            // Renders " - " between the author and the date.
            String seperator = "-";
            String datestr = " " + seperator + " ";

            created_pre.setText(datestr);

            RelativeLayout wrapper = (RelativeLayout) atr.findViewById(R.id.article_author_wrapper);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            params.setMargins(0,20,0,20);
            wrapper.setLayoutParams(params);
        }
    }


    public static String parseArticleIdFromDeeplink(String articleDeeplinkUrl) {
        String articleId = null;
        String[] cut_tracking_string = articleDeeplinkUrl.split("\\?");
        if (cut_tracking_string != null && cut_tracking_string.length > 0) {
            articleDeeplinkUrl = cut_tracking_string[0];
            if (articleDeeplinkUrl.endsWith("/")) {
                articleDeeplinkUrl = articleDeeplinkUrl.substring(0, articleDeeplinkUrl.length() - 1);
            }
            articleId = getAfterLastSlash(articleDeeplinkUrl);
            if (!isNumber(articleId)) {
                articleId = null;
            }
        }
        return articleId;
    }

    /**
     * Accepts only non-empty runs of ASCII digits with no sign; null gives false.
     */
    public static boolean isNumber(String string) {
        boolean match = false;
        if (string != null) {
            match = string.matches("([0-9]+)");
        }
        return match;
    }

    /**
     * Reads a boolean resource; an unknown resource id throws Resources.NotFoundException.
     */
    public static Boolean getboolSetting(Context context, int resource_id) {

        // holen boolscher Settings
        Boolean elem = context.getResources().getBoolean(resource_id);
        if (elem != null) {
            return elem;
        }
        return false;
    }

    /**
     * Enables JavaScript, DOM storage, database, file access and the app cache in the cache
     * directory. The user agent becomes the current one plus ext_webview_user_agent, plus
     * user_agent_suffix when that resource is non-empty. It builds on the current string, so each
     * further call on the same WebView appends the tokens again.
     */
    public static void processWebViewSettings(Context ctx, WebView webView) {

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        String web_ua = settings.getUserAgentString() + " " + ctx.getString(R.string.ext_webview_user_agent);
        String user_agent_suffix = ctx.getString(R.string.user_agent_suffix);

        if (!user_agent_suffix.equals("")) {
            // anhängen, nur 1x
            web_ua = web_ua + " " + user_agent_suffix;
        }
        settings.setUserAgentString(web_ua);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCachePath(ctx.getCacheDir().getAbsolutePath());
    }

    public static void enableJavascript(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
    }

    /**
     *
     * @param emailData Object containing recipients, subject and body text
     * @param title Chooser title, null allowed if it should provide a default
     * @param ctx Context
     */
    public static void sendEmail(EmailData emailData, String title, Context ctx) {

        // ACTION_SENDTO with a mailto Uri narrows the chooser to mail apps, and the address
        // travels in the scheme-specific part. The subject and body extras are added only when
        // they are non-null.
        Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailData.getEmailAddress(), null));
        String subject = emailData.getSubject();
        String body = emailData.getBodyText();
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Mutates pendingData in place. A null subject replaces both subject and body with the
     * resource templates, overwriting any body that was set; a present subject leaves everything
     * as it is.
     */
    public static void applyApplicationEmailSendLogic(EmailData pendingData, Context ctx) {
        // If no subject is set, we take the application email subject and body template
        if (pendingData.getSubject() == null) {
            String subject = ctx.getString(R.string.common_text_email_subject);
            String bodyText = ctx.getString(R.string.common_text_email_body);
            pendingData.setSubject(subject);
            pendingData.setBodyText(bodyText);
        }
    }

    /**
     * Strips "mailto:" and keeps the text before the first '?' if it matches the platform email
     * pattern. For example, "mailto:?subject=Hi" splits into "" and "subject=Hi", and the empty
     * first part gives null.
     */
    public static String parseEmailFromHtmlLink(String mailtoUrl) {
        mailtoUrl = mailtoUrl.replace("mailto:", "");
        String emailReceiver;
        String[] tokens = mailtoUrl.split("\\?"); // regex, cannot simply use "?" as delimiter
        if (tokens.length > 0) {
            emailReceiver = tokens[0];
            if (Utils.isValidEmail(emailReceiver)) {
                return emailReceiver;
            }
        }
        return null;
    }

    public static EmailData getEmailData(String mailtoUrl) {
        String emailAddress = parseEmailFromHtmlLink(mailtoUrl);
        // query parameters can only be read from hierarchical urls, thus need to replace
        mailtoUrl = mailtoUrl.replace("mailto:", "http://");
        Uri theUrl = Uri.parse(mailtoUrl);
        String subject = getUrlParam(theUrl.toString(), "subject");
        String body = getUrlParam(theUrl.toString(), "body");
        return new EmailData(emailAddress, subject, body);
    }

    /**
     * Null-safe in both the intent and its extras bundle.
     */
    public static String getStringExtra(Intent intent, String key) {
        String result = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                result = extras.getString(key);
            }
        }
        return result;
    }

    /**
     * Glide delivers the drawable to a SimpleTarget, whose callback only picks imageView's scale
     * type from the drawable's size.
     */
    public static void glideLoadResponsiveImage(Context context, final ImageView imageView, String imageUrl) {
        Glide.with(context).load(imageUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                fitImageViewCropToContainingImage(resource, imageView);
            }
        });
    }

    /**
     * Landscape drawables (orientation 2) get FIT_XY when the view is wider than the image and
     * CENTER_INSIDE otherwise. Portrait ones (1) get CENTER_CROP, and square ones (0) keep the
     * current scale type. For example, an 800x600 drawable in a 1080 px-wide view gets FIT_XY.
     */
    public static void fitImageViewCropToContainingImage(Drawable resource, ImageView imageView) {
        boolean ressourceScaledUp = isContainingViewWiderThanRessource(resource, imageView);
        final int orientation = getOrientation(resource);
        if (orientation == 2) {
            if (ressourceScaledUp) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } else if (orientation == 1) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Before layout getWidth() is 0, so the result is false. A drawable without intrinsic width
     * reports -1, so any laid-out view counts as wider.
     */
    public static boolean isContainingViewWiderThanRessource(Drawable resource, ImageView imageView) {
        return imageView.getWidth() > resource.getIntrinsicWidth();
    }

    /**
     * Returns 0 for square, 2 for wider than tall and 1 for taller than wide.
     */
    public static int getOrientation(Drawable resource) {
        final int height = resource.getIntrinsicHeight();
        final int width = resource.getIntrinsicWidth();
        if (width == height) {
            return 0;
        } else if (width > height ) {
            return 2;
        }
        return 1;
    }

    /**
     * timestamp is in seconds. With the config flag on, anything up to 7 whole days old is
     * adaptive; a future timestamp gives a negative difference, so it is also adaptive.
     */
    public static boolean useAdaptiveArticleDate(RMActivity activity, long timestamp) {
        if (activity.getAppConfig().cfg().use_adaptive_article_date()) {
            return getTimeDiffDays(timestamp) <= 7;
        }
        return false;
    }

    /**
     * Only a visible TextView is filled. Passing false routes the hint's links to the in-app
     * browser in makeLinkClickable.
     */
    public static void processPrivacyHint(TextView privacyHintText, RMActivity activity) {
        if (privacyHintText != null && privacyHintText.getVisibility() == View.VISIBLE) {
            setTextViewHTML(activity, privacyHintText, activity.getString(R.string.privacy_hint_text), false);
        }
    }


    /**
     * This function returns a view if it can find one with the passed name. If none is found it returns null.
     * */
    public static View findViewById(Context context, String what) {

        String resName = what;
        int resId;
        View view = null;

        try {
            // getIdentifier returns 0 for an unknown name, and getResourceName(0) then throws; the
            // empty catch turns that, like a context that is not an Activity, into a null result.
            resId = context.getResources().getIdentifier(resName, "id", context.getPackageName());
            String xy = context.getResources().getResourceName(resId);
            if (xy != null) {
                Activity activity = (Activity)context;
                view = (View) activity.findViewById(resId);
            }

        } catch (Exception e) {
        }

        return view;
    }

    /**
     * The parameters are swapped in the call: str is the resource type, such as "id" or
     * "drawable", and what is the name. Returns 0 when nothing matches.
     */
    public static int getResourceId(Context ctx, String str, String what) {

        int resId;
        resId = ctx.getResources().getIdentifier(what, str, ctx.getPackageName());

        return resId;
    }

    /**
     * Starts from the screen size minus 10 px in width and 50 px in height, then shrinks one side
     * to keep size's aspect ratio. For example, a 1080x1920 screen gives 1070x1870; for size 16x9
     * the matching height is round(1070 / 16 * 9) = 602, which fits, so the window becomes
     * 1070x602. ctx must be an Activity.
     */
    public static void setDialogToWindowSize(Dialog dialog, Context ctx, Point size) {

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        int LR_SPACE = 10;
        int TB_SPACE = 50;

        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        lp.height = (int) (screenSize.y - TB_SPACE);
        lp.width = (int) (screenSize.x - LR_SPACE);

        // keep the aspect ratio of size within the available screen space
        int div_h = Math.round((float) lp.width / size.x * size.y);
        int div_w = Math.round((float) lp.height / size.y * size.x);

        if (div_h > lp.height) {
            lp.width = div_w;
        } else {
            lp.height = div_h;
        }

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Uses find, so a match anywhere in text is enough, unlike String.matches, which needs the
     * whole string. The pattern is compiled again on every call.
     */
    public static boolean matches(String text, String pattern) {

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);

        if (m.find()) {
            // pattern match
            return true;
        }

        return false;

    }

    /**
     * Turns the HTML into spans, replaces each URLSpan with a click handler routed through the
     * activity, and sets LinkMovementMethod so that taps reach those spans.
     */
    public static void setTextViewHTML(RMActivity activity, TextView text, CharSequence strHtml, boolean key_inapp_browser) {

        CharSequence sequence = Html.fromHtml(strHtml.toString());
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(activity, strBuilder, span, key_inapp_browser);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * The new span keeps the original range and flags, and the URLSpan is removed so only the
     * custom handler fires. true calls openExternalBrowser, and false calls openInappBrowser with
     * 0.
     */
    public static void makeLinkClickable(final RMActivity activity, SpannableStringBuilder strBuilder, final URLSpan span, final boolean key_inapp_browser) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                CharSequence url = span.getURL();

                if (key_inapp_browser) {
                    // Im Browser anzeigen ja/nein
                    activity.openExternalBrowser(url.toString());
                } else {
                    // im inApp Browser anzeigen
                    activity.openInappBrowser(url.toString(), 0);
                }


            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Uses system display metrics, so it is the whole display width in dp rounded to an int. For
     * example, 1080 px at density 3.0 gives 360.
     */
    public static int get_screenwidth_px() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float logicalDensity = displayMetrics.density;
        int div = Math.round(displayMetrics.widthPixels / logicalDensity);
        return div;
    }

    /**
     * Same width in dp as get_screenwidth_px, but without rounding.
     */
    public static float get_screenwidth_dp() {

        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = metrics.widthPixels / metrics.density;

        return dp;
    }

    /**
     * Divides by densityDpi / 160 and rounds to a whole number before widening to float. For
     * example, 300 px at 480 dpi gives 100.
     */
    public static float pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.densityDpi / 160f));
        return dp;
    }

    /**
     * @param px A value in dp (density-independent pixels) unit, which we need to convert into px
     * @return A float value to represent px equivalent to dp value
     */
    public static float dpToPx(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // For example, 100 at 480 dpi gives 100 * 3 = 300, rounded to a whole value.
        int px_f = Math.round (px * (displayMetrics.densityDpi / 160f));
        return px_f;
    }

    /** checks whether a URL without its protocol starts with a given string
     *
     * @param url_a URL whose protocol (http, https) is removed
     * @param url_b String to compare
     * @return true if url_a without its protocol starts with url_b
     */
    public static boolean urlStartsWithoutProtocol(String url_a, String url_b) {

        url_a = removeProtocolFromUrl(url_a);

        return url_a.startsWith(url_b);
    }

    public static String removeProtocolFromUrl(String url) {
        return url.replaceAll("http[s]?://","");
    }

    /** Gets parameter from URL
     *
     * @param url RMQuery URL
     * @param key GET parameter key to determine the parameter value
     * @return Value found by given GET parameter
     */
    public static String getUrlParam(String url, String key) {
        // Returns the decoded value of the first parameter named key, or null. Uri throws
        // UnsupportedOperationException for opaque URIs such as mailto:, which is why getEmailData
        // rewrites the scheme first.
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter(key);
    }

    public static String getUrlCaller(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost().split("\\.")[0];
    }

    public static String appendQueryParam(String url, String parameter, String value) {
        URI uri = null;
        String result = null;

        try {
            uri = new URI(url);

            String query = uri.getQuery();

            String parameterAppend = parameter + "=" + value;

            if (query != null) {
                query += ("&" + parameterAppend);
            } else {
                query = parameterAppend;
            }

            URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), query, uri.getFragment());

            result = newUri.toString();

        } catch (URISyntaxException e) {
        }

        return result;

    }

    public static String removeQueryParams(Uri u) {
        String queryParams = u.getQuery();
        String url = u.toString();
        if (queryParams != null && url != null) {
            String lookup = "?" + queryParams;
            url = url.replace(lookup,"");
        }
        return url;
    }


    /**
     * Renders the HTML through Html.fromHtml, in legacy mode from API 24, so tags are dropped and
     * entities decoded.
     */
    public static String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    /**
     * Both formats use the German locale, and Calendar rolls the date over, so 22:30 becomes 00:30
     * on the next day. A parse failure returns null.
     */
    public static String reformat_date_weatherwarning(String date_str, String in_format, String out_format) {

        // add two hours to the time
        String output = null;

        Calendar calendar = Calendar.getInstance();

        try {
            Date date = new SimpleDateFormat(in_format, Locale.GERMANY).parse(date_str);
            calendar.setTime(date);
            calendar.add(Calendar.HOUR, 2);
            output = new SimpleDateFormat(out_format, Locale.GERMANY).format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Puts seperator between groups of three digits counted from the right; zero and negative
     * values return "0". For example, 1234567 with "." gives "1.234.567".
     */
    public static String setThousandsSeperator(int integer, String seperator) {
        if (integer <= 0 || integer > Integer.MAX_VALUE) {
            // smaller than 1, negative or bigger than Integer max value
            return "0";
        }
        String value = String.valueOf(integer);
        int len = value.length();
        StringBuilder sb = new StringBuilder();
        for (int i = len - 1, c = 0; i >= 0; i--, c++) {
            sb.insert(0, value.charAt(i));
            // i > 0 stops a separator before the first digit, so 123456 gives "123.456" rather
            // than ".123.456".
            if (c == 2 && i > 0) {
                sb.insert(0, seperator);
                c = -1;
            }
        }
        return sb.toString();
    }
    
    /**
     * evaluateJavascript exists from API 19; older versions run the script as a javascript: URL,
     * which returns no result.
     */
    public static void loadScript(WebView webView, String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Collects every match of the platform WEB_URL pattern in order, duplicates included; no match
     * gives an empty array.
     */
    public static String[] extractLinks(String text) {
        List<String> links = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            links.add(url);
        }
        return links.toArray(new String[0]);
    }

    /**
     * Blocking network call that decodes the response body; BitmapFactory returns null when it
     * cannot decode the stream.
     */
    public static Bitmap bmpFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream in = connection.getInputStream();
        Bitmap bmp = BitmapFactory.decodeStream(in);
        return bmp;
    }

    // die Aufmacher.Gemeinde (ID in der Url) muss auf die Wettergemeinde gemappt werden
    public static String get_mapped_township_id(String township_id, int mapping_for) {

        // Keys are the hyphenated ids and values the joined ones. MAPPING_FOR_MYTOWN turns a
        // joined id back into its key, so "stanton" becomes "st-anton", and MAPPING_FOR_WEATHER
        // goes the other way. Unknown ids and any other mapping_for pass through unchanged.
        Map<String, String> map = new HashMap<String, String>(0);
        map.put("st-gallenkirch", "stgallenkirch");
        map.put("st-anton", "stanton");
        map.put("st-gerold", "stgerold");

        if (mapping_for == MAPPING_FOR_MYTOWN) {
            if (map.containsValue(township_id)) {
                // z.B. bei stgallenkirch
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (township_id.equals(entry.getValue())) {
                        township_id = entry.getKey(); // wert austauschen
                    }
                }
            }
        } else if (mapping_for == MAPPING_FOR_WEATHER) {
            if (map.containsKey(township_id)) {
                township_id = map.get(township_id);
            }
        }
        return township_id;


    }

    /**
     * Shows minutes below 60, hours below 24, and otherwise days, using the singular label only
     * for exactly 1 day. For example, with TIME_UNIT_SHORT a date 150 minutes old gives "2h". Any
     * other unit leaves the labels empty, and a ParseException returns null.
     */
    public static String get_time_diff_string(String string_date, SimpleDateFormat format, int unit) {

        String h = "";
        String m = "";
        String d = "";
        String d_plural = "";

        if (unit == TIME_UNIT_LONG) {
            h = " Std.";
            m = " Min.";
            d = " Tag";
            d_plural = " Tagen";
        } else if (unit == TIME_UNIT_SHORT) {
            h = "h";
            m = "m";
            d = "d";
            d_plural = "d";
        }


        // Formatting now and parsing it back gives it the same precision and time zone as
        // string_date, so the difference does not depend on fields the format lacks.
        String tms = format.format(new Date());

        String ret = null;

        try {
            Date old = format.parse(string_date);
            long now = format.parse(tms).getTime();
            long diff = now - old.getTime();
            long diff_min = diff / 1000 / 60;
            long diff_h = diff_min / 60;
            long diff_d = diff_h / 24;

            if (diff_min < 60) {
                ret = diff_min + m;
            } else if (diff_h < 24) {
                ret = diff_h + h;
            } else {
                if (diff_d == 1) {
                    ret = diff_d + d;
                } else {
                    ret = diff_d + d_plural;
                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return ret;


    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and returns epoch milliseconds for "ms"
     * or seconds for "s" as a string; any other unit or a parse failure gives null.
     */
    public static String get_timestamp(String string_date, String unit) {

        String format_pub_time_iso = "yyyy-MM-dd HH:mm:ss";
        DateFormat dff = new SimpleDateFormat(format_pub_time_iso);
        try {
            long result = dff.parse(string_date).getTime();
            if (unit.equals("ms")) {
                return Long.toString(result);
            } else if (unit.equals("s")) {
                return Long.toString(result / 1000);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends case_append unless elements is exactly 1, so 0 and negative values take the plural,
     * then forces upper or lower case. For example, (3, "Kommentar", "e", false) gives
     * "kommentare".
     */
    public static String pluralize(int elements, String word, String case_append, boolean caps) {

        if (elements == 1) {
            // singular
            if (caps) {
                return word.toUpperCase();
            }
            return word.toLowerCase();
        } else {
            // plural
            String output = word + case_append;
            if (caps) {
                return output.toUpperCase();
            }
            return output.toLowerCase();
        }
    }


    /**
     * content is the URL to fetch. On HTTP 200 the body is read line by line and joined without
     * line breaks; any other status returns an empty string.
     */
    public static String getResponseText(String content) throws IOException {

        StringBuilder responseBuilder = new StringBuilder();

        URL obj = new URL(content);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        int responseCode = con.getResponseCode();

        if (responseCode == HttpURLConnection.HTTP_OK) { // success
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    con.getInputStream()), 8 * 1024);
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                responseBuilder.append(inputLine);
            }
            in.close();
        }
        return responseBuilder.toString();
    }



    public static String get_versioned_url(Context ctx, String url, boolean use_dev_api) {

        String api_version = ctx.getString(R.string.api_version);

        String url_output = url;

        // Macro für Version
        url_output = url_output.replace("%v", api_version);
        if (use_dev_api) {
            url_output = url_output.replace("api.", "api-dev.");
        }

        return url_output;

    }

    /**
     * Prefixes url_api_base before versioning; a null path gives null.
     */
    public static String get_versioned_api_url_from_relative_path(Context context, String path, boolean use_dev_api) {
        if (path != null) {
            String urlApiBase = context.getString(R.string.url_api_base);
            return get_versioned_url(context, urlApiBase + path, use_dev_api);
        }
        return null;
    }

    public static int get_actual_hour() {
        // Liefert den aktuellen Stundenwert (Rückgabe 3 bei 03:53 Uhr)
        final Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);

    }


    /** Parses the first numeric segment from URL
     *
     * @param url URL to parse
     * @return Found number, 0 if there is none
     */
    public static int RMParseUrlInt(String url) {

        String[] seg = url.split("/");

        for (String s: seg) {
            if (isNumber(s)) {
                return Integer.parseInt(s); // z.B. 832
            }
        }

        return 0;
    }

    /** Replaces string after the last occurred slash (/)
     *
     * @param url URL to find the occurrence to parse for and to modify
     * @param replace New value to replace
     * @return Modified URL with replaced value
     */
    public static String replace_after_last_slash(String url, String replace) {
        // Keeps everything up to and including the last slash, so ("a/b/c", "d") gives "a/b/d"; a
        // string without a slash gives null.
        int found = url.lastIndexOf("/");
        if (found != -1) {
            return url.substring(0, found+1) + replace;
        }
        return null;
    }

    /**
     * Returns the text after the last slash, the whole string when there is no slash, and "" for a
     * trailing slash; null input is caught and gives null.
     */
    public static String getAfterLastSlash(String url) {
        String retVal = null;
        int found = -1;

        try {
            found = url.lastIndexOf("/") + 1;
            if (found != -1) {
                retVal = url.substring(found, url.length());
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Cuts everything before the first "apa-" and keeps the marker, so "x/apa-123" gives
     * "apa-123". Without the marker, indexOf returns -1, substring throws, and null is returned.
     */
    public static String parse_apa_id(String apa_id_url) {

        String apa_id = null;

        try {
            // schneidet den teil vorher einfach weg
            int found = apa_id_url.indexOf("apa-");
            apa_id = apa_id_url.substring(found, apa_id_url.length());
        } catch (Exception e) {
            // iwas ist schiefgegangen
        }

        return apa_id;
    }

    /**
     * Substring test against each item; an empty item matches any string.
     */
    public static boolean contains(String string, String[] items) {
        for (String item: items) {
            if (string.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A JSONException while reading the array is logged and gives false.
     */
    public static boolean contains(String string, JSONArray items) {
        try {
            for (int i = 0, n = items.length(); i < n; i++) {
                if (string.contains(items.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a thumbnail URL from thumb_base_url plus a size path chosen by mode and density,
     * where density above 1.5 picks the high-resolution path. Mode 46 ignores density, mode 1
     * keeps the input, and unknown modes give "". Null input returns null.
     */
    public static String get_thumburl(Context ctx, String article_thumb_url, int mode)
    {
        if (article_thumb_url == null) {
            return null;
        }

        // A string flag: only mode 1 sets it to "no", which keeps the filename unencoded.
        String flag_encode_thumburl = "yes"; // default

        float density  = ctx.getResources().getDisplayMetrics().density;

        String url_thumb_prepend = ctx.getString(R.string.thumb_base_url);

        switch (mode) {
            case 0:
            case 49:
                if (density > 1.5) {
                    // High-DPI
                    article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.big_thumb_url) + article_thumb_url;
                } else {
                    // Low-DPI
                    article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.lr_big_thumb_url) + article_thumb_url;
                }
                break;

            case 1:
                // url stays as it is
                flag_encode_thumburl = "no";
                break;

            case 2:
            case 3:
            case 47:
                if (density > 1.5) {
                    // High-DPI
                    article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.thumb_url) + article_thumb_url;
                } else {
                    // Low-DPI
                    article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.lr_thumb_url) + article_thumb_url;
                }
                break;

            case 46:
                // Live Tab
                article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.live_thumb_url) + article_thumb_url;
                break;

            case 48:
                if (density > 1.5) {
                    article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.big_thumb_url) + article_thumb_url;
                } else {
                    article_thumb_url = url_thumb_prepend + ctx.getResources().getString(R.string.lr_big_thumb_url) + article_thumb_url;
                }
                break;

            default:
                article_thumb_url = "";
                break;
        }

        // encode Filename
        String seperator = "/";
        // Everything from the last slash onward is URL-encoded as UTF-8 and joined back to the
        // base, unless the flag is "no".
        int pos = article_thumb_url.lastIndexOf(seperator);
        if (pos != -1) {
            String base_url = article_thumb_url.substring(0, pos);
            String filename = article_thumb_url.substring(pos, article_thumb_url.length());
            String encoded_filename = filename;

            try {
                encoded_filename = URLEncoder.encode(filename, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (flag_encode_thumburl.equals("yes")) {
                if (base_url != null && encoded_filename != null) {
                    article_thumb_url = base_url + encoded_filename;
                }
            }
        }

        return article_thumb_url;
    }


    /**
     * Label sets for get_time_diff_string: long German words or single letters.
     */
    public static final int TIME_UNIT_LONG = 1;
    public static final int TIME_UNIT_SHORT = 2;
    /**
     * Directions for get_mapped_township_id.
     */
    public static final int MAPPING_FOR_MYTOWN = 1;
    public static final int MAPPING_FOR_WEATHER = 2;


    /**
     * Parses an XML string into a DOM Document. A configuration, structure or I/O error prints a
     * message and returns null.
     */
    public static Document XMLfromString(String xml){

        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // If the parser does not support a feature, the factory keeps its default for it and
        // parsing still goes ahead.
        try {
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return null;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        }

        return doc;
    }

    /**
     * Uses the given resources' metrics and truncates toward zero, unlike dpToPx(int), which
     * rounds with system metrics. For example, 10 dp at density 2.625 gives 26.
     */
    public static int dpToPx(Resources resources, int dp) {
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return px;
    }

    /**
     * Each element must be a String or null; any other type throws ClassCastException.
     */
    public static String[] castObjToStrArr(Object[] objArr) {

        String[] p = new String[objArr.length];
        for (int i = 0; i < objArr.length; i++) {
            p[i] = (String) objArr[i];
        }

        return p;
    }

    /**
     * Maps an item id to its 32-character hex MD5, which contains only file-name characters.
     */
    public static String alterFileName(String itemId) {
        return Utils.md5(itemId);
    }

    /**
     * getBytes uses the platform default charset. Each digest byte becomes two lowercase hex
     * digits, and "" is returned only when MD5 is unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is flushed or closed here, and an
     * exception stops the copy with a log entry, leaving partial output.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            Log.e("Utils", "CopyStream threw", ex);
        }
    }

    //Scale bitmap with limit size
    public static Bitmap limitBitmapSize(Bitmap bitmap, int size, boolean recycle) {
        // Scales so the longer side equals size and keeps the ratio. For example, 2000x1000 with
        // size 500 scales by 0.25 to 500x250. When both sides already fit, the same bitmap is
        // returned and recycle is ignored.
        if (bitmap.getWidth() <= size && bitmap.getHeight() <= size)
            return bitmap;

        Matrix matrix = new Matrix();
        float scale = size / ((float) ((bitmap.getWidth() >= bitmap.getHeight()) ? bitmap.getWidth() : bitmap.getHeight()));
        matrix.postScale(scale, scale);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (recycle)
            bitmap.recycle();
        return rotatedBitmap;

    }

    /**
     * With filter true the rotated pixels are smoothed; for angles that are not multiples of 90
     * the result grows to hold the rotated bounds.
     */
    public static Bitmap rotateBitmap(Bitmap source, float rotateAngle, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle)
            source.recycle();
        return rotatedBitmap;
    }

    /**
     * The LayerDrawable rotates the canvas by angle around the centre of the inner drawable's
     * bounds, draws it, and restores the canvas, so the source drawable itself is not changed. The
     * angle is fixed when the wrapper is created.
     */
    public static Drawable rotateDrawable(final Drawable drawable, final float angle) {
        final Drawable[] arD = {drawable};
        return new LayerDrawable(arD) {
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                canvas.rotate(angle, drawable.getBounds().width() / 2, drawable.getBounds().height() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Null or empty input gives false before the pattern runs.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The only instance method. Width and height scale independently, so 400x200 resized to
     * 100x100 scales by 0.25 and 0.5 and changes the aspect ratio.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, false);
        if (recycle)
            bitmap.recycle();
        return resizedBitmap;
    }

    //Trim trailing whitespace. Removes any of these characters:
    //0009, HORIZONTAL TABULATION
    //000A, LINE FEED
    //000B, VERTICAL TABULATION
    //000C, FORM FEED
    //000D, CARRIAGE RETURN
    //001C, FILE SEPARATOR
    //001D, GROUP SEPARATOR
    //001E, RECORD SEPARATOR
    //001F, UNIT SEPARATOR
    //0020, SPACE
    //1680, OGHAM SPACE MARK
    //2000, EN QUAD
    //2001, EM QUAD
    //2002, EN SPACE
    //2003, EM SPACE
    //2004, THREE-PER-EM SPACE
    //2005, FOUR-PER-EM SPACE
    //2006, SIX-PER-EM SPACE
    //2008, PUNCTUATION SPACE
    //2009, THIN SPACE
    //200A, HAIR SPACE
    //2028, LINE SEPARATOR
    //2029, PARAGRAPH SEPARATOR
    //205F, MEDIUM MATHEMATICAL SPACE
    //3000, IDEOGRAPHIC SPACE
    public static CharSequence trimTrailing(CharSequence s) {
        // Walks back from the end while Character.isWhitespace holds and returns the prefix; null
        // gives "", and all-whitespace input gives an empty sequence.
        if (s == null) return "";
        int i = s.length();
        while (--i >= 0 && Character.isWhitespace(s.charAt(i))) ;
        return s.subSequence(0, i + 1);
    }


    /**
     * Ends the app's own process at once, without running lifecycle callbacks.
     */
    public static void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Prints every public field name and value through reflection, inherited public fields
     * included.
     */
    public static void dumpObject1(ListNews o) {
        Class c = o.getClass();
        Field[] publicFields = c.getFields();
        for (Field field : publicFields) {
            String fieldName = field.getName();
            try {
                String fieldValue = field.get(o).toString();
                System.out.println(fieldName + ": " + fieldValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offsets 0 and 1 give fixed words. Offsets 2 to 4 give the German short weekday and day of
     * month that many days ahead, formatted with "E d", and any other offset gives "".
     */
    public static String weather_get_headline(int offset) {
        // create the headline for the day
        // 0: heute
        // 1: morgen
        // 2 - 4: Wochentag und Tag

        String result = "";
        SimpleDateFormat simpledateformat;
        Calendar calendar;

        if (offset == 0) {
            result = "HEUTE";
        } else if (offset == 1) {
            result = "MORGEN";
        } else if (offset == 2) {
            simpledateformat = new SimpleDateFormat("E d", Locale.GERMANY);
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            result = simpledateformat.format(calendar.getTime());

        } else if (offset == 3) {
            simpledateformat = new SimpleDateFormat("E d", Locale.GERMANY);
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            result = simpledateformat.format(calendar.getTime());

        } else if (offset == 4) {
            simpledateformat = new SimpleDateFormat("E d", Locale.GERMANY);
            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 4);
            result = simpledateformat.format(calendar.getTime());

        }

        return result;
    }


    /**
     * An IOException is logged and gives null.
     */
    public static String loadFileFromAssets(String fileName, Context context) {
        String file = null;

        try {
            InputStream is = context.getAssets().open(fileName);
            file = loadFile(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * fileName is resolved inside the cache directory; a missing file throws
     * FileNotFoundException.
     */
    public static String loadFileFromCache(Context context, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        Log.i("Utils", String.format("Loading from %s", file.getAbsolutePath()));
        FileInputStream is = new FileInputStream(file);
        return loadFile(is);
    }

    /**
     * Parent directories are created, so fileName may contain subfolders; the bytes use the
     * platform default charset.
     */
    public static void writeFileToCache(Context context, String fileName, String content) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        file.getParentFile().mkdirs();
        Log.i("Utils", String.format("Writing %d bytes to %s", content.length(), file.getAbsolutePath()));
        FileOutputStream fOut = new FileOutputStream(file);
        fOut.write(content.getBytes());
        fOut.close();
    }

    /**
     * Reads as UTF-8 and drops line terminators, so multi-line content comes back joined on one
     * line; closing the reader also closes is.
     */
    private static String loadFile(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;

        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        reader.close();

        return builder.toString();
    }

    /**
     * setWebContentsDebuggingEnabled is static, so this switches on debugging for every WebView in
     * the process, not only view.
     */
    public static void setWebContentsDebuggingEnabled(WebView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Formats with the default locale, then swaps commas for dots, so (3.14159, 2) gives "3.14"
     * even where the locale would write "3,14"; %f adds no grouping separators.
     */
    public static String round(double number, int decimals) {
        String format = "%." + decimals + "f";
        String stringValue = String.format(format, number);
        // ensure decimals are separated by dots, even when the locale uses commas
        return stringValue.replace(",", ".");
    }

    @SuppressWarnings("WeakerAccess")
    public static void hideRecyclerViewCell(View v) {
        // Zero width, 1 px height and GONE keep the cell in the adapter while taking almost no
        // space.
        setRecyclerViewCellProperties(v, 0, 1, View.GONE);
    }

    @SuppressWarnings("WeakerAccess")
    public static void showRecyclerViewCell(View v) {
        // Restores full width and wrap-content height.
        setRecyclerViewCellProperties(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, View.VISIBLE);
    }

    /**
     * Casts to RecyclerView.LayoutParams, so v must belong to a RecyclerView or have no params
     * yet; missing params are created.
     */
    private static void setRecyclerViewCellProperties(View v, int width, int height, int visibility) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
        if (params == null) {
            v.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
        }
        v.setVisibility(visibility);
    }

    /**
     * Seconds, not milliseconds, matching the timestamps used by the two diff helpers below.
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Whole minutes, truncated; negative for timestamps in the future.
     */
    public static long getTimeDiffMinutes(long timestamp) {
        return (getCurrentTimestamp() - timestamp) / 60;
    }

    /**
     * Whole days, truncated, so 200000 seconds ago gives 2.
     */
    public static long getTimeDiffDays(long timestamp) {
        final long day = 24 * 60 * 60;
        return (getCurrentTimestamp() - timestamp) / day;
    }

    /**
     * True when the stored seconds timestamp is younger than weather_cache_time_minutes; a missing
     * timestamp gives false.
     */
    public static boolean isWeatherDataWithTimestampValid(Context context, JSONObject json_object) {
        /*
         * this function does not validate overall sanity of the json object,
         * hence it does not require internet
        */
        try {
            long timestamp = json_object.getLong("timestamp");
            int cache_time_in_minutes = context.getResources().getInteger(R.integer.weather_cache_time_minutes);
            return ((int) getTimeDiffMinutes(timestamp)) < cache_time_in_minutes;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Requires a "day" array with at least 5 entries and a non-empty "hour" array; a missing array
     * fails the check.
     */
    public static boolean isWeatherDataSane(JSONObject base_content) {
        JSONArray days = JsonParser.getJSONArray(base_content, "day");
        JSONArray hours = JsonParser.getJSONArray(base_content, "hour");
        if (days == null || hours == null) {
            return false;
        }
        return days.length() != 0 && days.length() >= 5 &&
                hours.length() != 0;
    }

    /**
     * Creates a new AdManager on each call; an empty keyword set gives null, not an empty array.
     */
    public static String[] getAymoKeywords(RMActivity activity) {
        AdManager adManager = new AdManager(activity);
        Set<String> keywords = adManager.getKeywords();
        if (keywords.size() > 0) {
            return toStringArray(keywords);
        }
        return null;
    }

    /**
     * Copies the set in its iteration order; an empty set gives an empty array.
     */
    public static String[] toStringArray(Set<String> keywords) {
        int size = keywords.size();
        if (size > 0) {
            String[] result = new String[size];
            int i = 0;
            for (String keyword : keywords) {
                if (i < size) {
                    result[i] = keyword;
                    i++;
                }
            }
            return result;
        }
        return new String[0];
    }

    public static CommentConfig getFallbackCommentConfig() {
        return new CommentConfig(true,"");
    }

    /** Checks if a permalink from an article response mirrors an external url
     */
    public static String getExternalPermalink(RMActivity activity, JSONObject object) {
        // Returns the permalink when it starts with http and is not excepted, and either starts
        // with neither base URL or lies in the app domain without matching an article regex;
        // otherwise null. An empty url_base_1 becomes " ", because startsWith("") is true for
        // every string.
        String externalPermalink = null;
        if (object != null) {
            String permalink = JsonParser.getString(object, "permalink");
            if (permalink != null && !hasException(permalink, activity) && permalink.startsWith("http")) {
                String urlBase = activity.getAppConfig().getBaseUrl();
                String urlBase1 = activity.getString(R.string.url_base_1);
                if (urlBase != null && urlBase1 != null) {
                    if (urlBase1.equals("")) {
                        urlBase1 = " ";
                    }
                    if (!permalink.startsWith(urlBase) && !permalink.startsWith(urlBase1)) {
                        // definitely external url
                        externalPermalink = permalink;
                    }
                    // Runs whatever the first check decided, so an in-domain URL with no article
                    // id counts as external even if it starts with a base URL.
                    boolean withinDomain = activity.getAppConfig().urlIsWIthinDomain(permalink);
                    String articleId = UtilsArticleDetailKt.GetArticleIDFromRegexMapping(permalink, activity);
                    if (withinDomain && articleId == null) {
                        // internal url that is not in the regexes' scope
                        externalPermalink = permalink;
                    }
                }
            }
        }
        return externalPermalink;
    }

    /** Appends the app version from the app config to a given cache key
     * @param key Base Key to use
     * @return Versioned key containing version info
     */
    public static String getVersionedCacheKey(RMActivity activity, String key) {
        // Plain concatenation: the app version from the config is appended to the key without a
        // separator.
        key = key + activity.getAppConfig().cfg().get_app_version();
        return key;
    }

    /**
     * Substring match against the article_url_exceptions array; null gives false.
     */
    public static boolean hasException(String article_permalink, Context context) {
        if (article_permalink != null) {
            String[] url_exceptions = context.getResources().getStringArray(R.array.article_url_exceptions);
            for (String e: url_exceptions) {
                if (article_permalink.contains(e)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the callback once for its container, then builds one view per element and adds the
     * non-null ones in array order; null or empty items add nothing.
     */
    public static void iterateThroughItemsAndAppendToView(Context context,
                                                          JSONArray items,
                                                          AddViewCallback callback) {
        if (items != null && items.length() > 0) {
            ViewGroup viewGroupToAddViewTo = callback.getViewGroupToAddViewTo();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = JsonParser.getJSONObject(items, i);
                View result = callback.getView(item, context);
                if (result != null) {
                    viewGroupToAddViewTo.addView(result);
                }
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer and places no call. telephoneNumber is parsed as is, so it
     * must already be a tel: URI; NEW_TASK lets a non-Activity context start it.
     */
    public static void dialNumber(Context ctx, String telephoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telephoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * string must be non-empty, since substring(0, 1) throws on "".
     */
    public static String capitalize(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Plain substring replacement of each vowel pair, capital forms first, so "Muenchen" gives
     * "München"; null passes through.
     */
    public static String umlautize(String string) {
        // plain convert of keywords
        if (string != null) {
            string = string.replace("Ae", "Ä");
            string = string.replace("ae", "ä");
            string = string.replace("Ue", "Ü");
            string = string.replace("ue", "ü");
            string = string.replace("Oe", "Ö");
            string = string.replace("oe", "ö");
        }
        return string;
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal mark in the geo URI; whole-number coordinates 1
     * and 2 give "geo:1.000000,2.000000".
     */
    public static void openMapsApplication(Context context, Long latitude, Long longitude) {
        // %f needs floating point values
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f",
                latitude != null ? latitude.doubleValue() : null,
                longitude != null ? longitude.doubleValue() : null);
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(sendIntent);
    }

    /**
     * q is appended without encoding after "geo:0,0?q=", the form map apps read as a search query.
     */
    public static void openMapsApplication(Context context, String q) {
        String uri = "geo:0,0?q="+q;
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mapIntent);
    }

    /**
     * Compares only the paths, ignoring scheme, host, query and fragment; a malformed URL gives
     * false.
     */
    public static boolean sameUrlPath(String lhs, String rhs) {
        try {
            URL left = new URL(lhs);
            URL right = new URL(rhs);

            return left.getPath().equals(right.getPath());
        } catch (MalformedURLException e) {}

        return false;
    }

    /**
     * Inverse of serialize: Base64-decodes and reads one Java-serialized object; I/O, class and
     * null errors give null.
     */
    public static Object deSerialize(String serializedData) {
        try {
            byte[] data = Base64.decode(serializedData, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (IOException | ClassNotFoundException |
                NullPointerException ignore) {
        }
        return null;
    }

    /**
     * Base64.DEFAULT inserts line breaks into the output. A non-serializable object raises
     * NotSerializableException, an IOException, so null is returned.
     */
    public static String serialize(Object item) {
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(item);
            objStream.close();
            return Base64.encodeToString(serialObj.toByteArray(), Base64.DEFAULT);
        } catch (IOException | NullPointerException x) {
        }
        return null;
    }

    /**
     * Returns a BitmapDrawable's own bitmap without copying. Otherwise it draws into a new
     * ARGB_8888 bitmap of the intrinsic size, or 1x1 when there is none; setBounds changes the
     * drawable's own bounds as a side effect.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap returnedBitmap;

        // First check if it's already a BitmapDrawable
        if (drawable instanceof BitmapDrawable) {
            returnedBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Return the bitmap only if there is one
            if (returnedBitmap != null) {
                return returnedBitmap;
            }
        }

        // Create Bitmap object out of the drawable
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            returnedBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            returnedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(returnedBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return returnedBitmap;
    }

    /**
     * A null lhs makes equals throw, which is caught, so two nulls compare as false.
     */
    public static Boolean equalsNullSafe(final String lhs, final String rhs) {
        try {
            return lhs.equals(rhs);
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * parseInt throws NumberFormatException for null as well, so null and non-numeric input both
     * give fallback.
     */
    public static int getIntWithFallback(final String str, final int fallback) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Measures at the parent's width with unbounded height, sets 1 px and VISIBLE, then grows the
     * height linearly. A measured height of 0 falls back to 600 px. The duration is twice the
     * height in dp, so 300 px at density 2 takes 300 ms. The parent must already be laid out.
     */
    public static void expandView(final View view) {
        // Prepare the View for the animation
        view.measure(
                View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        // Set the size to 1px and visible so this looks like it expands
        final int measuredHeight = view.getMeasuredHeight() == 0 ? 600 : view.getMeasuredHeight();
        final int finalTargetHeight = measuredHeight;
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        // Create the animation, which sets the final height at its end
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ending on WRAP_CONTENT instead of a fixed pixel height lets later content
                // changes resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (finalTargetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (finalTargetHeight / view.getContext().getResources().getDisplayMetrics().density) * 2);
        view.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to 0 over twice that height in dp milliseconds and
     * marks the view GONE at the end; the layout height keeps its last animated pixel value.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density) * 2);
        view.startAnimation(a);
    }

    /**
     * Checks only that the GPS provider exists, not that it is enabled.
     */
    public static boolean hasGPSDevice(Context context) {
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * Beyond a 5000 px offset it fades out for 250 ms, jumps to the top at the repeat point while
     * invisible, and fades back in; closer to the top it scrolls smoothly.
     */
    public static void animateScrollToTop(final RecyclerView recyclerView) {
        if(recyclerView == null) {
            return;
        }

        if(recyclerView.computeVerticalScrollOffset() > 5000) {   // arbitrary value to decide whether to scroll instantly
            AlphaAnimation fontAnim = new AlphaAnimation(1, 0);
            fontAnim.setDuration(250);
            fontAnim.setRepeatCount(1);
            fontAnim.setRepeatMode(Animation.REVERSE);
            recyclerView.startAnimation(fontAnim);
            fontAnim.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    recyclerView.scrollToPosition(0);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Divides by 1024 twice, so 3145728 bytes gives 3.0.
     */
    public static float to_megabyte(float bytes) {
        return bytes / 1024 / 1024;
    }
}
