/*
 * Owns the SDK session ID and triggers the initialization network call. A pending ID made at
 * construction is reported until the first resume adopts it; each later resume makes a fresh ID
 * and sends a new init call.
 */
package ch.dordario.apgconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import ch.dordario.apgconnect.networking.NetworkService;
import ch.dordario.apgconnect.util.AppLog;
import ch.dordario.apgconnect.util.AppLog.LogCategory;

import java.util.UUID;

public class SessionManager extends BaseManager {

    private String sessionId;
    private String pendingSessionId;

    SessionManager(Context context, Looper looper) {
        super(context, looper);
        this.pendingSessionId = generateSessionId();
    }

    String getSessionId() {
        // Before the first resume this returns the constructor's pending ID, so the ID reported
        // early matches the one adopted later.
        return sessionId == null ? pendingSessionId : sessionId;
    }

    @Override
    public void start() {
        sendInitCall();
        super.start();
    }

    private void sendInitCall() {
        AppLog.debug(LogCategory.NETWORKING, "START INITIALIZATION CALL");
        Intent intent = new Intent(getContext(), NetworkService.class);
        intent.putExtra("networkCallType", 0);
        JobIntentService.enqueueWork(getContext(), NetworkService.class, 1000, intent);
    }

    @Override
    public void resume() {
        // Trace: construction gives P; start sends init; resume sets P; pause sets X; the next
        // resume sets Y and sends init again, since start only covered P.
        if(pendingSessionId != null) {
            sessionId = pendingSessionId;
            pendingSessionId = null;
        } else {
            sessionId = generateSessionId();
            sendInitCall();
        }
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString().toLowerCase();
    }

    @Override
    public void pause() {
        super.pause();
        sessionId = generateSessionId();
    }

    @Override
    public void onSessionReceived() {
    }


}
