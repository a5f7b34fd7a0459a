package mobi.zallefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zallefen.sync.PASyncConfigurationModel;

/**
 * Image helpers of the ZalleFen SDK: downloads the notification images and draws its own icons and logos.
 * The downloads block, so they must not run on the main thread.
 */
public class PAImageUtils {

    private static final int TIMEOUT_MILLIS = 15000;

    private static final int ICON_SIZE_DP = 32;

    private static final int GLYPH_SIZE_PX = 96;

    /**
     * Downloads an image
     *
     * @param url     the image URL
     * @param fromCdn true to load the image through the content CDN of the configuration (c_cdn), if any
     * @param sampled true to scale the image down by the image sampling rate of the configuration (img_smp_rate)
     * @return the image, or null if it could not be downloaded or decoded
     */
    public static Bitmap drawableFromUrl(Context context, String url, boolean fromCdn, boolean sampled) {
        if (PAStringUtils.isEmptyString(url)) {
            return null;
        }
        PASyncConfigurationModel configurationModel = new PASyncConfigurationModel(context);
        String imageUrl = url;
        if (fromCdn && !PAStringUtils.isEmptyString(configurationModel.getC_cdn())) {
            imageUrl = configurationModel.getC_cdn() + url;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (sampled && configurationModel.getImg_smp_rate() > 1) {
            options.inSampleSize = configurationModel.getImg_smp_rate();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            if (bitmap == null) {
                PALogger.logError("Could not decode the image " + imageUrl);
            }
            return bitmap;
        } catch (Exception e) {
            PALogger.logError("Could not download the image " + imageUrl + ": " + e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Decodes an image resource of the app
     */
    public static Bitmap bitmapFromResource(Context context, int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * Downloads an action button icon and scales it to the icon size
     */
    public static Bitmap iconFromUrl(Context context, String url) {
        Bitmap image = drawableFromUrl(context, url, false, false);
        if (image == null) {
            return null;
        }
        int size = Math.round(ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        return Bitmap.createScaledBitmap(image, size, size, true);
    }

    /**
     * Draws the "drag to expand" arrow shown in the small view
     */
    public static Bitmap getDragToExpandImage(Context context) {
        int size = Math.round(ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 10f);
        Path arrow = new Path();
        arrow.moveTo(size * 0.25f, size * 0.4f);
        arrow.lineTo(size * 0.5f, size * 0.65f);
        arrow.lineTo(size * 0.75f, size * 0.4f);
        canvas.drawPath(arrow, paint);
        return bitmap;
    }

    /**
     * Draws the play sign laid over video images
     */
    public static Bitmap getPlayOverVideoImage() {
        return drawPlay(Color.argb(128, 0, 0, 0));
    }

    public static Bitmap getOutbrainLogo() {
        return drawLabel("Outbrain", Color.TRANSPARENT, Color.DKGRAY, GLYPH_SIZE_PX * 3, GLYPH_SIZE_PX / 2);
    }

    public static Bitmap getTaboolaLogo() {
        return drawLabel("Taboola", Color.TRANSPARENT, Color.rgb(0, 66, 143), GLYPH_SIZE_PX * 3, GLYPH_SIZE_PX / 2);
    }

    /*
     * Default action button icons, for buttons that bring neither an icon name nor an icon URL
     */
    public static Bitmap getActionButtonIconShare() {
        return drawLabel("<", Color.GRAY, Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconFacebook() {
        return drawLabel("f", Color.rgb(59, 89, 152), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconWhatsapp() {
        return drawLabel("W", Color.rgb(37, 211, 102), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconSms() {
        return drawLabel("SMS", Color.rgb(76, 175, 80), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconEmail() {
        return drawLabel("@", Color.rgb(219, 68, 55), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconCalendar() {
        return drawLabel("31", Color.rgb(30, 136, 229), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconVideo() {
        return drawPlay(Color.rgb(229, 57, 53));
    }

    public static Bitmap getActionButtonIconUrl() {
        return drawLabel("www", Color.rgb(96, 125, 139), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    public static Bitmap getActionButtonIconNavigate() {
        return drawLabel("N", Color.rgb(66, 133, 244), Color.WHITE, GLYPH_SIZE_PX, GLYPH_SIZE_PX);
    }

    /**
     * Draws a white play triangle on a circle of the given color
     */
    private static Bitmap drawPlay(int circleColor) {
        Bitmap bitmap = Bitmap.createBitmap(GLYPH_SIZE_PX, GLYPH_SIZE_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(circleColor);
        canvas.drawCircle(GLYPH_SIZE_PX / 2f, GLYPH_SIZE_PX / 2f, GLYPH_SIZE_PX / 2f, paint);
        paint.setColor(Color.WHITE);
        Path triangle = new Path();
        triangle.moveTo(GLYPH_SIZE_PX * 0.38f, GLYPH_SIZE_PX * 0.28f);
        triangle.lineTo(GLYPH_SIZE_PX * 0.74f, GLYPH_SIZE_PX * 0.5f);
        triangle.lineTo(GLYPH_SIZE_PX * 0.38f, GLYPH_SIZE_PX * 0.72f);
        triangle.close();
        canvas.drawPath(triangle, paint);
        return bitmap;
    }

    /**
     * Draws a label centered on a rounded rectangle (a circle for square sizes) of the given color
     */
    private static Bitmap drawLabel(String label, int backgroundColor, int textColor, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        float radius = Math.min(width, height) / 2f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        paint.setColor(textColor);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(height * (label.length() > 2 && width == height ? 0.3f : 0.55f));
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(label, width / 2f, baseline, paint);
        return bitmap;
    }
}
