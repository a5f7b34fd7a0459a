/*
 * Retrofit endpoint declarations for the chart service. Radio info, voting and playlist fetches
 * take a full URL per call, while charts resolve against the base URL the service was built with.
 */
package at.lorlerex.radiofm1.network;

import at.lorlerex.radiofm1.models.ChartsResponse;
import at.lorlerex.radiofm1.models.RadioInfoResponse;
import at.lorlerex.radiofm1.models.VotingResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RadioFM1Service {
    @GET
    Call<RadioInfoResponse> getRadioInfo(@Url String radioInfoUrl);

    @GET("charts")
    Call<ChartsResponse> getCharts();

    @GET
    Call<VotingResponse> vote(@Url String votingUrl);

    /**
     * Returned as an unconverted body rather than through the Jackson converter, so the caller
     * reads the raw text itself.
     */
    @GET
    Call<ResponseBody> getM3U(@Url String m3uUrl);
}
