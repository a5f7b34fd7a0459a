/*
 * Carries one event: its int type, the page number it belongs to and a string payload. All three
 * are fixed at construction and read through getters.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects.modeldata;

public class EventData {
    private String eventData;
    private int eventType;
    private int onPage;

    /**
     * These are the event type codes. The constructor accepts any int and does not check it
     * against these.
     */
    public final static int RELOADEVENT = 1;
    public final static int TRACKEVENT = 2;
    public final static int TRACKENGAGEMENTEVENT = 3;
    public final static int LISTDATARECEIVEDEVENT = 4;
    public final static int LISTDATARECEIVEDLOADMOREEVENT = 5;

    public EventData(int onPage, int eventType, String eventData){
        this.onPage = onPage;
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    public String getEventData(){
        return eventData;
    }

    public int getOnPage() {
        return onPage;
    }
}
