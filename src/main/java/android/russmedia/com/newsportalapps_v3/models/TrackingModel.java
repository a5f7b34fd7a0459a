/*
 * ViewModel that carries the latest tracking request to observers. setRequest uses setValue, so
 * callers must be on the main thread, and active observers are notified at once.
 */
package android.russmedia.com.newsportalapps_v3.models;

import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.TrackingRequest;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TrackingModel extends ViewModel {
    private final MutableLiveData<TrackingRequest> request = new MutableLiveData<>();

    public void setRequest(TrackingRequest request_event) {
        request.setValue(request_event);
    }

    public MutableLiveData<TrackingRequest> getRequest() {
        return request;
    }
}
