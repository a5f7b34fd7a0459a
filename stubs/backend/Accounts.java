// Stand-in for the SSO calls of the VIENNA.AT API (E15), which is not to be had. It keeps the readers' accounts: those
// of data/sso/accounts.json and those registered here (in memory). It checks passwords, hands out the account's token,
// hash and WordPress cookie in the answers the app's parsers read (ApiCommunicator.handle_login_result and
// handle_autologin_result), answers the exists checks, and keeps the mails it would send (the e-mail validation link
// after a registration, the reset link of a forgotten password) in `mails`; the hash of such a link opens the account
// once. The terms (E16) are the plain document data/com/terms.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Accounts {

    private static final String LINK = "https://www.vienna.at/";

    private static final List<JSONObject> accounts = new ArrayList<>();
    /** the mails sent: {to, link} */
    public static final List<JSONObject> mails = Collections.synchronizedList(new ArrayList<>());

    static void register() {
        Backend.route("/com/login", request -> login(request.form));
        Backend.route("/com/autologin", request -> autologin(request.form));
        Backend.route("/com/checkuserexists", request -> exists("login", request.form.get("log")));
        Backend.route("/com/checkmailexists", request -> exists("email", request.form.get("email")));
        Backend.route("/com/register", request -> registerAccount(request.form, null));
        Backend.route("/com/registerbyoauthid", request -> registerAccount(request.form, request.form.get("oauthid")));
        Backend.route("/com/loginbyoauth", request -> loginByOauth(request.form));
        Backend.route("/com/connectoauthid", request -> connectOauth(request.form));
        Backend.route("/com/passwordforgotten", request -> passwordForgotten(request.form));
        Backend.route("/com/validate", request -> validate(request.form));
        Backend.route("/com/passwordchange", request -> passwordChange(request.form));
    }

    private static synchronized List<JSONObject> accounts() throws Exception {
        if (accounts.isEmpty()) {
            JSONArray seed = new JSONArray(Backend.document("sso/accounts"));
            for (int i = 0; i < seed.length(); i++) {
                accounts.add(seed.getJSONObject(i));
            }
        }
        return accounts;
    }

    /** the account whose field has the value (case aside for logins and e-mails) */
    public static synchronized JSONObject find(String field, String value) throws Exception {
        boolean anyCase = field.equals("login") || field.equals("email");
        for (JSONObject account : accounts()) {
            String known = account.optString(field, null);
            if (value != null && (anyCase ? value.equalsIgnoreCase(known) : value.equals(known))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject byLoginOrMail(String log) throws Exception {
        JSONObject account = find("login", log);
        return account != null ? account : find("email", log);
    }

    private static JSONObject sso(JSONObject sso) throws Exception {
        return new JSONObject().put("additional_data", new JSONObject().put("sso", sso));
    }

    private static Backend.Reply refuse(String text) throws Exception {
        return Backend.Reply.json(new JSONObject().put("response", sso(new JSONObject().put("user_error_text", text))));
    }

    /** the answer of a login: the result (token, hash), the user's data and the WordPress cookie */
    private static JSONObject loggedIn(JSONObject account, String result) throws Exception {
        JSONObject sso = new JSONObject()
                .put(result, new JSONObject().put("success", "1").put("error", "0").put("login", account.getString("login"))
                        .put("email", account.getString("email")).put("token", account.getString("token")).put("hash", account.getString("hash")))
                .put("user_data", new JSONObject().put("success", "1").put("locked", "0").put("login", account.getString("login"))
                        .put("alias1_name", account.getString("alias1_name")).put("email", account.getString("email"))
                        .put("hash", account.getString("hash")).put("user_id", account.getString("user_id")));
        return sso(sso).put("wpCookies", new JSONObject().put(account.getString("wp_cookiename"), account.getString("wp_cookie")));
    }

    private static Backend.Reply login(Map<String, String> in) throws Exception {
        JSONObject account = byLoginOrMail(in.get("log"));
        if (account == null || !account.getString("password").equals(in.get("pwd"))) {
            JSONObject sso = new JSONObject().put("login_result", new JSONObject().put("success", "0").put("error", "2"))
                    .put("user_error_text", "Benutzername und Passwort stimmen nicht überein.");
            return Backend.Reply.json(new JSONObject().put("response", sso(sso)));
        }
        return Backend.Reply.json(new JSONObject().put("response", loggedIn(account, "login_result")));
    }

    private static Backend.Reply autologin(Map<String, String> in) throws Exception {
        JSONObject account = find("token", in.get("t"));
        if (account == null || !account.getString("hash").equals(in.get("h"))) {
            return refuse("Deine Anmeldung ist abgelaufen. Bitte melde dich neu an.");
        }
        return Backend.Reply.json(new JSONObject().put("response", loggedIn(account, "login_result")));
    }

    private static Backend.Reply exists(String field, String value) throws Exception {
        return Backend.Reply.json(new JSONObject().put("exists", find(field, value) != null));
    }

    private static synchronized Backend.Reply registerAccount(Map<String, String> in, String oauthid) throws Exception {
        String refused = find("email", in.get("email")) != null ? "Diese E-Mail-Adresse ist bereits registriert."
                : find("login", in.get("log")) != null ? "Dieser Benutzername ist bereits vergeben." : null;
        if (refused != null) {
            JSONObject sso = new JSONObject()
                    .put("register_result", new JSONObject().put("success", "0").put("error", "12").put("error_text", refused))
                    .put("register_migration_result", new JSONObject().put("success", "0"));
            return Backend.Reply.json(sso(sso));
        }
        String login = in.get("log");
        JSONObject account = new JSONObject().put("login", login).put("password", in.get("pwd")).put("email", in.get("email"))
                .put("alias1_name", login).put("user_id", String.valueOf(1000 + accounts().size()))
                .put("hash", secret()).put("token", secret()).put("wp_cookiename", "wordpress_3f5a")
                .put("wp_cookie", login + "|1797000000|" + secret().substring(0, 6));
        if (oauthid != null) {
            account.put("oauthid", oauthid);
        }
        accounts().add(account);
        if (!"1".equals(in.get("nodoi"))) {   // nodoi: no double opt-in, the address needs no validation
            account.put("validation", secret());
            mails.add(new JSONObject().put("to", account.getString("email")).put("link", LINK + "#validate?h=" + account.getString("validation")));
        }
        JSONObject answer = loggedIn(account, "register_result");
        answer.getJSONObject("additional_data").getJSONObject("sso")
                .put("register_migration_result", new JSONObject().put("success", "1"))
                .put("user_success_text", "Danke für deine Registrierung. Wir haben dir eine E-Mail zur Bestätigung geschickt.");
        return Backend.Reply.json(answer);
    }

    private static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Backend.Reply loginByOauth(Map<String, String> in) throws Exception {
        JSONObject account = find("oauthid", in.get("oauthid"));
        if (account == null) {
            JSONObject sso = new JSONObject().put("login_result", new JSONObject().put("success", "0").put("error", "3"))
                    .put("user_error_text", "Zu diesem Facebook-Konto gibt es noch keinen Benutzer.");
            return Backend.Reply.json(new JSONObject().put("response", sso(sso)));
        }
        return Backend.Reply.json(new JSONObject().put("response", loggedIn(account, "login_result")));
    }

    private static Backend.Reply connectOauth(Map<String, String> in) throws Exception {
        JSONObject account = byLoginOrMail(in.get("log"));
        if (account == null || !account.getString("password").equals(in.get("pwd"))) {
            return Backend.Reply.json(sso(new JSONObject().put("login_result", new JSONObject().put("success", "0")
                    .put("error_text", "Benutzername und Passwort stimmen nicht überein."))));
        }
        account.put("oauthid", in.get("oauthid"));
        return Backend.Reply.json(loggedIn(account, "login_result"));
    }

    private static Backend.Reply passwordForgotten(Map<String, String> in) throws Exception {
        JSONObject account = byLoginOrMail(in.get("log"));
        if (account != null) {
            account.put("reset", secret());
            mails.add(new JSONObject().put("to", account.getString("email")).put("link", LINK + "#reset?h=" + account.getString("reset")));
        }
        return Backend.Reply.json(sso(new JSONObject().put("forget_password_result", new JSONObject().put("success", account != null ? "1" : "0"))));
    }

    private static Backend.Reply validate(Map<String, String> in) throws Exception {
        JSONObject account = find("validation", in.get("h"));
        if (account == null) {
            return Backend.Reply.json(sso(new JSONObject().put("connect_result", false)
                    .put("user_error_text", "Dieser Bestätigungslink ist ungültig.")).put("valid", false));
        }
        account.remove("validation");
        JSONObject answer = loggedIn(account, "validate_email_result").put("valid", true);
        answer.getJSONObject("additional_data").getJSONObject("sso").put("connect_result", true)
                .put("user_success_text", "Deine E-Mail-Adresse ist bestätigt.");
        return Backend.Reply.json(answer);
    }

    private static Backend.Reply passwordChange(Map<String, String> in) throws Exception {
        JSONObject account;
        if (in.containsKey("h")) {
            account = find("reset", in.get("h"));
        } else {
            account = find("token", in.get("token"));
            if (account != null && !account.getString("hash").equals(in.get("hash"))) {
                account = null;
            } else if (account != null && !account.getString("password").equals(in.get("old_password"))) {
                return refuse("Das bisherige Passwort ist falsch.");
            }
        }
        if (account == null) {
            return refuse("Dieser Link ist ungültig oder abgelaufen.");
        }
        String password = in.get("new_password");
        if (password == null || password.length() < 6 || !password.equals(in.get("new_password_again"))) {
            return refuse("Die neuen Passwörter stimmen nicht überein oder sind kürzer als 6 Zeichen.");
        }
        account.put("password", password).remove("reset");
        return Backend.Reply.json(new JSONObject().put("response", sso(new JSONObject().put("user_success_text", "Dein Passwort wurde geändert."))));
    }
}
