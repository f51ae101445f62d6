package com.android.cameraview.base;

/**
 * Stand-in for the camera view library's picture size (the library is served by no registry):
 * its width and height in pixels.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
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
