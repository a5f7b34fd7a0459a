// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): picture size selectors.
package io.fotoapparat.selector;

import java.util.Collection;

import io.fotoapparat.parameter.Resolution;

public class ResolutionSelectorsKt {

    public static Selector<Resolution> highestResolution() {
        return new Selector<Resolution>() {
            @Override
            public Resolution select(Collection<Resolution> available) {
                Resolution highest = null;
                for (Resolution resolution : available) {
                    if (highest == null || resolution.getArea() > highest.getArea()) highest = resolution;
                }
                return highest;
            }
        };
    }
}
