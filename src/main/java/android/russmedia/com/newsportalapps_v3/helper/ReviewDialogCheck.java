/*
 * Decides whether to ask the user for an app rating and, if so, shows either the activity's in-app
 * review flow or a custom dialog that links to the store listing. checkReviewPopup asks
 * checkShowReviewDialog, which combines the stored "reviewed" flag, the stored last-shown
 * timestamp and remote config values. checkReviewPopup then uses the remote "inapp_review_dialog"
 * flag to pick the flow. The two methods share state only through SharedPreferencesCache: the
 * custom dialog writes the last-shown time before it appears, and its positive button writes the
 * reviewed flag, and later checks read both.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class ReviewDialogCheck {

    private static final String TAG_ReviewDialog = "ReviewDialog";


    /**
     * ctx supplies the remote config values, the preference storage context and the UI calls, so
     * it must be a live activity.
     */
    public static void checkReviewPopup(final CubeActivity ctx){

        if (checkShowReviewDialog(ctx)){

            // Only the custom dialog branch records a last-shown time; the in-app branch leaves
            // the stored timestamp untouched.
            boolean use_in_app_review = ctx.getRemoteBool("inapp_review_dialog");

            if(use_in_app_review) {
                ctx.showNewReview();
            }else {
                Log.d(TAG_ReviewDialog, "Showing Review Dialog.");

                // The time is stored in epoch milliseconds before the dialog is shown, so the
                // waiting period counts from display and the "later" button needs no write of its
                // own.
                SharedPreferencesCache.putLong(ctx, "review_popup_lastShown", Calendar.getInstance().getTime().getTime());

                RMAlertDialog dialog = new RMAlertDialog();
                dialog.setHeadline("Dir gefällt VOL.AT?");
                dialog.setText("Dann bewerte uns jetzt mit 5 Sternen \nim Play Store!");
                dialog.setPositiveButton("Jetzt bewerten");
                dialog.setNeutralButton("später");
                dialog.setPicture(ctx.getResources().getDrawable(R.drawable.five_stars));

                dialog.setNeutralListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ctx.logCustomFirebaseEvent(ctx.getResources().getString(R.string.fb_log_review), "response", "later");
                        Log.d(TAG_ReviewDialog, "User requested to show popup later");
                    }
                });

                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The flag is stored before the store is opened, so later checks skip this
                        // dialog even if the store cannot be launched.
                        SharedPreferencesCache.putBoolean(ctx, "review_popup_reviewed", true);
                        ctx.logCustomFirebaseEvent(ctx.getResources().getString(R.string.fb_log_review), "response", "review");
                        Log.d(TAG_ReviewDialog, "User requested agreed reviewing app");
                        try {
                            String packageName = ctx.getPackageName();
                            // The market URI targets this app's own package; an exception from
                            // startActivity is swallowed and the dialog simply closes.
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                        } catch (Exception ignored) {

                        }
                    }
                });

                dialog.showDialog(ctx);
            }
        }else{
            Log.d(TAG_ReviewDialog, "No review request.");
        }
    }

    /**
     * Returns true only when no review is recorded and the remote "show_review_popup" flag is
     * true, and only if either no earlier display is stored or the remote waiting period has
     * passed.
     */
    private static boolean checkShowReviewDialog(CubeActivity ctx){

        boolean show = true;

        boolean userHasAgreedReview = SharedPreferencesCache.getBoolean(ctx, "review_popup_reviewed", false);

        if (userHasAgreedReview){
            Log.d(TAG_ReviewDialog, "User has already placed a review. ");
            show = false;
            // Even after a recorded review, this call triggers the in-app review before returning
            // false, so false does not mean nothing is shown.
            ctx.showNewReview();
            return show;
        }

        int days_showlater = ctx.getRemoteInt("show_review_popup_later");

        Calendar lastDialogTime = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();

        // 0 is the default when nothing is stored, meaning the dialog has never been shown.
        Long lastDialogTimeLong = SharedPreferencesCache.getLong(ctx, "review_popup_lastShown",0L);

        if (lastDialogTimeLong==0){

        }
        else {

            lastDialogTime.setTime(new Date(lastDialogTimeLong));
            // Example: shown on day 10 with show_review_popup_later = 14 gives day 24, and the
            // popup becomes eligible only once the current time is strictly after that.
            lastDialogTime.add(Calendar.DAY_OF_MONTH, days_showlater);

            Log.d(TAG_ReviewDialog, "Last Dialog has been shown "+lastDialogTime.getTime().compareTo(currentTime.getTime())+" days ago. Threshold is "+days_showlater+" days.");
            if (lastDialogTime.getTime().compareTo(currentTime.getTime())<0) {
                show = ctx.getRemoteBool("show_review_popup");
            }else {
                show = false;
            }

        }

        // On the first check there is no waiting period, and only the remote flag decides.
        if (lastDialogTimeLong==0){
            show = ctx.getRemoteBool("show_review_popup");
        }

        return show;
    }
}
