/*
 * A plain holder that bundles one TextView with one ImageView for a row.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class GalViewHolder {

    public TextView text;
    public ImageView image;
}
