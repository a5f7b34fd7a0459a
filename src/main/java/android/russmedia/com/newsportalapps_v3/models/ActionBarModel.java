/*
 * ViewModel that carries the latest action bar request to observers through LiveData. setRequest
 * uses setValue, so it must be called on the main thread and active observers are notified at
 * once.
 */
package android.russmedia.com.newsportalapps_v3.models;

import android.russmedia.com.newsportalapps_v3.dataobjects.modeldata.ActionBarRequest;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ActionBarModel extends ViewModel {
    private final MutableLiveData<ActionBarRequest> request = new MutableLiveData<>();

    public void setRequest(ActionBarRequest request_event) {
        request.setValue(request_event);
    }

    public MutableLiveData<ActionBarRequest> getRequest() {
        return request;
    }
}
