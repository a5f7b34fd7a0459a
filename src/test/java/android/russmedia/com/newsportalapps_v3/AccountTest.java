package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLogin;
import android.russmedia.com.newsportalapps_v3.activities.ActivityUser;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Accounts;
import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** login (the Facebook button starts the SDK's login), autologin, registration with e-mail validation, the user's screen with password change, reset and logout */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void restoreTheSeedAccount() throws Exception {
        Accounts.find("login", "leserin").put("password", "wien2026").put("alias1_name", "Leserin aus Wien");
    }

    /** the menu's login (or user) icon of the action bar */
    private static Activity account(CubeActivity cube) throws Exception {
        return Reader.fromMenu(cube, R.id.navbar_logInOut);
    }

    private static String menuUserName(CubeActivity cube) throws Exception {
        Activity menu = Reader.menu(cube);
        String name = ((TextView) menu.findViewById(R.id.navbar_username)).getText().toString();
        menu.finish();
        return name;
    }

    private static void login(Activity login, String user, String password) {
        Reader.type(login, R.id.sso_user, user);
        Reader.type(login, R.id.sso_pwd, password);
        login.findViewById(R.id.sso_login_button).performClick();
    }

    private static void click(ViewGroup form, String text) {
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
    }

    @Test
    public void loginWithTheRightPasswordShowsTheUserAWrongOneTheBackendsError() throws Exception {
        CubeActivity cube = Reader.start();
        assertEquals(cube.getString(R.string.forum_login), menuUserName(cube));
        Activity login = account(cube);
        assertTrue(login instanceof ActivityLogin);
        // the Facebook button starts the SDK's login
        login.findViewById(R.id.fb_login_button).performClick();
        assertEquals(FacebookActivity.class.getName(), ArticleDetailTest.nextStarted().getComponent().getClassName());

        login(login, "leserin", "falsch");
        assertEquals("Benutzername und Passwort stimmen nicht überein.", Reader.message(login));
        assertFalse(User.isUserLoggedin((ActivityLogin) login));

        login(login, "leserin", "wien2026");
        assertTrue(Launcher.waitFor(login::isFinishing, 10000));
        assertEquals("Angemeldet als Leserin aus Wien", ShadowToast.getTextOfLatestToast());
        assertEquals("Leserin aus Wien", menuUserName(cube));

        // at the next start the autologin renews the user's data
        Accounts.find("login", "leserin").put("alias1_name", "Anna aus Wien");
        CubeActivity again = Reader.start();
        assertTrue(Launcher.waitFor(() -> "Anna aus Wien".equals(User.getUserData(again).user_nice_name), 10000));
        assertEquals("Anna aus Wien", menuUserName(again));
    }

    @Test
    public void aRegisteredEmailIsRefusedASecondTime() throws Exception {
        CubeActivity cube = Reader.start();
        Activity login = account(cube);
        login.findViewById(R.id.switch_register_new).performClick();
        ViewGroup form = login.findViewById(R.id.register_new_fields);
        // leaving the user name field checks whether the name is taken
        Reader.type(login, R.id.register_username, "leserin");
        login.findViewById(R.id.register_username).requestFocus();
        login.findViewById(R.id.leserreporter_email).requestFocus();
        assertEquals(login.getString(R.string.register_error_sso_user_not_available), Reader.message(login));

        Reader.type(login, R.id.register_username, "neuleser");
        Reader.type(login, R.id.leserreporter_email, "neuleser@example.com");
        Reader.type(login, R.id.register_pw, "geheim2026");
        click(form, login.getString(R.string.login_switch_register));
        assertTrue(Launcher.waitFor(login::isFinishing, 10000));
        assertEquals("neuleser", User.getUserData(cube).user_login);

        // the link of the validation mail validates the address
        JSONObject mail = Accounts.mails.get(Accounts.mails.size() - 1);
        assertEquals("neuleser@example.com", mail.getString("to"));
        Launcher.launch(Uri.parse(mail.getString("link")));
        Activity validation = Launcher.next();
        assertTrue(validation instanceof ActivityLogin);
        assertTrue(Launcher.waitFor(() -> "Deine E-Mail-Adresse ist bestätigt.".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // logged out in the user's screen, the app returns to its start
        Activity user = account(cube);
        assertTrue(user instanceof ActivityUser);
        user.findViewById(R.id.activity_user_btn_logout).performClick();
        Reader.confirm();
        CubeActivity start = (CubeActivity) Launcher.next();
        assertFalse(User.isUserLoggedin(start));
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(start), 20000));

        Activity second = account(start);
        second.findViewById(R.id.switch_register_new).performClick();
        Reader.type(second, R.id.register_username, "neuleser2");
        Reader.type(second, R.id.leserreporter_email, "neuleser@example.com");
        Reader.type(second, R.id.register_pw, "geheim2026");
        click(second.findViewById(R.id.register_new_fields), second.getString(R.string.login_switch_register));
        assertEquals("Diese E-Mail-Adresse ist bereits registriert.", Reader.message(second));
        assertFalse(User.isUserLoggedin(start));
    }

    @Test
    public void theUserChangesThePasswordAndResetsItByTheMailedLink() throws Exception {
        CubeActivity cube = Reader.start();
        login(account(cube), "leserin", "wien2026");
        assertTrue(Launcher.waitFor(() -> User.isUserLoggedin(cube), 10000));

        Activity user = account(cube);
        assertTrue(user instanceof ActivityUser);
        assertEquals("Leserin aus Wien", ((TextView) user.findViewById(R.id.activity_user_tv_user)).getText().toString());
        assertEquals("leserin@example.com", ((TextView) user.findViewById(R.id.activity_user_tv_user_mail)).getText().toString());
        user.findViewById(R.id.activity_user_btn_reset).performClick();
        Reader.type(user, R.id.activity_user_et_old_password, "falsch");
        Reader.type(user, R.id.activity_user_et_new_password, "neu2026!");
        Reader.type(user, R.id.activity_user_et_new_password_confirm, "neu2026!");
        user.findViewById(R.id.activity_user_btn_confirm).performClick();
        assertEquals("Das bisherige Passwort ist falsch.", Reader.message(user));
        Reader.type(user, R.id.activity_user_et_old_password, "wien2026");
        user.findViewById(R.id.activity_user_btn_confirm).performClick();
        assertTrue(Launcher.waitFor(user::isFinishing, 10000));
        assertEquals("Dein Passwort wurde geändert.", ShadowToast.getTextOfLatestToast());
        assertEquals("neu2026!", Accounts.find("login", "leserin").getString("password"));

        // logged out, the reader has forgotten the password: the mailed link resets it
        Activity again = account(cube);
        again.findViewById(R.id.activity_user_btn_logout).performClick();
        Reader.confirm();
        CubeActivity start = (CubeActivity) Launcher.next();
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(start), 20000));
        Activity login = account(start);
        login.findViewById(R.id.switch_pw_forgot).performClick();
        Reader.type(login, R.id.forgot_pw_user, "leserin");
        click(login.findViewById(R.id.forgot_pw_fields), login.getString(R.string.login_switch_pw));
        assertTrue(Launcher.waitFor(login::isFinishing, 10000));
        JSONObject mail = Accounts.mails.get(Accounts.mails.size() - 1);
        assertEquals("leserin@example.com", mail.getString("to"));

        Launcher.launch(Uri.parse(mail.getString("link")));
        Activity reset = Launcher.next();
        assertTrue(reset instanceof ActivityUser);
        assertEquals(View.GONE, reset.findViewById(R.id.activity_user_et_old_password).getVisibility());
        Reader.type(reset, R.id.activity_user_et_new_password, "wien2027");
        Reader.type(reset, R.id.activity_user_et_new_password_confirm, "wien2027");
        reset.findViewById(R.id.activity_user_btn_confirm).performClick();
        assertTrue(Launcher.waitFor(reset::isFinishing, 10000));
        login = account(start);
        login(login, "leserin", "wien2027");
        assertTrue(Launcher.waitFor(() -> User.isUserLoggedin(start), 10000));
    }
}
