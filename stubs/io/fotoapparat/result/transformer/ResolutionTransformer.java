// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): turns the size a picture was taken at into the
// size it is handed back at.
package io.fotoapparat.result.transformer;

import io.fotoapparat.parameter.Resolution;

public interface ResolutionTransformer {
    Resolution transform(Resolution input);
}
