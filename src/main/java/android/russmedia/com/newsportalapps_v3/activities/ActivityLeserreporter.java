/*
 * Runs the reader-report screen, where a user writes a description, attaches up to four photos or
 * one MP4 video and uploads them as a report. Attachments come from the in-app Fotoapparat camera
 * or the system media picker. Each one is shrunk, rotated or re-encoded into a cache folder before
 * being added to attachment_list and to a row of preview views. The list, the preview row and
 * current_upload_size are kept in step so deleting a preview can find its attachment by position.
 * submit() validates the form and starts UgcUploadTask, whose server reply comes back through
 * apiResponseReceived().
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.UgcUploadTask;
import android.russmedia.com.newsportalapps_v3.asynctasks.VideoShrinkerTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.UGCAttachment;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.RMPermission;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.WhenDoneListener;
import io.fotoapparat.result.transformer.ResolutionTransformersKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.ffmpeg.android.Clip;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state lives in instance fields: attachment_list and the preview row are appended
 * together in add_preview_image and removed together in delete_preview, so index i in one always
 * matches child i in the other.
 */
public class ActivityLeserreporter extends RMActivity {
    private String TAG = "Leserreporter";
    /**
     * Request code passed to startActivityForResult in add_ressource and matched again in
     * onActivityResult.
     */
    private static final int SELECT_MEDIA = 100;
    public static final int UGC_UPLOAD_FINISHED = 200;

    /**
     * Longest side, in pixels, passed to Utils.limitBitmapSize when a picked image is scaled down.
     */
    private static final int MAX_LENGTH_IMAGE = 1024; // maximal pixels which are allowed, for images
    /**
     * Per-image cap of 8,388,608 bytes, checked against the size of the re-encoded temp file, not
     * the original.
     */
    private static final int MAX_SIZE_IMAGE = 1024 * 1024 * 8; // maximal image size which is allowed
    /**
     * Total budget of 33,554,432 bytes; add_preview_image rejects any attachment that would push
     * current_upload_size past it.
     */
    private static final int MAX_SIZE_ALL = 1024*1024*32; // maximal size which can be uploaded (image and video)
    /**
     * Checked by take_picture and add_ressource before a new attachment is started.
     */
    private static final int MAX_AMOUNT_FILES = 4;
    /**
     * Holds file extensions, not MIME strings, because getMimeType converts the content MIME type
     * to an extension before comparison.
     */
    private static final String[] SUPPORTED_FILE_TYPES = {"jpg", "jpeg", "png", "mp4"};
    private static final String[] SUPPORTED_VIDEO_TYPES = {"mp4"};
    private static final String[] SUPPORTED_IMG_TYPES = {"jpg", "jpeg", "png"};
    /**
     * Type codes stored in UGCAttachment and read back to choose the preview icon and to allow
     * only one video.
     */
    private static final int TYPE_IMG = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * Read by the description TextWatcher but never compared against the line count there.
     */
    public int editor_max_lines = 5;

    /**
     * Set by handle_tmp_uploadfolder in onCreate; submit and the image and video helpers all
     * assume it is non-null, so it must be initialised before any of them runs.
     */
    private File upload_cache_dir = null;

    /**
     * Running sum of attachment sizes in bytes, raised in add_preview_image and lowered in
     * delete_preview.
     */
    private float current_upload_size = 0;

    /**
     * Created in onCreate after the view setup, so nothing may touch it before that point in
     * onCreate.
     */
    private ArrayList<UGCAttachment> attachment_list;

    /**
     * Built only when both camera_view and use_camera exist in the layout; onStart and onStop
     * check for null because of this.
     */
    Fotoapparat foto;
    CameraView camera_view;
    ImageView use_camera;
    ImageView cameraButton;
    ConstraintLayout elements_layout;
    View background_filter;
    View camera_tools;
    /**
     * True while the camera tools replace the form, so onBackPressed closes the camera instead of
     * the activity.
     */
    Boolean isInCameraView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws when
        // the content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leserreporter);

        // Logs an analytics event with the label "started" each time the activity is created,
        // including after recreate().
        String fb_analytics_started_event_name = getResources().getString(R.string.fb_analytics_activity_leserreporter_start);
        logCustomFirebaseEvent(fb_analytics_started_event_name, "started", "");

