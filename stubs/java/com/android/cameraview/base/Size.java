package com.android.cameraview.base;

/**
 * Stand-in for the camera view library's picture size under its readable name, as
 * CameraPictrueView reads it; the same object as {@link d}.
 */
public class Size extends d {

    public Size(int width, int height) {
        super(width, height);
    }

    public int getWidth() {
        return a();
    }

    public int getHeight() {
        return b();
    }
}
