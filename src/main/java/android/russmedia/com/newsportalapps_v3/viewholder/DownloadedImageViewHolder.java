/*
 * A plain holder that pairs an ImageView with the list position it shows.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.widget.ImageView;

public class DownloadedImageViewHolder {
    public ImageView imageView;
    public int position;
}
