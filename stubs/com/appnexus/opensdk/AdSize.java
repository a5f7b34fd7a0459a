// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): a banner size in dp.
package com.appnexus.opensdk;

public class AdSize {

    private final int width;

    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
