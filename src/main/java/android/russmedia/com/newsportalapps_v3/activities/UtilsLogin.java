/*
 * Helpers for the login and registration screens and for storing the signed-in user in the
 * platform AccountManager. processAgbSection fills the chkbox_wrapper layout with a headline, one
 * checkbox per consent entry from server JSON, and a note when any entry is required. The account
 * helpers keep one account whose type is the app name. addAccount saves the password, user data
 * and four sso or wp tokens, changeAccount removes the account and adds it again, and the getters
 * read back from the single account that getAppAccount finds.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All helper functions around activity login
 *
 */

public class UtilsLogin {


    /**
     * Builds the checkbox section with privacy settings of the registration and login screen.
     *
     * @param rmActivity
     * @param agbMandatory
     * @param headline
     */
    public static void processAgbSection(RMActivity rmActivity, JSONArray agbMandatory, String headline) {
        // checkbox wrapper
        LinearLayout chkboxWrapper = (LinearLayout) rmActivity.findViewById(R.id.chkbox_wrapper);
        // headline
        UtilsLogin.processAgbHeadline(rmActivity, headline, chkboxWrapper);
        // agb checkboxes
         boolean agbMandatoryExisting = false;
        for (int j = 0; j < agbMandatory.length(); j++) {
            JSONObject jsonObjectAgb = JsonParser.getJSONObject(agbMandatory, j);
            // The call is placed before the || so it runs for every entry; with the operands
            // swapped, short-circuiting would stop drawing checkboxes once one required entry was
            // found.
            agbMandatoryExisting = UtilsLogin.processPrivacyCheckbox(rmActivity, jsonObjectAgb, chkboxWrapper) || agbMandatoryExisting;
        }
        // add agb mandatory text in case on agb mandatory
        if (agbMandatoryExisting) {
            // The note is added after all checkboxes, so it appears below them.
            String txt = rmActivity.getString(R.string.login_agb_mandatory_txt);
            TextView textView = (TextView)rmActivity.getLayoutInflater().inflate(R.layout.pl_login_agb_textview,null);
            textView.setText(txt);
            chkboxWrapper.addView(textView);
        }
    }

    public static void processAgbHeadline(RMActivity rmActivity, String headline, ViewGroup agbWrapper) {
        if (headline != null && agbWrapper != null) {
            TextView textView = (TextView)rmActivity.getLayoutInflater().inflate(R.layout.pl_login_agb_textview,null);
            Utils.setTextViewHTML(rmActivity,textView,headline, true);
            agbWrapper.addView(textView);
        }
    }


    private static boolean processPrivacyCheckbox(RMActivity rmActivity, JSONObject jsonObjectAgbDyn, ViewGroup agbWrapper) {

        String id = JsonParser.getString(jsonObjectAgbDyn,"id");
        String agbName = JsonParser.getString(jsonObjectAgbDyn,"agb");
        String agb_error = JsonParser.getString(jsonObjectAgbDyn,"error");
        Boolean required = JsonParser.getBoolean(jsonObjectAgbDyn, "required");
        // A missing "required" flag counts as optional and a missing error text becomes empty, so
        // the checkbox tags never hold null.
        if (required == null) {
            required = false;
        }
        if (agb_error == null) {
            agb_error = "";
        }

        // Entries without an id or label draw nothing, yet their required flag is still returned
        // and can trigger the mandatory note.
        if (id != null && agbName != null) {
            LinearLayout linearLayout = (LinearLayout)rmActivity.getLayoutInflater().inflate(R.layout.pl_login_checkbox, null);
            CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.chkbox);
            TextView textView = (TextView)linearLayout.findViewById(R.id.chkbox_txt);

            String agbNameTxt = agbName;
            // Required entries get a trailing asterisk, so the label "Privacy" shows as
            // "Privacy*".
            if (required.booleanValue()) {
                // mark required checkboxes
                agbNameTxt += "*";
            }

            // The required flag, error text and entry id are stored as view tags keyed by string
            // resource ids, so each checkbox carries what is needed to check and identify it.
            checkBox.setTag(R.string.register_required,required);
            checkBox.setTag(R.string.register_required_error,agb_error);
            checkBox.setTag(R.string.register_id,id);
            Utils.setTextViewHTML(rmActivity,textView,agbNameTxt, true);
            agbWrapper.addView(linearLayout);
        }

