/*
 * Shows the logged-in user's name and e-mail with buttons to log out, change the password and open
 * a deep link, and doubles as the password form. The form has two modes, chosen by initView: a
 * change form with the old password field, or a reset form without it when the launching intent
 * carries "resetToken". checkForm picks the API call from which mode is showing, and
 * apiResponseReceived either shows the server's error and stays or toasts the success text and
 * finishes. Back from the form returns to the account view.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.RMAlertDialog;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.russmedia.engagement.EngagementEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUser extends RMActivity {

	private Button activityUserBtnLogout;
	private Button activityUserBtnReset;
	private Button activityUserBtnConfirm;
	private Button activityUserBtnTee;
	private TextView activityUserTvUser;
	private TextView activityUserTvUserMail;
	private EditText activityUserEtNewPassword;
	private EditText activityUserEtNewPasswordConfirm;
	private EditText activityUserEtOldPassword;
	private String resetToken;

	// For LOG
 	private String TAG = "User";
	@Override
	public String getTag() {
		return TAG;
	}

    /**
     * Navigation requests are ignored on this screen.
     */
    @Override
	public void navigateTo(final String link, final String target, final String categorie_name,
		final int module_id) {
	}

    @Override
    public void apiResponseReceived(final String api_response,
    	final int requestCode) {
		// Stays null when the reply has no success text, and is then still passed to the toast.
		String success_text = null;
		try {
		    // first get response object
		    JSONObject json_object = new JSONObject(api_response);

		    // Replies may wrap their data in a "response" object; both wrapped and unwrapped forms
		    // are read the same way.
		    if(json_object.has("response")){
		    	json_object = json_object.getJSONObject("response");
		    }

			if(json_object.has("additional_data")){
				JSONObject additional_data = json_object.getJSONObject("additional_data");

				if (additional_data.has("sso")) {
					JSONObject sso = additional_data.getJSONObject("sso");

					if(sso.has("user_success_text")) {
		                success_text = sso.getString("user_success_text");
		            }

					// For every request code other than 7, an error text keeps the user on the
					// form with the message shown, HTML tags removed.
					if (requestCode != 7 && sso.has("user_error_text")) {
						String error_text = sso.getString("user_error_text");
				         showUserMessage(findViewById(R.id.contentWrapper), Html.fromHtml(error_text).toString(), true);
				         return;
					}
				}
			}
		 } catch (JSONException e) {
		 }


		// Reached on success, when no error text exists and also when the reply is not valid JSON;
		// the activity closes either way.
		Toast.makeText(this, success_text, Toast.LENGTH_LONG).show();
		finish();
    }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_user);
	    set_actionbar("", 0);

	    activityUserBtnLogout = (Button) findViewById(R.id.activity_user_btn_logout);
	    activityUserBtnReset = (Button) findViewById(R.id.activity_user_btn_reset);
	    activityUserBtnConfirm = (Button) findViewById(R.id.activity_user_btn_confirm);
	    activityUserBtnTee = (Button) findViewById(R.id.activity_user_btn_tee);
	    activityUserTvUser = (TextView) findViewById(R.id.activity_user_tv_user);
	    activityUserTvUserMail = (TextView) findViewById(R.id.activity_user_tv_user_mail);
	    activityUserEtNewPassword = (EditText) findViewById(R.id.activity_user_et_new_password);
	    activityUserEtNewPasswordConfirm = (EditText) findViewById(R.id.activity_user_et_new_password_confirm);
	    activityUserEtOldPassword = (EditText) findViewById(R.id.activity_user_et_old_password);

	    activityUserBtnLogout.setOnClickListener((View v) -> {
            showLogoutAlert();
        });
	    activityUserBtnReset.setOnClickListener((View v) -> {
            initView(true, false);
        });
	    activityUserBtnConfirm.setOnClickListener((View v) -> {
            checkForm();
        });
	    activityUserBtnTee.setOnClickListener((View v) -> {
            // Hands a fixed deep link to the EngagementEngine instead of opening it itself.
            EngagementEngine.getInstance().handleDeepLink("http://rewards.example/open?entry=/me/profile");
        });

		// Name and e-mail are filled only when a user is logged in; otherwise the text views keep
		// their layout contents.
		if (User.isUserLoggedin(this)) {
			activityUserTvUser.setText(User.getUserData(this).user_nice_name);
			activityUserTvUserMail.setText(User.getUserData(this).user_email);
        }

		resetToken = getIntent().getStringExtra("resetToken");

		// A reset token from the intent opens the form directly without the old password field.
		if (resetToken != null) {
			initView(true, true);
		} else {
			initView(false, false);
		}
	}

	private void checkForm() {
		hideKeyboard();

		final String oldPw = activityUserEtOldPassword.getText().toString();
		final String newPw = activityUserEtNewPassword.getText().toString();
		final String newPwRepeat = activityUserEtNewPasswordConfirm.getText().toString();
		final UserObject user = User.getUserData(this);

		// the old password field is only shown when changing, not when resetting via token
        if (activityUserEtOldPassword.getVisibility() == View.VISIBLE) {
            ApiCommunicator.changePassword(this, user.user_login, oldPw, newPw, newPwRepeat, user.hash, user.token);
        } else {
            ApiCommunicator.resetPassword(this, resetToken, newPw, newPwRepeat);
        }

	}

	/**
	 * showForm false shows the account view; true shows the password form, and showOnlyPassword
	 * hides the old password field. checkForm keys on that field's visibility and onBackPressed on
	 * the user name's visibility.
	 */
	private void initView(boolean showForm, boolean showOnlyPassword) {
		if (!showForm) {
			activityUserBtnLogout.setVisibility(View.VISIBLE);
			activityUserBtnReset.setVisibility(View.VISIBLE);
			activityUserBtnTee.setVisibility(View.VISIBLE);
			activityUserTvUser.setVisibility(View.VISIBLE);
			activityUserTvUserMail.setVisibility(View.VISIBLE);
			activityUserBtnConfirm.setVisibility(View.GONE);
			activityUserEtNewPassword.setVisibility(View.GONE);
			activityUserEtNewPasswordConfirm.setVisibility(View.GONE);
			activityUserEtOldPassword.setVisibility(View.GONE);
		} else {
			activityUserEtNewPassword.setVisibility(View.VISIBLE);
			activityUserEtNewPasswordConfirm.setVisibility(View.VISIBLE);
			if (!showOnlyPassword) {
			    activityUserEtOldPassword.setVisibility(View.VISIBLE);
            } else {
                activityUserEtOldPassword.setVisibility(View.GONE);
            }
			activityUserBtnConfirm.setVisibility(View.VISIBLE);
			activityUserBtnLogout.setVisibility(View.GONE);
			activityUserBtnReset.setVisibility(View.GONE);
			activityUserBtnTee.setVisibility(View.GONE);
			activityUserTvUser.setVisibility(View.GONE);
			activityUserTvUserMail.setVisibility(View.GONE);
		}
	}

	private void showLogoutAlert() {
		final RMAlertDialog dialog = new RMAlertDialog();
		dialog.setHeadline("Abmelden");
		dialog.setText("Möchtest du dich wirklich abmelden?");
		dialog.setNegativeButton("Abbrechen");
		dialog.setPositiveButton("Abmelden");
		// After logout a new CubeActivity is started with FLAG_ACTIVITY_NEW_TASK; this activity is
		// not finished here.
		dialog.setPositiveListener((DialogInterface dialog1, int which) -> {
			User.logout(ActivityUser.this);
			final Intent intent = new Intent(ActivityUser.this, CubeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		});
		dialog.showDialog(ActivityUser.this);
	}

	@Override
	public void onBackPressed() {
		// A hidden user name means the form is showing, so back returns to the account view
		// instead of leaving the screen.
		if (this.activityUserTvUser.getVisibility() != View.VISIBLE) {
			initView(false, false);
		} else {
			super.onBackPressed();
		}
	}

}
