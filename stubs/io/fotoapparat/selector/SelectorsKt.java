// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): selectors that combine other selectors.
package io.fotoapparat.selector;

import java.util.Collection;

public class SelectorsKt {

    @SafeVarargs
    public static <T> Selector<T> firstAvailable(final Selector<T>... selectors) {
        return new Selector<T>() {
            @Override
            public T select(Collection<T> available) {
                for (Selector<T> selector : selectors) {
                    T value = selector.select(available);
                    if (value != null) return value;
                }
                return null;
            }
        };
    }

    static <T> Selector<T> single(final T value) {
        return new Selector<T>() {
            @Override
            public T select(Collection<T> available) {
                return available.contains(value) ? value : null;
            }
        };
    }
}
