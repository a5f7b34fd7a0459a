// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): flash mode selectors (android.hardware.Camera modes).
package io.fotoapparat.selector;

import android.hardware.Camera;

public class FlashSelectorsKt {

    public static Selector<String> autoRedEye() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_RED_EYE);
    }

    public static Selector<String> autoFlash() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_AUTO);
    }

    public static Selector<String> torch() {
        return SelectorsKt.single(Camera.Parameters.FLASH_MODE_TORCH);
    }
}