        // Views are looked up by string name through Utils, so any of them may be null when a
        // layout lacks the id; the code null-checks most of them.
        Button send_button = (Button) Utils.findViewById(this, "leserreporter_send_button");
        camera_view = (CameraView) Utils.findViewById(this, "camera_view");
        use_camera = (ImageView) Utils.findViewById(this, "seserreporter_takePicture");
        cameraButton = (ImageView) Utils.findViewById(this, "cameraButton");
        elements_layout = (ConstraintLayout) Utils.findViewById(this, "elements_layout");
        background_filter = (View) Utils.findViewById(this, "leserreporter_background_filter");
        camera_tools = (View) Utils.findViewById(this, "cameraTools");

        if (send_button != null) {
            send_button.setBackgroundColor(this.getAppConfig().getBaseColor());
        }

        // The camera is configured only if the layout contains the preview and the take-picture
        // control; highest resolution, back lens, and the first focus and flash modes the device
        // supports, in the order given.
        if (camera_view != null && use_camera != null) {
            foto = Fotoapparat
                    .with(this)
                    .into(camera_view)
                    .previewScaleType(ScaleType.CenterCrop)
                    .photoResolution(ResolutionSelectorsKt.highestResolution())
                    .lensPosition(LensPositionSelectorsKt.back())
                    .focusMode(SelectorsKt.firstAvailable(
                            FocusModeSelectorsKt.continuousFocusPicture(),
                            FocusModeSelectorsKt.autoFocus(),
                            FocusModeSelectorsKt.fixed()
                    ))
                    .flash(SelectorsKt.firstAvailable(
                            FlashSelectorsKt.autoRedEye(),
                            FlashSelectorsKt.autoFlash(),
                            FlashSelectorsKt.torch()
                    ))
                    .build();
            // Hides the camera control and requests permission when CAMERA is not yet granted; the
            // grant later recreates the activity.
            checkCameraPermission();
        }

