package android.russmedia.com.newsportalapps_v3;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Leserreporter;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** a reader report with a picture of the camera and one of the gallery, sent from the menu's reader-report screen */
@RunWith(RobolectricTestRunner.class)
public class LeserreporterTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    /** the gallery app's side of a pick: the picked picture's file and type, as the media store answers them */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aReportWithAPictureOfTheCameraAndOneOfTheGalleryReachesTheBackend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM_0042.jpg");
        ImageIO.write(new BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.picture);
        Robolectric.setupContentProvider(Gallery.class, "media");

        Activity reporter = Reader.fromMenu(Reader.start(), R.id.menu_leserreporter);
        assertTrue(reporter instanceof ActivityLeserreporter);
        ViewGroup previews = reporter.findViewById(R.id.leserreporter_preview_holder);
        reporter.findViewById(R.id.seserreporter_takePicture).performClick();
        reporter.findViewById(R.id.cameraButton).performClick();
        assertTrue(Launcher.waitFor(() -> previews.getChildCount() == 1, 5000));
        reporter.findViewById(R.id.leserreporter_choose).performClick();
        Intent pick = shadowOf(reporter).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(reporter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
        assertEquals(2, previews.getChildCount());
        // the gallery's picture is scaled to 1024 px
        Bitmap picked = ((BitmapDrawable) ((ImageView) previews.getChildAt(1).findViewById(R.id.leserreporter_preview)).getDrawable()).getBitmap();
        assertEquals(1024, picked.getWidth());
        assertEquals(768, picked.getHeight());

        Reader.type(reporter, R.id.leserreporter_title, "Baustelle am Gürtel");
        Reader.type(reporter, R.id.leserreporter_keywords, "Verkehr, Gürtel");
        Reader.type(reporter, R.id.leserreporter_username, "Anna Berger");
        Reader.type(reporter, R.id.leserreporter_email, "anna@example");
        int before = Leserreporter.reports.size();
        // the form's own checks: a description and a valid e-mail address
        reporter.findViewById(R.id.leserreporter_send_button).performClick();
        assertEquals(reporter.getString(R.string.register_error_no_val).replace("%s", reporter.getString(R.string.leserreporter_description)),
                ShadowToast.getTextOfLatestToast());
        Reader.type(reporter, R.id.leserreporter_description, "Seit Tagen steht der Verkehr.");
        reporter.findViewById(R.id.leserreporter_send_button).performClick();
        assertEquals(reporter.getString(R.string.register_error_email), ShadowToast.getTextOfLatestToast());
        Launcher.waitFor(() -> false, 500);
        assertEquals(before, Leserreporter.reports.size());

        Reader.type(reporter, R.id.leserreporter_email, "anna@example.com");
        // sent while the backend can't be reached: the form says so and is free again
        Backend.stop();
        reporter.findViewById(R.id.leserreporter_send_button).performClick();
        assertTrue(Launcher.waitFor(() -> reporter.getString(R.string.leserreporter_data_upload_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(reporter.isFinishing());
        Backend.start();
        reporter.findViewById(R.id.leserreporter_send_button).performClick();
        assertTrue(Launcher.waitFor(reporter::isFinishing, 10000));
        assertEquals(reporter.getString(R.string.leserreporter_data_uploaded), ShadowToast.getTextOfLatestToast());
        Leserreporter.Report report = Leserreporter.reports.get(before);
        assertEquals("Baustelle am Gürtel", report.fields.get("title"));
        assertEquals("Seit Tagen steht der Verkehr.", report.fields.get("description"));
        assertEquals("Anna Berger", report.fields.get("username"));
        assertEquals("anna@example.com", report.fields.get("email"));
        assertEquals(2, report.files.size());
        assertTrue(report.files.get(0).name.startsWith("volAT_image"));
        assertEquals("DCIM_0042.jpg", report.files.get(1).name);
        for (Leserreporter.Upload file : report.files) {
            assertEquals("image/png", file.type);
            assertTrue(file.data.length > 0);
        }
    }
}
