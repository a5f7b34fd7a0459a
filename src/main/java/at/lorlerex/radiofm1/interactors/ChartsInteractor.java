/*
 * Fetches the charts asynchronously through the Retrofit service and reports the outcome to the
 * handler given at construction. requestCharts enqueues a new call each time and does not cancel
 * earlier ones, so repeated calls can deliver several results.
 */
package at.lorlerex.radiofm1.interactors;

import at.lorlerex.radiofm1.handler.ChartsResponseHandler;
import at.lorlerex.radiofm1.models.ChartsResponse;
import at.lorlerex.radiofm1.network.RadioFM1Service;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartsInteractor {

    private ChartsResponseHandler mHandler;

    private RadioFM1Service mRetrofitService;

    public ChartsInteractor(RadioFM1Service service, ChartsResponseHandler handler) {
        mRetrofitService = service;
        mHandler = handler;
    }

    public void requestCharts() {
        Call<ChartsResponse> charts = mRetrofitService.getCharts();
        charts.enqueue(onChartsResponseReceived);
    }

    /**
     * Initialised with the instance, before the constructor body runs, so it is ready for the
     * first requestCharts.
     */
    private Callback<ChartsResponse> onChartsResponseReceived = new Callback<ChartsResponse>() {

        @Override
        public void onResponse(Call<ChartsResponse> call, Response<ChartsResponse> response) {
            // An error status or an empty body triggers no handler call, so the caller hears
            // nothing in that case.
            if (response.isSuccessful()) {
                ChartsResponse chartsResponse = response.body();
                if (chartsResponse != null) {
                    mHandler.onChartsResponse(chartsResponse);
                }
            }
        }

        @Override
        public void onFailure(Call<ChartsResponse> call, Throwable t) {

            if (!call.isCanceled() && t instanceof UnknownHostException || t instanceof ConnectException) {
                mHandler.onNoConnectionError();
            }
        }
    };
}
