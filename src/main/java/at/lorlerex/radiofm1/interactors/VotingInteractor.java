/*
 * Sends a vote for a voting code through the Retrofit service and reports a non-null parsed reply
 * to the handler. Each vote call enqueues a fresh request, and earlier ones are not canceled. An
 * error status or an empty body triggers no handler call, while a failure can surface as the
 * handler's no-connection error.
 */
package at.lorlerex.radiofm1.interactors;

import at.lorlerex.radiofm1.handler.VotingResponseHandler;
import at.lorlerex.radiofm1.models.VotingResponse;
import at.lorlerex.radiofm1.network.RadioFM1Service;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VotingInteractor {

    private VotingResponseHandler mHandler;

    private RadioFM1Service mRetrofitService;

    public VotingInteractor(RadioFM1Service service, VotingResponseHandler handler) {
        mRetrofitService = service;
        mHandler = handler;
    }

    /**
     * Nothing keeps the returned call, so this request cannot be canceled later from here.
     */
    public void vote(String votingCode) {
        Call<VotingResponse> charts = mRetrofitService.vote(votingCode);
        charts.enqueue(onVotingResponseReceived);
    }

    private Callback<VotingResponse> onVotingResponseReceived = new Callback<VotingResponse>() {

        @Override
        public void onResponse(Call<VotingResponse> call, Response<VotingResponse> response) {
            if (response.isSuccessful()) {
                VotingResponse votingResponse = response.body();
                if (votingResponse != null) {
                    mHandler.onVotingResponse(votingResponse);
                }
            }
        }

        @Override
        public void onFailure(Call<VotingResponse> call, Throwable t) {

            if (!call.isCanceled() && t instanceof UnknownHostException || t instanceof ConnectException) {
                mHandler.onNoConnectionError();
            }
        }
    };

}
