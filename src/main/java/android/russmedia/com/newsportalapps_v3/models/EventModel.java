/*
 * ViewModel that relays event data to observers. setRequest uses postValue, so it may be called
 * from any thread, and values posted before dispatch collapse to the last one.
 */
package android.russmedia.com.newsportalapps_v3.models;

import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.EventData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EventModel extends ViewModel {
    private final MutableLiveData<EventData> event = new MutableLiveData<>();

    public void setRequest(EventData request_event) {
        event.postValue(request_event);
    }

    public MutableLiveData<EventData> getRequest() {
        return this.event;
    }
}
