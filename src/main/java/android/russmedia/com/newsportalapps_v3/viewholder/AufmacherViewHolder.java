/*
 * Binds one news list entry into a large headline card: setCurrentItem fills in the headline,
 * gimmick, paid mark, provider logos, media counters and either the main picture or a muted
 * looping video. translate shifts the picture to give a parallax effect while scrolling. The
 * layout depends on the item's list type, on whether the page is Radio, and on the "dashboard_new"
 * flag read from SharedPreferencesCache, which stretches images to full screen height.
 * setCurrentItem must run before translate can have any effect, because it sets imageView and
 * image_type, and before any click, because the click listener reads currentItem.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityGirls;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.customviews.HeadlineTextView;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.CacheDataSourceFactory;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.misc.RussmediaApplication;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

public class AufmacherViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    private View view;
    /**
     * Selects between two sets of default placeholder drawables (0 or 1); any other value leaves
     * the placeholder unset. The value is also passed on to navigateTo on click.
     */
    private int design = 0;
    private ListNews currentItem;
    private RMFragment.Page page;
    private final RMActivity activity;
    ImageView imageView;
    TextView girls_gimmick,girls_showAll,girls_description;
    ImageView girls_gradient_bottom,girls_gradient_top;
    /**
     * List type of the bound item; translate applies the parallax only for type 0, and
     * setCurrentItem branches on 45, 48, 2 and 0.
     */
    int image_type;
    public int position;
    /**
     * Kept so that the next bind can remove the previous error listener from the player before it
     * adds a new one.
     */
    private Player.Listener gifListener;

    public AufmacherViewHolder(View v, RMFragment.Page page,int design) {
        super(v);
        view = v;
        this.page = page;
        this.design = design;
        // The view must be inflated with an RMActivity context, otherwise this cast throws
        // ClassCastException when the holder is created.
        this.activity = (RMActivity) v.getContext();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentItem is read at click time, so the target always follows the latest bind.
                // An external permalink wins and opens in a webview. Otherwise article id -10
                // opens ActivityGirls, and any other id is appended to the native article URL; for
                // example, id 1234 gives the resource URL followed by "1234".
                int news_id = currentItem.get_article_id();
                String externalPermalink = currentItem.getExternalPermalink();
                if (externalPermalink != null) {
                    activity.navigateTo(externalPermalink, "webview", null, design);
                } else if (news_id == -10){
                    Intent PVideoIntent = new Intent(view.getContext(),ActivityGirls.class);
                    view.getContext().startActivity(PVideoIntent);
                }else {
                    String url = activity.getString(R.string.url_native_article) + news_id;
                    activity.navigateTo(url, null, null, design);
                }
            }
        });
    }

    @Override
    public void translate(boolean animate) {
        // Moves the picture opposite to the card's position by a thirtieth of its offset; for
        // example, a card at y = 300 shifts its image to -10. imageView stays null until the first
        // bind, so earlier calls do nothing.
        if(imageView!=null&&image_type==0){
            float y = (-1*view.getY()/30);
            imageView.setTranslationY(y);
        }
    }

    @Override
    public void setCurrentItem(int position, ListObject item) {
        this.position=position;
        currentItem = (ListNews) item;
        TextView gimmick_aufmacher;

        // Media
        TextView gif_icon_copyright;
        PlayerView gif_icon;

        LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());

        image_type = item.getListType();

        LinearLayout medialayout = (LinearLayout) view.findViewById(R.id.pl_media);
        // a_media_video exists only after pl_aufmacher_media has been inflated into pl_media, so
        // this check stops a recycled holder from inflating the media row a second time.
        if (view.findViewById(R.id.a_media_video) == null) {
            layoutInflater.inflate(R.layout.pl_aufmacher_media, medialayout, true);
        }
        TextView aufmacher_badge = (TextView) view.findViewById(R.id.badge);
        ImageView abomark = (ImageView) view.findViewById(R.id.abo);
        TextView headline = view.findViewById(R.id.headline);
        gimmick_aufmacher=view.findViewById(R.id.gimmick);
        ImageView providerLogo = (ImageView) view.findViewById(R.id.providerLogo);
        ImageView externalProviderLogo = (ImageView) view.findViewById(R.id.externalProviderLogo);
        ImageView a_media_video =  view.findViewById(R.id.a_media_video);
        ImageView a_media_gallery =  view.findViewById(R.id.a_media_gallery);
        ImageView a_media_comment =  view.findViewById(R.id.a_media_comment);
        TextView a_media_comment_count = view.findViewById(R.id.a_media_comment_count);

        gif_icon = view.findViewById(R.id.gif_icon);
        gif_icon_copyright = view.findViewById(R.id.gif_icon_copyright);

        // The Radio page shows the excerpt instead of the title and later gets no media counters.
        if (page == RMFragment.Page.Radio) {
            headline.setText(currentItem.get_excerpt());

            processGimmick(gimmick_aufmacher, abomark, currentItem);

        } else {
            if (image_type == 45) {
                String headlineText = currentItem.get_title();
                // For list type 45, short titles get a larger size unless dashboard_new is on; for
                // example, a 40-character title is set to 26, while a 70-character one keeps the
                // layout's size.
                if (headlineText.length()<=65){
                    if (!SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)){
                        headline.setTextSize(26);
                    }
                }
                headline.setText(headlineText);
            } else {
                headline.setText(currentItem.get_title());
                // Paid items of list type 48 get a white underline only when the headline is a
                // HeadlineTextView.
                if(currentItem.isPaid()&&item.getListType() == 48&&headline instanceof HeadlineTextView){
                    ((HeadlineTextView)headline).setUnderLineColor(activity.getResources().getColor(R.color.white));
                }
            }

            // Runs before processMediaLabel, so a red media label later overrides the gimmick
            // underline color set here.
            processGimmick(gimmick_aufmacher, abomark, currentItem);

        }

        processMediaLabel(aufmacher_badge, gimmick_aufmacher, providerLogo, externalProviderLogo, currentItem);

        imageView = (ImageView) view.findViewById(R.id.icon);

        // In dashboard_new mode, a portrait picture stretches the image to the full display
        // height, the bottom gradient is redrawn from opaque black at the bottom to transparent at
        // the top, and the gallery and comment icons are tinted white. Each of these optional
        // views is null-checked because not every layout has it.
        if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)) {
            if (currentItem.get_picurlPortrait() != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                int targetHeight = display.getHeight();
                imageView.getLayoutParams().height = targetHeight;
                imageView.requestLayout();
                View gradient = view.findViewById(R.id.story_gradient_bottom);
                if (gradient!=null){
                    int[] colors = {0xff000000,0x00000000};
                    GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
                    g.setCornerRadius(0);
                    gradient.setBackground(g);
                }
                int white = Color.parseColor("#FFFFFF");
                if (a_media_gallery!=null){
                    a_media_gallery.setColorFilter(white);
                }
                if (a_media_comment!=null){
                    a_media_comment.setColorFilter(white);
                }
                if (a_media_comment_count!=null){
                    a_media_comment_count.setTextColor(white);
                }
            }
        }

        // List type 45 reuses the gimmick view to show the marquee text. In dashboard_new mode it
        // uses the alternate text and loads the animated breaking_news drawable, scaled to screen
        // size, into the image; the fallback branch below leaves that image in place for this
        // type.
        if (image_type == 45) {
            TextView icon_gimmick = (TextView) view.findViewById(R.id.gimmick);
            String breakingNews = activity.getString(R.string.aufmacher_marquee_txt);
            if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)){
                breakingNews = activity.getString(R.string.aufmacher_marquee_txt_tiktok);
                int deviceWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                int deviceHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
                Glide.with(view.getContext()).asGif().load(R.drawable.breaking_news).apply(new RequestOptions().override(deviceWidth,deviceHeight)).into(imageView);
            }
            icon_gimmick.setText(breakingNews);
            icon_gimmick.setVisibility(View.VISIBLE);
        }

        // Radio entries never show media counters, so the media object is forced to null there.
        MediaObject mediaObject = page == RMFragment.Page.Radio ? null : currentItem.get_media();
        if (medialayout != null) {
            // All four counters are hidden first so a recycled holder does not keep the previous
            // item's icons; each one is then shown only when its count is above zero.
            a_media_video.setVisibility(View.GONE);
            a_media_gallery.setVisibility(View.GONE);
            a_media_comment.setVisibility(View.GONE);
            a_media_comment_count.setVisibility(View.GONE);
            if (mediaObject != null) {
                medialayout.setVisibility(View.VISIBLE);
                if(mediaObject.video_count > 0) {
                    a_media_video.setVisibility(View.VISIBLE);
                }
                if(mediaObject.galleryimages_count >0) {
                    a_media_gallery.setVisibility(View.VISIBLE);
                }
                if(mediaObject.comment_count >0) {
                    a_media_comment.setVisibility(View.VISIBLE);
                    a_media_comment_count.setVisibility(View.VISIBLE);
                    // The count is shown followed by a space; for example, 7 becomes "7 ".
                    a_media_comment_count.setText(Integer.toString(mediaObject.comment_count)+" ");
                }
            }
        }

        if (imageView != null) {

            String imageUrl;
            // In dashboard_new mode, a portrait URL is used as it is; otherwise Utils.get_thumburl
            // derives the thumbnail URL from the picture URL and the list type.
            if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)) {
                if (currentItem.get_picurlPortrait() != null) {
                    imageUrl = currentItem.get_picurlPortrait();
                } else {
                    imageUrl = Utils.get_thumburl(view.getContext(), currentItem.get_picurl(), item.getListType());
                }
            } else {
                imageUrl = Utils.get_thumburl(view.getContext(), currentItem.get_picurl(), item.getListType());
            }

            // Article id -10 shows the extra overlay views, hides the headline and puts the title
            // into the description view, matching the click that opens ActivityGirls.
            if(currentItem.get_article_id()==-10){

                girls_gimmick=view.findViewById(R.id.girls_gimmick);
                girls_showAll=view.findViewById(R.id.girls_showAll);
                girls_description=view.findViewById(R.id.girls_description);
                girls_gradient_bottom=view.findViewById(R.id.girls_gradient_bottom);
                girls_gradient_bottom=view.findViewById(R.id.girls_gradient_bottom);
                girls_gradient_top=view.findViewById(R.id.girls_gradient_top);

                girls_description.setVisibility(View.VISIBLE);
                girls_gimmick.setVisibility(View.VISIBLE);
                girls_showAll.setVisibility(View.VISIBLE);
                girls_gradient_bottom.setVisibility(View.VISIBLE);
                girls_gradient_top.setVisibility(View.VISIBLE);

                headline.setVisibility(View.GONE);

                girls_description.setText(currentItem.get_title());
            }

            // The video view starts hidden, and only the GIF branch below makes it visible again.
            if (gif_icon != null) {
                gif_icon.setVisibility(View.INVISIBLE);
            }

            // With neither a picture nor a GIF URL, a placeholder is chosen. dashboard_new uses a
            // screen-sized drawable, except for type 45, whose GIF was already loaded above.
            // Otherwise, types 2 and 0 pick the small or big drawable according to design, and
            // other types keep whatever image is already shown.
            if (imageUrl == null && currentItem.getGifImageUrl() == null) {
                if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)) {
                    if (image_type != 45)
                    {
                        int deviceWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                        int deviceHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
                        Glide.with(view.getContext()).load(R.drawable.default_dashboard_tiktok).apply(new RequestOptions().override(deviceWidth,deviceHeight).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageView);
                    }
                } else if (image_type == 2) {
                    if (design == 0) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_small));
                    } else if (design == 1) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_small_1));
                    }
                } else if (image_type == 0) {
                    if (design == 0) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_big));
                    } else if (design == 1) {
                        imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.default_dashboard_big_1));
                    }
                }
            } else {
                // A GIF URL takes priority over the picture. In dashboard_new mode it plays only
                // for items in portrait media mode; otherwise this branch loads nothing.
                if (currentItem.getGifImageUrl() != null && gif_icon != null) {
                    if (!SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)
                            || currentItem.is_media_portrait_mode()) {
                        gif_icon.setVisibility(View.VISIBLE);
                        // The player comes from RussmediaApplication.getExoPlayer; below it is
                        // muted, set to loop the clip with REPEAT_MODE_ALL, and set to start as
                        // soon as it is ready.
                        ExoPlayer exoPlayer = RussmediaApplication.getExoPlayer(activity);
                        gif_icon.setPlayer(exoPlayer);
                        exoPlayer.getAudioComponent().setVolume(0f);
                        gif_icon.setDefaultArtwork(activity.getResources().getDrawable(R.drawable.default_article));
                        Uri uri = Uri.parse(currentItem.getGifImageUrl());
                        // Both size arguments are 30 * 1000000, which is 30,000,000.
                        CacheDataSourceFactory cacheDataSourceFactory = new CacheDataSourceFactory(activity, 30 * 1000000, 30 * 1000000);
                        MediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(uri);
                        exoPlayer.prepare(mediaSource);
                        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                        exoPlayer.setPlayWhenReady(true);
                        // Removing the previous listener before adding the new one stops repeated
                        // binds from stacking listeners on the player.
                        if (gifListener != null) {
                            exoPlayer.removeListener(gifListener);
                        }
                        // On a playback error the video view is hidden again.
                        gifListener = new Player.Listener() {
                            @Override
                            public void onPlayerError(ExoPlaybackException error) {
                                gif_icon.setVisibility(View.INVISIBLE);
                            }
                        };
                        exoPlayer.addListener(gifListener);
                        String Copyright = currentItem.getGifImageCopyight();
                        if (Copyright != null) {
                            gif_icon_copyright.setVisibility(View.VISIBLE);
                            gif_icon_copyright.setText("\u00A9" + Copyright);
                        }
                        // In dashboard_new mode the video view also gets the full display height,
                        // matching the portrait picture.
                        if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)) {
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            int targetHeight = display.getHeight();
                            gif_icon.getLayoutParams().height = targetHeight;
                            gif_icon.requestLayout();
                        }
                    }
                } else if (imageUrl != null) {
                    Log.v("AufmacherView/Glide", imageUrl);

                    // A portrait picture in dashboard_new mode is loaded at screen size without
                    // animation; any other URL uses Glide's default sizing.
                    if (SharedPreferencesCache.getBoolean(activity, "dashboard_new", false)&&currentItem.get_picurlPortrait()!=null)
                    {
                        int deviceWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                        int deviceHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
                        Glide.with(view.getContext()).load(imageUrl).apply(new RequestOptions().override(deviceWidth,deviceHeight).dontAnimate()).into(imageView);
                    } else {
                        Glide.with(view.getContext()).load(imageUrl).into(imageView);
                    }
                }
                // Without a gimmick, the image's margins are replaced by a 30 px bottom margin and
                // zero on the other sides. This is applied only to RelativeLayout or
                // ConstraintLayout parameters; other layout types are left unchanged.
                if (currentItem.get_gimmick() == null) {
                    if (imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        params.setMargins(0, 0, 0, 30);
                        imageView.setLayoutParams(params);
                    } else if (imageView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                        params.setMargins(0, 0, 0, 30);
                        imageView.setLayoutParams(params);
                    }
                }
            }
        }

        // The play button is optional in the layout. When hidden it is INVISIBLE rather than GONE,
        // so it keeps its space.
        ImageView playbuttonIcon = (ImageView) view.findViewById(R.id.video_icon);
        if (playbuttonIcon != null) {
            if (currentItem.get_playbutton()) {
                playbuttonIcon.setVisibility(View.VISIBLE);
            } else {
                playbuttonIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Decides which provider badge appears. The external provider logo is used only for paid items
     * and matches "vn", "neue" or "vol". A known media label image code replaces the text label
     * with a logo; otherwise a non-blank label text is shown trimmed, and a null or blank one
     * hides both. Does nothing when the layout has no badge view.
     */
    private void processMediaLabel(TextView mediaLabelView, TextView gimmickView,
                                   ImageView providerLogo, ImageView externalProviderLogo,
                                   ListNews news) {
        if (mediaLabelView == null) {
            return;
        }

        String mediaLabelText = news.getMediaLabelText();
        boolean mediaLabelRed = news.getMediaLabelRed();
        String mediaLabelImage = news.getMediaLabelImage();
        String externalProvider = news.getProvider();

        if(!news.isPaid()){
            externalProvider = null;
        }

        if (mediaLabelImage != null) {
            // Lowercased so the codes below match regardless of case; for example, "VDT" selects
            // the vdt logo.
            mediaLabelImage = mediaLabelImage.toLowerCase();
        }

        if("vn".equals(externalProvider)) {
            externalProviderLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vn_transparent));
            externalProviderLogo.setVisibility(View.VISIBLE);
        } else if("neue".equals(externalProvider)) {
            externalProviderLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.neue_transparent));
            externalProviderLogo.setVisibility(View.VISIBLE);
        } else if("vol".equals(externalProvider)) {
            externalProviderLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vol_transparent));
            externalProviderLogo.setVisibility(View.VISIBLE);
        } else {
            externalProviderLogo.setVisibility(View.GONE);
        }

        if ("vn".equals(mediaLabelImage)) {
            providerLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vnlogo));
            providerLogo.setVisibility(View.VISIBLE);
            mediaLabelView.setVisibility(View.GONE);
        } else if ("lp".equals(mediaLabelImage)) {
            providerLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.lp));
            providerLogo.setVisibility(View.VISIBLE);
            mediaLabelView.setVisibility(View.GONE);
        } else if ("vdt".equals(mediaLabelImage)) {
            providerLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vdt));
            providerLogo.setVisibility(View.VISIBLE);
            mediaLabelView.setVisibility(View.GONE);
        } else if ("ltw".equals(mediaLabelImage)) {
            providerLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ltw));
            providerLogo.setVisibility(View.VISIBLE);
            mediaLabelView.setVisibility(View.GONE);
        } else if ("grw".equals(mediaLabelImage)) {
            providerLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.grw));
            providerLogo.setVisibility(View.VISIBLE);
            mediaLabelView.setVisibility(View.GONE);
        } else if ("ntw".equals(mediaLabelImage) || "nrw".equals(mediaLabelImage)) {
            providerLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ntw));
            providerLogo.setVisibility(View.VISIBLE);
            mediaLabelView.setVisibility(View.GONE);
        } else if (mediaLabelText == null || mediaLabelText.trim().length() == 0) {
            mediaLabelView.setVisibility(View.GONE);
            providerLogo.setVisibility(View.GONE);
        } else {
            mediaLabelView.setVisibility(View.VISIBLE);
            mediaLabelView.setText(mediaLabelText.trim());
            providerLogo.setVisibility(View.GONE);
        }

        // The red or standard background is applied even when the label itself is hidden. A red
        // label also turns a HeadlineTextView gimmick's underline red, replacing the color
        // processGimmick set earlier.
        if (mediaLabelRed) {
            mediaLabelView.setBackground(ContextCompat.getDrawable(activity, R.drawable.media_label_rounded_red));
            mediaLabelView.setAllCaps(true);
            if(gimmickView instanceof HeadlineTextView){
                ((HeadlineTextView)gimmickView).setUnderLineColor(activity.getResources().getColor(R.color.red));
            }
        } else {
            mediaLabelView.setBackground(ContextCompat.getDrawable(activity, R.drawable.media_label_rounded_standard));
            mediaLabelView.setAllCaps(false);
        }
    }

    @Override
    public void on_attach() {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void on_reload() {

    }

    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

    }

    /**
     * Shows the paid mark and colors the gimmick for paid or free items, then shows the trimmed
     * gimmick text or hides the view when the text is null or blank. Paid items of list type 48
     * never show a gimmick. A null gimmick view returns before anything else is done, including
     * the paid mark.
     */
    private void processGimmick(TextView gimmickView, ImageView abomark, ListNews news) {
    if (gimmickView == null) {
        return ;
    }
    // A view tagged "first" gets the app base color outside dashboard_new. For a plain TextView,
    // the paid or theme background set below replaces it, so it lasts only on a HeadlineTextView,
    // which takes those colors as an underline instead.
    if (gimmickView.getTag()!=null&&gimmickView.getTag().equals("first")&&!SharedPreferencesCache.getBoolean(
                activity, "dashboard_new", false)){
        gimmickView.setBackgroundColor(activity.getAppConfig().getBaseColor());
    }

    String gimmick = news.get_gimmick();
        if (news.isPaid()) {
            abomark.setVisibility(View.VISIBLE);
            if(gimmickView instanceof HeadlineTextView){
                ((HeadlineTextView)gimmickView).setUnderLineColor(activity.getResources().getColor(R.color.rm_abo_color));
            }else {
                gimmickView.setBackgroundColor(activity.getResources().getColor(R.color.rm_abo_color));
            }
            if (news.getListType() == 48) {
                gimmick = null;
            }
        } else {
            abomark.setVisibility(View.GONE);
            if(gimmickView instanceof HeadlineTextView){
                ((HeadlineTextView)gimmickView).setUnderLineColor(activity.getResources().getColor(R.color.rm_theme_color));
            }else {
                gimmickView.setBackgroundColor(activity.getResources().getColor(R.color.rm_theme_color));
            }
        }
        if (gimmick == null || gimmick.trim().length() == 0) {
            gimmickView.setVisibility(View.GONE);
        } else {
            gimmickView.setVisibility(View.VISIBLE);
            gimmickView.setText(gimmick.trim());
        }
    }
}
