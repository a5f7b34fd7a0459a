// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): how the preview fills its view.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop
}
