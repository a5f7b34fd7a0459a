package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;

/**
 * Downloads an image (e.g. the author's avatar) and shows it round in the image view
 */
public class DownloadRoundedImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private RMActivity activity;

    public DownloadRoundedImageTask(ImageView imageView, RMActivity activity) {
        this.imageView = imageView;
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            return Utils.bmpFromUrl(urls[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            drawable.setCircular(true);
            imageView.setImageDrawable(drawable);
        }
    }
}
