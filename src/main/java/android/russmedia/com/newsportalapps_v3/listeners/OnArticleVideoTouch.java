/*
 * Touch listener for an article's video header: on the first finger down it records an engagement
 * click and a Firebase event, and for YouTube URLs it opens ActivityYoutubeVid with the video id.
 * The constructor classifies the URL once, so the provider and id stay fixed for the listener's
 * lifetime.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityYoutubeVid;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.MotionEvent;
import android.view.View;

import com.russmedia.engagement.EngagementEngine;

public class OnArticleVideoTouch implements View.OnTouchListener{

    String url;
    int provider;
    String id;
    RMActivity activity;

    private static final int PROVIDER_YOUTUBE = 0;
    private static final int PROVIDER_OTHER = 1;

    public OnArticleVideoTouch(RMActivity activity, String url){
        this.url = url;
        this.activity = activity;

        // Any URL containing "youtube" counts as YouTube, and the id comes from
        // Utils.getAfterLastSlash; other URLs get no id at all.
        if(url.contains("youtube")){
            this.provider = PROVIDER_YOUTUBE;
            this.id = Utils.getAfterLastSlash(this.url);
        } else {
            this.provider = PROVIDER_OTHER;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN :

                this.activity.trackEngagementChallenge(v, EngagementEngine.CHALLENGE_EVENT.CLICK);
                this.activity.logCustomFirebaseEvent(this.activity.getResources().getString(R.string.fb_analytics_article_video_header_played), "");

                switch(provider){
                    case PROVIDER_YOUTUBE:

                        // Returning true consumes the gesture; with a null id or a non-YouTube
                        // provider the method falls through to false, so the view still handles
                        // the touch, although tracking has already run.
                        if(this.id != null){
                            this.openYoutubeVideo(this.id);
                            return true;
                        }

                        break;
                }

                break;
        }

        return false;
    }

    private void openYoutubeVideo(String id){
        Intent i = new Intent(this.activity, ActivityYoutubeVid.class);
        i.putExtra("videoid", id);
        this.activity.startActivity(i);
    }
}
