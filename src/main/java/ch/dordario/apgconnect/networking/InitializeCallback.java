/*
 * Handles the initialize reply. It first lets NetworkService save or log the reply as it does for
 * any call. Then, only on an HTTP success, it sends the SESSION_INITIALIZED broadcast inside the
 * app through LocalBroadcastManager, using the service as context.
 */
package ch.dordario.apgconnect.networking;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Simple callback for notifying the registration was successful.
 *
 */
class InitializeCallback implements Callback<SessionData> {


  private final NetworkService service;

  InitializeCallback(final NetworkService service) {
    this.service = service;
  }

  @Override
  public void onResponse(final Call<SessionData> call, final Response<SessionData> response) {
    service.onResponse(call, response);

    if (response.isSuccessful()) {
      Intent intent = new Intent("ch.apgsa.apgconnect.SESSION_INITIALIZED");
      LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }
  }

  @Override
  public void onFailure(final Call<SessionData> call, final Throwable t) {
    service.onFailure(call, t);
  }
}
