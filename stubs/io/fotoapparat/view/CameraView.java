// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): the view that shows the camera preview.
// There is no camera here, so it shows nothing.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