        return required;
    }


    public static boolean getPasswordForgottenFailed(String resultJson) {
        JSONObject jsonObjectResult = JsonParser.JSONObject(resultJson);
        JSONObject jsonObjectResultDetail = JsonParser.nestedJSONObject(jsonObjectResult, "additional_data>sso>forget_password_result");
        String userLoginSuccess = JsonParser.getString(jsonObjectResultDetail, "success");
        // Anything other than the exact string "1" in success, null included, counts as failure,
        // so true is returned unless the server confirms.
        return !"1".equals(userLoginSuccess);
    }


    // ############################################
    // ######### ACCOUNTMANAGER - Helpers #########
    // ############################################

    /**
     * Writes userdata and credentials into Android Systems Account Manager
     *
     * @param context
     * @param user
     * @param pwd
     */
    public static void addAccount(Context context, UserObject user, String pwd) {

        // The account type is the app_name string, the same type getAppAccount searches for, so
        // the two must stay in step.
        Account account = new Account(user.user_login, context.getString(R.string.app_name));
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, pwd, getBundleWithUserdata(user));
        accountManager.setPassword(account, pwd);

        // The sso and WordPress cookie values are stored as auth tokens named sso_token, sso_hash,
        // wp_cookiename and wp_cookie, which getLoginData reads back by those names.
        setLoginSpecificCredentials(user, accountManager, account);

    }


    /**
     * Remove account first and then add again, because of change of login data
     *
     * @param context
     * @param user
     * @param pwd
     */
    public static void changeAccount(Context context, UserObject user, String pwd) {
        Account account = getAppAccount(context);
        AccountManager accountManager = AccountManager.get(context);
        // Adding happens in the removal callback, so the new account is created only after the old
        // one is gone; two accounts of the type at once would make getAppAccount report none.
        accountManager.removeAccount(account, future -> addAccount(context, user, pwd)
                , null);

    }


    private static void setLoginSpecificCredentials(UserObject user, AccountManager accountManager, Account account) {
        accountManager.setAuthToken(account, "sso_token", user.token);
        accountManager.setAuthToken(account, "sso_hash", user.hash);
        accountManager.setAuthToken(account, "wp_cookiename", user.wp_cookiename);
        accountManager.setAuthToken(account, "wp_cookie", user.wp_cookie);
    }

    private static Bundle getBundleWithUserdata(UserObject user) {
        Bundle data = new Bundle();
        data.putString("user_login", user.user_login);
        data.putString("user_email", user.user_email);
        data.putString("user_id", user.user_id);
        data.putString("user_nice_name", user.user_nice_name);
        return data;
    }


    public static String getUserData(Context context, String tag) {
        Account account = getAppAccount(context);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(context);
            // Reads the values written by getBundleWithUserdata, such as "user_email"; null comes
            // back when no single app account exists.
            return accountManager.getUserData(account, tag);
        }
        return null;
    }


    public static String getLoginData(Context context, String authTokenName) {
        Account account = getAppAccount(context);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(context);
            // peekAuthToken returns only the token stored by setLoginSpecificCredentials, without
            // asking an authenticator.
            return accountManager.peekAuthToken(account, authTokenName);
        }
        return null;
    }


    public static boolean appHasAccount(Context context) {
        Account account = UtilsLogin.getAppAccount(context);

        if (account != null) {
            AccountManager accountManager = AccountManager.get(context);
            // A login counts only when the account has both a name and a stored password.
            String userSsoHashed = accountManager.getPassword(account);
            String userLogin = account.name;
            if (userSsoHashed != null && userLogin != null) {
                return true;
            }
        }

        return false;
    }




    public static Account getAppAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.app_name));
        // Exactly one account is required; with none or several of the type, null is returned, so
        // every getter above reports no login.
        if (accounts != null && accounts.length == 1) {
            return accounts[0];
        } else {
            return null;
        }
    }
}
