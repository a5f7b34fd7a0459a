package mobi.zallefen;

import android.content.Context;
import android.media.AudioManager;

/**
 * The ZalleFen SDK facade
 */
public class ZalleFen {

    /**
     * Returns true if notifications may play a sound, i.e. the device's ringer is in normal mode
     */
    public static boolean isSoundEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Returns true if notifications may vibrate, i.e. the device's ringer is not silenced
     */
    public static boolean isVibrateEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }
}
