package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGallery;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;

/**
 * Downloads an image of the gallery: shows it in the image view or,
 * without one, shares it on facebook (the gallery's share button)
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private ActivityGallery activity;

    public DownloadImageTask(ImageView imageView, ActivityGallery activity) {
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
        if (bitmap == null) {
            Toast.makeText(activity, activity.getString(R.string.error_gallery_share), Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        new ShareDialog(activity).show(content);
    }
}
