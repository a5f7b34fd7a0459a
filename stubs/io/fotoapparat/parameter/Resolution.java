// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): a picture size in pixels.
package io.fotoapparat.parameter;

public class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }
}
