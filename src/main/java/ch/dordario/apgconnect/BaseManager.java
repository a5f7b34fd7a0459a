/*
 * Base for SDK managers that listens on the local broadcast bus for the session-initialized
 * action, sets sessionInitialized and calls onSessionReceived each time it arrives. It also turns
 * EventType values into NetworkService work through JobIntentService and keeps the started flag
 * APGSDKManager checks before start. Subclasses supply resume and onSessionReceived.
 */
package ch.dordario.apgconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.dordario.apgconnect.events.EventType;
import ch.dordario.apgconnect.networking.EventPayload;
import ch.dordario.apgconnect.networking.NetworkService;

abstract public class BaseManager extends BroadcastReceiver implements SdkManager {

    private final Context context;
    private final Handler handler;
    private boolean sessionInitialized;
    private boolean started = false;

    protected BaseManager(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper);
        // Registered once per manager at construction, so each manager hears every
        // session-initialized broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter("ch.apgsa.apgconnect.SESSION_INITIALIZED"));
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sessionInitialized = true;
        onSessionReceived();
    }

    public abstract void onSessionReceived();

    @Override
    public void pause() {
        // A paused manager reports no session until the next broadcast; SessionManager calls
        // super.pause to keep this reset.
        sessionInitialized = false;
    }

    public void enqueueEvent(EventType type, EventPayload payload) {
        Intent intent = createIntent(type);
        intent.putExtra("networkCallEventPayload", payload);
        // Every event uses job ID 1000, the same ID SessionManager uses for its init call to the
        // same service.
        JobIntentService.enqueueWork(getContext(), NetworkService.class, 1000, intent);
    }

    protected Context getContext() {
        return context;
    }

    protected Handler getHandler() {
        return handler;
    }

    private Intent createIntent(EventType type) {
        Intent intent = new Intent(getContext(), NetworkService.class);
        // Types other than AD, PUBLISHER and GPS get no networkCallType extra.
        switch (type) {
            case AD:
                intent.putExtra("networkCallType", 6);
                break;
            case PUBLISHER:
                intent.putExtra("networkCallType", 2);
                break;
            case GPS:
                intent.putExtra("networkCallType", 3);
                break;
        }
        return intent;
    }

    @Override
    public void onPermissionChanged() {


    }

    @Override
    public void start() {
        // Subclasses call super.start to set the flag that APGSDKManager's start loop checks.
        started = true;
    }

    public boolean isSessionInitialized() {
        return sessionInitialized;
    }

}
