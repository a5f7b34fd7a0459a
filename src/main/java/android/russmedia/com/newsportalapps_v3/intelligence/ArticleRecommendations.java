/*
 * Renders an Outbrain recommendations response into a block of rows. addArticles inflates a
 * container layout and sets a headline that opens the Outbrain about page; the headline is
 * registered with the SDK together with the response's request. It then builds one row per
 * recommendation and appends the block to the given layout. Each row comes from getStyledEmptyView
 * in a big or small variant chosen by position. A row gets a headline, a thumbnail loaded with
 * Glide and an optional video icon. Paid items add a badge, the source name and a disclosure icon,
 * all opening external pages; organic items navigate inside the app.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.os.Build;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.customviews.HeadlineTextView;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.Viewability.OBTextView;

public class ArticleRecommendations {

    public String type;

    public ArticleRecommendations() {
    }

    public static void addArticles(final RMActivity ctx, LinearLayout articles, final OBRecommendationsResponse articleRecommendation, boolean isAbo, boolean isBigLayout){


        LayoutInflater layoutinflater = LayoutInflater.from(ctx.getBaseContext());
        View recommendationView = layoutinflater.inflate(R.layout.pl_recommendation_elements, null);

        //Resolve styles and texts
        OBTextView title = (OBTextView) recommendationView.findViewById(R.id.recommendations_headline);
        title.setText("Auch Interessant");
        title.setOnClickListener(v -> ctx.openExternalBrowser(Outbrain.getOutbrainAboutURL()));

        // Registration uses the response's own request object, which ties the title view to the
        // request that produced these items.
        Outbrain.registerOBTextView(title,articleRecommendation.getObRequest());

        ViewGroup relatedArticles = (ViewGroup) recommendationView.findViewById(R.id.recommendations_article_placeholder);
        boolean bigElement;

        // Clears the placeholder so only this response's rows appear.
        relatedArticles.removeAllViews();

        //Add all recommendations
        for (OBRecommendation recommendation : articleRecommendation.getAll()) {
            bigElement = true;
            // The position comes from indexOf. The small layout makes positions 3 and 4 compact
            // and the big layout makes 2 and 3 compact; all others stay big.
            int i = articleRecommendation.getAll().indexOf(recommendation);
            if(!isBigLayout && (i == 3 || i == 4)){
                bigElement = false;
            }
            if(isBigLayout && (i == 2 || i == 3)){
                bigElement = false;
            }
            addRecommendation(ctx, relatedArticles, recommendation, bigElement, isAbo);
        }
        articles.addView(recommendationView);
    }


    /**
     * Always returns true; addArticles ignores the result.
     */
    private static boolean addRecommendation(final RMActivity g_ctx, ViewGroup relatedArticles, OBRecommendation recommendation, boolean isBig, boolean is_abo){

        //Resolve styles and texts
        View template = ArticleRecommendations.getStyledEmptyView(g_ctx,null,relatedArticles, isBig);

        HeadlineTextView gimmick = (HeadlineTextView) template.findViewById(R.id.gimmick);
        TextView headline = (TextView) template.findViewById(R.id.headline);
        TextView badge = (TextView) template.findViewById(R.id.badge);
        ImageView image = (ImageView) template.findViewById(R.id.icon);
        ImageView disclosure = (ImageView) template.findViewById(R.id.providerLogo);
        ImageView videoicon = (ImageView) template.findViewById(R.id.video_icon);



        // Subscriber mode gives the badge background and the gimmick underline the abo colour, and
        // makes the badge text white.
        if(is_abo){
            badge.setBackgroundColor(g_ctx.getResources().getColor(R.color.rm_abo_color));
            gimmick.setUnderLineColor(g_ctx.getResources().getColor(R.color.rm_abo_color));
            badge.setTextColor(g_ctx.getResources().getColor(R.color.white));
        }


        //Set the fields
        headline.setText(recommendation.getContent());
        // Glide loads the thumbnail asynchronously into the row's icon; getThumbnail must not be
        // null here.
        Glide.with(g_ctx.getBaseContext()).load(recommendation.getThumbnail().getUrl()).into(image);
        //Check if video
        if(recommendation.isVideo()){
            videoicon.setVisibility(View.VISIBLE);
        }

        // Paid items show the "ANZEIGE" badge and open in an external browser; organic items go
        // through navigateTo inside the app.
        if(recommendation.isPaid()){
            gimmick.setText(recommendation.getSourceName());
            badge.setText("ANZEIGE");
            badge.setVisibility(View.VISIBLE);
            template.setOnClickListener(v -> g_ctx.openExternalBrowser(Outbrain.getUrl(recommendation)));
            // The disclosure icon and its click target both come from the disclosure object and
            // are shown only when the SDK asks for it.
            if(recommendation.shouldDisplayDisclosureIcon()){
                disclosure.setVisibility(View.VISIBLE);
                Glide.with(g_ctx.getBaseContext()).load(recommendation.getDisclosure().getIconUrl()).into(disclosure);

                disclosure.setOnClickListener(v -> g_ctx.openExternalBrowser(recommendation.getDisclosure().getClickUrl()));

            }

        }else{


            gimmick.setText(recommendation.getAuthor());
            template.setOnClickListener(v -> g_ctx.navigateTo(Outbrain.getUrl(recommendation), null, null, 0));
        }


        relatedArticles.addView(template);
        return true;
    }

    /**
     * Returns null for null or empty input; URLs starting with the app's base URL are rewritten
     * through Utils.get_thumburl with argument 2, and all others are returned unchanged.
     */
    private static String getRecommendationsThumbUrl(RMActivity ac, String thumb_url){
        if( thumb_url == null || thumb_url.length() <= 0 ) return null;

        String url;
        if(thumb_url.startsWith(ac.getAppConfig().getBaseUrl()))
            url = Utils.get_thumburl(ac,thumb_url,2);
        else
            url = thumb_url;
        return url;
    }

    /**
     * Picks aufmacher_related_big or aufmacher_related by isBig, unless id names a layout, which
     * then wins. With a parent the view is inflated without being attached; without one it gets no
     * parent layout params.
     */
    public static View getStyledEmptyView(RMActivity ac, Integer id, ViewGroup relatedArticles, boolean isBig){
        LayoutInflater layoutinflater = ac.getLayoutInflater();
        View out = null;
        int RESOURCE_ID = 0;

        if(isBig){
            RESOURCE_ID = R.layout.aufmacher_related_big;
        }else{
            RESOURCE_ID = R.layout.aufmacher_related;
        }

        if(id != null)
            RESOURCE_ID = id.intValue();
        if(relatedArticles != null)
            out = layoutinflater.inflate(RESOURCE_ID, relatedArticles, false);
        else
            out = layoutinflater.inflate(RESOURCE_ID, null);
        // The getDrawable overload that takes a theme exists from Lollipop on; older versions use
        // the one-argument form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            out.setBackground(ac.getResources().getDrawable(R.drawable.border_bottom_related, ac.getTheme()));
        else
            out.setBackground(ac.getResources().getDrawable(R.drawable.border_bottom_related));
        // Padding is 20 raw pixels at top and bottom and replaces any padding set in the layout.
        out.setPadding(0,20,0,20);
        return out;
    }


}
