/*
 * Runs the sign-in screen: email/password login, Facebook login, password reset and new-account
 * registration. All four are views in one layout, and the code switches between them by toggling
 * their visibility. Each button handler validates its input, shows a progress dialog and starts an
 * ApiCommunicator call. Every server reply comes back through apiResponseReceived, which
 * dispatches on the numeric action code. Fields shared between requests and replies carry the
 * Facebook identity, the availability flags, the terms checkbox parameters and the password to
 * store. A successful path saves the Android account, sets RESULT_OK and finishes the activity.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.ActivityMessage;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.russmedia.com.newsportalapps_v3.settings.UseEngagementSetting;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pushwoosh.Pushwoosh;
import com.russmedia.engagement.EngagementEngine;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends RMActivity
{
	private String TAG = "Login";
	private EditText sso_user;
	private EditText sso_pwd;
	private ScrollView scrollView;
	/**
	 * Set by the availability-check replies (actions 4 and 3) and read by register_new before it
	 * sends a registration.
	 */
	private boolean sso_email_available = false;
	private boolean sso_user_available = false;




	/**
	 * When true, back press logs out of Facebook and finishes with RESULT_OK instead of only
	 * switching forms; set by handle_facebook_sso_connect_forms.
	 */
	private boolean quit_on_backpress = false;
	/**
	 * Loaded from the show_privacy_checkboxes boolean resource in onCreate before init_ui reads
	 * it.
	 */
	private boolean show_privacy_checkboxes = false;
	/**
	 * The oauth_* values are filled by the Facebook login callback. oauth_email and oauth_pw
	 * arrive later, from an asynchronous Graph request, so they can still be null while the id and
	 * token are set.
	 */
	private String oauth_id = null;
	private String oauth_token = null;
	private String oauth_email = null;
	private String oauth_pw = null;
	/**
	 * Marks that a Facebook identity must be connected to, or registered as, a site account. It
	 * relaxes the email and password checks in register_new and picks the oauth variants of the
	 * API calls in sso_login and register_new.
	 */
	private boolean oauth_connect_error = false;
	private LoginButton loginButton;
	private CallbackManager callbackManager;
	/**
	 * Terms parameters sent with registration, keyed "agb[i][id]" and "agb[i][checked]" by
	 * checkbox position; filled by evaluate_checkboxes.
	 */
	private HashMap<String, String> agb_params = new HashMap<String, String>();
	/**
	 * Scratch list that findCheckbox appends to. evaluate_checkboxes replaces it after each pass
	 * so repeated submits don't collect the same boxes twice.
	 */
	private LinkedList<CheckBox> checkBoxesToEvaluate = new LinkedList<CheckBox>();
	/**
	 * Password typed for a login or registration, held until the reply arrives so it can be stored
	 * with the Android account; set to null once stored.
	 */
	private String tempPasswordForAccountCreation;
	/**
	 * Minimum registration password length; also substituted into the hint and the error text.
	 */
	private static final int PASSWORDMINCHARACTERS = 6;


	/**
	 * Binds the login views, tints the buttons with the app base color and prefills the
	 * credentials from a stored Android account. It may also load the terms checkboxes and verify
	 * a registration token passed in the intent. loginButton is assigned here, so onCreate must
	 * call this before registering the Facebook callback.
	 */
	public void init_ui() {


		loginButton = findViewById( R.id.fb_login_button );
		Button	registerNew = (Button)findViewById( R.id.switch_register_new );

		Button loginBtn = (Button)findViewById( R.id.sso_login_button );
		loginBtn.setBackgroundColor( getAppConfig().getBaseColor());

		registerNew.setBackgroundColor( getAppConfig().getBaseColor());

		processExtraText();

		sso_user = (EditText)findViewById(R.id.sso_user);
		sso_pwd = (EditText)findViewById(R.id.sso_pwd);
		scrollView = (ScrollView) findViewById( R.id.login_scrollView );
		// When the username field gains focus, the scroll view is moved so the bottom of its
		// content lines up with the bottom of the visible area.
		sso_user.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange( View v, boolean hasFocus ) {
				if ( hasFocus ){
					// The 500 ms delay runs the measurement after the views have been laid out
					// again following the focus change.
					scrollView.postDelayed( new Runnable() {
						@Override
						public void run() {
							int billNameViewBottom = scrollView.getChildAt( scrollView.getChildCount() - 1 ).getBottom() + scrollView.getPaddingBottom();
							int scrollViewBottom = scrollView.getScrollY() + scrollView.getHeight();
							// Example: last child bottom 1800 plus bottom padding 20 gives 1820;
							// scrollY 600 plus height 1000 gives 1600; so the view scrolls down by
							// 220 px. A negative difference scrolls up.
							int scrollDiff = billNameViewBottom - scrollViewBottom;
							scrollView.smoothScrollBy( 0, ( scrollDiff ) );
						}
					}, 500 );
				}
			}
		} );



		// Fills both fields from the account stored by an earlier successful login, with the
		// password read back through AccountManager.
		if ( UtilsLogin.appHasAccount( this ) ) {
			Account account = UtilsLogin.getAppAccount( this );
			String user = account.name;
			String pw = AccountManager.get( this ).getPassword( account );
			sso_user.setText(user);
			sso_pwd.setText(pw);
		}

		if ( show_privacy_checkboxes ) {
			init_privacy_checkboxes();
		}


		// A verification token in the intent extras triggers registration verification as soon as
		// the screen opens.
		String verifyToken = getIntent().getStringExtra( "verifyToken" );
		if ( verifyToken != null ) {
			ApiCommunicator.verifyRegister( this, verifyToken );
		}

	}

	/**
	 * Shows the text of the activity message in the optional extra-text view. Nothing happens when
	 * there is no message, when the text is empty, or when the layout lacks a view named
	 * login_form_extra_text.
	 */
	private void processExtraText(){

		ActivityMessage msg = getActivityMessage();
		if (msg == null){
			return;
		}

		if ("".equals(msg.getMessage())){
			return;
		}

		String notificationMessage = msg.getMessage();
		TextView extraText = (TextView) Utils.findViewById(this, "login_form_extra_text");
		if (extraText != null){
			extraText.setText(notificationMessage);
			extraText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Requests the terms JSON; its reply is later turned into checkboxes by the action 19 branch
	 * of apiResponseReceived.
	 */
	private void init_privacy_checkboxes() {
		ApiCommunicator.get_json( this, getString( R.string.url_api_com_terms ) );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestFeature must be called before any content is added, so it comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature( Window.FEATURE_ACTION_BAR);



		super.onCreate(savedInstanceState);

		// The Facebook SDK is initialized before setContentView because the layout contains a
		// Facebook LoginButton.
		FacebookSdk.sdkInitialize( getApplicationContext() );
		setContentView(R.layout.activity_login);

		if ( getAppConfig().cfg().redesign_titles() )
			set_actionbar( getString( R.string.forum_login ), 0);
		else
			set_actionbar( null, 0);

		show_privacy_checkboxes = getResources().getBoolean( R.bool.show_privacy_checkboxes );

		init_ui();


		// The CallbackManager receives the Facebook login activity result through onActivityResult
		// and passes it to the callback registered below.
		callbackManager = CallbackManager.Factory.create();
		// Callback registration
		loginButton.setReadPermissions("email");
		final Context activity = this;
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess( LoginResult loginResult) {
				// Keeps the Facebook user id and token for the oauth login here and for the
				// connect or register calls made later.
				oauth_id = loginResult.getAccessToken().getUserId();
				oauth_token = loginResult.getAccessToken().getToken();
				// fetch user data
				GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(),
					( user, response ) -> {
						try {
							oauth_email = user.getString( "email" );
							// Builds a random 10-character password from the start of a UUID
							// string, e.g. "3f2a9c1d-7" (the hyphen sits at index 8), for
							// registering a new account from the Facebook identity.
							oauth_pw = UUID.randomUUID().toString().substring( 0, 10 );
						} catch ( JSONException e ) {
						}
					});
				Bundle parameters = new Bundle();
				parameters.putString( "fields", "email" );
				request.setParameters( parameters );
				request.executeAsync();


				// Sent without waiting for the Graph reply, so when the action 7 reply is handled
				// oauth_email and oauth_pw may not be set yet; that branch checks both before
				// offering registration.
				ApiCommunicator.loginbyoauth( (RMActivity)activity, oauth_id, oauth_token );
				showProgressDialog( "Sie werden nun eingeloggt" );

				logFirebaseLoginEvent("facebook");

			}

			// Cancel and error are ignored; the login form simply stays visible.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
			}
		});

		// When engagement is enabled, the engagement engine attaches its "login" challenges to the
		// window's root view.
		if (getAppConfig().cfg().useEngagement()){
			View v = this.getWindow().getDecorView();
			EngagementEngine.getInstance().registerChallengesFor(v, null, "login");
		}


	}



	/**
	 * Login button handler. It trims both fields and refuses empty values. It then either connects
	 * the pending Facebook identity to the typed account, when an earlier Facebook login asked for
	 * that, or sends a plain login.
	 */
	public void sso_login(View view) {
		String username = sso_user.getText().toString().trim();
		String pw = sso_pwd.getText().toString().trim();

		if ( username.equals( "" ) || pw.equals( "" ) ) {
			showUserMessage(findViewById(R.id.contentWrapper), "Bitte User und Passwort angeben", true);
		} else {
			showProgressDialog( "Sie werden nun eingeloggt" );
			// Kept so the reply handler can save this password with the Android account.
			tempPasswordForAccountCreation = pw;

			logFirebaseLoginEvent("email");
			if ( oauth_connect_error && oauth_id != null && oauth_token != null ) {
				ApiCommunicator.connectoauthid( this, oauth_id, username, pw );
			} else {
				ApiCommunicator.login(this, username, pw);
			}
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Forwards every result to the Facebook CallbackManager; without this the login callback
		// registered in onCreate would never run.
		callbackManager.onActivityResult( requestCode, resultCode, data );
	}

	@Override public String getTag() { return TAG; }

	private void show_pw_forgot_form() {
		RelativeLayout form = (RelativeLayout)findViewById( R.id.login_form );
		RelativeLayout pw_forgot_form = (RelativeLayout)findViewById( R.id.forgot_pw_form );

		form.setVisibility( View.GONE );
		pw_forgot_form.setVisibility( View.VISIBLE );
	}

	/**
	 * Hides the login form and shows registration. show_email_pw is false on the Facebook path,
	 * where the email and password come from Facebook and only the username is asked for. The
	 * password hint gets "%s" replaced by the minimum length, e.g. 6.
	 */
	private void show_register_new_form(boolean show_email_pw) {
		RelativeLayout form = (RelativeLayout)findViewById( R.id.login_form );
		RelativeLayout register_new_form = (RelativeLayout)findViewById( R.id.register_new_form );

		EditText mailInput = (EditText) findViewById(R.id.leserreporter_email);


		TextInputLayout passwordInput = findViewById(R.id.register_pw_layout);
		String passwordHint = getString(R.string.register_pw_hint);
		passwordHint = passwordHint.replace("%s", Integer.toString(PASSWORDMINCHARACTERS));
		passwordInput.setHint(passwordHint);


		if (show_email_pw){
			mailInput.setVisibility(View.VISIBLE);
			passwordInput.setVisibility(View.VISIBLE);
		}else{
			mailInput.setVisibility(View.GONE);
			passwordInput.setVisibility(View.GONE);
		}

		form.setVisibility( View.GONE );
		register_new_form.setVisibility( View.VISIBLE );
	}

	/**
	 * On focus loss with a non-empty value, asks the server whether the typed email already
	 * exists; the reply is handled as action 4.
	 */
	@Deprecated
	private void add_sso_emailexists_validation() {
		EditText mail = (EditText) findViewById( R.id.leserreporter_email );
		final Context activity = this;
		mail.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override public void onFocusChange( View v, boolean hasFocus ) {
				if ( !hasFocus ) {
					String mail = ( (TextView)v ).getText().toString();
					if ( !mail.equals( "" ) ) {
						ApiCommunicator.checkmailexists( (RMActivity)activity, mail );
					}
				}
			}
		} );
	}

	/**
	 * On focus loss with a non-empty username, asks the server whether it is taken; the reply
	 * (action 3) updates sso_user_available. setOnFocusChangeListener replaces any earlier
	 * listener, so calling this again does not stack checks.
	 */
	private void add_sso_userexists_validation() {
		EditText user = (EditText)findViewById( R.id.register_username );
		final Context activity = this;
		user.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override public void onFocusChange( View v, boolean hasFocus ) {
				if ( !hasFocus ) {
					String user = ( (TextView)v ).getText().toString();
					if ( !user.equals( "" ) ) {
						ApiCommunicator.checkuserexists( (RMActivity)activity, user );
					}
				}
			}
		} );
	}

	/**
	 * onClick target shared by the "forgot password" and "register" switches; it picks the form
	 * from the clicked view's id and retitles the action bar when redesigned titles are on.
	 */
	public void switchViews(View view) {

		if (view.getId() == R.id.switch_pw_forgot){

			if ( getAppConfig().cfg().redesign_titles() )
				set_actionbar( getString( R.string.login_switch_pw ).toUpperCase(), 0);

			show_pw_forgot_form();

		}

		else if (view.getId() == R.id.switch_register_new){

			if ( getAppConfig().cfg().redesign_titles() )
				set_actionbar( getString( R.string.login_switch_register ), 0);

			show_register_new_form(true);
			// Registration gets the live username check; the password-forgot form has none.
			add_sso_userexists_validation();
		}

	}

	/**
	 * Password-reset handler. The trimmed identifier must be non-empty and either purely
	 * alphanumeric or a valid email before the reset request is sent.
	 */
	public void reset_password( View view ) {
		String user = ( (TextView)findViewById( R.id.forgot_pw_user ) ).getText().toString().trim();
		if ( user.equals( "" ) ) {
			String val_error_text = this.getResources().getString( R.string.register_error_no_val );
			val_error_text = val_error_text.replace( "%s", this.getResources().getString( R.string.register_username ) );
			showUserMessage(findViewById(R.id.contentWrapper), val_error_text, true);
		} else if ( conatains_forbidden_chars( user ) ) {
			String forbidden_chars_error_text = this.getResources().getString( R.string.register_error_forbidden_chars );
			showUserMessage(findViewById(R.id.contentWrapper), forbidden_chars_error_text, true);
		} else {
			ApiCommunicator.passwordforgotten( this, user );
		}
	}


	private Boolean isValidEmail(String mail){
		return mail.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$");
	}

	/**
	 * Only the ASCII space is checked; a tab or other whitespace passes.
	 */
	private boolean containsForbiddenSpace(String password){
		return password.contains(" ");
	}

	private boolean conatains_forbidden_chars( String name ) {
		return ( !name.matches( "([a-zA-Z0-9]+)" ) && !isValidEmail(name));
	}

	/**
	 * Collects every checkbox under chkbox_wrapper and records each one's id and checked state in
	 * agb_params. It fails on the first required box that is unchecked. Every box must carry the
	 * required, error-text and id tags; a missing required tag fails when the Boolean is unboxed.
	 * With no checkboxes the form passes.
	 */
	private boolean evaluate_checkboxes() {
		findCheckbox((LinearLayout) findViewById(R.id.chkbox_wrapper));

		if ( checkBoxesToEvaluate.size() > 0 ){
			for (int i=0, len=checkBoxesToEvaluate.size(); i<len; i++) {
				CheckBox c = checkBoxesToEvaluate.get(i);
				boolean required = (Boolean)c.getTag(R.string.register_required);
				String error_text = (String)c.getTag(R.string.register_required_error);
				String id = (String)c.getTag(R.string.register_id);
				boolean checked = c.isChecked();
				String checked_string = String.valueOf(checked);
				// Boxes before the failing one have already been written to agb_params. Example:
				// [optional unchecked, required unchecked] writes agb[0] and then fails, and
				// register_new then discards the whole map.
				if (required && !checked){
					checkBoxesToEvaluate = new LinkedList<CheckBox>();
					showUserMessage(findViewById(R.id.contentWrapper), error_text, true);
					return false;
				} else {
					agb_params.put( "agb[" + i + "][id]", id);
					agb_params.put( "agb[" + i + "][checked]", checked_string);
				}

			}
			checkBoxesToEvaluate = new LinkedList<CheckBox>();
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Depth-first walk that appends checkboxes in layout order to checkBoxesToEvaluate, descending
	 * into nested groups; that order gives the agb[i] indices.
	 */
	public void findCheckbox(ViewGroup layout){
		for( int i=0, len=layout.getChildCount(); i<len; i++) {
			View c = layout.getChildAt(i);
			if (c instanceof ViewGroup) {
				findCheckbox((ViewGroup)c);
			} else if (c instanceof CheckBox) {
				CheckBox sub = (CheckBox)c;
				checkBoxesToEvaluate.add(sub);
			}
		}
	}

	/**
	 * Registration handler. The checks run in a fixed else-if order, so only the first failing one
	 * is reported. When the form passes, it sends either the Facebook-based registration (when a
	 * connect is pending and all four oauth values are set) or a normal one.
	 */
	public void register_new(View view) {
		// Both availability flags are reset to true on every submit before the checks below read
		// them.
		this.sso_user_available = true;
		this.sso_email_available = true;
		boolean form_has_errors = false;

		EditText txt_email = ( (EditText)findViewById( R.id.leserreporter_email ) );
		EditText txt_user = ( (EditText)findViewById( R.id.register_username ) );
		EditText txt_pw = ( (EditText)findViewById( R.id.register_pw ) );

		String sso_email = txt_email.getText().toString().trim();
		// Username and password are not trimmed, unlike the email, so a password with a space
		// reaches the forbidden-space check.
		String sso_user = txt_user.getText().toString();
		String sso_pw = txt_pw.getText().toString();


		// E-Mail Validation Check
		if ( (!Utils.isValidEmail( sso_email )) && !oauth_connect_error ) {
			showUserMessage(findViewById(R.id.contentWrapper),
					getString(R.string.register_error_email), true);
			form_has_errors = true;
		}

		// Username Validation Check
		else if ( sso_user.equals( "" ) ) {
			String val_error_text = this.getResources().getString( R.string.register_error_no_val );
			val_error_text = val_error_text.replace( "%s", this.getResources().getString( R.string.register_username ) );
			showUserMessage(findViewById(R.id.contentWrapper), val_error_text, true);
			form_has_errors = true;
		}

		// Password Validation Check
		else if ( sso_pw.equals( "" ) && !oauth_connect_error ) {
			String val_error_text = this.getResources().getString( R.string.register_error_no_val );
			val_error_text = val_error_text.replace( "%s", this.getResources().getString( R.string.register_pw ) );
			showUserMessage(findViewById(R.id.contentWrapper), val_error_text, true);
			form_has_errors = true;
		}

		// Password More or equal to x-characters Check
		else if ( sso_pw.length() < PASSWORDMINCHARACTERS && !oauth_connect_error ) {
			String pw_hint_error_text = this.getResources().getString( R.string.register_pw_hint_notification );
			pw_hint_error_text = pw_hint_error_text.replace( "%s", Integer.toString(PASSWORDMINCHARACTERS) );
			showUserMessage(findViewById(R.id.contentWrapper), pw_hint_error_text, true);
			form_has_errors = true;
		}

		// Checkbox Test
		else if ( !evaluate_checkboxes() ) {
			// Clears entries written before the failing box so a later submit starts with an empty
			// map.
			agb_params = new HashMap<String, String>();
			form_has_errors = true;
		}

		else if ( conatains_forbidden_chars( sso_user ) ) {
			String forbidden_chars_error_text = this.getResources().getString( R.string.register_error_forbidden_chars );
			showUserMessage(findViewById(R.id.contentWrapper), forbidden_chars_error_text, true);
			form_has_errors = true;
		} else if (containsForbiddenSpace(sso_pw)){
			String forbidden_space_error_text = this.getResources().getString(R.string.register_error_forbidden_space);
			showUserMessage(findViewById(R.id.contentWrapper), forbidden_space_error_text, true);
			form_has_errors = true;
		}

		if ( !this.sso_email_available ) {
			String emailNotAvailableText = this.getResources().getString( R.string.register_error_sso_email_not_available );
			showUserMessage(findViewById(R.id.contentWrapper), emailNotAvailableText, true);
			logCustomFirebaseEvent(this.getResources().getString(R.string.fb_analytics_login_signup_email_taken), "");
		}

		else if ( !this.sso_user_available ) {
			String userNotAvailableText = this.getResources().getString( R.string.register_error_sso_user_not_available );
			showUserMessage(findViewById(R.id.contentWrapper), userNotAvailableText, true);
			logCustomFirebaseEvent(this.getResources().getString(R.string.fb_analytics_login_signup_user_taken), "");
		}

		else if ( this.sso_email_available && this.sso_user_available && !form_has_errors ) {
			showProgressDialog( "Sie werden nun registriert" );
			// Stored for the reply handler; on the Facebook path this is the typed, possibly empty
			// password rather than oauth_pw.
			tempPasswordForAccountCreation = sso_pw;
			if ( oauth_connect_error && oauth_id != null && oauth_token != null && oauth_email != null && oauth_pw != null ) {
				ApiCommunicator.registerbyoauthid( this, oauth_id, oauth_token, oauth_email, sso_user, oauth_pw, "", "", agb_params );
			} else {
				ApiCommunicator.register( this, sso_email, sso_user, sso_pw, sso_pw, "", "", "", agb_params );
			}
		}
	}

	/**
	 * Back press first moves from the reset or registration form back to the login form. Leaving
	 * registration also cancels a pending Facebook connect. Only from the login form itself does
	 * it fall through to the default behaviour.
	 */
	@Override
	public void onBackPressed() {

		if ( quit_on_backpress ) {
			LoginManager.getInstance().logOut();
			setResult(RESULT_OK);
			this.finish();
		}

		RelativeLayout form = (RelativeLayout)findViewById( R.id.login_form );
		RelativeLayout pw_forgot_form = (RelativeLayout)findViewById( R.id.forgot_pw_form );
		RelativeLayout register_form = (RelativeLayout)findViewById( R.id.register_new_form );

		if ( getAppConfig().cfg().redesign_titles() )
			set_actionbar( getString( R.string.forum_login ), 0);

		if ( pw_forgot_form.getVisibility() == View.VISIBLE ) {
			pw_forgot_form.setVisibility( View.GONE );
			form.setVisibility( View.VISIBLE );
		} else if ( register_form.getVisibility() == View.VISIBLE ) {
			register_form.setVisibility( View.GONE );
			form.setVisibility( View.VISIBLE );
			oauth_connect_error = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Puts the screen into Facebook-connect mode: back press now quits, the connect hint is shown,
	 * password reset is hidden and the register switch gets a red border.
	 */
	private void handle_facebook_sso_connect_forms() {
		quit_on_backpress = true;
		oauth_connect_error = true;

		TextView hintview = (TextView)findViewById( R.id.sso_hint_connect_with_existing_user );
		TextView pwforgot =  (TextView)findViewById( R.id.switch_pw_forgot );
		TextView registernew =  (TextView)findViewById( R.id.switch_register_new );

		hintview.setVisibility( View.VISIBLE );
		pwforgot.setVisibility( View.GONE );
		registernew.setBackgroundResource( R.drawable.border_red );
	}

	/**
	 * Single handler for every API reply. It first shows any server error text and returns.
	 * Otherwise it dispatches on the action code, and each branch reads its own JSON shape. It
	 * hides the progress dialog on every reply and ignores a null one.
	 */
	@Override
	public void apiResponseReceived( String response, int action ) {

		hideProgressDialog();

		if ( response == null )
			return;

		String user_success_text = null;

		try {
			JSONObject json_response = new JSONObject( response );
			// Replies may come wrapped in a top-level "response" object; this unwraps one level so
			// both shapes are read the same way.
			if (json_response.has("response")) json_response = json_response.getJSONObject("response");

			if (json_response.has("additional_data")) {
				JSONObject additional_data = json_response.getJSONObject("additional_data");
				if (additional_data.has("sso")) {
					JSONObject sso = additional_data.getJSONObject("sso");
					if (sso.has("user_success_text")) {
						user_success_text = sso.getString("user_success_text");
					}
					// For every action except 7, a user_error_text from the server ends handling
					// here after it is shown. Action 7 reports errors through User.hasError
					// instead.
					if ( action != 7 ) {
						if ( sso.has( "user_error_text" ) ) {
							String user_error_text = sso.getString( "user_error_text" );
							showUserMessage(findViewById(R.id.contentWrapper), Html.fromHtml( user_error_text ).toString(), true);
							return;
						}
					}
				}
			}
		} catch (JSONException e) { }

		// Action 5 stores the login result and finishes through finishLogin with a toast.
		if ( action == 5 ) {
			ApiCommunicator.handle_login_result( this, response );
			finishLogin(user_success_text, true);
		} else if ( action == 34 ) {
			try {
				JSONObject json_object = new JSONObject( response );
				if ( json_object.has( "valid" ) || json_object.has( "response" ) ) {
					boolean valid = json_object.has( "response" ) ? JsonParser.getBoolean( JsonParser.getJSONObject( json_object, "response" ), "valid" ) : JsonParser.getBoolean( json_object, "valid" );
					JSONObject json_object_additional_data = json_object.has( "response" ) ? JsonParser.getJSONObject( JsonParser.getJSONObject( json_object, "response" ), "additional_data" ) : JsonParser.getJSONObject( json_object, "additional_data" );
					if ( json_object_additional_data != null ) {
						JSONObject json_object_sso_data = JsonParser.getJSONObject( json_object_additional_data, "sso" );
						if ( json_object_sso_data != null && json_object_sso_data.has( "connect_result" ) ) {
							boolean connect_result = JsonParser.getBoolean( json_object_sso_data, "connect_result" );

							if ( valid && connect_result ) {
								String identifier_success_text = JsonParser.getString( json_object_sso_data, "user_success_text" );
								JSONObject json_object_options = JsonParser.getJSONObject( json_object_sso_data, "validate_email_result" );
								// The login name may come under validate_email_result or
								// validate_forget_password_result. When neither exists the method
								// returns without finishing.
								if ( json_object_options == null ) json_object_options = JsonParser.getJSONObject( json_object_sso_data, "validate_forget_password_result" );
								if ( json_object_options != null ) {
									String login = JsonParser.getString( json_object_options, "login" );
									Toast.makeText( this, identifier_success_text, Toast.LENGTH_LONG ).show();
									if ( login != null ) sso_user.setText( login );
									if ( action == 34 ) {
										// handle_login_result is given the {"response": ...} shape
										// here, so a bare object is wrapped first.
										if (!json_object.has("response")){
											JSONObject fakeResponse = new JSONObject();
											fakeResponse.put("response", json_object);
											json_object = fakeResponse;
										}
										ApiCommunicator.handle_login_result(this, json_object.toString());
										finishLogin(user_success_text, false);
									}
								}
								return;
							} else {
								String identifier_error_text = JsonParser.getString( json_object_sso_data, "user_error_text" );
								if ( identifier_error_text != null ) {
									Toast.makeText( this, identifier_error_text, Toast.LENGTH_LONG ).show();
									return;
								}
							}
						}
					}
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
			Toast.makeText( this, getString( R.string.error_text_technical ), Toast.LENGTH_LONG ).show();
		} else if ( action == 4 ) {
			try {
				JSONObject json_object = new JSONObject( response );
				if ( json_object.has( "exists" ) ) {
					boolean exists = json_object.getBoolean( "exists" );
					if ( !exists ) {
						this.sso_email_available = true;
					} else {
						this.sso_email_available = false;
						String email_not_available_text = this.getResources().getString( R.string.register_error_sso_email_not_available );

						logCustomFirebaseEvent(this.getResources().getString(R.string.fb_analytics_login_signup_api_email_taken), "");
						showUserMessage(findViewById(R.id.contentWrapper), email_not_available_text, true);
					}
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		else if(action == 21)
		{
			try
			{
				JSONObject json_object_onlyStatus = new JSONObject( response );
				if (json_object_onlyStatus.has( "_status") && json_object_onlyStatus.getBoolean("_status")) {

					String pushToken = SharedPreferencesCache.getString(this, "pushtoken", "");
					String deviceToken = Pushwoosh.getInstance().getHwid();

					if (!pushToken.equals("")) {
						ApiCommunicator.pushnotification_get(this,this.getString(R.string.setting_push_service), pushToken);
						if ((new UseEngagementSetting().getValue(this)) && EngagementEngine.getInstance().getUserDate() != null && (EngagementEngine.getInstance().getUserDate().is_pushes_enabled() ||  !EngagementEngine.getInstance().getUserDate().is_pushes_available() )) {
							if (!deviceToken.equals("")) {
								EngagementEngine.getInstance().handlePushRegistration(pushToken,deviceToken);
							}else{
								EngagementEngine.getInstance().handlePushRegistration(pushToken);
							}

						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} else if ( action == 3 ) {
			try {
				JSONObject json_object = new JSONObject( response );
				if ( json_object.has( "exists" ) ) {
					boolean exists = json_object.getBoolean( "exists" );
					if ( !exists ) {
						this.sso_user_available = true;
					} else {
						this.sso_user_available = false;
						String user_not_available_text = this.getResources().getString( R.string.register_error_sso_user_not_available );

						logCustomFirebaseEvent( this.getResources().getString(
								R.string.fb_analytics_login_signup_api_user_taken), "" );

						showUserMessage(findViewById(R.id.contentWrapper), user_not_available_text, true);
					}
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		} else if ( action == 15 || action == 18) {

			boolean register_error = true;

			String preparedResponse = getResources().getString( R.string.error_text_technical );


			try {
				JSONObject json_object = new JSONObject(response);
				if (json_object.has("additional_data")) {
					JSONObject additional_dataObj = json_object.getJSONObject("additional_data");
					if (additional_dataObj.has("sso")) {
						JSONObject ssoObj = additional_dataObj.getJSONObject("sso");
						if(!ssoObj.has("register_result")){
						}else{
							JSONObject register_resultObj = ssoObj.getJSONObject("register_result");

							if(!register_resultObj.has("success")){
							}else{
								String successRegister = register_resultObj.getString("success");

								// Example: success "0" and migration success "0" with error "12"
								// shows the server's own error_text; any other error code keeps
								// the technical text.
								if("0".equals(successRegister)) {

									if (ssoObj.has("register_migration_result")) {
										String successMigration = ssoObj.getJSONObject("register_migration_result").getString("success");

										if("0".equals(successMigration)){

											String error = JsonParser.getString(register_resultObj, "error");
											String errorText = JsonParser.getString(register_resultObj, "error_text");

											//error code 12 comes with its own error text
											if("12".equals(error)){
												preparedResponse = errorText;
											}

										}else if("1".equals(successMigration)){

											if(register_resultObj.has("login")) {
												preparedResponse = register_resultObj.getString("login");
												register_error = false;
											}
										}
									}
								}else if("1".equals(successRegister)){
									if(register_resultObj.has("login")) {
										preparedResponse = register_resultObj.getString("login");
										register_error = false;
									}
								}
							}
						}
					} else if (additional_dataObj.has("user")) {
						JSONObject userObj = additional_dataObj.getJSONObject("user");
						if (userObj.has("register_result")) {

							JSONObject register_resultObj = userObj.getJSONObject("register_result");

							String success = null;
							if (register_resultObj.has("success")) {
								success = register_resultObj.getString("success");
							}

							String login = null;
							if (register_resultObj.has("login")) {
								login = register_resultObj.getString("login");
							}

							if (success != null && success.equals("1") && login != null) {
								preparedResponse = login;
								register_error = false;
							}

						}
					}
				}
			} catch (JSONException e) { e.printStackTrace(); }

			//If there is a register error, show the provided response string.
			if (register_error){
				showUserMessage(findViewById(R.id.contentWrapper), preparedResponse, true);
			}else {

				logFirebaseRegisterEvent( "email" );

				//in case of success, response string is now the login
				if ( action == 15 ) {
					String regSuccess = getResources().getString( R.string.register_success );
					regSuccess = regSuccess.replace( "%s", preparedResponse );
					Toast.makeText( this, user_success_text != null ? user_success_text : regSuccess, Toast.LENGTH_LONG ).show();
					try {
						JSONObject json_object = new JSONObject( response );
						if ( !json_object.has( "response" ) ) {
							JSONObject fakeResponse = new JSONObject();
							fakeResponse.put( "response", json_object );
							json_object = fakeResponse;
						}
						ApiCommunicator.handle_login_result(this, json_object.toString());
						finishLogin(user_success_text, false );
					} catch ( JSONException e ) {
					}
				} else if ( action == 18 ) {
					ApiCommunicator.login( this, oauth_email, oauth_pw );
				}
				setResult(RESULT_OK);
				this.finish();
			}
		} else if ( action == 7 ) {
			ApiCommunicator.handle_login_result(this, response);
			if ( User.hasError( this ) ) {
				if ( oauth_email != null && oauth_pw != null ) {
					oauth_connect_error = true;

					if ( getAppConfig().cfg().redesign_titles() )
						set_actionbar( getString( R.string.login_switch_register ), 0);

					show_register_new_form(false);
					add_sso_userexists_validation();
				} else {
					showUserMessage(findViewById(R.id.contentWrapper), getString(R.string.register_error_email_facebook), true);
				}
				LoginManager.getInstance().logOut();
			} else {
				UserObject user = User.getUserData( this );
				String msg_prevalue = getString( R.string.sso_loggedin_message );
				String msg = msg_prevalue.replace( "%s", user.user_nice_name );
				Toast.makeText( this, user_success_text != null ? user_success_text : msg, Toast.LENGTH_LONG ).show();
				// With engagement enabled, the engine connection is opened for the logged-in user,
				// and the dev-API flag from preferences defaults to false.
				if (getAppConfig().cfg().useEngagement()){
					EngagementEngine.getInstance().initConnection(null, user.user_id, user.user_login,SharedPreferencesCache.getBoolean(this,"teeDevApiActive",false));
					EngagementEngine.getInstance().addGetParams(Utils.getEngagementParams(user));
				}
				setResult(RESULT_OK);
				this.finish();
			}
		} else if ( action == 16 ) {
			ApiCommunicator.handle_connectoauthid_result( this, response );
			if ( User.hasError( this ) ) {
				showUserMessage(findViewById(R.id.contentWrapper), User.getErrorText(this), true);
			} else {
				UserObject user = User.getUserData( this );
				String hash = user.hash;
				String token = user.token;

				if ( tempPasswordForAccountCreation != null && user != null ) {
					UtilsLogin.addAccount( this, user, tempPasswordForAccountCreation );
					tempPasswordForAccountCreation = null;
				}
				ApiCommunicator.autologin( this, hash, token );
			}
		} else if ( action == 6 ) {
			Map<String, String> hash_token_map = User.autologinGetSavedToken(this);
			if ( hash_token_map.isEmpty() )
				return;
			ApiCommunicator.handle_autologin_result(this, response, hash_token_map);
			if ( User.hasError( this ) ) {
				showUserMessage(findViewById(R.id.contentWrapper), User.getErrorText(this), true);
			} else {
				UserObject user = User.getUserData( this );
				if ( user != null ) {
					String loggedin_message = getString( R.string.sso_loggedin_message );
					String user_tag = user.user_nice_name;
					String loggedin_msg = loggedin_message.replace( "%s", user_tag );
					Toast.makeText( this, loggedin_msg, Toast.LENGTH_LONG ).show();
					setResult(RESULT_OK);
					this.finish();
				}
			}
		} else if ( action == 17 ) {
			boolean error = UtilsLogin.getPasswordForgottenFailed( response );
			if ( error ) {
				String generic_error_text = getResources().getString( R.string.passwordforgotten_error );
				showUserMessage(findViewById(R.id.contentWrapper), generic_error_text, true);
			} else {
				String passwordforgotten_success = getResources().getString( R.string.passwordforgotten_success );
				Toast.makeText( this, user_success_text != null ? user_success_text : passwordforgotten_success, Toast.LENGTH_LONG ).show();
				logCustomFirebaseEvent(this.getResources().getString(R.string.fb_analytics_login_request_password_forgotten), "");
				setResult(RESULT_OK);
				this.finish();
			}
		} else if ( action == 19 ) {
			JSONObject json_object = JsonParser.JSONObject( response );
			if ( json_object != null && json_object.has( "data" ) ) {
				String agb_policy_text = JsonParser.getString( json_object, "agb_policy" );
				JSONArray json_object_data = JsonParser.getJSONArray( json_object, "data" );
				UtilsLogin.processAgbSection( this, json_object_data, agb_policy_text );
			}
	}
	}

	/**
	 * Completes a login whose result has already been stored. On error it shows the stored error
	 * text and stays open. Otherwise it optionally toasts, starts engagement and push setup, and
	 * saves or updates the Android account with the held password before finishing.
	 */
	private void finishLogin(String user_success_text, boolean displayToast ) {

		if ( User.hasError(  this ) ) {
			showUserMessage(findViewById(R.id.contentWrapper), User.getErrorText(this), true);
		} else {
			UserObject user = User.getUserData( this );
			String user_tag = getResources().getString( R.string.error_text_technical );

			//try to get the user name, if it fails, just toast a message.
			try{
				user_tag = user.user_nice_name;
			}catch (Exception e){
				Toast.makeText(this, user_tag, Toast.LENGTH_LONG).show();
				return;
			}

			String loggedin_message = getString( R.string.sso_loggedin_message );
			String loggedin_msg = loggedin_message.replace( "%s", user_tag );
			if ( displayToast ){
				Toast.makeText(this, user_success_text != null ? user_success_text : loggedin_msg, Toast.LENGTH_LONG).show();
			}

			if (getAppConfig().cfg().useEngagement()){
				EngagementEngine.getInstance().initConnection(null, user.user_id, user.user_login,SharedPreferencesCache.getBoolean(this,"teeDevApiActive",false));
				EngagementEngine.getInstance().addGetParams(Utils.getEngagementParams(user));
				PushWoosh.init(this);
			}
			// An existing app account is updated rather than duplicated; the held password is
			// cleared so a later reply cannot store it again.
			if ( tempPasswordForAccountCreation != null && user != null ) {
				if ( UtilsLogin.appHasAccount( this ) ) {
					UtilsLogin.changeAccount( this, user, tempPasswordForAccountCreation );
				} else {
					UtilsLogin.addAccount( this, user, tempPasswordForAccountCreation );
				}
				tempPasswordForAccountCreation = null;
			}

			setResult(RESULT_OK);
			this.finish();
		}
	}


	/**
	 * Navigation requests sent to this activity are ignored.
	 */
	@Override
	public void navigateTo(String view_code, String navigation_parameter, String request_parameter, int category) {
		return;
	}

}
