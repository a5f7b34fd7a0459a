/*
 * Holds two private fields, a LoginButton and a TextView, and declares no methods or constructors.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.widget.TextView;

import com.facebook.login.widget.LoginButton;

public class FacebookConnect {

    private LoginButton loginButton;
    private TextView info;
}
