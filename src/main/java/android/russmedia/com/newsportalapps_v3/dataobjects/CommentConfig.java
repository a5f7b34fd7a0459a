/*
 * Holds whether anonymous comments are allowed and the notification text to show. The flag is a
 * boxed Boolean and may be null.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class CommentConfig {
    private Boolean anonymousCommentAllowed;
    private String notificationText;

    public CommentConfig(Boolean anonymousCommentAllowed, String notificationText){
        this.anonymousCommentAllowed = anonymousCommentAllowed;
        this.notificationText = notificationText;
    }

    public Boolean getAnonymousCommentAllowed() {
        return anonymousCommentAllowed;
    }

    public String getNotificationText() {
        return notificationText;
    }
}
