/*
 * The platform camera stops its preview when it takes a picture. This stub never starts the
 * preview again after takePicture(), so the view shows a still frame until the camera is stopped
 * and started or the surface is created again.
 */
package com.android.cameraview.java;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.android.cameraview.base.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera view library (served by no registry): a preview surface over
 * android.hardware.Camera, the device.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final SurfaceView surfaceView;
    private Camera camera;
    private int facing;
    private int flash = FLASH_AUTO;
    /** Kept after stop(): the picture is decoded once the camera is already closed. */
    private Size pictureSize = new Size(0, 0);

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /** Opens the camera of the current facing (the first one when none has it) and starts the preview. */
    public void start() throws IOException {
        if (camera != null) {
            return;
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == (facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        Camera.Size size = camera.getParameters().getPictureSize();
        pictureSize = new Size(size.width, size.height);
        applyFlash();
        camera.setPreviewDisplay(surfaceView.getHolder());
        camera.startPreview();
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    /** Closes the camera; does nothing when it is closed already. */
    public void stop() {
        if (camera == null) {
            return;
        }
        Camera closing = camera;
        camera = null;
        closing.stopPreview();
        closing.release();
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    /** The JPEG bytes go to every callback's onPictureTaken. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    /** Reopens the camera when it is running; a camera that fails to open throws. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            stop();
            try {
                start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
        if (camera != null) {
            applyFlash();
        }
    }

    public Size getPictureSize() {
        return pictureSize;
    }

    private void applyFlash() {
        Camera.Parameters parameters = camera.getParameters();
        String mode = flash == FLASH_OFF ? Camera.Parameters.FLASH_MODE_OFF
                : flash == FLASH_ON ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_AUTO;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
