/*
 * Retrofit endpoints, each resolved against the service's base URL. Every one POSTs a JSON body
 * and decodes a SessionData reply. Initialize and keywords send only base information, while the
 * event endpoints send an EventRequest carrying a payload.
 */
package ch.dordario.apgconnect.networking;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The Retrofit Interface for the Network Methods.
 *
 */
interface INetworkMethods {

    @POST("initialize/")
    Call<SessionData> initialize(@Body RequestBase requestBase);

    @POST("keywords/")
    Call<SessionData> updateKeywords(@Body RequestBase requestBase);

    @POST("event/ad/")
    Call<SessionData> sendAdEvent(@Body EventRequest eventRequest);

    @POST("event/publisher/")
    Call<SessionData> sendPublisherEvent(@Body EventRequest eventRequest);

    @POST("event/gps/")
    Call<SessionData> sendGPSEvent(@Body EventRequest eventRequest);

}
