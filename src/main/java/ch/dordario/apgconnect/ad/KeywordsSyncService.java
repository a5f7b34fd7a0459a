package ch.dordario.apgconnect.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import ch.dordario.apgconnect.BaseManager;
import ch.dordario.apgconnect.networking.DelayConfig;
import ch.dordario.apgconnect.networking.NetworkService;
import ch.dordario.apgconnect.storage.ConfigStore;
import ch.dordario.apgconnect.util.AppLog;
import ch.dordario.apgconnect.util.AppLog.LogCategory;

/**
 * Asks the brain for the keywords again, every delay of the keyword configuration, while a session is running.
 *
 */
public class KeywordsSyncService extends BaseManager {

    private final Runnable syncKeywords = new Runnable() {
        @Override
        public void run() {
            sendKeywordsCall();
            scheduleSync();
        }
    };

    public KeywordsSyncService(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    public void resume() {
        // the sync starts with the session data of the initialization call
    }

    @Override
    public void pause() {
        super.pause();
        getHandler().removeCallbacks(syncKeywords);
    }

    @Override
    public void onSessionReceived() {
        scheduleSync();
    }

    private void scheduleSync() {
        getHandler().removeCallbacks(syncKeywords);
        DelayConfig keywordSettings = new ConfigStore(getContext()).getSettings(DelayConfig.class);
        if (keywordSettings != null && isSessionInitialized()) {
            getHandler().postDelayed(syncKeywords, keywordSettings.getDelay() * 1000L);
        }
    }

    private void sendKeywordsCall() {
        AppLog.debug(LogCategory.NETWORKING, "START KEYWORDS CALL");
        Intent intent = new Intent(getContext(), NetworkService.class);
        intent.putExtra(NetworkService.NETWORK_CALL_TYPE, NetworkService.KEYWORDS);
        JobIntentService.enqueueWork(getContext(), NetworkService.class, 1000, intent);
    }
}
