// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): a taken picture as a Bitmap.
package io.fotoapparat.result;

import android.graphics.Bitmap;

public class BitmapPhoto {

    public final Bitmap bitmap;

    public BitmapPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
