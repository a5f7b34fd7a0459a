/*
 * Fetches the M3U playlist for a radio id and hands the raw body to the handler as a Reader. Only
 * the latest request counts: requestM3u cancels a pending call before starting a new one, and the
 * callback ignores failures of canceled calls, so a superseded request reports nothing. An unknown
 * host or a refused connection becomes a no-connection error; any other failure or error status
 * becomes a request error.
 */
package at.lorlerex.radiofm1.interactors;

import at.lorlerex.radiofm1.handler.M3uResponseHandler;
import at.lorlerex.radiofm1.network.RadioFM1Service;

import java.io.Reader;
import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class M3uInteractor {

    private M3uResponseHandler mHandler;

    private final RadioFM1Service mRetrofitService;

    private Call<ResponseBody> mM3UCall;

    public M3uInteractor(RadioFM1Service service, M3uResponseHandler handler) {
        mRetrofitService = service;
        mHandler = handler;
    }

    public void requestM3u(String radioId) {

        // Keeps one call at a time in mM3UCall; canceling here makes the old call end in
        // onFailure, where the isCanceled check suppresses it.
        if (mM3UCall != null && !mM3UCall.isCanceled()) {
            mM3UCall.cancel();
        }
        mM3UCall = mRetrofitService.getM3U(radioId);
        mM3UCall.enqueue(onM3uResponseReceived);
    }

    private Callback<ResponseBody> onM3uResponseReceived = new Callback<ResponseBody>() {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                // The handler receives the body's open character stream, so reading and closing it
                // is left to the handler.
                Reader valueReader = response.body().charStream();
                mHandler.onM3uResponse(valueReader);
            } else {
                //the server answered with an error status
                mHandler.onM3uRequestError();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (!call.isCanceled()) {
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    mHandler.onNoConnectionError();
                } else {
                    mHandler.onM3uRequestError();
                }
            }
        }
    };
}
