package android.russmedia.com.newsportalapps_v3.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGallery;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Home screen widget showing the latest gallery of the "girls" list element;
 * a tap opens that gallery (or the app while no girls have been loaded)
 */
public class GirlsWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_girls);
        Intent intent = new Intent(context, CubeActivity.class);
        String imageUrl = null;

        JSONObject girl = JsonParser.getJSONObject(Girls.getInstance().get_data(), 0);
        if (girl != null) {
            views.setTextViewText(R.id.girls_widget_title, JsonParser.getString(girl, "title"));
            imageUrl = JsonParser.getString(girl, "thumbnail");
            intent = new Intent(context, ActivityGallery.class);
            intent.putExtra("galleryid", String.valueOf(JsonParser.getInt(girl, "id")));
            intent.putExtra("showAds", true);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.girls_widget_image, pendingIntent);
        views.setOnClickPendingIntent(R.id.girls_widget_title, pendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        if (imageUrl != null) {
            Picasso.get().load(imageUrl).into(views, R.id.girls_widget_image, appWidgetIds);
        }
    }
}
