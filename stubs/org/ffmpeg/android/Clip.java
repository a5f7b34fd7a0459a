// Stand-in for org.ffmpeg.android.Clip (ffmpeg-android-java, not served by any registry): the description of a
// video file handed to the ffmpeg wrapper. Plain holder; only the frame size of an existing file is read here
// (without ffmpeg), the codecs and the frame rate stay unset until the caller sets them.
package org.ffmpeg.android;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class Clip {

    public String path;
    public String videoCodec;
    public String videoFps;
    public String audioCodec;
    public int width;
    public int height;

    public Clip(String path) {
        this.path = path;
        if (new File(path).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
