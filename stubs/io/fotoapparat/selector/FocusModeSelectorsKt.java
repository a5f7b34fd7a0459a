// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): focus mode selectors (android.hardware.Camera modes).
package io.fotoapparat.selector;

import android.hardware.Camera;

public class FocusModeSelectorsKt {

    public static Selector<String> continuousFocusPicture() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public static Selector<String> autoFocus() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public static Selector<String> fixed() {
        return SelectorsKt.single(Camera.Parameters.FOCUS_MODE_FIXED);
    }
}
