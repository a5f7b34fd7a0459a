// Stand-in for MPAndroidChart v2.2.5 (not served by any registry): the easing curves of chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear
    }
}
