package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.russmedia.com.newsportalapps_v3.dataobjects.UGCAttachment;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import org.ffmpeg.android.Clip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a video attachment of the Leserreporter in the upload cache folder (outputFile) and
 * hands the attachment, with its size, back to the activity's preview.
 * No ffmpeg transcoder is available: the video is copied as it is, the output clip settings are not applied.
 */
public class VideoShrinkerTask extends AsyncTask<String, Void, Integer> {

    private Clip inputClip;
    private String outputFile;
    private ActivityLeserreporter activity;
    private UGCAttachment attachment;

    public VideoShrinkerTask(File workingDir, ActivityLeserreporter context, Clip inputClip, Clip outputClip, String outputFile,
                             ActivityLeserreporter activity, UGCAttachment attachment) {
        this.inputClip = inputClip;
        this.outputFile = outputFile;
        this.activity = activity;
        this.attachment = attachment;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            FileInputStream is = new FileInputStream(inputClip.path);
            FileOutputStream os = new FileOutputStream(outputFile);
            Utils.CopyStream(is, os);
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) new File(outputFile).length();
    }

    @Override
    protected void onPostExecute(Integer size) {
        attachment.setSize(size);
        activity.hideProgressDialog();
        activity.add_preview_image(attachment);
    }
}
