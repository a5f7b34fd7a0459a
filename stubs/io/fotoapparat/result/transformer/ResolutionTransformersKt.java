// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): picture size transformers.
package io.fotoapparat.result.transformer;

import io.fotoapparat.parameter.Resolution;

public class ResolutionTransformersKt {

    public static ResolutionTransformer scaled(final float scaleFactor) {
        return new ResolutionTransformer() {
            @Override
            public Resolution transform(Resolution input) {
                return new Resolution((int) (input.width * scaleFactor), (int) (input.height * scaleFactor));
            }
        };
    }
}
