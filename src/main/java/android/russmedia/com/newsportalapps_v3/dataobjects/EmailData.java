package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * Recipient, subject and body text of an email, read from a mailto link
 */
public class EmailData {

    private String emailAddress;
    private String subject;
    private String bodyText;

    public EmailData(String emailAddress, String subject, String bodyText) {
        this.emailAddress = emailAddress;
        this.subject = subject;
        this.bodyText = bodyText;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }
}
