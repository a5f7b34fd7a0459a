/*
 * Requests the song info for a radio id and passes a non-null parsed body to the handler. As with
 * the M3U request, a pending call is canceled before each new one, so only the latest request can
 * deliver a result. Error statuses, empty bodies and failures produce no handler call.
 */
package at.lorlerex.radiofm1.interactors;

import at.lorlerex.radiofm1.handler.RadioInfoResponseHandler;
import at.lorlerex.radiofm1.models.RadioInfoResponse;
import at.lorlerex.radiofm1.network.RadioFM1Service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RadioInfoInteractor {

    private RadioInfoResponseHandler mHandler;

    private RadioFM1Service mRetrofitService;

    /**
     * The call in flight, kept so that the next requestRadioInfo can cancel it before starting
     * another.
     */
    private Call<RadioInfoResponse> mRadioInfoCall;

    public RadioInfoInteractor(RadioFM1Service service, RadioInfoResponseHandler handler) {
        mRetrofitService = service;
        mHandler = handler;
    }

    public void requestRadioInfo(String radioId) {

        if (mRadioInfoCall != null && !mRadioInfoCall.isCanceled()) {
            mRadioInfoCall.cancel();
        }
        mRadioInfoCall = mRetrofitService.getRadioInfo(radioId);
        mRadioInfoCall.enqueue(onRadioInfoResponseReceived);
    }

    private Callback<RadioInfoResponse> onRadioInfoResponseReceived = new Callback<RadioInfoResponse>() {

        @Override
        public void onResponse(Call<RadioInfoResponse> call, Response<RadioInfoResponse> response) {
            if (response.isSuccessful()) {
                RadioInfoResponse radioInfoResponse = response.body();
                if (radioInfoResponse != null) {
                    mHandler.onRadioInfoResponse(radioInfoResponse);
                }
            }
        }

        @Override
        public void onFailure(Call<RadioInfoResponse> call, Throwable t) {

        }
    };
}
