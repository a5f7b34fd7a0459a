// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): picks one of the values a camera offers,
// or null when none fits.
package io.fotoapparat.selector;

import java.util.Collection;

public interface Selector<T> {
    T select(Collection<T> available);
}
