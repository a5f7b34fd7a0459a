// Stand-in for Google Analytics v4 for Android (not served by any registry): builds the parameters of a
// hit, in the names of Google's measurement protocol ("&t" the hit type).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
