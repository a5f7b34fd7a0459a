/*
 * Picks the label for a menu item, switching to the login or logout title from the item's
 * additional parameters when those are present.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;

import java.util.HashMap;

public class UtilsMenu {

    public static String getItemText(RMActivity rmActivity, MenuItem item) {
        String itemText = item.title;
        HashMap additionalParams = item.additionalParams;
        if (additionalParams != null) {
            if (User.isUserLoggedin(rmActivity)) {
                String userLogin = User.getUserData(rmActivity).user_login;
                if(userLogin != null) {
                    // Each "%" in logoutTitle is replaced with the user's login, so "Logout %" for
                    // login user1 reads "Logout user1"; a null login leaves the plain title.
                    itemText = additionalParams.get("logoutTitle").toString().replace("%", userLogin);
                }
            } else {
                itemText = additionalParams.get("loginTitle").toString();
            }

        }
        return itemText;

    }

}
