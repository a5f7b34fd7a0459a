/*
 * Immutable, serializable pair of a MESSAGE_TYPE flag (SIMPLE or OBJECT) and a text payload. The
 * constructor sets both, two getters read them back, and ActivityMessageKey is a shared constant
 * string.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.io.Serializable;

public class ActivityMessage implements Serializable {
    public static final String ActivityMessageKey = "ActivityMessage";

    public enum MESSAGE_TYPE {SIMPLE, OBJECT}

    private MESSAGE_TYPE messageType;
    private String message;

    public ActivityMessage(MESSAGE_TYPE messageType, String message) {
        this.messageType = messageType;
        this.message = message;
    }

    public MESSAGE_TYPE getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }
}
