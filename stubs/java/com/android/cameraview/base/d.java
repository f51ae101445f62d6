package com.android.cameraview.base;

/**
 * Stand-in for the camera view library's picture size (the library is served by no registry):
 * a() is the width and b() the height in pixels, as ZRCameraForm reads them.
 */
public class d {

    private final int width;
    private final int height;

    public d(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }
}
