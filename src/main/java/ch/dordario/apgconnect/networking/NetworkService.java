/*
 * Runs each queued network job. The Intent names a call type and may carry a serialized
 * EventPayload, and onHandleWork turns that into one Retrofit POST, which it enqueues
 * asynchronously. The base URL and the logging switch are read from manifest meta-data into static
 * fields once per process, and the Retrofit interface is built lazily and then reused. Every
 * request carries the same cached RequestBase of device, app and locale data plus the session id.
 * Replies reach onResponse, which saves the returned session data, or go through
 * InitializeCallback for the initialize call.
 */
package ch.dordario.apgconnect.networking;

import static ch.dordario.apgconnect.util.AppLog.LogCategory.NETWORKING;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import ch.dordario.apgconnect.APGSDKManager;
import ch.dordario.apgconnect.util.AppLog;

import com.squareup.moshi.Moshi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Background service that performs the SDK's network calls.
 *
 */
public class NetworkService extends JobIntentService implements Callback<SessionData> {

    private static final String SERVER_STAGE = "http://localhost:8095/apg/sdk/v1/";
    private static final String SERVER_PRODUCTION = "https://event-service.example/sdk/v1/";

    /**
     * Manifest meta-data key. When it is true, the stage base URL is used instead of production.
     */
    private static final String META_KEY_STAGE = "apgconnect-stage";

    /**
     * Intent extra keys that senders use to describe the job.
     */
    public static final String NETWORK_CALL_TYPE = "networkCallType";
    public static final String NETWORK_CALL_EVENT_PAYLOAD = "networkCallEventPayload";
    public static final String NETWORK_CALL_EVENT_PAYLOAD_LIST = "networkCallEventList";

    /**
     * Built on first use and reused for every job this service instance handles, so device and app
     * data are captured only once per instance.
     */
    private RequestBase mBaseServerInformation;

    private Context mContext;

    private INetworkMethods mNetworkMethods;

    /**
     * Static, so the first job in a process fixes the base URL and the logging flag for the rest
     * of that process.
     */
    private static String sBaseServerURL;
    private static boolean sUseLogging;

    /**
     * Values expected in the NETWORK_CALL_TYPE extra. A missing extra reads as 0, which is
     * INITIALIZE.
     */
    public static final int INITIALIZE = 0;
    public static final int KEYWORDS = 1;
    public static final int PUBLISHER = 2;
    public static final int GPS = 3;
    public static final int AD = 6;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        if(intent == null){
            return;
        }
        // Must run before getNetworkMethods, which passes sBaseServerURL to Retrofit and reads
        // sUseLogging.
        initializeStaticFields();
        // Extracting information from Passed intent
        int type = intent.getIntExtra(NETWORK_CALL_TYPE, 0);
        EventPayload payload = (EventPayload) intent.getSerializableExtra(NETWORK_CALL_EVENT_PAYLOAD);
        intent.getParcelableArrayListExtra(NETWORK_CALL_EVENT_PAYLOAD_LIST);

        AppLog.debug(NETWORKING, "type: " + type);
        Call<SessionData> networkCall = null;
        // Every call reports back to this service except initialize, which gets an
        // InitializeCallback so that a broadcast can follow its success.
        Callback<SessionData> callback = this;
        INetworkMethods networkMethods = getNetworkMethods();
        RequestBase baseServerInformation = getBaseServerInformation();
        switch (type) {
        case INITIALIZE:
            networkCall = networkMethods.initialize(baseServerInformation);
            callback = new InitializeCallback(this);
            break;
        case KEYWORDS:
            networkCall = networkMethods.updateKeywords(baseServerInformation);
            break;
        case PUBLISHER:
            // Event calls merge the payload map with the shared base information. A type not
            // listed here leaves networkCall null, which is logged below.
            networkCall = networkMethods.sendPublisherEvent(new EventRequest(baseServerInformation, payload));
            break;
        case GPS:
            networkCall = networkMethods.sendGPSEvent(new EventRequest(baseServerInformation, payload));
            break;
        case AD:
            networkCall = networkMethods.sendAdEvent(new EventRequest(baseServerInformation, payload));
        }

        if (networkCall != null) {
            if (type != INITIALIZE && DeviceInfo.isAdTrackingDisabled(getContext())) {
                // Only the initialize call is sent while ad tracking is disabled
            } else {
                // enqueue returns at once, and the callback runs later when the reply or failure
                // arrives.
                networkCall.enqueue(callback);
            }
        } else {
            AppLog.error(NETWORKING, "Call couldn't be created: " + type);
        }

    }

    /*
     * Callback Methods
     */
    @Override
    public void onResponse(final Call<SessionData> call, final Response<SessionData> response) {
        try {
            // A successful body replaces the stored configuration and keywords. Any exception
            // here, including one raised while reading the error body, is logged instead of
            // propagating.
            if (response.isSuccessful()) {
                SessionData sessionData = response.body();
                sessionData.save(getContext());
            }
            else {
                //noinspection ConstantConditions
                String errorText = new String(response.errorBody().bytes());
                AppLog.error(NETWORKING, errorText);
            }
        }
        catch (Exception e) {
            AppLog.errorWithCause(NETWORKING, "Unexpected Response", e);
        }
    }

    @Override
    public void onFailure(final Call<SessionData> call, final Throwable throwable) {
        AppLog.errorWithCause(NETWORKING, "Server Error", throwable);
    }

    /*
     * Private Methods
     */
    private RequestBase getBaseServerInformation() {
        if (mBaseServerInformation == null) {
            mBaseServerInformation = new RequestBase(getContext());
        }
        return mBaseServerInformation;
    }

    private Context getContext() {
        if (mContext == null) {
            mContext = getApplicationContext();
        }
        return mContext;
    }

    private INetworkMethods getNetworkMethods() {
        // Built only once an API token is set. Until then the field stays null, and each later job
        // tries again.
        if (mNetworkMethods == null && !TextUtils.isEmpty(APGSDKManager.getAPIToken())) {

            Interceptor apiInterceptor = new Interceptor() {
                @Override
                public okhttp3.Response intercept(final Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", "Token " + APGSDKManager.getAPIToken())
                            .method(original.method(), original.body());

                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            };
            OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(apiInterceptor);
            if (sUseLogging) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Keep the API token out of the logs
                logging.redactHeader("Authorization");
                client.addInterceptor(logging);
            }

            // PrimitiveAdapters decode JSON nulls as zero or false for primitive fields.
            // withNullSerialization writes null request fields as JSON null instead of omitting
            // them.
            Moshi moshi = new Moshi.Builder().add(new PrimitiveAdapters()).build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(sBaseServerURL)
                    .addConverterFactory(MoshiConverterFactory.create(moshi).withNullSerialization())
                    .client(client.build()).build();
            mNetworkMethods = retrofit.create(INetworkMethods.class);
        }
        return mNetworkMethods;
    }

    private void initializeStaticFields() {
        // The lookup runs only while no URL is set. Production stays the default when the flag is
        // absent, the bundle is null, or the package lookup fails.
        if (sBaseServerURL == null || sBaseServerURL.isEmpty()) {
            String baseServerURL = SERVER_PRODUCTION;
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = info.metaData;

                Boolean useStage = bundle != null && bundle.getBoolean(META_KEY_STAGE);
                // Assigned only here, so logging stays off whenever the lookup fails.
                sUseLogging = bundle != null && bundle.getBoolean("apgconnect-enableLogging");

                if (useStage) {
                    baseServerURL = SERVER_STAGE;
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sBaseServerURL = baseServerURL;
        }
    }
}
