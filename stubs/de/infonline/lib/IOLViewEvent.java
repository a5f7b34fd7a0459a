// Stand-in for the INFOnline measurement library (not served by any registry): a view event (a screen
// the reader saw), as helper.Tracking logs it.
package de.infonline.lib;

public class IOLViewEvent {

    public enum IOLViewEventType {
        Appeared
    }

    private final IOLViewEventType type;

    private final String category;

    private final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }

    public IOLViewEventType getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getComment() {
        return comment;
    }
}
