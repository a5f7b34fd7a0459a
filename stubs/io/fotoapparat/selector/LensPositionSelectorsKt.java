// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): lens selectors (android.hardware.Camera facings).
package io.fotoapparat.selector;

import android.hardware.Camera;

public class LensPositionSelectorsKt {

    public static Selector<Integer> back() {
        return SelectorsKt.single(Camera.CameraInfo.CAMERA_FACING_BACK);
    }
}
