/*
 * Shows one news article: it gets the article data from the launching Intent or from a JSON
 * request, then renders it either as a native layout with a WebView body or as a full external web
 * page. Around the body it attaches comments, recommendations, ads, related-media links, a
 * gallery, video players and text-to-speech. onCreate wires the views and the ArticleForum, and
 * onArticleDetailLoaded builds the content and schedules a paywall check that runs once, after a
 * page or content signal (paywallExternal) and an engagement signal or 5-second timeout
 * (paywallChallenge) have both arrived. Network replies come back through apiResponseReceived and
 * jsonReceived and are routed by numeric code. A scroll listener and a Handler-driven runnable
 * share lastScroll to load more comments when the reader is near the end or idle.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.customviews.FlowLayout;
import android.russmedia.com.newsportalapps_v3.customviews.ScrollableWebView;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleTemplate;
import android.russmedia.com.newsportalapps_v3.dataobjects.CommentConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.FullScreenHelper;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Sharing;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.AdFactory;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.intelligence.ArticleForum;
import android.russmedia.com.newsportalapps_v3.intelligence.ArticleRecommendations;
import android.russmedia.com.newsportalapps_v3.listeners.OnArticleVideoTouch;
import android.russmedia.com.newsportalapps_v3.models.EmbedProviderModel;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailChromeClient;
import android.russmedia.com.newsportalapps_v3.webclients.ArticleDetailViewClient;
import android.russmedia.com.newsportalapps_v3.webclients.VideoViewClient;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;
import com.russmedia.engagement.EngagementEngine;
import com.russmedia.engagement.classes.Challenge;
import com.russmedia.engagement.classes.subchallenges.LoyalCollectorService;
import com.russmedia.engagement.classes.subchallenges.SpecialData;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import io.piano.android.composer.Composer;
import io.piano.android.composer.listeners.EventTypeListener;
import io.piano.android.composer.listeners.ExperienceExecuteListener;
import io.piano.android.composer.listeners.MeterListener;
import io.piano.android.composer.listeners.ShowTemplateListener;
import io.piano.android.composer.listeners.UserSegmentListener;
import io.piano.android.composer.model.Event;
import io.piano.android.composer.model.ExperienceRequest;
import io.piano.android.composer.showtemplate.ShowTemplateController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is kept in fields because WebView callbacks, player listeners and network replies
 * arrive after onCreate returns and must still reach the loaded detail_data and the views.
 */
public class ActivityArticleDetail extends RMActivity {
	private String TAG = "ArticleDetail";

	private ScrollableWebView article_webview = null;

	/**
	 * Request code checked in onActivityResult; a result with this code makes the forum refresh
	 * its logged-in state.
	 */
	public static final int LOGIN_REQUEST = 1;
	/**
	 * insertArticleMedia stores these values as view tags and handle_media_item_click compares
	 * against them, so both sides must use these constants and not literal strings.
	 */
	public static final String MEDIA_TYPE_ARTICLE = "article";
	public static final String MEDIA_TYPE_GALLERY = "gallery";
	public static final String MEDIA_TYPE_VIDEO = "video";
	public static final String MEDIA_TYPE_EXT = "ext";

	/**
	 * Article id from the Intent extra "id", replaced in onCreate by a deeplink id when there is
	 * one; used for the article API URL, Sharing, ArticleForum, the external article URL and ad
	 * setup.
	 */
	private String id;

	/**
	 * Built once from the first gallery reply (code 19); the prev/next buttons and the counter
	 * work through its real positions, not the adapter's infinite positions.
	 */
	private InfiniteScrollAdapter isa = null;
	private DiscreteScrollView sliderShow2;
	private JSONArray items;

	private TextView article_headline = null;
	private TextView article_category = null;
	private Button editorial_feedback = null;

	private WebView article_video = null;

	private YouTubePlayerView article_youtube_video = null;
	private YouTubePlayerView article_youtube_video_fullscreen = null;
	/**
	 * One flag shared by the WebView video and the YouTube player, so scrolling past either pauses
	 * it once and scrolling back resumes it once, rather than calling pause or play on every
	 * scroll event.
	 */
	private boolean playerPaused = false;
	private YouTubePlayer youTubePlayer;
	private YouTubePlayerFullScreenListener youTubePlayerFullScreenListener;
	private YouTubePlayerInitListener youTubePlayerListener;
	private YouTubePlayerTracker youTubePlayerTracker;

	private ImageView youTubeMuteButton, youTubeMuteButtonFullScreen;
	private YouTubePlayer youTubePlayerFullscreen;
	private YouTubePlayerFullScreenListener youTubePlayerFullScreenListenerFullscreen;
	private YouTubePlayerInitListener youTubePlayerListenerFullscreen;
	private YouTubePlayerTracker youTubePlayerTrackerFullScreen;

	private RelativeLayout article_image_holder = null;
	private ImageView article_image = null;
	private TextView article_image_caption = null;
	private TextView article_image_copyright = null;

	private LinearLayout article_media = null;

	private FrameLayout article_gallery = null;
	private TextView article_gallery_counter;

	private TextView article_excerpt = null;

	private FlowLayout article_tags = null;

	private View article_comment_count;
	private TextView article_comment_count_text;
	private TextView article_comment_count_login_text;

	private ScrollView article_scroller = null;

	private ArticleForum forum;

	private Sharing sharing = null;

	/**
	 * Null until it comes from the Intent or a parsed reply; many methods use it without a null
	 * check, so they may only run after onArticleDetailLoaded has set it.
	 */
	ArticleDetail detail_data = null;

	Dialog merchDialog;

	private JSONArray tags = null;

	private boolean navigate_to_cube_onfinish = false;

	/**
	 * Set together with image_gallery so that only the first gallery link among the media items
	 * becomes the inline gallery; later gallery links still appear as list entries.
	 */
	private boolean gallery_found = false;

	/**
	 * Gallery id taken from the first gallery media link; 0 means none, and addArticleContent
	 * chooses the gallery branch only when this is non-zero.
	 */
	private int image_gallery = 0;

	LayoutInflater inflator = null;

	/**
	 * Pending WebView file-chooser callback; onActivityResult passes it the chosen files once and
	 * then clears it.
	 */
	public ValueCallback<Uri[]> uploadMessage;

	public int INPUT_FILE_REQUEST_CODE = 1501;

	/**
	 * Layout variant from the Intent extra "design"; 0 and 1 pick different layouts and drawables,
	 * and any other value matches neither branch where those are chosen.
	 */
	private int design = 0;

	public static final String DEBUG_SCROLL_DEPTH_PERC = "FA_ScrollDepthPerc";

	private boolean show_articledetail_actionbutton = false;

	private boolean from_push = false;

	private String permalink = null;

	private boolean show_ads = true;

	/**
	 * Time of the latest scroll event; the comment cache filler loads more only after this has
	 * been older than fillCacheAfterInactivityMs.
	 */
	private long lastScroll;

	/**
	 * Deepest scroll offset reached, in pixels; logEvent reports it and turns it into a
	 * percentage.
	 */
	private int maxScrollY = 0;

	private Boolean swiped_gallery = false;

	private Handler commentsCacheFillerHandler = new Handler();

	/**
	 * Guards against posting the cache-filler runnable twice; the runnable also checks it to
	 * decide whether to re-post itself.
	 */
	private boolean commentsCacheFillerRunning = false;

	private long fillCacheAfterInactivityMs = 3000;

	private RealtimeBlurView blurView;

	private LinearLayout blurText;

	/**
	 * Ensures the bottom recommendations widget is requested at most once, even though scrolling
	 * and the cache filler ask for it repeatedly.
	 */
	private boolean bottomRecLoaded = false;

	/**
	 * True when anonymous users may not see comments; comment loading is then skipped, sending
	 * opens login, and onResume restarts the screen once the user has logged in.
	 */
	private boolean commentsBlurred = false;

	private long time_started;

	private RelativeLayout internalArticle;

	private WebView externalArticle, externalArticlePaywall;

	private View gradientExternal, gradientNative;

	/**
	 * YouTube volume, either 0 (muted) or 100; shared by the inline and fullscreen players so both
	 * play at the same level, and toggled by the mute buttons.
	 */
	private int volume = 0;

	private boolean fullScreenVideo = false;

	/**
	 * Set when the paywall library shows a template; after that, the experience callback no longer
	 * unlocks the content.
	 */
	private boolean showTemplate = false;

	/**
	 * Set by the engagement challenge listener or by the 5-second fallback; checkPlus does nothing
	 * until this and paywallExternal are both true.
	 */
	private boolean paywallChallenge = false;

	/**
	 * Set when the external page has finished loading, or right after native content is built, so
	 * checkPlus can run.
	 */
	private boolean paywallExternal = false;

	/**
	 * Makes checkPlus run its body at most once, even though the challenge listener, the
	 * page-finished callback and the timeout can all call it.
	 */
	boolean paywallChecked = false;

	/**
	 * Comes from the Intent extra "articleBought" or from the engagement service; when true,
	 * checkPlus unlocks the article without asking the paywall library.
	 */
	private boolean articleBought = false;

	private SimpleExoPlayer ttsplayer;

	/**
	 * Text sent for speech: title, excerpt and page text, joined with ". ".
	 */
	private String cachedText;

