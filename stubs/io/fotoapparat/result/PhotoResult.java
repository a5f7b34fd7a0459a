// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): a picture just taken. With no camera sensor
// here the picture is plain black (nothing is in front of the lens), at the size it was taken at.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.result.transformer.ResolutionTransformer;

public class PhotoResult {

    private final Resolution resolution;
    private final Handler handler;

    // resolution is null when no picture was taken
    public PhotoResult(Resolution resolution, Handler handler) {
        this.resolution = resolution;
        this.handler = handler;
    }

    public PendingResult<BitmapPhoto> toBitmap(ResolutionTransformer sizeTransformer) {
        BitmapPhoto photo = null;
        if (resolution != null) {
            Resolution size = sizeTransformer.transform(resolution);
            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            photo = new BitmapPhoto(bitmap);
        }
        return new PendingResult<>(photo, handler);
    }
}