        // Tapping empty space in the wrapper hides the keyboard using the token of the tapped
        // view's window.
        View wrapper = Utils.findViewById(this, "wrapper_leserreporter");
        if (wrapper instanceof ConstraintLayout) {
            // hide soft keyboard on tap
            ((ConstraintLayout) wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });
        }

        // Order matters: the upload folder and attachment list must exist before any picker or
        // camera result arrives, and the size label starts at 0.
        this.set_actionbar(null, 0);
        this.set_upload_size_count(current_upload_size);
        this.processPrivacyHint();
        this.set_email_edit_switch();
        this.set_text_edit_line_restriction();
        this.handle_tmp_uploadfolder();
        this.attachment_list = new ArrayList<>();

        // A click captures a photo; the touch listener only tints the button while pressed.
        if (cameraButton != null) {
            cameraButton.setOnClickListener(view -> captureImage());
            // Alpha 150 darkens the icon on press and alpha 0 removes the tint on release.
            cameraButton.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //  PRESSED
                    cameraButton.setColorFilter(Color.argb(150, 50, 50, 50));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //  RELEASED
                    cameraButton.setColorFilter(Color.argb(0, 50, 50, 50));
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            });
        }
    }

    /**
     * Delegates formatting of the privacy hint text view to Utils.
     */
    private void processPrivacyHint() {
        TextView privacy_hint_textview = (TextView) findViewById(R.id.leserreporter_privacy_hint);
        Utils.processPrivacyHint(privacy_hint_textview, this);
    }

    /**
     * Button handler; validation differs by config, and on success it shows a progress dialog and
     * starts UgcUploadTask on the thread pool executor with the versioned API url.
     */
    public void submit(View v) {
        EditText description = (EditText) findViewById(R.id.leserreporter_description);
        EditText email = (EditText) findViewById(R.id.leserreporter_email);

        // Both fields are trimmed, so text made only of spaces counts as empty.
        String upload_email = email.getText().toString().trim();
        String upload_description = description.getText().toString().trim();

        // The switch is optional in the layout; without it switch_state stays false.
        Switch email_switch = (Switch) Utils.findViewById(this, "leserreporter_switch");
        boolean switch_state = false;

        if (email_switch != null) {
            switch_state = email_switch.isChecked();
        }

        // Single-sign-on mode needs only a description, plus a valid email when the user is
        // neither logged in nor has the switch on.
        if (this.getAppConfig().cfg().use_sso()) {
            boolean user_logged_in = User.isUserLoggedin(this);
            boolean error_cancel_upload = false;

            // Example: a logged-out user with the switch off and email "abc" gets the email error;
            // the same user with the switch on skips email checks entirely.
            if ((!user_logged_in) && !switch_state && !Utils.isValidEmail(upload_email)) {
                Toast.makeText(this, getResources().getString(R.string.register_error_email), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            } else if (upload_description.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_description)), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            }

            if (error_cancel_upload == false) {
                ArrayList<UGCAttachment> util_list = this.attachment_list;

                // An empty list is sent to the upload task as null.
                if (util_list.size() == 0) {
                    util_list = null;
                }

                // send data
                showProgressDialog(getString(R.string.leserreporter_data_uploading));

                // The devApiActive flag in shared preferences, default false, selects which
                // versioned url Utils builds.
                String url = Utils.get_versioned_url(this, getString(R.string.url_api_leserreporter), SharedPreferencesCache.getBoolean(this, "devApiActive", false));
                // Logs which of four combinations of login and switch state started the upload.
                logEvent(user_logged_in, switch_state);

                // Logged-in users send their stored login, token, hash and cookie and a null
                // email; others send the typed email and null credentials.
                if (user_logged_in) {
                    UserObject local = User.getUserData(this);
                    UgcUploadTask upload = new UgcUploadTask(this, upload_description, switch_state, util_list, this.upload_cache_dir.getAbsolutePath(), null, local.user_login, local.token, local.hash, local.wp_cookiename, local.wp_cookie);
                    upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    UgcUploadTask upload = new UgcUploadTask(this, upload_description, switch_state, util_list, this.upload_cache_dir.getAbsolutePath(), upload_email, null, null, null, null, null);
                    upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                }
            }
        } else {
            // Without single sign-on the form also needs headline, keywords and username views;
            // these casts assume the layout has them.
            EditText headline = (EditText) Utils.findViewById(this, "leserreporter_title");
            EditText keywords = (EditText) Utils.findViewById(this, "leserreporter_keywords");
            EditText username = (EditText) Utils.findViewById(this, "leserreporter_username");

            boolean error_cancel_upload = false;

            String upload_headline = headline.getText().toString().trim();
            String upload_keywords = keywords.getText().toString().trim();
            String upload_username = username.getText().toString().trim();

            // Checks run in fixed order headline, description, username, email, email format; only
            // the first failure is reported. Keywords are never required.
            if (upload_headline.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_title_hint)), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            } else if (upload_description.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_description)), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            } else if (upload_username.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.forum_comment_name)), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            } else if (upload_email.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.register_error_no_val).replace("%s", getResources().getString(R.string.leserreporter_email)), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            } else if (!Utils.isValidEmail(upload_email)) {
                Toast.makeText(this, getResources().getString(R.string.register_error_email), Toast.LENGTH_LONG).show();
                error_cancel_upload = true;
            }

            // Same empty-to-null handling as the SSO branch, but this task constructor takes
            // headline, keywords and username instead of login data.
            if (error_cancel_upload == false) {
                ArrayList<UGCAttachment> util_list = this.attachment_list;

                if (util_list.size() == 0) {
                    util_list = null;
                }

                // send data
                showProgressDialog(getString(R.string.leserreporter_data_uploading));

                String url = Utils.get_versioned_url(this, getString(R.string.url_api_leserreporter), SharedPreferencesCache.getBoolean(this, "devApiActive", false));

                UgcUploadTask upload = new UgcUploadTask(this, upload_headline, upload_description, upload_keywords, upload_username, upload_email, util_list, this.upload_cache_dir.getAbsolutePath());
                upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        }
    }

    /**
     * Shows "used / limit" using Utils.to_megabyte for both byte counts, with two decimals each.
     */
    private void set_upload_size_count(float size) {
        TextView max = (TextView) findViewById(R.id.leserreporter_ul_max);
        max.setText(String.format("%.2f", Utils.to_megabyte(size)) + "MB / " + String.format("%.2f", Utils.to_megabyte(MAX_SIZE_ALL)) + "MB");
    }

    /**
     * Uses cacheDir/videoshrinker/ugccache for all re-encoded uploads; createDirectory empties it
     * on each creation of the activity.
     */
    private void handle_tmp_uploadfolder() {
        File utils = new File(this.getCacheDir() + "/videoshrinker/");
        this.upload_cache_dir = new File(utils, "/ugccache/");
        this.createDirectory(this.upload_cache_dir);
    }

    /**
     * Creates the folder if missing and throws IllegalStateException when mkdirs fails; if it
     * exists, deletes its direct children only.
     */
    private void createDirectory(File file) throws IllegalStateException {
        // create cache dir
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IllegalStateException(
                        "Check if you've added permissions in AndroidManifest.xml: \n" +
                                "<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"/> \n"
                );
            }
        } else { // cleanup cache folder
            // listFiles can return null on an I/O error, so the loop is skipped then; failed
            // deletes are ignored.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    child.delete();
                }
            }
        }
    }

    /**
     * Attaches a watcher to the description field whose callbacks change nothing in the text.
     */
    private void set_text_edit_line_restriction() {
        EditText that = (EditText) findViewById(R.id.leserreporter_description);

        that.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // line count is read but no restriction is applied
                int line_count = that.getLineCount();
                int max_lines = editor_max_lines;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Prefills the email for logged-in users and makes the switch toggle the email field between
     * locked grey and editable black.
     */
    private void set_email_edit_switch() {
        Switch that = (Switch) Utils.findViewById(this, "leserreporter_switch");
        EditText leserreporter_email = (EditText) findViewById(R.id.leserreporter_email);

        boolean logged_in = User.isUserLoggedin(this);
        if (logged_in) {
            UserObject userdata = User.getUserData(this);
            leserreporter_email.setText(userdata.user_email);
        }

        // The listener is added only when the switch exists; the email background view is looked
        // up once, when the listener is created.
        if (that != null) {
            ActivityLeserreporter ctx = this;
            that.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                EditText email_field = leserreporter_email;
                View email_field_background = Utils.findViewById(ActivityLeserreporter.this, "leserreporter_email_background");

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked: the field cannot take focus or touch input and is shown grey, so
                    // the typed email stays but cannot be edited.
                    if (isChecked) {
                        email_field.setFocusable(false);
                        email_field.setFocusableInTouchMode(false);
                        email_field.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_gray));
                        email_field.setHintTextColor(getResources().getColor(R.color.dark_grey));
                        email_field.setTextColor(getResources().getColor(R.color.dark_grey));
                        if (this.email_field_background != null) {
                            this.email_field_background.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_gray));
                        }
                    } else {
                        // Unchecked: focus is restored, the background becomes transparent white
                        // and the wrapper gets the stroke drawable back.
                        email_field.setFocusable(true);
                        email_field.setFocusableInTouchMode(true);
                        email_field.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        email_field.setHintTextColor(getResources().getColor(R.color.black));
                        email_field.setTextColor(getResources().getColor(R.color.black));
                        if (this.email_field_background != null) {
                            this.email_field_background.setBackground(getResources().getDrawable(R.drawable.background_stroke));
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the camera overlay unless four attachments already exist.
     */
    public void take_picture(View v) {
        // check amount
        int amount = this.attachment_list.size();
        if (amount >= MAX_AMOUNT_FILES) {
            Toast.makeText(this, this.getString(R.string.leserreporter_max_files_exceeded), Toast.LENGTH_LONG).show();
            return;
        }
        enableCameraUsage(true);
    }

    /**
     * Disables the shutter so a second tap cannot start another capture while this one runs;
     * enableCameraUsage(true) re-enables it.
     */
    public void captureImage() {
        cameraButton.setEnabled(false);

        // The photo is scaled to a quarter of its resolution before becoming a bitmap, and
        // whenDone gets the result.
        foto.takePicture()
                .toBitmap(ResolutionTransformersKt.scaled(0.25f))
                .whenDone(new WhenDoneListener<BitmapPhoto>() {
                    @Override
                    public void whenDone(BitmapPhoto bitmapPhoto) {
                        // A null result returns at once, so the overlay stays open.
                        if (bitmapPhoto == null) {
                            return;
                        }

                        String name = genName();
                        // The size recorded is the in-memory byte count of the bitmap, not a file
                        // size, and no temp file is written for camera photos.
                        UGCAttachment attch = new UGCAttachment(bitmapPhoto.bitmap, bitmapPhoto.bitmap.getByteCount(), TYPE_IMG, name);
                        add_preview_image(attch);

                        // open camera button back
                        enableCameraUsage(false);
                    }
                });
    }

    /**
     * Swaps the form and background filter with the camera tools; visibility changes only when all
     * three views exist, but the flag is always updated.
     */
    public void enableCameraUsage(Boolean enable) {
        if (enable) {
            isInCameraView = true;
            if (background_filter != null && camera_tools != null && elements_layout != null) {
                elements_layout.setVisibility(View.GONE);
                background_filter.setVisibility(View.GONE);
                camera_tools.setVisibility(View.VISIBLE);
            }
            // Only the open path re-enables the shutter that captureImage disabled.
            cameraButton.setEnabled(true);
        } else {
            isInCameraView = false;
            if (background_filter != null && camera_tools != null && elements_layout != null) {
                elements_layout.setVisibility(View.VISIBLE);
                background_filter.setVisibility(View.VISIBLE);
                camera_tools.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends Math.random() to a fixed prefix, so names are unique only by chance.
     */
    public String genName() {
        return "volAT_image" + Math.random();
    }

    /**
     * Click handler for the media picker; without read storage permission it asks for it and
     * stops, and onRequestPermissionsResult calls it again on a grant.
     */
    public void add_ressource(View v) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            RMPermission.request_storage_location_permissions(this);
            return;
        }

        // check amount
        int amount = this.attachment_list.size();
        if (amount >= MAX_AMOUNT_FILES) {
            Toast.makeText(this, this.getString(R.string.leserreporter_max_files_exceeded), Toast.LENGTH_LONG).show();
            return;
        }

        Intent pick_media = new Intent(Intent.ACTION_PICK);
        pick_media.setType("*/*");

        startActivityForResult(pick_media, ActivityLeserreporter.SELECT_MEDIA);
    }

    /**
     * v is the delete control inside a RelativeLayout preview, which sits in the LinearLayout
     * holder; the preview's child index is used as the attachment_list index.
     */
    public void delete_preview(View v) {
        RelativeLayout view = (RelativeLayout) v.getParent();
        LinearLayout linearlayout = (LinearLayout) view.getParent();
        int linearlayout_count = linearlayout.getChildCount();

        for (int i = 0; i < linearlayout_count; i++) {
            RelativeLayout rl = (RelativeLayout) linearlayout.getChildAt(i);
            if (rl == view) {
                linearlayout.removeView(view);
                // The attachment's size is subtracted from the running total before the list entry
                // is removed, so the label matches the remaining attachments.
                int attachment_size = this.attachment_list.get(i).getSize();
                this.current_upload_size -= attachment_size;
                this.set_upload_size_count(this.current_upload_size);
                this.attachment_list.remove(i);
            }
        }
    }

    /**
     * Compares an extension such as "mp4" against the video list; callers only reach it after
     * is_supported_mime_type has ruled out null.
     */
    private boolean is_video(String mime) {
        for (int i = 0; i < ActivityLeserreporter.SUPPORTED_VIDEO_TYPES.length; i++) {
            String type = ActivityLeserreporter.SUPPORTED_VIDEO_TYPES[i];

            if (mime.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same extension check as is_video, against the image extensions.
     */
    private boolean is_image(String mime) {
        for (int i = 0; i < ActivityLeserreporter.SUPPORTED_IMG_TYPES.length; i++) {
            String type = ActivityLeserreporter.SUPPORTED_IMG_TYPES[i];

            if (mime.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Handles the picker result: resolves a file path, checks type, then builds an image or video
     * attachment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityLeserreporter.SELECT_MEDIA) {
            if (resultCode == RESULT_OK) {
                // Cloud-backed photo items are first copied into the media store so a file path
                // can be read from the new URI.
                Uri uri = data.getData();

                // prevent problems with google cloud / async download
                String local_uri = this.tryDownloadGoogleCloudItem(this, uri);
                String path = null;

                if (local_uri != null) {
                    path = this.getRealPathFromUrl(this, local_uri);
                } else {
                    path = this.getRealPathFromUrl(this, uri.toString());
                }

                // The type is read from the original URI, not from the downloaded copy.
                String mime_type = this.getMimeType(uri);

                // A missing path is reported before the type check, so an unresolvable file never
                // shows the type error.
                if (path == null) {
                    Toast.makeText(this, this.getString(R.string.leserreporter_file_not_found), Toast.LENGTH_LONG).show();
                    return;
                }

                // Null or unknown extensions end here, for example "gif"; the toast lists "jpg
                // jpeg png mp4 ".
                if (!this.is_supported_mime_type(mime_type)) {
                    Toast.makeText(this, this.getString(R.string.leserreporter_unsupported_filetype) + this.get_supported_files_as_string(), Toast.LENGTH_LONG).show();

                    return;
                }

                // Only one video is allowed in total; any existing TYPE_VIDEO attachment stops the
                // pick.
                if (this.is_video(mime_type)) {
                    int amount = this.attachment_list.size();
                    for (int i = 0; i < amount; i++) {
                        UGCAttachment attach = this.attachment_list.get(i);

                        if (attach.getType() == ActivityLeserreporter.TYPE_VIDEO) {
                            Toast.makeText(this, this.getString(R.string.leserreporter_max_videos_exceeded), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The video helper starts shrinking in the background and returns before the
                    // attachment is added here.
                    UGCAttachment attachment = this.get_ugc_attachment_video(path);
                } else if (this.is_image(mime_type)) {
                    UGCAttachment attachment = this.get_ugc_attachment_image(path);

                    // Example: a re-encoded PNG of 9,000,000 bytes exceeds 8,388,608 and is
                    // rejected before it counts toward the total.
                    if (attachment.getSize() > MAX_SIZE_IMAGE) {
                        Toast.makeText(this, this.getString(R.string.leserreporter_max_imgsize_exceeded), Toast.LENGTH_LONG).show();
                        return;
                    }

                    this.add_preview_image(attachment);
                }
            } else {
                // Reached for any result code other than RESULT_OK on this request, including the
                // user cancelling.
                Toast.makeText(this, this.getString(R.string.leserreporter_only_media_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds one attachment to the list and the preview row; the total-size check runs first, so a
     * rejected attachment changes nothing.
     */
    public void add_preview_image(UGCAttachment attachment) {
        Bitmap bmp = attachment.getBmp();
        int size = attachment.getSize();
        // Example: with 30,000,000 bytes already used, a 4,000,000-byte attachment gives
        // 34,000,000 > 33,554,432 and is refused.
        if (this.current_upload_size + size > MAX_SIZE_ALL) {
            Toast.makeText(this, this.getString(R.string.leserreporter_max_imgsize_exceeded), Toast.LENGTH_LONG).show();
            return;
        }
        // Total, label, list and preview view are all updated, in that order, only after the check
        // passes.
        this.current_upload_size += size;
        this.set_upload_size_count(this.current_upload_size);
        this.attachment_list.add(attachment);

        // Each preview is a fresh inflation of the same row layout, added at the end of the holder
        // so its index matches the list.
        LayoutInflater inflater = LayoutInflater.from(this.getBaseContext());
        View v = inflater.inflate(R.layout.pl_leserreporter_add_pic, null);
        ImageView preview = (ImageView) v.findViewById(R.id.leserreporter_preview);

        preview.setImageBitmap(bmp);

        ImageView type_img = (ImageView) v.findViewById(R.id.leserreporter_filetype);

        // Picks the gallery icon for images and the video icon for videos; any other type keeps
        // the layout default.
        if (attachment.getType() == ActivityLeserreporter.TYPE_IMG) {
            type_img.setImageDrawable(this.getResources().getDrawable(R.drawable.article_media_gallery));
        } else if (attachment.getType() == ActivityLeserreporter.TYPE_VIDEO) {
            type_img.setImageDrawable(this.getResources().getDrawable(R.drawable.article_media_video));
        }

        TextView title = (TextView) v.findViewById(R.id.leserreporter_att_size);

        title.setText(String.format("%.2f", Utils.to_megabyte(size)) + "MB");

        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.leserreporter_preview_holder);

        linearlayout.addView(v);

        // scroll to end of view
        HorizontalScrollView final_hsv = (HorizontalScrollView) findViewById(R.id.leserreporter_hsv);
        // The scroll is posted after addView so the new preview is part of the laid-out width when
        // fullScroll runs.
        this.scroll_to_end(final_hsv);
    }

    /**
     * Builds a video attachment with size 0 and hands the real re-encode to VideoShrinkerTask,
     * which gets this activity and the attachment object.
     */
    private UGCAttachment get_ugc_attachment_video(String path) {
        // The progress dialog opened here is not closed in this method.
        this.showProgressDialog(this.getString(R.string.leserreporter_shrinking_in_progress));

        String img_name = this.get_img_name(path);
        // The mini thumbnail becomes the preview image, while the first frame from
        // MediaMetadataRetriever only supplies dimensions.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        Bitmap b = mediaMetadataRetriever.getFrameAtTime();

        int height = b.getHeight();
        int width = b.getWidth();

        // Videos taller than 360 pixels are scaled to a third on both sides; for example 1920x1080
        // becomes 640x360, while 640x360 stays as is.
        if (height > 360) {
            height = height / 3;
            width = width / 3;
        }

        // Input and output Clips describe the ffmpeg job; the output goes into the upload cache
        // under the source file name.
        Clip inputClip = new Clip(path);

        // The app data directory is passed to the shrinker task as its working directory.
        File workingDir = new File(this.getApplicationInfo().dataDir);

        String outputFile = this.upload_cache_dir.getAbsolutePath() + "/" + img_name;

        Clip outputClip = new Clip(outputFile);

        // Output is 30 fps H.264 at the computed size, and the audio stream is copied without
        // re-encoding.
        outputClip.videoFps = "30";
        outputClip.width = width;
        outputClip.height = height;
        outputClip.videoCodec = "libx264";

        outputClip.audioCodec = "copy";

        UGCAttachment attachment = new UGCAttachment(bmp, 0, TYPE_VIDEO, img_name);

        // Runs on the thread pool executor with an empty string argument.
        VideoShrinkerTask task = new VideoShrinkerTask(workingDir, this, inputClip, outputClip, outputFile, this, attachment);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        return attachment;
    }

    /**
     * Decodes the picked file, scales it to MAX_LENGTH_IMAGE, applies EXIF rotation and stores a
     * PNG copy whose file size becomes the attachment size.
     */
    private UGCAttachment get_ugc_attachment_image(String path) {
        File file = new File(path);
        BitmapFactory.Options conf_options = new BitmapFactory.Options();

        // limit image size
        Bitmap out = Utils.limitBitmapSize(BitmapFactory.decodeFile(file.getAbsolutePath(), conf_options), MAX_LENGTH_IMAGE, false);

        // rotate image if needed
        ExifInterface ei = null;
        // If EXIF cannot be read the error is logged and the image is treated as normal
        // orientation.
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            Log.e(this.TAG, "onActivityResult threw on new ExifIneterface", e);
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        // Only the 90, 180 and 270 orientations rotate; flipped or other orientation values leave
        // rotate at 0.
        float rotate = 0.f;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90.f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180.f;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270.f;
                break;
        }
        // Any of the three rotations is above 1, so this is true exactly when one of them was
        // found.
        if (rotate > 1.f) {
            out = Utils.rotateBitmap(out, rotate, true);
        }


        // The upload copy keeps the source file name; a picked PNG or JPEG is always written as
        // PNG data under that name.
        String img_name = this.get_img_name(path);

        // Save converted file to tmp folder, do not use path for upload
        int img_size = this.save_bmp_to_temp(out, img_name);

        // Returns 0 as the size when saving failed, so the attachment would count nothing toward
        // the limits.
        UGCAttachment attachment = new UGCAttachment(out, img_size, TYPE_IMG, img_name);

        return attachment;
    }

    /**
     * Writes the bitmap as PNG into the upload cache and returns the resulting file length in
     * bytes, or 0 on any exception.
     */
    private int save_bmp_to_temp(Bitmap out, String name) {
        FileOutputStream fos = null;
        int size = 0;

        try {
            String image_path = this.upload_cache_dir.getPath() + "/" + name;
            // An existing file with the same name in the cache folder is overwritten.
            fos = new FileOutputStream(image_path);

            // Use the compress method on the BitMap object to write image to the OutputStream
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // The length is read through a new File object on the same path after compress has
            // written to the stream.
            File file = new File(image_path);
            size = (int) file.length();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Returns the text after the last slash; "/sdcard/DCIM/a.jpg" gives "a.jpg", while "a.jpg"
     * with no slash gives null because length is 0.
     */
    private String get_img_name(String path) {
        String[] util_split = path.split("/");
        int length = util_split.length - 1;

        if (length > 0) {
            return util_split[length];
        }

        return null;
    }

    /**
     * Joins the supported extensions, each followed by a space, for the unsupported-type toast.
     */
    private String get_supported_files_as_string() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < ActivityLeserreporter.SUPPORTED_FILE_TYPES.length; i++) {
            String supp_file = ActivityLeserreporter.SUPPORTED_FILE_TYPES[i];

            builder.append(supp_file + " ");
        }

        return builder.toString();
    }

    /**
     * type.equals(mime) returns false for null, so a URI with unknown MIME type is rejected here
     * safely rather than failing later.
     */
    private boolean is_supported_mime_type(String mime) {
        for (int i = 0; i < ActivityLeserreporter.SUPPORTED_FILE_TYPES.length; i++) {
            String type = ActivityLeserreporter.SUPPORTED_FILE_TYPES[i];

            if (type.equals(mime)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delays by 100 ms before scrolling right.
     */
    private void scroll_to_end(HorizontalScrollView final_hsv) {
        final_hsv.postDelayed(new Runnable() {
            @Override
            public void run() {
                final_hsv.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Converts the content resolver's MIME type to an extension, for example "image/jpeg" to
     * "jpg", which the extension lists are matched against.
     */
    public String getMimeType(Uri uri) {
        ContentResolver cR = this.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = cR.getType(uri);
        return mime.getExtensionFromMimeType(type);
    }

    /**
     * For one specific photos content provider, decodes the picked image and re-inserts it into
     * the media store, returning the new URI string; otherwise returns null.
     */
    public String tryDownloadGoogleCloudItem(Context conT, Uri pictureUri) {
        // OK, lets attempt to download the file....
        // Get a regular InputStream for this item
        String authority = pictureUri.getAuthority();
        InputStream is = null;

        if ("com.google.android.apps.photos.contentprovider".equals(authority)) {
            // Any URI whose text contains "video" is skipped, so videos from this provider fall
            // back to the original URI.
            String path = pictureUri.toString();

            // videos are not downloaded
            if (path.contains("video")) {
                return null;
            }

            // A missing item is printed and falls through to the final null; the stream is closed
            // in every path.
            try {
                is = conT.getContentResolver().openInputStream(pictureUri);
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                // decodeStream gives null for data it cannot decode, which also returns null to
                // the caller.
                if (bitmap != null) { // OK, lets put the bitmap on disk and get a new URI reference....
                    return writeToTempImageAndGetPathUrl(conT, bitmap);
                }

                return null; // failure
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // not a google resource or download failed, so other options are checked by the caller
        return null;
    }

    /**
     * Inserts the bitmap into the media store with the title "Title" and returns the content URI
     * string, which may be null if the insert fails.
     */
    public String writeToTempImageAndGetPathUrl(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path;
    }

    /**
     * Resolves a content URI to a file path through the media DATA column; any failure, including
     * a null cursor or no rows, prints the error and returns null.
     */
    public String getRealPathFromUrl(Context context, String contentUri) {
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(Uri.parse(contentUri), proj, null, null, null);

            // Only the first row is read; getColumnIndexOrThrow throws when the column is absent,
            // which the catch turns into null.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Exposes the activity's tag string to RMActivity.
     */
    @Override
    public String getTag() {
        return this.TAG;
    }

    /**
     * Callback from the upload task: HTTP 200 with "id" or "post_id" in the JSON means success and
     * closes the activity; anything else shows the failure toast.
     */
    @Override
    public void apiResponseReceived(String response, int http_status_code) {
        switch (http_status_code) {
            case 200: {
                this.hideProgressDialog();

                // empty data
                try {
                    JSONObject object = new JSONObject(response);

                    // A 200 reply lacking both keys still counts as a failure and keeps the screen
                    // open for a retry.
                    if (!object.has("id") && !object.has("post_id")) {
                        Toast.makeText(this, this.getString(R.string.leserreporter_data_upload_fail), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, this.getString(R.string.leserreporter_data_uploaded), Toast.LENGTH_LONG).show();

                        this.finish();
                    }
                } catch (JSONException e) {
                    // Unparseable JSON only prints a stack trace after the dialog is hidden, so
                    // the user gets no toast.
                    e.printStackTrace();
                }
                break;
            }
            // Every non-200 status closes the progress dialog and reports failure the same way.
            default: {
                this.hideProgressDialog();
                Toast.makeText(this, this.getString(R.string.leserreporter_data_upload_fail), Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Back closes the camera overlay first; a second back leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isInCameraView == true) {
            enableCameraUsage(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Camera preview runs only between onStart and onStop, and only when it was built in onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (foto != null) {
            foto.start();
        }
    }

    /**
     * The camera is stopped before the superclass call, mirroring onStart.
     */
    @Override
    public void onStop() {
        if (foto != null) {
            foto.stop();
        }
        super.onStop();
    }

    /**
     * Request code 4 links this request to the handling in onRequestPermissionsResult.
     */
    public void checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            use_camera.setVisibility(View.GONE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 4);
        }
    }

    /**
     * Code 4 with camera granted recreates the activity so onCreate rebuilds the camera with
     * permission; code 3 with storage granted retries the picker.
     */
    @Override
    public void onRequestPermissionsResult(int resultCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(resultCode, permissions, grantResults);
        if (resultCode == 4 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            restartActivity();
        }
        // The picker is retried through add_ressource with the choose view, which again checks the
        // attachment limit.
        if(resultCode == 3) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                this.add_ressource(findViewById(R.id.leserreporter_choose));
            }
        }
    }

    /**
     * recreate() runs the full lifecycle again, so the form and attachment list start empty and
     * the upload folder is cleared.
     */
    public void restartActivity(){
        this.recreate();
    }

    /**
     * Maps login state and switch state to one of four event labels; a switched-on upload is
     * labelled anonymous.
     */
    public void logEvent(Boolean user_logged_in, Boolean switch_state) {
        String fb_analytics_event_name = getResources().getString(R.string.fb_analytics_activity_leserreporter_upload);

        if (user_logged_in) {
            if (switch_state) {
                logCustomFirebaseEvent(fb_analytics_event_name, "anonymous_logged_in", "");
            } else {
                logCustomFirebaseEvent(fb_analytics_event_name, "logged_in", "");
            }
        } else {
            if (switch_state) {
                logCustomFirebaseEvent(fb_analytics_event_name, "anonymous_not_logged_in", "");
            } else {
                logCustomFirebaseEvent(fb_analytics_event_name, "not_logged_in", "");
            }
        }
    }

    /**
     * Navigation requests from the base class are ignored on this screen.
     */
    @Override
    public void navigateTo(String title, String target, String section, int mediaType) {

    }
}