	/**
	 * Hex MD5 of cachedText, sent first so the server can answer with existing audio before the
	 * full text is sent.
	 */
	private String cachedHash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_activity_articledetail), "opened", "");
		setContentView(R.layout.article_detail);

		inflator = LayoutInflater.from(getBaseContext());

		set_actionbar(null, design);

		externalArticle = findViewById(R.id.article_external);

		externalArticlePaywall = findViewById(R.id.article_external_paywall);

		internalArticle = findViewById(R.id.article_native);

		gradientNative = findViewById(R.id.gradient_native);

		gradientExternal = findViewById(R.id.gradient_external);

		// Runs before the deeplink check so that a deeplink id overrides the "id" extra; Sharing
		// and ArticleForum below are built with the final id.
		initFromIntent();

		Button button_login = findViewById(R.id.login_button);
		button_login.setOnClickListener(view -> {
			Intent loginIntent = new Intent(ActivityArticleDetail.this, ActivityLogin.class);
			startActivity(loginIntent);
		});

		blurView = findViewById(R.id.blur_comments_view);

		blurText = findViewById(R.id.blur_comments_text);

		// Comments are blurred only when the remote flag disallows anonymous reading and nobody is
		// logged in; the same condition is passed to ArticleForum below.
		if (!getRemoteBool("article_forum_enabled_for_anonymous_users")) {
			if (!User.isUserLoggedin(this)) {
				blurComments();
			}
		}

		String deeplink_id = checkDeeplinkFromIntent();
		if (deeplink_id != null) {
			id = deeplink_id;
		}

		article_scroller = findViewById(R.id.article_scroller);

		sharing = new Sharing(this, id, design);

		article_gallery_counter = findViewById(R.id.article_gallery_counter);

		article_comment_count = Utils.findViewById(this, "article_comment_count");
		article_comment_count_text = (TextView) Utils.findViewById(this, "article_comment_count_text");
		article_comment_count_login_text = (TextView) Utils.findViewById(this, "article_comment_count_login_text");

		CommentConfig commentConfig = getAppConfig().getCommentConfig();
		forum = new ArticleForum(this, id, commentConfig, !getRemoteBool("article_forum_enabled_for_anonymous_users") && !User.isUserLoggedin(this));

		show_articledetail_actionbutton = getResources().getBoolean(R.bool.show_articledetail_actionbutton);

		// Data passed in the Intent is reused unless the screen was opened from a push, in which
		// case the article is always fetched again; the reply comes back to jsonReceived as code
		// 29.
		if (detail_data != null && !from_push) {
			onArticleDetailLoaded(detail_data);
		} else {
			getJson(Utils.get_versioned_url(this, getResources().getString(R.string.url_api_article) + id, SharedPreferencesCache.getBoolean(this, "devApiActive", false)), 29);
		}

		// Start time for the time-spent event logged in logEvent on back press.
		time_started = System.currentTimeMillis();
		setScrollListener(article_scroller);
	}

	/**
	 * Decides once per screen whether to reveal the full article or hand the decision to the
	 * paywall library. It unlocks directly when the article needs neither plus nor login, when it
	 * needs plus and the stored user has any of the three subscription flags, or when
	 * articleBought is true. Otherwise it starts the paywall library with custom variables and
	 * lets its callbacks either unlock the article or show a template.
	 */
	private void checkPlus() {
		if (paywallChallenge && paywallExternal && !paywallChecked) {
			paywallChecked = true;
			// Defaults for readers without engagement data: no unlocking, zero remaining articles,
			// upsell offer shown; the challenge below may overwrite the first two.
			Map<String, String> customVars = new HashMap<>();
			customVars.put("canUnlockArticle", "false");
			customVars.put("remainingArticles", "0");
			customVars.put("showUpsellOffer", "true");

			Challenge c = EngagementEngine.getInstance().getChallengeById("article_plusabo");
			if (c != null) {
				SpecialData sd = c.getSpecialData();
				if (sd instanceof LoyalCollectorService) {
					LoyalCollectorService service = (LoyalCollectorService) sd;
					// articleBought only moves from false to true here: if the service says the
					// article is bought, the field becomes true, otherwise it keeps its earlier
					// value. canUnlockArticle is true only for a loyal user with at least one
					// remaining article, e.g. loyal with 3 remaining gives "true" and "3".
					articleBought = service.isArticleAlreadyBought() ? service.isArticleAlreadyBought() : articleBought;
					customVars.put("canUnlockArticle", String.valueOf(service.isLoyal() && service.getArticlesRemaining() > 0));
					customVars.put("remainingArticles", String.valueOf(service.getArticlesRemaining()));
				}
			}

			UserObject userdata = User.getUserData(this);

			if ((!detail_data.isRequirePlusAbo() && !detail_data.isRequireLogIn()) || (detail_data.isRequirePlusAbo() && (userdata != null && (userdata.user_plus || userdata.user_vn || userdata.user_neue))) || articleBought) {
				RelativeLayout paywall = findViewById(R.id.article_plus);
				paywall.setVisibility(View.VISIBLE);

				gradientNative.setVisibility(View.GONE);
				gradientExternal.setVisibility(View.GONE);
				externalArticlePaywall.setVisibility(View.GONE);

				if (detail_data.isExternalArticle()) {
					// Sends the page an event to show its full content, then collects the text of
					// every h1, h2 and p element, each followed by ". ", and passes it to the
					// "Android" JavaScript bridge for text-to-speech.
					externalArticle.loadUrl("javascript:(function() {document.dispatchEvent(new Event('vodl_show_full_content'));})()");
					externalArticle.loadUrl("javascript:(function() { var elems = document.querySelectorAll(\"h1, h2, p\");\n" +
							"var html = \"\";\n" +
							"for (let i = 0; i < elems.length; i++) {\n" +
							"html += elems[i].textContent;\n" +
							"html += '. ';\n" +
							"}" +
							"Android.nativePostContent(html);})()");
				} else {
					// Native articles render their HTML body only at this point, so the body stays
					// empty until the paywall check allows it.
					initWebview();
				}
			} else {
				// The dev API setting chooses the sandbox or production paywall endpoint, and the
				// same setting turns on the request's debug mode below.
				if (SharedPreferencesCache.getBoolean(this, "devApiActive", false)) {
					Composer.init(this, "YOUR_PIANO_SANDBOX_AID", Composer.Endpoint.SANDBOX);
				} else {
					Composer.init(this, "YOUR_PIANO_PRODUCTION_AID", Composer.Endpoint.PRODUCTION);
				}

				// Without stored user data an empty token is sent, so the paywall treats the
				// reader as anonymous.
				String userRef = userdata != null ? userdata.piano_userRef : "";
				Composer.getInstance().userToken(userRef);

				customVars.put("PaywallPresentation", "external");
				customVars.put("Platform", "android");

				// AboType is "Plus" when plus is required, "Login" when only login is required,
				// and left unset otherwise.
				if (detail_data.isRequirePlusAbo()) {
					customVars.put("AboType", "Plus");
				} else if (detail_data.isRequireLogIn()) {
					customVars.put("AboType", "Login");
				}

				ExperienceRequest experienceRequest = new ExperienceRequest.Builder()
						.debug(SharedPreferencesCache.getBoolean(this, "devApiActive", false))
						.customVariables(customVars)
						.build();

				// Only the experience-execute and show-template listeners act; if a template was
				// shown first, showTemplate stops the execute listener from unlocking the content.
				List<EventTypeListener> listeners = Arrays.asList(
						(ExperienceExecuteListener) event -> {
							if (!showTemplate) {
								RelativeLayout paywall = findViewById(R.id.article_plus);
								paywall.setVisibility(View.VISIBLE);

								gradientNative.setVisibility(View.GONE);
								gradientExternal.setVisibility(View.GONE);
								externalArticlePaywall.setVisibility(View.GONE);

								if (detail_data.isExternalArticle()) {
									externalArticle.loadUrl("javascript:(function() {document.dispatchEvent(new Event('vodl_show_full_content'));})()");
									externalArticle.loadUrl("javascript:(function() { var elems = document.querySelectorAll(\"h1, h2, p\");\n" +
											"var html = \"\";\n" +
											"for (let i = 0; i < elems.length; i++) {\n" +
											"html += elems[i].textContent;\n" +
											"html += '. ';\n" +
											"}" +
											"Android.nativePostContent(html);})()");
								} else {
									initWebview();
								}
							}
						},
						(UserSegmentListener) event -> {
						},
						(MeterListener) event -> {
						},
						(ShowTemplateListener) event -> {
							// The gradient fades out the visible part of whichever article view is
							// showing, under the template.
							showTemplate = true;

							if (detail_data.isExternalArticle()) {
								gradientExternal.setVisibility(View.VISIBLE);
							} else {
								gradientNative.setVisibility(View.VISIBLE);
							}

							// The last argument chooses where the template is drawn: the paywall
							// WebView for external articles, the article body WebView for native
							// ones.
							ShowTemplateController.show(this, event, new ShowTemplateController.ShowTemplateHandler() {
								@Override
								public void onTemplateCompleted(@NonNull Activity context, @NonNull String params) {

								}

								@Override
								public void onTemplateFailed(@NonNull Activity context, @NonNull String params) {

								}

								@Override
								public void resumeExecutingEventAfterShowTemplate(@NonNull Event event, boolean complete) {

								}
							}, (activity, params) -> detail_data.isExternalArticle() ? externalArticlePaywall : article_webview);
						}
				);
				// Failures are ignored, so on error the article stays locked with whatever
				// gradient is showing.
				Composer.getInstance().getExperience(experienceRequest, listeners, exception -> {
				});

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the YouTube audio is muted, either volume key acts as a click on the mute button of
		// the visible player (fullscreen or inline), unmuting it to 100. Returning false lets the
		// system still change the volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (volume == 0) {
				if (youTubeMuteButtonFullScreen != null && fullScreenVideo) {
					youTubeMuteButtonFullScreen.callOnClick();
				}
				if (youTubeMuteButton != null && !fullScreenVideo) {
					youTubeMuteButton.callOnClick();
				}
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Every scroll event updates the scroll depth and last scroll time, pauses or resumes the top
	 * video depending on whether it has scrolled out of view, and loads more comments when the
	 * viewport is close to the end of the content.
	 */
	private void setScrollListener(ScrollView scrollView) {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int screenHeight = size.y;

		article_scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				maxScrollY = Math.max(maxScrollY, article_scroller.getScrollY());
				lastScroll = System.currentTimeMillis();

				View view = (View) article_scroller.getChildAt(article_scroller.getChildCount() - 1);
				// Pixels between the bottom of the visible area and the bottom of the last child;
				// e.g. child bottom 5000, height 1800 and scrollY 2000 give 1200, which is under
				// the 1500 threshold below.
				int diff = (view.getBottom() - (article_scroller.getHeight() + article_scroller.getScrollY()));

				if (article_video != null && article_video.getVisibility() == View.VISIBLE) {
					// The video counts as out of view once the scroll offset is greater than its
					// height; the JavaScript video is paused only when the article has video HTML.
					if (!playerPaused && article_scroller.getScrollY() > article_video.getHeight()) {
						if(detail_data != null && detail_data.getArticleVideoHtml() != null) {
							article_video.onPause();
						}
						playerPaused = true;
					}
					if (playerPaused && article_scroller.getScrollY() < article_video.getHeight()) {
						if(detail_data != null && detail_data.getArticleVideoHtml() != null) {
							article_video.onResume();
						}
						playerPaused = false;
					}
				}
				if (youTubePlayer != null && article_youtube_video != null && article_youtube_video.getVisibility() == View.VISIBLE) {
					if (!playerPaused && article_scroller.getScrollY() > article_youtube_video.getHeight()) {
						youTubePlayer.pause();
						playerPaused = true;
					}
					if (playerPaused && article_scroller.getScrollY() < article_youtube_video.getHeight()) {
						youTubePlayer.play();
						playerPaused = false;
					}
				}

				// Near the end, more comments are requested and the bottom recommendations are
				// fetched only when loadMore reports true; with blurred comments no comments load,
				// so recommendations are fetched directly.
				if (diff < (1500) && forum != null) {
					if (!commentsBlurred) {
						if (forum.loadMore()) {
							getArticleRecommendationsOutbrain(false);
						}
					} else {
						getArticleRecommendationsOutbrain(false);
					}
				}
			}
		});

	}

	/**
	 * Turning it on posts the runnable after 3000 ms unless it is already running; turning it off
	 * removes any pending post and clears the flag that the runnable checks before re-posting
	 * itself.
	 */
	private void enableCommentsCacheFiller(Boolean enable) {
		if (enable) {
			if (!commentsCacheFillerRunning) {
				commentsCacheFillerHandler.postDelayed(commentsCacheFiller, 3000);
				commentsCacheFillerRunning = true;
			}
		} else {
			commentsCacheFillerHandler.removeCallbacks(commentsCacheFiller);
			commentsCacheFillerRunning = false;
		}
	}


	/**
	 * Self-rescheduling loop on the main Handler: it checks every 3000 ms, and once the reader has
	 * been idle longer than fillCacheAfterInactivityMs it loads the next comments and re-checks
	 * every 500 ms. For example, with the last scroll at t=10 s, the check at t=12 s waits and the
	 * check at t=15 s loads.
	 */
	private Runnable commentsCacheFiller = new Runnable() {
		@Override
		public void run() {

			int nextCallDelay = (int)fillCacheAfterInactivityMs;

			if (((System.currentTimeMillis() - lastScroll) > fillCacheAfterInactivityMs) && forum != null) {
				// Inactivity timeout is over, we can call
				// API endpoint for next comments

				if (!commentsBlurred) {
					if (forum.loadMore()) {
						getArticleRecommendationsOutbrain(false);
					}
				} else {
					getArticleRecommendationsOutbrain(false);
				}

				nextCallDelay = 500;

			}

			// Re-posting depends on the flag, so enableCommentsCacheFiller(false) also stops a run
			// that is already executing.
			if (commentsCacheFillerRunning) {
				commentsCacheFillerHandler.postDelayed(commentsCacheFiller, nextCallDelay);
			}
		}
	};

	/**
	 * Covers the comment section with a blur view of the same height. The height is read in a
	 * one-shot global layout listener because before layout it is 0; the listener removes itself
	 * so later layouts do not resize the blur again.
	 */
	private void blurComments() {

		final View v = findViewById(R.id.pl_comment);
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) blurView.getLayoutParams());
				params.height = v.getHeight();
				blurView.setLayoutParams(params);

				blurView.setVisibility(View.VISIBLE);
				blurText.setVisibility(View.VISIBLE);

			}
		});

		// Set at once, before the layout callback, so the forum setup and scroll handling in
		// onCreate already see comments as blurred.
		commentsBlurred = true;
	}

	/**
	 * Reads layout variant, purchase flag, push origin, id and serialized article data from the
	 * extras; each value is read only when its key exists, so missing extras keep the field
	 * defaults.
	 */
	private void initFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			String action = intent.getAction();

			if (intent.hasExtra("design"))
				design = b.getInt("design");

			if (intent.hasExtra("articleBought"))
				articleBought = b.getBoolean("articleBought");

			if (intent.hasExtra("push"))
				from_push = b.getBoolean("push", false);

			if (intent.hasExtra("id"))
				id = b.getString("id");

			if (intent.hasExtra("articleDetail")) {
				String jsonstring = b.getString("articleDetail");
				detail_data = (ArticleDetail) Utils.deSerialize(jsonstring);
			}

			// Screens opened through a VIEW intent return to CubeActivity on back instead of to
			// the previous screen.
			if (Intent.ACTION_VIEW.equals(action))
				navigate_to_cube_onfinish = true;
		}
	}

	/**
	 * Posted to the scroll view so layout has finished and the form's top position is valid; it
	 * then slides the given view 1000 px right while fading it out and hides it when the animation
	 * ends.
	 */
	public void scroll_comment(final View finview) {
		final RelativeLayout rel = findViewById(R.id.pl_commentform);
		article_scroller.post(new Runnable() {
			@Override
			public void run() {
				article_scroller.scrollTo(0, rel.getTop());
				finview.animate().translationX(1000).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						finview.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Moves the floating button back to translationX 0 only when the resource flag enables it.
	 */
	public void show_actionbutton() {
		if (show_articledetail_actionbutton) {
			ImageButton fab = findViewById(R.id.fab);
			fab.animate().translationX(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login result only refreshes the forum's user state; file-chooser results are handed to
		// the pending callback on Lollipop and later.
		if (requestCode == LOGIN_REQUEST) {
			forum.updateUIWithUserStatus();
		} else if (requestCode == INPUT_FILE_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (uploadMessage == null) {
				return;
			}
			// The callback is cleared after one delivery so a second result cannot reach a
			// consumed callback.
			uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			uploadMessage = null;
		}
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void navigateTo(String target, String title, String fragmentname, int design) {
		// Forwards to the six-argument overload with null and 0 for the extra parameters.
		navigateTo(target, title, fragmentname, design, null, 0);
	}

	/**
	 * Binds the article views and fills them from detail_data: it reads meta (permalink, tags, ad
	 * blocking), sets up the editorial feedback dialog and sharing, then for native articles fills
	 * headline, category, author, media list, the lead video, gallery or image, the excerpt, ads
	 * and tags.
	 */
	private void addArticleContent() {
		editorial_feedback = findViewById(R.id.editorial_feedback);
		article_headline = findViewById(R.id.article_headline);
		article_category = (TextView) Utils.findViewById(this, "article_category");
		article_video = findViewById(R.id.article_video);
		article_youtube_video = findViewById(R.id.article_youtube_video);
		article_youtube_video_fullscreen = findViewById(R.id.article_youtube_video_fullscreen);
		article_image_holder = findViewById(R.id.article_image_holder);
		article_image = findViewById(R.id.article_image);
		article_image_caption = findViewById(R.id.article_image_caption);
		article_image_copyright = findViewById(R.id.article_image_copyright);
		article_gallery = findViewById(R.id.article_gallery);
		article_media = findViewById(R.id.article_media);
		article_excerpt = findViewById(R.id.article_excerpt);
		article_webview = findViewById(R.id.articleDetail);
		article_tags = findViewById(R.id.articleTags);

		renderCommentCount();

		if (detail_data.getArticleConfig() != null) {
			JSONObject meta = JsonParser.getJSONObject(detail_data.getArticleConfig(), "meta");

			if (meta != null) {
				permalink = JsonParser.getString(meta, "permalink");
				tags = JsonParser.getJSONArray(meta, "tags");

				// Ads stay on unless meta has block-all-ads equal to "1"; this must come before
				// process_ads below.
				String block_all_ads = JsonParser.getString(meta, "block-all-ads");
				if (block_all_ads != null && block_all_ads.equals("1"))
					show_ads = false;
			}
		}

		// The feedback button appears only when both a title and a subject list are present; the
		// dialog's spinner lists those subjects.
		if (detail_data.getFeedbackTitle() != null && detail_data.getFeedbackSubjects() != null) {

			editorial_feedback.setVisibility(View.VISIBLE);

			if (detail_data.isRequirePlusAbo()) {
				editorial_feedback.setBackgroundColor(getResources().getColor(R.color.rm_abo_color));
				editorial_feedback.setTextColor(getResources().getColor(R.color.white));
			}

			editorial_feedback.setOnClickListener(view -> {
				final Dialog dialog = new Dialog(ActivityArticleDetail.this);
				dialog.setContentView(R.layout.pl_forum_report);

				TextView headline = dialog.findViewById(R.id.report_headline);
				ImageView close = dialog.findViewById(R.id.report_close);
				ImageView vLogo = dialog.findViewById(R.id.report_vlogo);
				final Spinner report_reason = dialog.findViewById(R.id.report_reason);
				Button report_send = dialog.findViewById(R.id.report_send);
				final EditText report_message = dialog.findViewById(R.id.report_message);

				report_message.setHint("Bitte beschreibe den Fehler, den du melden möchtest");

				headline.setText(detail_data.getFeedbackTitle());

				ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_item, detail_data.getFeedbackSubjects());

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				report_reason.setAdapter(adapter);

				if (detail_data.isRequirePlusAbo()) {
					vLogo.setVisibility(View.VISIBLE);
					headline.setText("\n" + headline.getText());
					report_send.setBackgroundColor(getResources().getColor(R.color.rm_abo_color));
					headline.setBackgroundColor(getResources().getColor(R.color.transparent));
					report_send.setTextColor(getResources().getColor(R.color.white));
				}

				close.setOnClickListener(view1 -> {
					dialog.cancel();
				});
				// An empty message only shows a toast and keeps the dialog open; a logged-in user
				// is sent with their display name, others with an empty name.
				report_send.setOnClickListener(view12 -> {
					if (report_message.getText().toString().isEmpty()) {
						Toast.makeText(this, getString(R.string.error_forum_message_report), Toast.LENGTH_LONG).show();
					} else {
						if (User.isUserLoggedin(this)) {
							ApiCommunicator.editorial_feedback(this, detail_data.getId(), report_reason.getSelectedItem().toString(), report_message.getText().toString(), User.getUserData(this).user_nice_name);
						} else {
							ApiCommunicator.editorial_feedback(this, detail_data.getId(), report_reason.getSelectedItem().toString(), report_message.getText().toString(), "");
						}
						dialog.cancel();
					}
				});

				dialog.show();

				Window window = dialog.getWindow();
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setBackgroundDrawableResource(android.R.color.transparent);
			});
		}
     
		// Sharing is set up for external articles too, before the early return below.
		sharing.set_share_props(detail_data.getTitle(), detail_data.getArticleImgSrc(), detail_data.getExcerpt(), permalink);

		// External articles are shown in a WebView, so none of the native header, media or body
		// views are filled.
		if (detail_data.isExternalArticle()) {
			return;
		}

		// The title is compared with the text "null", which a missing JSON value can become when
		// turned into a string.
		if (!"null".equals(detail_data.getTitle())) {
			article_headline.setText(detail_data.getTitle());
			article_headline.setVisibility(View.VISIBLE);
		}

		if (detail_data.getCategory() != null && article_category != null) {
			article_category.setText(detail_data.getCategory());
			article_category.setBackgroundColor(getAppConfig().getBaseColor());
			article_category.setVisibility(View.VISIBLE);
		}

		add_article_date((LinearLayout) findViewById(R.id.author_info), detail_data.getAuthor(), detail_data.getArticleConfig(), detail_data.getDate(), this);

		// articleMediaJsonArray
		insertArticleMedia(JsonParser.JSONArray(detail_data.getMediaArrayString()));

		// Lead media is chosen in this order: video HTML, then a gallery, then an image, then a
		// placeholder or nothing. image_gallery is known here only because insertArticleMedia has
		// just run.
		String video_youtube = detail_data.getArticleYoutubeId();
		String video_html = detail_data.getArticleVideoHtml();
		String image_link = detail_data.getArticleImgSrc();

		// With video HTML, a YouTube id selects the native YouTube player, otherwise the HTML
		// video WebView; each needs the matching consent, and without it a consent blocker is
		// shown instead.
		if (video_html != null) {
			if (video_youtube != null) {
				if (User.hasPurPermission(this, "youtube")) {
					initYoutubeVideo();
				} else {
					showPurBlocker("youtube", (LinearLayout) this.findViewById(R.id.article_pur_blocker_video));
				}
			} else {
				if (User.hasPurPermission(this, "apa")) {
					initWebviewVideo();
				} else {
					showPurBlocker("apa", (LinearLayout) this.findViewById(R.id.article_pur_blocker_video));
				}
			}

			article_image_holder.setVisibility(View.GONE);
			article_gallery.setVisibility(View.GONE);

			// video
		} else if (image_gallery != 0) {
			// The gallery reply comes back to apiResponseReceived as code 19, which builds the
			// slider; until then the buttons below have no adapter to act on.
			ApiCommunicator.get_json(this, getString(R.string.url_api_gallery) + image_gallery);

			ImageButton article_gallery_prev = (ImageButton) findViewById(R.id.article_gallery_prev);
			ImageButton article_gallery_next = (ImageButton) findViewById(R.id.article_gallery_next);

			if (detail_data.getArticleImgTitle() != null && detail_data.getArticleImgTitle().length() > 0) {
				article_image_caption.setVisibility(View.VISIBLE);
				article_image_caption.setText(detail_data.getArticleImgTitle());
			}

			article_gallery_prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isa != null && sliderShow2 != null) {
						try {
							int pos = isa.getRealCurrentPosition();

							// Moving back from the first item wraps to the last; e.g. with 5
							// items, real position 0 goes to 4 and position 3 goes to 2. Errors
							// from the adapter are ignored.
							if (pos != 0)
								sliderShow2.smoothScrollToPosition(isa.getClosestPosition(isa.getRealCurrentPosition() - 1));
							else
								sliderShow2.smoothScrollToPosition(isa.getClosestPosition(isa.getRealItemCount() - 1));
						} catch (Exception e) {
							//
						}
					}
				}
			});

			article_gallery_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isa != null && sliderShow2 != null) {
						try {
							int pos = isa.getRealCurrentPosition();
							int len = isa.getRealItemCount();

							// Moving forward from the last item wraps to the first; with 5 items,
							// position 4 goes to 0.
							if (pos != len - 1)
								sliderShow2.smoothScrollToPosition(isa.getClosestPosition(isa.getRealCurrentPosition() + 1));
							else
								sliderShow2.smoothScrollToPosition(isa.getClosestPosition(0));
						} catch (Exception e) {
							//
						}
					}
				}
			});

			// gallery
			article_image_holder.setVisibility(View.GONE);
			article_video.setVisibility(View.GONE);
		} else if (image_link != null) {
			// The image source is passed through Utils.get_thumburl before Glide loads it.
			image_link = Utils.get_thumburl(this, image_link, 0);

			Log.v("ArticleDetail/Glide", image_link);

			Glide.with(getBaseContext()).load(image_link).into(article_image);

			if (detail_data.getArticleImgTitle() != null && detail_data.getArticleImgTitle().length() > 0) {
				article_image_caption.setVisibility(View.VISIBLE);
				article_image_caption.setText(detail_data.getArticleImgTitle());
			}

			if (detail_data.getArticleImgCopyright() != null && detail_data.getArticleImgCopyright().length() > 0) {
				article_image_copyright.setVisibility(View.VISIBLE);
				article_image_copyright.setText("© " + detail_data.getArticleImgCopyright());
			}

			// image
			article_video.setVisibility(View.GONE);
			article_gallery.setVisibility(View.GONE);
		} else {
			// no image, video nor gallery
			article_video.setVisibility(View.GONE);
			article_gallery.setVisibility(View.GONE);

			// With the placeholder setting on, design 0 or 1 shows a default image; otherwise the
			// whole image holder is hidden.
			if (getAppConfig().cfg().images_display_placeholder()) {
				if (design == 0) {
					article_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_article));
				} else if (design == 1) {
					article_image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.default_article_1));
				}
			} else {
				article_image_holder.setVisibility(View.GONE);
			}
		}

		if (getAppConfig().cfg().articledetail_show_excerpt()) {
			article_excerpt.setText(detail_data.getExcerpt());
		} else {
			article_excerpt.setVisibility(View.GONE);
		}

		// getAdsList parses the ads on each call, and process_ads parses them again.
		if (getAdsList().size() > 0 && show_ads) {
			process_ads();
		}

		if (tags != null) {
			UtilsArticleDetailKt.insertArticleTags(this, article_tags, tags);
		}
	}

	/**
	 * Shows a consent blocker for one embed provider. The "specific" button grants consent only
	 * for this provider and renders just that content; the "all" button grants every listed
	 * provider, saves locally and on the server, and re-renders every consent-gated part.
	 */
	private void showPurBlocker(final String purPermissionKey, final LinearLayout templateView) {
		// styling
		final TextView textviewHeadline = (TextView) templateView.findViewById(R.id.textview_pur_headline);

		final TextView textviewPrivacy = (TextView) templateView.findViewById(R.id.textview_pur_privacy);

		final Button buttonYes = (Button) templateView.findViewById(R.id.button_pur_all);
		final Button buttonNo = (Button) templateView.findViewById(R.id.button_pur_specific);

		Utils.setTextViewHTML(this, textviewPrivacy, getString(R.string.privacy_hint_text_pur_blocker), false);

		templateView.setVisibility(View.VISIBLE);

		// The provider key becomes the visible name by capitalizing it, except that "apa" is shown
		// as all capitals.
		String purProviderNameCapitalized = Utils.capitalize(purPermissionKey);
		if ("apa".equals(purPermissionKey)) {
			purProviderNameCapitalized = "APA";
		}

		textviewHeadline.setText("Ja, ich möchte Inhalte von " + purProviderNameCapitalized + " angezeigt bekommen.");

		buttonNo.setOnClickListener((view -> {
			UserObject userObject = User.getUserData(this);
			userObject.user_pur_consent_int.put(purPermissionKey, 1);
			User.saveCurrentUser(this, userObject);
			ApiCommunicator.update_pur_settings(this, userObject.user_pur_consent_int, userObject.hash, userObject.token);

			switch (purPermissionKey) {
				case "youtube":
					initYoutubeVideo();
					templateView.setVisibility(View.GONE);
					break;
				case "apa":
					initWebviewVideo();
					templateView.setVisibility(View.GONE);
					break;
				case "outbrain":
					getArticleRecommendationsOutbrain(true);
					getArticleRecommendationsOutbrain(false);
					findViewById(R.id.article_pur_blocker_outbrain_bottom).setVisibility(View.GONE);
					findViewById(R.id.article_pur_blocker_outbrain_top).setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}));

		// userObject.embed_provider lists the providers to grant; each gets consent value 1.
		buttonYes.setOnClickListener((view -> {
			UserObject userObject = User.getUserData(this);
			for (EmbedProviderModel embedProvider : userObject.embed_provider) {
				userObject.user_pur_consent_int.put(embedProvider.getKey(), 1);
			}
			User.saveCurrentUser(this, userObject);
			ApiCommunicator.update_pur_settings(this, userObject.user_pur_consent_int, userObject.hash, userObject.token);
			// maybe the user changed something, so call all rerenders
			getArticleRecommendationsOutbrain(true);
			getArticleRecommendationsOutbrain(false);
			initYoutubeVideo();
			initWebviewVideo();

			findViewById(R.id.article_pur_blocker_video).setVisibility(View.GONE);
			findViewById(R.id.article_pur_blocker_outbrain_bottom).setVisibility(View.GONE);
			findViewById(R.id.article_pur_blocker_outbrain_top).setVisibility(View.GONE);
		}));

	}

	/**
	 * Sets up the WebView player for the article's video HTML; without video HTML it does nothing.
	 */
	private void initWebviewVideo() {
		final String video_html = detail_data.getArticleVideoHtml();

		if (video_html == null) return;

		Utils.processWebViewSettings(this, article_video);

		// Lets the video start without a tap.
		article_video.getSettings().setMediaPlaybackRequiresUserGesture(false);
		article_video.setWebViewClient(new VideoViewClient(video_html));
		// Only a blank page is loaded here; the HTML goes to VideoViewClient, and taps go to
		// OnArticleVideoTouch with the video URL.
		article_video.loadUrl("about:blank");
		article_video.setOnTouchListener(new OnArticleVideoTouch(this, detail_data.getArticleVideoUrl()));

		article_youtube_video.setVisibility(View.GONE);
	}

	/**
	 * Sets up two YouTube players, one inline and one for fullscreen. Entering fullscreen pauses
	 * the inline player and starts the fullscreen one; leaving it pauses the fullscreen player and
	 * starts the inline one again. Each player, when ready, loads the video at the second the
	 * other player's tracker last reported, so playback continues where it stopped.
	 */
	private void initYoutubeVideo() {
		final String youtube_id = detail_data.getArticleYoutubeId();

		if (youtube_id == null) return;

		article_youtube_video.setVisibility(View.VISIBLE);

		// Each player gets its own mute button; both toggle the shared volume field.
		youTubeMuteButton = getImageView();
		article_youtube_video.getPlayerUIController().addView(youTubeMuteButton);

		youTubeMuteButtonFullScreen = getImageView();
		article_youtube_video_fullscreen.getPlayerUIController().addView(youTubeMuteButtonFullScreen);
		article_youtube_video_fullscreen.getPlayerUIController().showCustomAction1(true);

		youTubePlayerTracker = new YouTubePlayerTracker();
		youTubePlayerTrackerFullScreen = new YouTubePlayerTracker();

		youTubePlayerListener = new YouTubePlayerInitListener() {
			@Override
			public void onInitSuccess(@NotNull final YouTubePlayer initializedYouTubePlayer) {
				youTubePlayer = initializedYouTubePlayer;
				initializedYouTubePlayer.addListener(youTubePlayerTracker);
				initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
					@Override
					public void onReady() {
						initializedYouTubePlayer.setVolume(volume);
						// On first start the fullscreen tracker has not played anything, so
						// playback starts at the beginning.
						initializedYouTubePlayer.loadVideo(youtube_id, youTubePlayerTrackerFullScreen.getCurrentSecond());
					}
				});

			}
		};

		youTubePlayerListenerFullscreen = new YouTubePlayerInitListener() {
			@Override
			public void onInitSuccess(@NotNull final YouTubePlayer initializedYouTubePlayer) {
				youTubePlayerFullscreen = initializedYouTubePlayer;
				initializedYouTubePlayer.addListener(youTubePlayerTrackerFullScreen);
				initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
					@Override
					public void onReady() {
						initializedYouTubePlayer.setVolume(volume);
						initializedYouTubePlayer.loadVideo(youtube_id, youTubePlayerTracker.getCurrentSecond());
					}
				});
			}
		};

		FullScreenHelper fullScreenHelper = new FullScreenHelper(this);
		// Fullscreen is not done by the inline view itself: its enter event shows and starts the
		// separate fullscreen view, which keeps its own listener.
		youTubePlayerFullScreenListener = new YouTubePlayerFullScreenListener() {
			@Override
			public void onYouTubePlayerEnterFullScreen() {
				if (youTubePlayer != null) {
					youTubePlayer.pause();
				}
				article_youtube_video_fullscreen.setVisibility(View.VISIBLE);
				article_youtube_video_fullscreen.addFullScreenListener(youTubePlayerFullScreenListenerFullscreen);
				article_youtube_video_fullscreen.initialize(youTubePlayerListenerFullscreen, true);
				article_youtube_video_fullscreen.enterFullScreen();
				fullScreenVideo = true;
			}

			@Override
			public void onYouTubePlayerExitFullScreen() {

			}
		};

		// These callbacks belong to the fullscreen view; its exit hides it and restarts the inline
		// player, which then resumes from the fullscreen tracker's position.
		youTubePlayerFullScreenListenerFullscreen = new YouTubePlayerFullScreenListener() {
			@Override
			public void onYouTubePlayerEnterFullScreen() {
				fullScreenHelper.enterFullScreen();
			}

			@Override
			public void onYouTubePlayerExitFullScreen() {
				fullScreenHelper.exitFullScreen();
				if (youTubePlayerFullscreen != null) {
					youTubePlayerFullscreen.pause();
				}
				article_youtube_video_fullscreen.setVisibility(View.GONE);
				article_youtube_video.exitFullScreen();
				article_youtube_video.initialize(youTubePlayerListener, true);
				fullScreenVideo = false;
			}
		};

		article_youtube_video.addFullScreenListener(youTubePlayerFullScreenListener);

		article_youtube_video.initialize(youTubePlayerListener, true);
		// INVISIBLE instead of GONE, so the HTML video still takes up its space in the layout.
		article_video.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a mute toggle whose icon matches the current volume. A click switches volume between
	 * 0 and 100, swaps the icon and applies the volume to whichever players exist.
	 */
	@NonNull
	private ImageView getImageView() {
		ImageView view = new ImageView(ActivityArticleDetail.this);
		if (volume == 0) {
			view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mute));
		} else {
			view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unmute));
		}
		view.setOnClickListener((clickView) -> {
			if (volume == 0) {
				volume = 100;
				((ImageView) clickView).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unmute));
			} else {
				volume = 0;
				((ImageView) clickView).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mute));
			}
			if (youTubePlayer != null) {
				youTubePlayer.setVolume(volume);
			}
			if (youTubePlayerFullscreen != null) {
				youTubePlayerFullscreen.setVolume(volume);
			}
		});
		return view;
	}

	/**
	 * Parses the article's ads JSON into ListAd objects in array order; the index of each becomes
	 * its placeholder number in process_ads.
	 */
	ArrayList<ListAd> getAdsList() {
		JSONArray articleAds = JsonParser.JSONArray(detail_data.getAdsString());
		ArrayList<ListAd> adsList = new ArrayList<>();

		for (int i = 0; i < articleAds.length(); i++) {
			JSONObject j_ad = JsonParser.getJSONObject(articleAds, i);

			ListAd f_ad = JsonParser.process_ad(getAdvertisement(), j_ad, null);

			adsList.add(f_ad);
		}

		return adsList;
	}

	/**
	 * Reads meta.hideauthorinfo from the article config; the value "1" hides the author. JSON
	 * errors are printed and leave the flag unchanged.
	 */
	private void add_article_date(LinearLayout author_info, JSONObject author, final JSONObject articleConfig, String date, RMActivity caller) {
		boolean hide_author = false;
		if (articleConfig != null) {
			if (articleConfig.has("meta")) {
				try {
					JSONObject meta = articleConfig.getJSONObject("meta");
					if (meta.has("hideauthorinfo")) {
						if (meta.getString("hideauthorinfo").equals("1")) {
							hide_author = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (getAppConfig().cfg().articledetail_show_author()) {
			hide_author = true;
		}
		Utils.add_article_date(author_info, author, null, hide_author, date, caller);
	}

	/**
	 * Ad i goes into the view with id article_adview_placeholder_i, looked up by name, so the
	 * layout needs one placeholder for each ad; e.g. two ads use placeholders 0 and 1.
	 */
	private void process_ads() {
		ArrayList<ListAd> ads = getAdsList();

		for (int i = 0, il = ads.size(); i < il; i++) {
			LinearLayout placeholder = findViewById(getResources().getIdentifier("article_adview_placeholder_" + i, "id", getPackageName()));

			AdFactory.init_ad(this, placeholder, ads.get(i), false, detail_data.getArticleConfig(), id, null);

			placeholder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// In fullscreen video, back only leaves fullscreen and the screen stays open.
		if (fullScreenVideo) {
			if (article_youtube_video_fullscreen != null) {
				article_youtube_video_fullscreen.exitFullScreen();
				return;
			}
		}
		// Before leaving, the cache filler is stopped and time spent and scroll depth are logged.
		enableCommentsCacheFiller(false);
		logEvent();

		if (navigate_to_cube_onfinish) {
			Intent i = new Intent(ActivityArticleDetail.this, CubeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		} else {
			super.onBackPressed();
		}

		super.onBackPressed();
	}

	/**
	 * Adds one row per related-media JSON item, classifying its URL as an article, gallery,
	 * external link or video and storing type and action as view tags. A null array hides the
	 * media section; an item that fails JSON parsing is skipped with a stack trace.
	 */
	private void insertArticleMedia(JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				boolean show_media_item = true;
				View itemView = null;
				try {
					JSONObject jsonItem = (JSONObject) jsonArray.get(i);

					String media_element_title = "";
					if (jsonItem.has("title")) {
						media_element_title = Html.fromHtml(jsonItem.getString("title").trim()).toString();
					}

					String media_element_link = "";
					if (jsonItem.has("url")) {
						media_element_link = jsonItem.getString("url");
					}

					// A positive id means the link is an internal article; the click action is
					// then the last path segment, e.g. "a/b/my-slug" gives "my-slug".
					int articleId = UtilsArticleDetailKt.ExtractArticleId(media_element_link);

					boolean isArticle = false;
					boolean isGallery = false;
					boolean isVideo = false;
					boolean isExt = false;

					// Only design 0 rows get a click listener.
					if (design == 0) {
						itemView = inflator.inflate(R.layout.pl_article_media, null);

						itemView.setOnClickListener((view -> {
							handle_media_item_click(view);
						}));

					} else if (design == 1) {
						itemView = inflator.inflate(R.layout.pl_article_media_1, null);
					}

					if (articleId > 0) {
						String[] parts = media_element_link.split("/");
						String cube_slug = parts[parts.length - 1];

						isArticle = true;

						itemView.setTag(R.string.article_media_type, MEDIA_TYPE_ARTICLE);
						itemView.setTag(R.string.article_media_action, cube_slug);
					} else if (media_element_link.startsWith("/galerie-anzeigen/")) {
						isGallery = true;

						int galleryId = Utils.RMParseUrlInt(media_element_link);
						if (galleryId != 0) {
							if (!gallery_found) {
								image_gallery = galleryId;
								gallery_found = true;
							}

							itemView.setTag(R.string.article_media_type, MEDIA_TYPE_GALLERY);
							itemView.setTag(R.string.article_media_action, Integer.toString(galleryId));
						} else {
							show_media_item = false;
						}
					} else if (media_element_link.endsWith(".pdf") || media_element_link.startsWith("http")) {
						isExt = true;

						itemView.setTag(R.string.article_media_type, MEDIA_TYPE_EXT);
						itemView.setTag(R.string.article_media_action, media_element_link);
					} else {
						// A link that matches no rule and does not start with the video provider
						// prefix gets no type tag, and the icon step below hides its row.
						if (media_element_link.startsWith(getString(R.string.video_provider))) {
							isVideo = true;

							itemView.setTag(R.string.article_media_type, MEDIA_TYPE_VIDEO);
							itemView.setTag(R.string.article_media_action, media_element_link);
						}
					}

					TextView mediaItemTitle = itemView.findViewById(R.id.article_media_text);

					if (mediaItemTitle != null) {
						// The title is underlined only when the row's first child is not a
						// LinearLayout.
						View firstChildItem = ((LinearLayout) itemView).getChildAt(0);

						if (!(firstChildItem instanceof LinearLayout)) {
							mediaItemTitle.setPaintFlags(mediaItemTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
						}

						mediaItemTitle.setText(media_element_title);
					}

					ImageView mediaItemIcon = itemView.findViewById(R.id.article_media_icon);

					if (mediaItemIcon != null) {
						if (isGallery) {
							if (design == 0) {
								mediaItemIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.article_media_gallery, null));
							} else if (design == 1) {
								mediaItemIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.article_media_gallery_1, null));
							}
						} else if (isArticle || isExt) {
							if (design == 0) {
								mediaItemIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.article_media_article, null));
							} else if (design == 1) {
								mediaItemIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.article_media_article_1, null));
							}
						} else if (isVideo) {
							if (design == 0) {
								mediaItemIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.article_media_video, null));
							} else if (design == 1) {
								mediaItemIcon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.article_media_video_1, null));
							}
						} else {
							show_media_item = false;
						}
					}

					if (show_media_item) {
						article_media.addView(itemView);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			article_media.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the type tag to open a gallery, an article or the in-app browser; video rows do nothing
	 * here.
	 */
	public void handle_media_item_click(View view) {
		String target = view.getTag(R.string.article_media_type).toString();
		String cube_slug = view.getTag(R.string.article_media_action).toString();

		if (target.equals(MEDIA_TYPE_GALLERY)) {
			openGalleryLink(cube_slug, 0, design, show_ads);
		} else if (target.equals(MEDIA_TYPE_ARTICLE)) {
			openArticle(cube_slug, design, null);
		} else if (target.equals(MEDIA_TYPE_VIDEO)) {
			// videos are not opened from here
		} else if (target.equals(MEDIA_TYPE_EXT)) {
			openInappBrowser(cube_slug, design);
		}
	}

	/**
	 * Reads a whole asset file into a String with the platform default charset; on an IOException
	 * it returns an empty string.
	 */
	public String loadLocalData(final String jsonFileName) {
		String json = "";
		try {
			InputStream is = getAssets().open(jsonFileName);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			json = new String(buffer);
		} catch (IOException ex) {
			return "";
		}
		return json;
	}

	/**
	 * Renders the native article body; it needs article_webview, which addArticleContent binds,
	 * and returns without it.
	 */
	private void initWebview() {
		if (article_webview == null) return;

		Utils.processWebViewSettings(this, article_webview);

		article_webview.setWebChromeClient(new ArticleDetailChromeClient(this));

		article_webview.setWebViewClient(new ArticleDetailViewClient(this, design, forum, null, false));

		ArticleTemplate template = ArticleTemplate.getInstance();

		String articleTemplate = template.getContent(this, detail_data.getHtmlContent());
		String base_url = getAppConfig().getBaseUrl();

		addJavaScriptHandling(article_webview);

		// The page's nativeOpenTee function forwards its data to the "Android" bridge added above.
		articleTemplate = "<script>\n" +
				"function nativeOpenTee(data) {\n" +
				"Android.nativeOpenTee(data);" +
				"}\n" +
				"</script>" +
				articleTemplate;

		// The base URL with a trailing slash lets relative links and resources in the template
		// resolve against the site.
		article_webview.loadDataWithBaseURL(base_url + "/", articleTemplate, "text/html", "utf-8", null);
	}

	/**
	 * Registers the "Android" JavaScript bridge on the given WebView. Its methods are called from
	 * page scripts on a WebView background thread, so UI work is posted with runOnUiThread.
	 */
	private void addJavaScriptHandling(WebView article_webview) {
		article_webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void nativeOpenTee(String data) {
				EngagementEngine.getInstance().handleDeepLink(data, null);
			}

			@JavascriptInterface
			public void nativeOpenPreferences(String data) {
				startActivity(new Intent(ActivityArticleDetail.this, ActivitySettings.class));
			}

			@JavascriptInterface
			public void nativePostContent(String post) {
				// Builds title + ". " + excerpt + ". " + page text; e.g. title "A", excerpt "B"
				// and post "C. " give "A. B. C. ".
				cachedText = "";
				cachedText += detail_data.getTitle() + ". ";
				cachedText += detail_data.getExcerpt() + ". ";
				cachedText += post;
				MessageDigest mDigest = null;
				byte[] hash = new byte[0];
				try {
					// The MD5 digest of the UTF-8 bytes is hex-encoded into a 32-character string
					// and sent; the reply comes back as 9001 or 9002 in apiResponseReceived.
					mDigest = MessageDigest.getInstance("MD5");
					hash = mDigest.digest(cachedText.getBytes(Charset.forName("UTF-8")));
					cachedHash = new String(Hex.encodeHex(hash));
					ApiCommunicator.text_to_speech_hash(ActivityArticleDetail.this, cachedHash);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void nativeGiveConsent(String consent) {
				try {
					JSONObject consentObject = JsonParser.JSONObject(consent);
					if (consentObject.has("provider")) {
						String purProvider = consentObject.getString("provider");
						UserObject userObject = User.getUserData(ActivityArticleDetail.this);
						if (userObject != null && userObject.user_pur) {
							if (userObject.user_pur_consent_int == null) {
								// silent fail
							} else {
								if (!"*".equals(purProvider)) {
									userObject.user_pur_consent_int.put(purProvider, 1);
								} else {
									for (EmbedProviderModel embedProvider : userObject.embed_provider) {
										userObject.user_pur_consent_int.put(embedProvider.getKey(), 1);
									}
								}

								User.saveCurrentUser(ActivityArticleDetail.this, userObject);
								ApiCommunicator.update_pur_settings(ActivityArticleDetail.this, userObject.user_pur_consent_int, userObject.hash, userObject.token);
							}
						}
						runOnUiThread(() -> {
							ActivityArticleDetail.this.article_webview.loadUrl("javascript:(function() {window.RussMedia.Consent.Embeds.UI.activateEmbedProvider('" + purProvider + "');})()");
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "Android");
	}

	private void getArticleRecommendationsOutbrain(boolean top) {
		if (detail_data == null) {
			return;
		}

		if (User.hasPurPermission(this, "outbrain")) {
			// The top widget uses index 0 and the bottom one index 1; without a configured key,
			// "SDK_3" or "SDK_4" is sent instead.
			int widgetIndex = top ? 0 : 1;
			if (top) {
				// The top widget has no load-once guard and can be requested again, e.g. after
				// consent is granted.
				Outbrain.fetchRecommendations(((detail_data.getRecommendationKey(widgetIndex) != null) ? new OBRequest(detail_data.getPermalink(), widgetIndex, detail_data.getRecommendationKey(widgetIndex)) : new OBRequest(detail_data.getPermalink(), widgetIndex, "SDK_3")), new RecommendationsListener() {
					@Override
					public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse obRecommendationsResponse) {

						LinearLayout outbrainRecommendations = findViewById(R.id.pl_outbrain_top);

						ArticleRecommendations.addArticles(ActivityArticleDetail.this, outbrainRecommendations, obRecommendationsResponse, detail_data.isRequirePlusAbo(), top);
					}

					@Override
					public void onOutbrainRecommendationsFailure(Exception e) {

					}

				});
			} else {
				// The flag is set before the request, so scrolling and the cache filler do not
				// start a second bottom request while the first is pending or after it failed.
				if (!bottomRecLoaded) {
					bottomRecLoaded = true;
					Outbrain.fetchRecommendations(((detail_data.getRecommendationKey(widgetIndex) != null) ? new OBRequest(detail_data.getPermalink(), widgetIndex, detail_data.getRecommendationKey(widgetIndex)) : new OBRequest(detail_data.getPermalink(), widgetIndex, "SDK_4")), new RecommendationsListener() {
						@Override
						public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse obRecommendationsResponse) {
							LinearLayout outbrainRecommendations = findViewById(R.id.pl_outbrain_bottom);

							ArticleRecommendations.addArticles(ActivityArticleDetail.this, outbrainRecommendations, obRecommendationsResponse, detail_data.isRequirePlusAbo(), top);
						}

						@Override
						public void onOutbrainRecommendationsFailure(Exception e) {

						}

					});
				}

			}
		} else {
			// Without consent, both recommendation slots show the consent blocker instead.
			showPurBlocker("outbrain", findViewById(R.id.article_pur_blocker_outbrain_top));
			showPurBlocker("outbrain", findViewById(R.id.article_pur_blocker_outbrain_bottom));
		}
	}

	/**
	 * Entry point once article data exists. It shows an error toast for null data, switches to
	 * plus styling when needed, sets up the external page for external articles, requests top
	 * recommendations, tracks the view, builds the content, and starts the two signals that
	 * checkPlus waits for.
	 */
	public void onArticleDetailLoaded(ArticleDetail _detail_data) {
		if (_detail_data == null) {
			Toast.makeText(this, getString(R.string.error_no_article_data), Toast.LENGTH_LONG).show();
			return;
		} else {
			detail_data = _detail_data;
		}

		if (detail_data.isRequirePlusAbo()) {
			forum.styleForumExternal(true);
			set_actionbar(null, 2);
		}

		if (detail_data.isExternalArticle()) {
			Utils.processWebViewSettings(this, externalArticle);

			internalArticle.setVisibility(View.GONE);

			externalArticle.setVisibility(View.VISIBLE);

			externalArticlePaywall.setVisibility(View.VISIBLE);

			externalArticle.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
					if (host != null && (host.equals(getString(R.string.app_host_dev)) || host.equals(getString(R.string.app_host)))) {
						handler.proceed("dev", "YOUR_HTTP_AUTH_PASSWORD");
					} else {
						handler.cancel();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// A finished external page provides one of the two signals checkPlus needs.
					paywallExternal = true;
					checkPlus();
				}
			});

			// The dev API setting chooses which host serves the external article page; the post id
			// is appended as a query parameter.
			String url = SharedPreferencesCache.getBoolean(this, "devApiActive", false) ? "https://" + getString(R.string.app_host_dev) : "https://" + getString(R.string.app_host);
			url += "/native-external-article?postid=" + id;

			addJavaScriptHandling(externalArticle);

			externalArticle.loadUrl(url);
		}

		getArticleRecommendationsOutbrain(true);

		// Without an app config, view tracking and content building are skipped.
		if (getAppConfig() == null)
			return;

		track_view(detail_data.getArticleConfig());

		// process
		addArticleContent();

		// Native content has no page to wait for, so the page signal is given at once.
		if (!detail_data.isExternalArticle())
			paywallExternal = true;

		if (getAppConfig().cfg().useEngagement()) {
			View view = getWindow().getDecorView();

			// Only challenges for the "detail" context count; the listener may be called off the
			// main thread, so checkPlus is posted to it.
			EngagementEngine.getInstance().setChallengesReceivedListener((context) -> {
				if ("detail".equals(context)) {
					paywallChallenge = true;
					runOnUiThread(() -> checkPlus());
				}
			});

			EngagementEngine.getInstance().registerChallengesFor(view, permalink, "detail");
		}



		// Fallback: after 5 seconds the challenge signal is given anyway, so the paywall check
		// still runs without engagement data; paywallChecked keeps it from running twice.
		new Handler().postDelayed(() -> runOnUiThread(() -> {
			paywallChallenge = true;
			checkPlus();
		}), 5000);
	}

	public void rate_negative(View button) {
		forum.rate_negative(button);
	}

	public void rate_positive(View button) {
		forum.rate_positive(button);
	}

	public void report(View button) {
		forum.report(button, User.getUserData(this), detail_data.isRequirePlusAbo());
	}

	/**
	 * With blurred comments, sending opens login instead of posting.
	 */
	public void send_comment(View button) {
		if (commentsBlurred) {
			startActivity(new Intent(this, ActivityLogin.class));
		} else {
			forum.sendComment(button, 0);
		}
	}

	public void reply_clicked(View button) {
		forum.replyClicked(button, detail_data.isRequirePlusAbo());
	}

	public void handle_sharing(View view) {
		sharing.handle_sharing(view);
	}

	private void rerenderForum() {
		if (forum != null) {
			forum.rerenderForum();
		}
	}

	/**
	 * Every reply is first offered to the forum, which also turns on the comment cache filler; the
	 * code checks below then handle replies that concern this screen.
	 */
	@Override
	public void apiResponseReceived(String apiResponse, int API_CODE_IDENTIFIER) {
		if (forum != null) {
			forum.handle_api_response(apiResponse, API_CODE_IDENTIFIER);
			enableCommentsCacheFiller(true);
		}

		if (API_CODE_IDENTIFIER == 33) {
			Toast.makeText(this, "Kommentar gemeldet, vielen Dank!", Toast.LENGTH_LONG).show();
		}

		// A reply containing "mp3" is treated as an audio URI and shows the listen button; code
		// 9001 without it makes the client send the full text for conversion.
		if (API_CODE_IDENTIFIER == 9001 || API_CODE_IDENTIFIER == 9002) {
			if ((apiResponse != null) && (apiResponse.contains("mp3"))) {
				try {
					View ttsButton = findViewById(R.id.article_tts);
					ttsButton.setVisibility(View.VISIBLE);

					ttsButton.setOnClickListener(view -> {
						ttsButton.setVisibility(View.GONE);

						String userAgent = Util.getUserAgent(this, getPackageName());
						// The HTTP source allows redirects across protocols, and it is wrapped in
						// a DefaultDataSourceFactory so other URI schemes can also be played.
						DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
						DataSource.Factory dataSourceFactoryFactory = new DefaultDataSourceFactory(this, null, dataSourceFactory);

						// Any earlier player is released before a new one is built, so repeated
						// taps do not leave players running.
						if (ttsplayer != null) {
							ttsplayer.release();
						}
						ttsplayer = new SimpleExoPlayer.Builder(this)
								.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactoryFactory)).build();
						PlayerControlView playerControlView = findViewById(R.id.audio_player);
						playerControlView.setVisibility(View.VISIBLE);

						ImageView exit = playerControlView.findViewById(R.id.audio_player_close);
						ImageView rewind = playerControlView.findViewById(R.id.audio_player_replay);
						ImageView forward = playerControlView.findViewById(R.id.audio_player_forward);
						exit.setOnClickListener(view2 -> {
							ttsButton.setVisibility(View.VISIBLE);
							playerControlView.setVisibility(View.GONE);
							ttsplayer.pause();
						});

						rewind.setOnClickListener(view3 -> {
							// Rewind jumps back 10 seconds and forward jumps ahead 30 seconds from
							// the current position.
							ttsplayer.seekTo(ttsplayer.getCurrentPosition() - 10000);
						});

						forward.setOnClickListener(view2 -> {
							ttsplayer.seekTo(ttsplayer.getCurrentPosition() + 30000);
						});

						ttsplayer.setVolume(100f);
						MediaItem mediaItem =
								MediaItem.fromUri(apiResponse);
						ttsplayer.setMediaItem(mediaItem);
						playerControlView.setPlayer(ttsplayer);
						ttsplayer.prepare();
						ttsplayer.play();

					});
				} catch (Exception e) {
					// ignore
				}
			} else if (API_CODE_IDENTIFIER == 9001) {
				ApiCommunicator.text_to_speech_full(this, cachedText);
			}
		}

		if (API_CODE_IDENTIFIER == 38) {
			try {
				JSONObject apiResponseObject = new JSONObject(apiResponse);
				String status = JsonParser.getString(apiResponseObject, "status");

				if (!"error".equals(status)) {
					Toast.makeText(this, getString(R.string.info_article_reported), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, getString(R.string.error_article_reported), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Re-enables the send button first, then either restarts the screen with articleBought
		// true when both user ids in the reply are non-empty, or shows the server's
		// user_error_text in the dialog.
		if (API_CODE_IDENTIFIER == 40) {
			if (merchDialog != null) {
				Button merchSend = merchDialog.findViewById(R.id.merch_send);
				merchSend.setEnabled(true);
			}
			try {
				JSONObject merch_response = new JSONObject(apiResponse);

				if (merch_response.has("user_id_source") && merch_response.has("user_id_target")) {
					String token = merch_response.getString("user_id_source");
					String err_token = merch_response.getString("user_id_target");

					if (!token.isEmpty() && !err_token.isEmpty()) {
						if (merchDialog != null)
							merchDialog.cancel();
						Toast.makeText(ActivityArticleDetail.this, "Erfolgreich verknüpft", Toast.LENGTH_LONG).show();
						// Restarting with the same Intent plus articleBought makes checkPlus
						// unlock the article at once; overridePendingTransition(0, 0) hides the
						// restart animation.
						Intent intent = getIntent();
						intent.putExtra("articleBought", true);
						startActivity(intent);
						finish();
						overridePendingTransition(0, 0);
					}
				} else {
					if (merch_response.has("data")) {
						JSONObject data = merch_response.getJSONObject("data");

						if (data.has("user_error_text")) {
							String errorText = data.getString("user_error_text");
							if (merchDialog != null) {
								TextView merchError = merchDialog.findViewById(R.id.merch_error);
								merchError.setVisibility(View.VISIBLE);
								merchError.setText(errorText);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Handled only when a saved auto-login token exists; on success the user's name replaces
		// "%s" in the message and the forum is redrawn as logged in.
		if (API_CODE_IDENTIFIER == 6) {
			Map<String, String> saved_token = User.autologinGetSavedToken(this);
			if (!saved_token.isEmpty()) {
				ApiCommunicator.handle_autologin_result(this, apiResponse, saved_token);
				if (User.hasError(this)) {
					Toast.makeText(this, User.getErrorText(this), Toast.LENGTH_LONG).show();
				} else {
					String username = User.getUserData(this).user_nice_name;
					Toast.makeText(this, getString(R.string.sso_loggedin_message).replace("%s", username), Toast.LENGTH_LONG).show();
					rerenderForum();
				}
			}
		}

		if (API_CODE_IDENTIFIER == 19) {
			try {
				JSONObject jObj = new JSONObject(apiResponse);
				if (jObj.has("type") && jObj.getString("type").equals("gallery")) {
					JSONObject config = null;
					if (jObj.has("config"))
						config = jObj.getJSONObject("config");
					items = null;
					if (jObj.has("elements"))
						items = jObj.getJSONArray("elements");

					String articleImgCopyright = null;
					if (config != null && config.has("copyright"))
						articleImgCopyright = config.getString("copyright");

					sliderShow2 = findViewById(R.id.article_gallery_pager);

					String articleImgCredit = detail_data.getArticleImgCopyright();
					final JSONArray jsonElements = items = UtilsGallery.addArticleImageAsFirstGalleryImage(detail_data, items);
					// The adapter is built only for the first gallery reply; later replies reuse
					// it.
					if (isa == null) {
						isa = UtilsGallery.genInfiniteAdapter(jsonElements, config, this, show_ads, image_gallery, true, articleImgCopyright, articleImgCredit, false);
					}

					if (isa != null && sliderShow2 != null) {
						// Keeping every real item offscreen keeps all slides laid out, so swiping
						// does not reload images.
						sliderShow2.setOffscreenItems(isa.getRealItemCount());

						sliderShow2.setOrientation(DSVOrientation.HORIZONTAL);
						sliderShow2.setSlideOnFling(false);
						sliderShow2.setAdapter(isa);
						sliderShow2.setItemTransitionTimeMillis(135);
						article_gallery_counter.setText("1/" + isa.getRealItemCount());

						View view = Utils.findViewById(this, "gallery_counter_background");
						if (view != null) {
							view.getBackground().setColorFilter(getAppConfig().getBaseColor(), PorterDuff.Mode.SRC_IN);
						}

						sliderShow2.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
							@Override
							public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
								if (article_gallery_counter != null && isa != null) {
									// The counter shows the 1-based real position, e.g. adapter
									// position mapped to real index 2 of 7 shows "3/7"; the first
									// change also logs a single analytics event.
									article_gallery_counter.setText((isa.getRealPosition(adapterPosition) + 1) + "/" + isa.getRealItemCount());
									if (!swiped_gallery) {
										swiped_gallery = true;
										logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_article_gallery_interaction), "");
									}
								}
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Code 26 first lets the superclass handle the JSON, then re-renders from existing data; code
	 * 28 carries forum data; code 29 is the article reply requested in onCreate, which is parsed
	 * and passed to onArticleDetailLoaded.
	 */
	@Override
	public void jsonReceived(JSONObject json, int CODE_IDENTIFIER, boolean fromCache) {
		if (CODE_IDENTIFIER == 26) {
			super.jsonReceived(json, CODE_IDENTIFIER, true);
			if (detail_data != null)
				onArticleDetailLoaded(detail_data);
		} else if (CODE_IDENTIFIER == 28) {
			enableCommentsCacheFiller(true);

			forum.forumdataReceived(json, true);

			renderCommentCount();
		} else if (CODE_IDENTIFIER == 29) {
			onArticleDetailLoaded(JsonParser.parseArticle(this, json, getAdvertisement(), getString(R.string.article_template_add_ext)));
		}
	}

	/**
	 * Shows the comment count with the noun pluralized by Utils.pluralize. The login hint names
	 * the count only above 2, e.g. 5 gives "Um alle 5 Kommentare…", while 2 gives the generic
	 * wording.
	 */
	private void renderCommentCount() {
		if (forum != null && article_comment_count != null && article_comment_count_text != null) {
			article_comment_count.setVisibility(View.VISIBLE);
			article_comment_count_text.setText(forum.getForum_comment_count() + " " + Utils.pluralize(forum.getForum_comment_count(), "Kommentar", "e", true));

			if (article_comment_count_login_text != null) {
				if (forum.getForum_comment_count() > 2) {
					article_comment_count_login_text.setText("Um alle " + forum.getForum_comment_count() + " Kommentare lesen zu können, melde dich bitte an.");
				} else {
					article_comment_count_login_text.setText("Um alle Kommentare lesen zu können, melde dich bitte an.");
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Blanks, stops, detaches and destroys both WebViews, then sets the fields to null so later
	 * onPause or onResume calls skip them.
	 */
	private void kill_webview() {
		if (article_webview != null) {
			article_webview.loadUrl("about:blank");
			article_webview.stopLoading();
			article_webview.setWebChromeClient(null);
			article_webview.setWebViewClient(null);
			article_webview.destroy();
			article_webview = null;
		}

		if (article_video != null) {
			article_video.loadUrl("about:blank");
			article_video.stopLoading();
			article_video.setWebChromeClient(null);
			article_video.setWebViewClient(null);
			article_video.destroy();

			article_video = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The cache filler is stopped before the WebViews are destroyed, so a pending run cannot
		// reach a destroyed screen.
		enableCommentsCacheFiller(false);

		flushAdCache();
		kill_webview();
		if (ttsplayer != null) {
			ttsplayer.release();
			ttsplayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Stops the idle comment loader and pauses speech and both WebViews; the filler is turned
		// on again by the next API or forum reply.
		super.onPause();
		enableCommentsCacheFiller(false);
		// pause webview covers all subviews
		if (ttsplayer != null) {
			ttsplayer.pause();
		}
		if (article_webview != null) {
			article_webview.onPause();
		}
		if (article_video != null) {
			article_video.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the user logged in while comments were blurred, the screen restarts without animation
		// so the comments are built unblurred.
		if (User.isUserLoggedin(this) && commentsBlurred) {
			startActivity(getIntent());
			finish();
			overridePendingTransition(0, 0);
		}
		// resume webview covers all subviews
		if (article_webview != null) {
			article_webview.onResume();
		}
		if (article_video != null) {
			article_video.onResume();
		}
	}

	public void logEvent() {
		long time_end = System.currentTimeMillis();

		long delta_time_total = time_end - time_started;
		// Integer division drops the remainder, e.g. 95400 ms gives 95 seconds.
		long delta_time_secs_total = delta_time_total / 1000;

		Bundle bundle = new Bundle();
		bundle.putInt("seconds", (int) delta_time_secs_total);

		logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_article_time_spent), bundle);

		if (article_webview != null) {
			// Depth is maxScrollY as a percentage of the article WebView's height, e.g. 1000 px of
			// a 4000 px view gives 25; the value is cut to an int.
			double h = 100d / (double) article_webview.getHeight() * (double) maxScrollY;

			int scrollDepth = (int) h;
			Log.d(DEBUG_SCROLL_DEPTH_PERC, "Scroll depth: " + scrollDepth + "%");


			Bundle scroll_bundle = new Bundle();
			scroll_bundle.putInt("maxScrollY", maxScrollY);
			scroll_bundle.putInt("maxScrollYPercentage", scrollDepth);

			logCustomFirebaseEvent(getResources().getString(R.string.fb_analytics_article_swipe_distance), scroll_bundle);
		}

	}

}
