/*
 * Loads one article's comment forum as a JSON tree and renders its nested comments into
 * placeholders in the host activity's layout. It also runs posting, reporting and rating of
 * comments. Data comes from the JsonCache under forum_url, or else the activity is asked to fetch
 * it; forumdataReceived then stores the tree in forum_data and rebuilds the views. Top-level
 * comments are rendered in batches, with the first five at once and then one more per loadMore
 * call, and each reply subtree is rendered in full. Posts, reports and ratings go out through
 * ApiCommunicator, and their results come back as request-type codes through handle_api_response.
 * A successful rating updates forum_data in place and re-caches it.
 */
package android.russmedia.com.newsportalapps_v3.intelligence;

import android.app.Dialog;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLogin;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.ActivityMessage;
import android.russmedia.com.newsportalapps_v3.dataobjects.CommentConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.russmedia.engagement.EngagementEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to one activity and one forum id. ratebutton_pressed, the temp_ fields and
 * forum_data carry state between a request and its response, so responses must reach the instance
 * that sent the request.
 */
public class ArticleForum {

    private RMActivity activity = null;
    /**
     * goLogin passes the literal 1, which equals this value, to startActivityForResult.
     */
    static final int LOGIN_REQUEST = 1;  // The request code
    private RelativeLayout forum_add_comment_placeholder = null;
    private LinearLayout forum_comment_placeholder = null;
    private TextView comment_count = null;
    private boolean forum_is_active = false;
    private String forum_id = "";
    /**
     * Serves both as the download address and as the JsonCache key, so fetchForum and cacheForum
     * read and write the same cache entry.
     */
    private String forum_url = "";
    /**
     * Set by rateComment and read by updateCommentRating to find the count label beside the
     * pressed button. It is cleared only after a successful rating response.
     */
    private View ratebutton_pressed = null;
    /**
     * Set by handleActionbutton so that later calls to forumdataReceived do not ask the activity
     * to show the action button again.
     */
    private boolean actionbutton_shown = false;
    /**
     * In-memory forum tree. Each node's "elements" array holds its replies. Rating updates change
     * it in place, and it is what rerenderForum and the cache get.
     */
    private JSONObject forum_data = null;
    /**
     * Pattern letter kk is the hour of day in the range 1 to 24. The same format parses server
     * dates in forumAddComment and stamps the date of new comment objects.
     */
    private SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.GERMAN);
    /**
     * Text and author name of the comment most recently sent, kept for buildCommentObj.
     */
    private String  temp_comment = null;
    private String  temp_user = null;
    private ProgressBar mPbar;
    /**
     * Taken from config.total, so it reports the server's total count and not the number of rows
     * rendered.
     */
    private int forum_comment_count;
    /**
     * Used twice: as the size of the first top-level batch, and as the row limit when the forum is
     * blurred.
     */
    private int initialLoadItems = 5;
    private boolean initialLoad = true;
    /**
     * Lazy-loading window over top-level elements. After each tier-0 pass both hold the index just
     * past the last rendered item.
     */
    private int lastMinIndex;
    private int lastMaxIndex;
    /**
     * When true, forumAddComment stops adding rows once the comment container holds
     * initialLoadItems children, counting replies as well.
     */
    private boolean isBlurred = false;
    private Button addCommentButton;
    /**
     * Once set to true it stays true, so a re-inflated add-comment button is styled the same way
     * again.
     */
    private boolean externalStyling = false;
    private CommentConfig commentConfig;

    /**
     * The activity's layout must already contain pl_commentform, pl_comment and progressBar1,
     * because they are looked up here and used without null checks.
     */
    public ArticleForum(RMActivity activity, String forum_id, CommentConfig commentConfig, boolean isBlurred) {
        this.activity = activity;
        this.forum_id = forum_id;
        this.commentConfig = commentConfig;
        this.isBlurred = isBlurred;
        this.forum_url = this.activity.getResources().getString(R.string.url_api_forum) + this.forum_id;
        // The stored dev-API flag chooses which versioned URL Utils builds. The flag is read once
        // per instance.
        this.forum_url = Utils.get_versioned_url(this.activity, this.forum_url, (boolean) SharedPreferencesCache.getBoolean(this.activity, "devApiActive", false));
        this.forum_add_comment_placeholder = (RelativeLayout) this.activity.findViewById(R.id.pl_commentform);
        this.forum_comment_placeholder = (LinearLayout) this.activity.findViewById(R.id.pl_comment);
        this.mPbar = (ProgressBar) this.activity.findViewById(R.id.progressBar1);
        // This runs last because, on a cache hit, it builds the forum at once and needs the views
        // above.
        this.fetchForum();
    }

    /**
     * On a cache hit, the forum is built at once from the cached tree with isFresh false, so it is
     * not cached again. On a miss, the fetch is handed to the activity under request code 28, and
     * nothing is built until forumdataReceived is called.
     */
    public void fetchForum(){
        JsonCache jsonc = new JsonCache(this.activity);
        JSONObject cachecontent = jsonc.getJsonObject(this.forum_url);
        if(cachecontent == null) {
            this.activity.getJson(this.forum_url, 28);
        } else this.forumdataReceived(cachecontent, false);
    }

    /**
     * Adds one CommentLineView per nesting level to the row's canvasholder. For example, tier 3
     * adds three views, with i running from 1 to 3. In forumAddComment the arguments map to these
     * parameters by position: has_elements to parent_empty, sibling_is_last to parent_is_last,
     * parent_empty to parent_sibling_is_last, author to comment, and parent_sibling_is_last to
     * has_branch_from_top.
     */
    private void setLeftBorder(int tier, View mlayout, boolean parent_empty, int elem_number, boolean parent_is_last, boolean parent_sibling_is_last, String comment, boolean has_branch_from_top ){
        LinearLayout canvasholder = (LinearLayout) mlayout.findViewById(R.id.canvasholder);
        for (int i = 1; i <= tier; i++) {
            CommentLineView imgView = new CommentLineView(this.activity);
            // All layout flags plus the level index i are packed into one dash-separated string,
            // such as "2-true-0-false-1-false-true", for the line view to read.
            imgView.setProp(tier+"-"+parent_empty+"-"+elem_number+"-"+parent_is_last+"-"+i+"-"+parent_sibling_is_last+"-"+has_branch_from_top);
            imgView.setComment(comment);
            // INVISIBLE keeps each line view's space in the layout while it draws nothing itself.
            imgView.setVisibility(View.INVISIBLE);
            canvasholder.addView(imgView);
        }
        // From tier 2 on, the right padding is dropped so the deeper indentation does not also
        // lose space on the right.
        if(tier > 1) canvasholder.setPadding(canvasholder.getPaddingLeft(), canvasholder.getPaddingTop(), 0,  canvasholder.getPaddingBottom());
    }

    /**
     * Fully rebuilds the views from the given tree and clears both placeholders first. Calling it
     * again therefore does not duplicate rows or forms.
     */
    private void buildForum(JSONObject forum_data)
    {
        this.forum_add_comment_placeholder.removeAllViews();
        this.forum_comment_placeholder.removeAllViews();
        // Resetting this makes the next tier-0 pass render the first batch again, from index 0,
        // instead of continuing the previous window.
        this.initialLoad = true;
        // Must run before changeCommentCount, because it is what assigns the comment_count
        // TextView that changeCommentCount writes to.
        updateUIWithUserStatus();
        forumAddComments(0, forum_data, false);
        changeCommentCount();
    }

    /**
     * Renders the next top-level comment with its replies. It returns true once no top-level
     * comments remain, and also when no forum data has arrived yet.
     */
    public boolean loadMore(){
        boolean lastItem = true;
        if(this.forum_data!= null) lastItem = forumAddComments(0, this.forum_data, false);
        return lastItem;
    }

    /**
     * Labels from config.total: 0 gives "Noch keine Kommentare", 1 gives "1 Kommentar", and for
     * example 7 gives "7 Kommentare".
     */
    private void changeCommentCount(){
        if(this.forum_comment_count != 0) {
            if(this.forum_comment_count != 1) comment_count.setText(this.forum_comment_count+" Kommentare");
            else comment_count.setText( "1 Kommentar");
        } else comment_count.setText("Noch keine Kommentare");
    }

    /**
     * Depth-first walk over comment nodes to find the one whose id equals comment_id. With a
     * non-null commentObject it adds that object as the first reply. With a null one it adds 1 to
     * the node's positive or negative rating, depending on request_type. Parse errors stop the
     * walk and are only printed.
     */
    public void searchCommentsAndInsertOrUpdate(JSONObject forum_data, int comment_id, JSONObject commentObject, int request_type){
        try {
            if (forum_data.has("elements")) {
                JSONArray json_elements = forum_data.getJSONArray("elements");
                int elemCount = json_elements.length();
                for (int eIndex = 0; eIndex < elemCount; eIndex++) {
                    JSONObject elem = json_elements.getJSONObject(eIndex);
                    if(elem.has("type")) {
                        if (elem.getString("type").equals("comment")) {
                            // Only nodes of type "comment" are matched or searched further, so
                            // other element types and their subtrees are skipped.
                            if (isCommentSubcommentOf(elem, comment_id)) {
                                if (commentObject != null){
                                    JSONArray sub_elements = new JSONArray();
                                    if(elem.has("elements")) sub_elements = elem.getJSONArray("elements");
                                    // The reply is prepended, so it appears first under its
                                    // parent. A parent without replies gets a new one-element
                                    // array.
                                    sub_elements = insert_first(commentObject, sub_elements);
                                    elem.put("elements", sub_elements);
                                    // The break only leaves the loop at the current depth. Callers
                                    // higher up the recursion keep scanning their remaining
                                    // siblings.
                                    break;
                                } else {
                                    if(elem.has("meta")) {
                                        JSONObject meta = elem.getJSONObject("meta");
                                        if(meta.has("rating")) {
                                            JSONObject comment_ratings = meta.getJSONObject("rating");
                                            // 9 counts as a positive rating and 8 as a negative
                                            // one. A counter key that is missing is not created,
                                            // so nothing changes in that case.
                                            if(request_type==9){
                                                //positive
                                                if(comment_ratings.has("positive"))  comment_ratings.put("positive", comment_ratings.getInt("positive") + 1);
                                            } else if(request_type==8){
                                                //negative
                                                if(comment_ratings.has("negative"))  comment_ratings.put("negative", comment_ratings.getInt("negative") + 1);
                                            }
                                            meta.put("rating", comment_ratings);
                                            elem.put("meta", meta);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Nodes that did not match, or that matched without meta or rating,
                            // are searched further through their replies.
                            if (elem.has("elements")) {
                                searchCommentsAndInsertOrUpdate(elem, comment_id, commentObject, request_type);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when elem's own id equals comment_id. An element without an id reads as
     * -1.
     */
    public boolean isCommentSubcommentOf(JSONObject elem, int comment_id){
        int this_id = JsonParser.getInt(elem, "id", -1);
        return this_id == comment_id;
    }

    /**
     * Renders comments recursively. At tier 0 it renders only the current lazy-loading window, and
     * at deeper tiers every reply. With 8 top-level comments: the first pass renders 0 to 4 and
     * leaves both indices at 5. The next three loadMore calls render index 5, 6 and 7 in turn. The
     * call after that finds 8 not below 8, renders nothing and returns true.
     */
    private synchronized boolean forumAddComments(int tier, JSONObject root_element, boolean parent_sibling_is_last) {
        boolean lastItem = false;
        try {
        // These starting values are replaced in every branch below once "elements" is present.
        int minIndex = this.lastMinIndex,
            maxIndex = 1;
            if (root_element.has("elements")) {
            JSONArray json_elements = root_element.getJSONArray("elements");
            int elements_container_number = json_elements.length();
                if(tier == 0) {
                    // The first pass after buildForum renders indices 0 up to initialLoadItems.
                    if(this.initialLoad) {
                        this.initialLoad = false;
                        maxIndex = this.initialLoadItems;
                        minIndex = 0;
                        this.lastMinIndex = minIndex;
                        this.lastMaxIndex = maxIndex;
                    } else {
                        // Widens the window by one, so this pass renders exactly one more
                        // top-level comment.
                        if (this.lastMaxIndex < elements_container_number) {
                            this.lastMaxIndex += 1;
                            minIndex = this.lastMinIndex;
                            maxIndex = this.lastMaxIndex;
                        } else {
                            // The window has reached the end: minIndex already equals the last
                            // max, so the loop below normally runs zero times, and the caller is
                            // told no items are left.
                            minIndex = this.lastMinIndex;
                            maxIndex = elements_container_number;
                            lastItem = true;
                        }
                    }
                } else {
                    // Replies are never lazily loaded. Every reply of a rendered comment is
                    // rendered.
                    minIndex = 0;
                    maxIndex = elements_container_number;
                }
                Log.d("forum_lazyLoading", "Generating from " + minIndex + " to " + maxIndex + " | tier: " + tier);
                for (int i = minIndex; i < maxIndex; i++) {
                    JSONObject root_elem = json_elements.getJSONObject(i);
                    if (root_elem.has("type")) {
                        if (root_elem.getString("type").equals("comment")) {
                            String comment = "";
                            if (root_elem.has("content")) {
                                comment = root_elem.getString("content");
                            }
                            int current_post_number = i;
                            boolean sibling_is_last = false;
                            // Marks the last item of its container, which feeds the connector-line
                            // drawing and the recursion below.
                            if(current_post_number == (elements_container_number-1)) sibling_is_last = true;
                            boolean parent_is_last = false;
                            // True only when the container holds exactly one element.
                            if(1==elements_container_number) parent_is_last = true;
                            // The recursion below still runs when lastItem is true, so replies are
                            // walked even then.
                            if(!lastItem) forumAddComment(tier, root_elem, current_post_number, sibling_is_last, parent_is_last, parent_sibling_is_last);
                            if (root_elem.has("elements")) {
                                // This item's last-sibling flag is passed down as the children's
                                // parent_sibling_is_last.
                                forumAddComments(tier + 1, root_elem, sibling_is_last);
                            }
                        }
                    }
                }
                // Moves the window start past what was just rendered, so the next loadMore does
                // not render it again.
                if(tier == 0) this.lastMinIndex = this.lastMaxIndex;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lastItem;
    }

    private void forumAddAd(JSONObject forum_data){
        String ad_placement_id = activity.getString(R.string.banner_ad_unit_id);
        if (forum_data.has("config")) {
            try {
                JSONObject forum_config = forum_data.getJSONObject("config");
                if (forum_config.has("googleAd")) {
                    JSONObject advert_defs = forum_config.getJSONObject("googleAd");
                    if (advert_defs.has("id")) {
                        ad_placement_id = advert_defs.getString("id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one comment row, fills it from the JSON node, and tags its action views with the
     * comment id for later click handling. Missing fields fall back to empty text or a count of 0.
     * A JSONException stops field extraction, but the row is still built from whatever was read.
     */
    public void forumAddComment(int tier, JSONObject root_elem, int elem_number, boolean sibling_is_last, boolean parent_empty, boolean parent_sibling_is_last){
        // While blurred, rows stop being added once the container holds initialLoadItems children,
        // counting replies too.
        if(!this.isBlurred || (this.forum_comment_placeholder.getChildCount() < this.initialLoadItems)) {
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            View mlayout = inflater.inflate(R.layout.pl_forum_comment, this.forum_comment_placeholder, false);
            if (tier > 0) {
                // Rows for replies get an opaque white background. Top-level rows keep the
                // layout's own background.
                mlayout.setBackgroundColor(0xFFFFFFFF);
            }
            boolean has_elements = root_elem.has("elements");
            String comment = "", author = "", comment_date = "";
            int rating_positive_count = 0, rating_negative_count = 0;
            int root_elem_id = 0;
            try {
                //extract ID
                if (root_elem.has("id")) {
                    root_elem_id = root_elem.getInt("id");
                }
                //extract AUTHOR
                if (root_elem.has("author")) {
                    JSONObject author_object = root_elem.getJSONObject("author");
                    if (author_object.has("author")) {
                        author = author_object.getString("author");
                    }
                }
                //extract DATE
                if (root_elem.has("date")) {
                    // Shown as "Vor " followed by the elapsed time that Utils computes from the
                    // parsed date.
                    comment_date = "Vor " + Utils.get_time_diff_string(root_elem.getString("date"), date_format, 1);
                }
                //extract CONTENT
                if (root_elem.has("content")) {
                    comment = root_elem.getString("content");
                    // Markup in the content is removed here, so the only markup left in the row is
                    // the bold date prefix added below.
                    comment = stripHtml(comment);
                }
                //extract META INFORMATION
                if (root_elem.has("meta")) {
                    JSONObject meta_object = root_elem.getJSONObject("meta");
                    if (meta_object.has("rating")) {
                        JSONObject comment_ratings = meta_object.getJSONObject("rating");
                        if (comment_ratings.has("positive")) {
                            rating_positive_count = comment_ratings.getInt("positive");
                        }
                        if (comment_ratings.has("negative")) {
                            rating_negative_count = comment_ratings.getInt("negative");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Top-level rows get no indentation lines.
            if(tier > 0) setLeftBorder(tier, mlayout, has_elements, elem_number, sibling_is_last, parent_empty, author, parent_sibling_is_last);
            TextView author_view = (TextView) mlayout.findViewById(R.id.forum_comment_author);
            author_view.setText(author);
            TextView comment_view = (TextView) mlayout.findViewById(R.id.forum_comment);
            // The date is bolded inside the same TextView as the comment text, with a space
            // between them.
            comment_view.setText(Html.fromHtml("<b>" + comment_date + " </b>" + comment));
            TextView rating_positive_view = (TextView) mlayout.findViewById(R.id.rate_positive_count);
            rating_positive_view.setText(Integer.toString(rating_positive_count));
            TextView rating_negative_view = (TextView) mlayout.findViewById(R.id.rate_negative_count);
            rating_negative_view.setText(Integer.toString(rating_negative_count));
            ((Button) mlayout.findViewById(R.id.report)).setTag(Integer.toString(root_elem_id));
            ((Button) mlayout.findViewById(R.id.rate_positive)).setTag(Integer.toString(root_elem_id));
            ((Button) mlayout.findViewById(R.id.rate_negative)).setTag(Integer.toString(root_elem_id));
            ((RelativeLayout) mlayout.findViewById(R.id.poslay)).setTag(Integer.toString(root_elem_id));
            ((RelativeLayout) mlayout.findViewById(R.id.neglay)).setTag(Integer.toString(root_elem_id));
            ((TextView) mlayout.findViewById(R.id.comment_content)).setTag(root_elem_id);
            // The row is tagged with an Integer id, while the buttons carry String tags. The
            // duplicate check below looks for that Integer tag.
            mlayout.setTag(root_elem_id);
            // Skips adding a second row for a comment id that is already shown.
            if (this.forum_comment_placeholder.findViewWithTag(root_elem_id) == null)
                this.forum_comment_placeholder.addView(mlayout);
        }
    }

    /**
     * Converts HTML to plain text: tags are dropped and entities are decoded.
     */
    private String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }


    /**
     * Opens the reply dialog for the comment whose id is in v's tag. An id of 0 makes sendComment
     * post a top-level comment instead of a reply. The tag must hold a numeric string, or parseInt
     * throws.
     */
    public void replyClicked(View v, boolean isAbo){
        int id = Integer.parseInt(v.getTag().toString());
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.pl_forum_new_comment);
        final Button send = (Button) dialog.findViewById(R.id.comment_send);
        ImageView close = (ImageView) dialog.findViewById(R.id.comment_close);
        ImageView comment_vlogo = (ImageView) dialog.findViewById(R.id.comment_vlogo);
        final EditText content = (EditText) dialog.findViewById(R.id.comment_content);
        TextView comment_headline = (TextView) dialog.findViewById(R.id.comment_headline);
        // Subscriber styling: shows the logo, pushes the headline down one line and recolors the
        // button.
        if (isAbo) {
            comment_vlogo.setVisibility(View.VISIBLE);
            comment_headline.setText( "\n" + comment_headline.getText());
            send.setBackgroundColor(activity.getResources().getColor(R.color.rm_abo_color));
            comment_headline.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            send.setTextColor(activity.getResources().getColor(R.color.white));
        }
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty reply is rejected with a toast, and the dialog stays open.
                if (content.getText().toString().isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.error_forum_message_report), Toast.LENGTH_LONG).show();
                } else {
                    // the send button's parent holds the dialog's input fields
                    sendComment(v, id);
                    dialog.cancel();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * True when the user is not logged in and anonymous comments are not allowed. sendComment then
     * redirects to login instead of posting.
     */
    private boolean shouldOpenLoginPage() {
        return !User.isUserLoggedin(activity) && !commentConfig.getAnonymousCommentAllowed();
    }

    /**
     * True exactly when the user is not logged in and anonymous comments are allowed.
     */
    private boolean shouldShowUsernameInput() {
        return !User.isUserLoggedin(activity) && commentConfig.getAnonymousCommentAllowed();
    }

    /**
     * Passes when the user is logged in or anonymous comments are allowed. Otherwise the name must
     * not be empty.
     */
    private boolean userNameIsFilledOrCanBeSubmittedEmpty(String user_nice_name) {
        return User.isUserLoggedin(activity) || commentConfig.getAnonymousCommentAllowed() || !"".equals(user_nice_name);
    }

    /**
     * A GONE email field passes. A VISIBLE one passes only when it is filled. An INVISIBLE one
     * always fails.
     */
    private boolean isEmailActiveAndFilledOrNotActive(TextView comment_email) {
        int emailActive = comment_email.getVisibility();
        String emailText = comment_email.getText().toString();

        if (emailActive == View.GONE) {
            return true;
        } else
            return emailActive == View.VISIBLE && emailText != null && !emailText.equals("");
    }

    /**
     * Posts either a new top-level comment (parent 0) or a reply to the comment with id parent.
     * The comment and email fields must be siblings of v in the same parent view. The progress bar
     * shown here is hidden again in handle_api_response.
     */
    public void sendComment(View v, int parent){
        if(shouldOpenLoginPage()) {
            if(this.activity != null) {
                this.activity.logCustomFirebaseEvent(this.activity.getString(R.string.fb_article_forum_login_redirection), "");
            }
            goLogin(v, commentConfig.getNotificationText());
        } else {
            // Finds the fields through the send button's parent and not through the dialog, so
            // this works for any layout that uses the same view ids.
            View v1 = (View) v.getParent();
            TextView comment_view = (TextView) v1.findViewById(R.id.comment_content);
            TextView comment_email = (TextView) v1.findViewById(R.id.comment_email);
            String comment = comment_view.getText().toString();
            // The stored user's name is used as the author even when the user is not logged in.
            String author = User.getUserData(this.activity).user_nice_name;
            String emailInput = comment_email.getText().toString();
            // An empty comment, or a failed name or email check, gives a toast and sends nothing.
            if (!comment.equals("") && userNameIsFilledOrCanBeSubmittedEmpty(author) && isEmailActiveAndFilledOrNotActive(comment_email)) {
                // Kept so that buildCommentObj can later build a local copy of the comment.
                temp_comment = comment;
                if (User.isUserLoggedin(this.activity)) {
                    mPbar.setVisibility(View.VISIBLE);
                    UserObject current_user = User.getUserData(this.activity);
                    temp_user = current_user.user_nice_name;
                    // A logged-in user's request also carries the session token, hash and cookie.
                    // An anonymous request sends only the name and email.
                    if (parent == 0) {
                        ApiCommunicator.store_comment(this.activity, forum_id, temp_comment, temp_user, current_user.user_nice_name, current_user.token, current_user.hash, current_user.wp_cookiename, current_user.wp_cookie, emailInput);
                    } else {
                        ApiCommunicator.store_comment(this.activity, forum_id, parent, temp_comment, temp_user, current_user.user_nice_name, current_user.token, current_user.hash, current_user.wp_cookiename, current_user.wp_cookie, emailInput);
                    }
                } else {
                    mPbar.setVisibility(View.VISIBLE);
                    temp_user = author;
                    if (parent == 0) {
                        ApiCommunicator.store_comment(this.activity, forum_id, temp_comment, author, emailInput);
                    } else {
                        ApiCommunicator.store_comment(this.activity, forum_id, parent, temp_comment, author, emailInput);
                    }
                }
                // The fields are cleared as soon as the request is handed off, before any response
                // arrives.
                comment_view.setText("");
                comment_email.setText("");
                this.activity.logCustomFirebaseEvent(this.activity.getResources().getString(R.string.fb_analytics_article_comment_reply), "");
                this.activity.trackEngagementChallenge(v, EngagementEngine.CHALLENGE_EVENT.CLICK);
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.forum_comment_form_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the report dialog for the comment whose id is in v's tag. The comment text to report
     * is read from the forum_comment view that shares v's parent. user_data must be non-null by
     * the time Send is pressed, because its name and email are read then.
     */
    public void report(View v, final UserObject user_data, boolean isAbo){
        String id = v.getTag().toString();
        View v1 = (View) v.getParent();
        // This is the displayed text, so it includes the "Vor ..." date prefix.
        String content = ((TextView)v1.findViewById(R.id.forum_comment)).getText().toString();
        final int commentid = Integer.parseInt(id);
        final String commentcont = content;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.pl_forum_report);
        final Spinner reason = (Spinner) dialog.findViewById(R.id.report_reason);
        final Button report = (Button) dialog.findViewById(R.id.report_send);
        final EditText message = (EditText) dialog.findViewById(R.id.report_message);
        ImageView close = (ImageView) dialog.findViewById(R.id.report_close);
        ImageView report_vlogo = (ImageView) dialog.findViewById(R.id.report_vlogo);
        TextView report_headline = (TextView) dialog.findViewById(R.id.report_headline);
        // The reason sent is the displayed German label of the selected entry.
        List<String> list = new ArrayList<String>();
        list.add("Werbung");
        list.add("Verstoß gegen Nutzungsbedingungen");
        list.add("Persönliche Daten veröffentlicht");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reason.setAdapter(adapter);
        if (isAbo) {
            report_vlogo.setVisibility(View.VISIBLE);
            report_headline.setText( "\n" + report_headline.getText());
            report.setBackgroundColor(activity.getResources().getColor(R.color.rm_abo_color));
            report_headline.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            report.setTextColor(activity.getResources().getColor(R.color.white));
        }
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (message.getText().toString().isEmpty()){
                    Toast.makeText(activity, activity.getString(R.string.error_forum_message_report), Toast.LENGTH_LONG).show();
                } else {
                    // The result comes back through handle_api_response as request type 33.
                    ApiCommunicator.report_comment(activity, commentid, commentcont, user_data.user_nice_name, user_data.user_email, reason.getSelectedItem().toString(), message.getText().toString());
                    dialog.cancel();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Tapping anywhere on the dialog's layout closes it.
     */
    public void showReportSuccessDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.pl_forum_report_success);
        ConstraintLayout layout = dialog.findViewById(R.id.report_success_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The analytics event is logged even when rateComment refuses a second rating.
     */
    public void rate_negative(View v){
        this.rateComment(v, false);
        this.activity.logCustomFirebaseEvent(this.activity.getResources().getString(R.string.fb_analytics_article_comment_rate), "rating", "negative");
    }

    public void rate_positive(View v){
        this.rateComment(v, true);
        this.activity.logCustomFirebaseEvent(this.activity.getResources().getString(R.string.fb_analytics_article_comment_rate), "rating", "positive");
    }

    /**
     * Remembers the pressed button for updateCommentRating, then sends the rating only when this
     * device has not rated the comment before.
     */
    public void rateComment(View v, boolean positive){
        this.ratebutton_pressed = v;
        int comment_id = Integer.parseInt(v.getTag().toString());
        if(hasRated(comment_id)){
            Toast.makeText(this.activity, this.activity.getString(R.string.error_forum_multiple_rate), Toast.LENGTH_LONG).show();
        } else {
            this.activity.trackEngagementChallenge(v, EngagementEngine.CHALLENGE_EVENT.CLICK);
            ApiCommunicator.rate_comment(this.activity, comment_id, positive);
        }
    }

    /**
     * Uses the stored flag "r_<id>", so for example comment 42 uses "r_42". The flag is written as
     * soon as it is found unset, before the request is made, so every later call for that id
     * returns true whatever the server answers.
     */
    private boolean hasRated(int comment_id){
        String A_RATED = "r_"+comment_id;
        boolean has_rated = SharedPreferencesCache.getBoolean(this.activity, A_RATED, false);
        if(!has_rated) {
            SharedPreferencesCache.putBoolean(this.activity, A_RATED, true);
        }
        return has_rated;
    }

    /**
     * Stores the tree under forum_url, the same key fetchForum reads.
     */
    private void cacheForum(JSONObject forum_data){
        JsonCache jsonc = new JsonCache(this.activity);
        jsonc.putJsonObject(this.forum_url, forum_data, 3);
    }

    /**
     * Takes a forum tree either from the cache (isFresh false) or freshly fetched (isFresh true,
     * which caches it first). The views are rebuilt only when config.enabled is true. Otherwise
     * forum_data and the count are still updated, but nothing is rendered.
     */
    public void forumdataReceived(JSONObject forum_data, boolean isFresh){
        if(isFresh) this.cacheForum(forum_data);
        if(forum_data != null){
            this.forum_data = forum_data;
            JSONObject forum_config = JsonParser.getJSONObject(forum_data,"config");
            this.forum_comment_count = JsonParser.getInt(forum_config, "total", 0);
            // A missing "enabled" key gives null, which counts as disabled.
            Boolean commentsActive = JsonParser.getBoolean(forum_config, "enabled");
            if (commentsActive != null && commentsActive) {
                this.forum_is_active = true;
                // The activity must be an ActivityArticleDetail here, or the cast throws.
                if(!this.actionbutton_shown) ((ActivityArticleDetail)this.activity).show_actionbutton();
                this.buildForum(forum_data);
            }
        }
    }

    /**
     * Builds a comment node in the same shape as the server's elements. It uses the temp_ fields
     * from the last sendComment, the current time, and zero ratings. It returns null only if
     * creating the object itself fails.
     */
    private JSONObject buildCommentObj(int id, int parent){
        JSONObject comment_data = null;
        try {
            comment_data = new JSONObject();
            JSONObject author = new JSONObject();
            JSONObject meta = new JSONObject();
            JSONObject ratings = new JSONObject();

            comment_data.put("id", id);
            comment_data.put("parent", parent);
            comment_data.put("content",    temp_comment);
            comment_data.put("type",    "comment");
            // Formatted with the same pattern the renderer parses, so the node can be shown like a
            // server comment.
            comment_data.put("date",    date_format.format(new Date()));

            author.put("author", temp_user);
            comment_data.put("author", author);

            meta.put("comment_deleted", 0);

            ratings.put("positive", 0);
            ratings.put("negative", 0);

            meta.put("rating", ratings);

            comment_data.put("meta", meta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comment_data;
    }

    /**
     * Returns a new array with insert_object first, followed by the old items. For example, [a, b]
     * becomes [x, a, b]. An item that is not an object stops the copy, and the partial array is
     * returned.
     */
    private JSONArray insert_first(JSONObject insert_object, JSONArray json_array){
        JSONArray result_array = null;
        try {
            result_array = new JSONArray();
            result_array.put(insert_object);
            int array_length = json_array.length();
            for(int i = 0; i < array_length; i++){
                result_array.put(json_array.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result_array;
    }

    /**
     * Prepends a comment to the top-level list of forum_data, creating the list if it is missing,
     * and returns the same object that was changed in place.
     */
    private JSONObject insert_comment_object(JSONObject comment_object){
        JSONObject forum_data = this.forum_data;
        JSONArray forum_list = JsonParser.getJSONArray(forum_data, "elements");
        if(forum_list == null) forum_list = new JSONArray();
        forum_list = insert_first(comment_object, forum_list);
        JsonParser.put(forum_data, "elements", forum_list);
        return forum_data;
    }


    /**
     * Handles API results by request type. 11/12 and 10/13 are post results, 33 is a report
     * result, and 8/9 are rating results. Any other type only hides the progress bar.
     */
    public void handle_api_response(String result, int request_type){
        // Hidden first, so that no outcome, including a failed parse, leaves it spinning.
        mPbar.setVisibility(View.GONE);
        JSONObject result_object = null;
        try {
            if(result != null) result_object = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(result_object == null) {
            // A missing or unparsable body gives a toast only for request types inside
            // ApiCommunicator's store-comment range. Other requests fail without a message.
            if(request_type >= ApiCommunicator.STORE_COMMENT && request_type <= ApiCommunicator.STORE_COMMENT_ANONYMUS_REPLY) Toast.makeText(activity, activity.getString(R.string.error_text_technical), Toast.LENGTH_LONG).show();
            return;
        }
        // A missing "error" key counts as error 1. With error 0, a comment_status of "0" or "hold"
        // picks a different toast than other statuses. With error 1 and an error_txt other than
        // the duplicate trigger, no toast is shown.
        if(request_type == 11 || request_type == 12) {
            int error = JsonParser.getInt(result_object,"error",1);
            int wp_id = JsonParser.getInt(result_object,"comment_id",0);
            int wp_parent_id = JsonParser.getInt(result_object,"comment_parent",0);
            String comment_status = JsonParser.getString(result_object,"comment_status");
            if(0 == error){
                if("0".equals(comment_status) || "hold".equals(comment_status)) {
                    Toast.makeText(activity, activity.getString(R.string.info_forum_post_not_logged), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.info_forum_post_logged), Toast.LENGTH_LONG).show();
                }
            } else if(1 == error){
                 if(result_object.has("error_txt")){
                     String error_txt = JsonParser.getString(result_object,"error_txt");
                     if(error_txt.equals("comment_duplicate_trigger")) Toast.makeText(activity, activity.getString(R.string.error_forum_multiple_comment), Toast.LENGTH_LONG).show();
                 } else {
                     Toast.makeText(activity, activity.getString(R.string.info_forum_post_not_logged), Toast.LENGTH_LONG).show();
                 }

            }

        } else if(request_type == 10 || request_type == 13) {
                // A missing "error" key, or one that cannot be read as an int, gives the
                // technical-error toast. Error 1 without error_txt, or any other error value,
                // gives the post_not_logged toast. The duplicate trigger gives its own toast and
                // returns early.
                boolean technicalError = false;
                if(result_object.has("error")){
                    try {
                        int error = result_object.getInt("error");
                        if(error == 1){
                             if(!result_object.has("error_txt")){
                                 Toast.makeText(activity, activity.getString(R.string.info_forum_post_not_logged), Toast.LENGTH_LONG).show();
                                 return;
                             }
                             String error_txt = result_object.getString("error_txt");
                             if(error_txt.equals("comment_duplicate_trigger")) {
                                 Toast.makeText(activity, activity.getString(R.string.error_forum_multiple_comment), Toast.LENGTH_LONG).show();
                                 return;
                             }
                        }
                    } catch (JSONException e) {
                        technicalError = true;
                        e.printStackTrace();
                    }
                } else {
                    technicalError = true;
                }
                if(!technicalError) {
                    Toast.makeText(activity, activity.getString(R.string.info_forum_post_not_logged), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error_text_technical), Toast.LENGTH_LONG).show();
                }
        } else if(request_type == 33){
            // A missing "error" key reads as -1, which is treated as a repeated report. Values
            // other than -2, -1 and 0 give no feedback.
            int error = JsonParser.getInt(result_object,"error",-1);
            if(error == -2){
                Toast.makeText(this.activity, this.activity.getString(R.string.error_text_technical), Toast.LENGTH_LONG).show();
            } else if(error == -1){
                Toast.makeText(this.activity, this.activity.getString(R.string.error_forum_multiple_report), Toast.LENGTH_LONG).show();
            } else if(error == 0){
                Toast.makeText(this.activity, this.activity.getString(R.string.forum_report_successful), Toast.LENGTH_LONG).show();
                showReportSuccessDialog();
            }
        } else if(request_type == 9 || request_type == 8){
            // The tree changed in place by the rating update is cached again, so a later cache
            // load keeps the new count.
            this.updateCommentRating(result_object, request_type);
            this.cacheForum(this.forum_data);
        }
    }

    /**
     * A missing "error" key reads as -2, which gives a technical-error toast. Error -1 means the
     * server refused a repeated rating. Only error 0 changes the screen and the tree.
     */
    private void updateCommentRating(JSONObject result_object, int request_type){
        int error = JsonParser.getInt(result_object,"error",-2);
        if(error == -2){
            Toast.makeText(this.activity, this.activity.getString(R.string.error_text_technical), Toast.LENGTH_LONG).show();
        } else if(error == -1){
            Toast.makeText(this.activity, this.activity.getString(R.string.error_forum_multiple_rate), Toast.LENGTH_LONG).show();
        } else if(error == 0){
            if(this.ratebutton_pressed != null) {
                int rating_button_id = R.id.rate_positive_count;
                if (request_type == 8) {
                    rating_button_id = R.id.rate_negative_count;
                }
                // The count label is found in the pressed button's parent: positive by default,
                // negative for request type 8.
                TextView button_count = (TextView) ((View) this.ratebutton_pressed.getParent()).findViewById(rating_button_id);
                if (button_count != null) {
                    // Adds one to the number currently shown. For example, a label showing 4
                    // becomes 5.
                    button_count.setText(Integer.toString(Integer.parseInt(button_count.getText().toString()) + 1));
                    int comment_id = Integer.parseInt(this.ratebutton_pressed.getTag().toString());
                    // Keeps forum_data in step with the label, so rerenders and the cache show the
                    // same count.
                    this.searchCommentsAndInsertOrUpdate(this.forum_data, comment_id, null , request_type);
                }
                // Cleared only on this success path. On an error response the old reference stays
                // until the next rateComment overwrites it.
                this.ratebutton_pressed = null;
            }
        }
    }

    /**
     * Rebuilds the views from the in-memory tree without caching it again.
     */
    public void rerenderForum(){
        if(this.forum_data!= null) this.forumdataReceived(this.forum_data, false);
    }

    /**
     * Opens the login screen with the given message attached. The target view is not used.
     */
    public void goLogin(View target, String message){
        Intent loginIntent = new Intent(this.activity.getApplicationContext(), ActivityLogin.class);
        activity.addActivityMessage(loginIntent, ActivityMessage.MESSAGE_TYPE.SIMPLE, message);
        this.activity.startActivityForResult(loginIntent, 1);
    }

    /**
     * Shows the action button only when the forum is enabled and its data is loaded, and records
     * that it was shown.
     */
    public void handleActionbutton(){
        if(this.forum_is_active){
            if(this.forum_data != null){
                this.actionbutton_shown = true;
                ((ActivityArticleDetail)this.activity).show_actionbutton();
            }
        }
    }

    /**
     * Prepares the add-comment form. It is inflated only when its placeholder is empty, which is
     * the case after buildForum clears it. Otherwise the existing one is reused. In both branches,
     * comment_view ends up as the pl_commentform container.
     */
    public void updateUIWithUserStatus(){

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View comment_view = null;
        // With attachToRoot true, inflate returns the placeholder itself, and the new button is
        // styled again because it lost any earlier styling.
        if(this.forum_add_comment_placeholder.getChildCount() == 0){
            comment_view = inflater.inflate(R.layout.pl_forum_add_post, this.forum_add_comment_placeholder, true);
            this.addCommentButton = (Button) comment_view.findViewById(R.id.comment_reply_button);
            this.styleForumExternal(false);
        } else {
            comment_view = this.activity.findViewById(R.id.pl_commentform);
        }
        comment_count = (TextView) comment_view.findViewById(R.id.comment_count);
        TextView emailHint = comment_view.findViewById(R.id.comment_privacy_hint);

        Utils.processPrivacyHint(emailHint, this.activity);
    }

    public int getForum_comment_count() {
        return forum_comment_count;
    }

    /**
     * Passing true turns on the subscriber colors permanently. Passing false only applies them
     * again if they were turned on earlier, as updateUIWithUserStatus does after inflating a new
     * button.
     */
    public void styleForumExternal(boolean enable){
        if(enable)  this.externalStyling = true;
        if(this.externalStyling) {
            // Does nothing before the add-comment form has been inflated.
            if (this.addCommentButton != null) {
                this.addCommentButton.setBackgroundColor(this.activity.getResources().getColor(R.color.rm_abo_color));
                this.addCommentButton.setTextColor(this.activity.getResources().getColor(R.color.white));
            }
        }
    }

}
