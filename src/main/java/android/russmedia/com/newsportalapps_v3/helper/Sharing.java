/*
 * Inflates share buttons into two placeholder containers of the host activity and routes taps on
 * them to Facebook, Twitter, WhatsApp or mail sharing. The constructor does the inflation, and
 * set_share_props must be called before a tap to supply the title, image, excerpt and link that
 * every share method reads. handle_sharing reports the tap as an engagement click and then
 * dispatches by view id. Each share method logs a share event through the activity.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.russmedia.engagement.EngagementEngine;

/**
 * Helper class that offers sharing functionality
 */
public class Sharing {

    LinearLayout share_placeholder1;
    LinearLayout share_placeholder2;

    RMActivity activity;

    String title = null;
    String article_img_url = null;
    String article_excerpt = null;
    String share_url = null;
    String article_id = null;
    int design = 0;


    /**
     * design 1 selects the alternative layout, and any other value uses the default one.
     */
    public Sharing(RMActivity act, String article_id, int design){

        this.activity = act;
        this.article_id = article_id;
        this.design = design;

        ViewGroup vg1 = (ViewGroup) activity.findViewById(R.id.pl_sharing1);
        ViewGroup vg2 = (ViewGroup) activity.findViewById(R.id.pl_sharing2);

        activity.getBaseContext();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int resource = R.layout.pl_sharing;
        if(design == 1){
            resource = R.layout.pl_sharing_1;
        }

        // The same layout is attached to both placeholders, so the two copies contain buttons with
        // identical ids and handle_sharing treats taps from either copy the same way.
        inflater.inflate(resource, vg1, true);
        inflater.inflate(resource, vg2, true);

    }

    /**
     * Sets sharing props when needed in Activity
     */
    public void set_share_props(String title, String article_img_url, String article_excerpt, String share_url){
        //Set the element properties to the shared properties

        this.title = title;
        this.article_img_url = article_img_url;
        this.article_excerpt = article_excerpt;
        this.share_url = share_url;

    }

    /**
     * Handles the clicked Sharing Element
     */
    public void handle_sharing(View view){

        // The engagement click is reported before the id check, so it is reported even for views
        // that match no share target; such views trigger nothing else.
        int id = view.getId();

        //Handle engagement (share)
        activity.trackEngagementChallenge(view, EngagementEngine.CHALLENGE_EVENT.CLICK);

        if(id == R.id.share_fb){
            share_facebook();

        }else if(id == R.id.share_twitter){
            share_twitter();

        }else if(id == R.id.share_whatsapp){
            share_whatsapp();

        }else if(id == R.id.share_mail){
            share_mail();
        }
    }

    private void share_facebook(){
        ShareDialog shareDialog = new ShareDialog(activity);
        // The dialog opens only when the SDK can show link content and a URL was set; the image
        // URL is optional and only chooses which builder is used.
        if (ShareDialog.canShow(ShareLinkContent.class) && share_url !=null) {

            ShareLinkContent linkContent = null;

            if(article_img_url !=null) {
                linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(article_excerpt)
                        .setContentUrl(Uri.parse(share_url))
                        .setImageUrl(Uri.parse(article_img_url))
                        .build();
            }else{
                linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(article_excerpt)
                        .setContentUrl(Uri.parse(share_url))
                        .build();
            }

            shareDialog.show(linkContent);
        }

        // The share is logged even when no dialog was shown.
        activity.logFirebaseShareEvent("facebook");
    }

    private void share_twitter(){

        // The title and URL are joined by a space and appended to the query without URL encoding.
        String url = "https://twitter.com/intent/tweet?source=webclient&text="+ title + " " + share_url;

        activity.logFirebaseShareEvent("twitter");

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    private void share_whatsapp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Setting the package restricts the send intent to WhatsApp; the chooser wraps it.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + share_url);
        activity.startActivity(Intent.createChooser(sendIntent, "Share with"));

        activity.logFirebaseShareEvent("whatsapp");
    }

    private void share_mail(){

        // A mailto URI with an empty address makes ACTION_SENDTO resolve to email apps and leaves
        // the recipient for the user to enter.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

        // The subject is the title, and the body is the excerpt followed by the link on a new
        // line.
        String mailbody = article_excerpt + "\n" + share_url;

        mailIntent.putExtra(Intent.EXTRA_TEXT, mailbody);

        activity.startActivity(Intent.createChooser(mailIntent, activity.getString(R.string.common_text_email_send)));

        activity.logFirebaseShareEvent("email");
    }

}
