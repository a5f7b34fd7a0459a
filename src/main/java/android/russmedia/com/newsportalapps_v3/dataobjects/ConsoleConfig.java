/*
 * Checks the username lowercased, so the list must hold lowercase names, and username must be
 * non-null.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.List;

public class ConsoleConfig {
    private List consoleUsers;

    public ConsoleConfig(List consoleUsers){
        this.consoleUsers = consoleUsers;
    }

    public boolean isUserAllowed(String username){
        return consoleUsers.contains(username.toLowerCase());
    }
}
