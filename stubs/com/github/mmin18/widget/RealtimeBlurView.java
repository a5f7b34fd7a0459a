// Stand-in for RealtimeBlurView (com.github.mmin18, not served by any registry): a renderer that blurs what lies
// behind it. The app only inflates it, resizes it and shows/hides it, so this is a plain View that draws nothing.
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
