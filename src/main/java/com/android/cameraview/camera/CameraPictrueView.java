/*
 * Builds a full-screen camera capture screen inside a plain layout: it adds a black root when
 * attached, then inflates the camera layout and starts the preview once its entry animation ends.
 * A shutter tap asks the camera view for a picture, and the callback stops the preview, plays a
 * beep and passes the JPEG bytes to a main-thread handler. The handler decodes, rotates and
 * mirrors the picture, then shows it in place of the preview with a save button. Saving writes the
 * bitmap to a timestamped path and reports it through the gallery callback, while back or any
 * failure returns to live preview. The cameraReady flag gates capture and decides what back does.
 */
package com.android.cameraview.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.Utils;
import cn.finalteam.galleryfinal.widget.LoadingDialog;
import cn.finalteam.toolsfinal.DateUtils;
import cn.finalteam.toolsfinal.io.FileUtils;

import com.android.cameraview.base.Size;
import com.android.cameraview.java.CameraView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

public class CameraPictrueView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "CameraPictrueView";
    public static final int MSG_PICTURE_TAKEN = 2000;

    /**
     * The volume (0-1) at which to play the beep when a picture is taken.
     */
    private static final float VOLUME = 0.5f;


    /**
     * Parallel to FLASH_ICONS: the same index picks both the flash mode and its icon, so both
     * arrays must keep the same order and length.
     */
    private static final int[] FLASH_MODES = {
            CameraView.FLASH_AUTO,   // 自动闪光灯。
            CameraView.FLASH_OFF,   // 关闭闪光灯。
            CameraView.FLASH_ON,   // 打开闪光灯。
    };

    private static final int[] FLASH_ICONS = {
            R.drawable.camera_flash_auto,
            R.drawable.camera_flash_off,
            R.drawable.camera_flash_on,
    };
    /**
     * Starts at 0 (auto) and is only advanced by the flash button, wrapping modulo the array
     * length.
     */
    private int flashIndex;
    boolean useFrontCamera;
    /**
     * True only while a live preview is running and no capture is pending: set after a successful
     * start or reset, cleared by the shutter tap and by stopPreview.
     */
    private boolean cameraReady;
    /**
     * Static, so every instance shares it; it is set once per initView, and each save in that
     * session writes to the same file.
     */
    private static String photoPath;
    private boolean soundEnabled;
    private MediaPlayer mediaPlayer;
    private LayoutInflater inflater;
    private Activity activity;
    private CameraView cameraView;
    LoadingDialog progressDialog = null;
    Bitmap pictureBitmap = null;
    ImageView pictureView = null;
    LinearLayout parentLayout;
    /**
     * Set when a save begins and cleared only if it fails, so a successful save ignores any
     * further save taps.
     */
    boolean saving = false;
    /**
     * Bound to the main looper so the picture bytes from the camera callback are processed and
     * shown on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_TAKEN:
                    Object object = msg.obj;
                    // The loading dialog shown at the shutter tap is closed first, whatever the
                    // outcome.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (object == null) {
                        Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                        resetCapture();
                        return;
                    }
                    try {
                        processPicture((byte[]) object);
                        // Decoding failed: processPicture left pictureBitmap null, so nothing is
                        // shown.
                        if (null == pictureBitmap) return;
                        // The preview image is created only once, sized to the camera view's
                        // current size and inserted as the first child of the parent layout; later
                        // captures reuse it.
                        if (pictureView == null) {
                            int cameraHeight = cameraView.getHeight();
                            int cameraWidth = cameraView.getWidth();
                            pictureView = new ImageView(activity);
                            pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                            pictureView.setLayoutParams(new LinearLayout.LayoutParams(cameraWidth, cameraHeight));
                            parentLayout.addView(pictureView, 0);
                        }
                        cameraFrame.setVisibility(GONE);
                        pictureView.setImageBitmap(pictureBitmap);
                        pictureView.setVisibility(VISIBLE);
                        saveButton.setVisibility(VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                        resetCapture();
                    }
                    break;
            }
        }

    };

    private CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Log.d(TAG, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // Stops the preview before handing off, so the last frame does not keep running while
            // the captured picture is shown.
            cameraView.stop();
            playBeep();
            handler.obtainMessage(MSG_PICTURE_TAKEN, data).sendToTarget();
        }
    };

    View contentView;
    FrameLayout cameraFrame;
    RelativeLayout rootLayout = null;
    ImageButton lightButton;
    View bottomLayout;
    ImageView saveButton = null;
    Button takePhotoButton = null;
    boolean switchEnabled = true;
    boolean initialized = false;

    public CameraPictrueView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * True when the device reports more than one camera; used to disable switching and force the
     * back camera on single-camera devices.
     */
    public boolean hasMultipleCameras() {
        boolean hasMultipleCameras = false;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        if (numberOfCameras > 1) {
            hasMultipleCameras = true;
        }
        return hasMultipleCameras;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The guard keeps the inflate-and-start sequence to a single run even if the animation
        // ends again.
        if (!initialized) {
            initialized = true;
            // The short delay posts the work after the current frame; initView depends on
            // rootLayout, which onAttachedToWindow has already created.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                    startPreview();
                }
            }, 10);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundColor(Color.parseColor("#000000"));
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootLayout, rootLayoutParams);
    }

    @SuppressWarnings("ResourceType")
    protected void initView() {
        // The inflated layout must provide every id read here and in findViews; findViewById
        // returns null for a missing one, which the later casts and calls would not survive.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_camera_picture, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(contentView, layoutParams);
        cameraView = (CameraView) contentView.findViewById(R.id.camera);
        if (cameraView != null) cameraView.addCallback(cameraCallback);
        // The path is fixed now, before any capture, so a picture saved later carries the time the
        // screen opened.
        photoPath = createImagePath();
        switchEnabled = GalleryFinal.getFunctionConfig().isEnableCameraSwitch();
        useFrontCamera = GalleryFinal.getFunctionConfig().isFrontCamera();
        // Config flags are overridden on single-camera devices: switching is hidden and the back
        // camera is used.
        if (hasMultipleCameras() == false) {
            switchEnabled = false;
            useFrontCamera = false;
        }
        // 1 = front camera, 0 = back camera
        if (useFrontCamera) {
            cameraView.setFacing(CameraView.FACING_FRONT);
        } else {
            cameraView.setFacing(CameraView.FACING_BACK);
        }
        findViews();
        // The dialog has no message and 0.4 alpha; it only covers the time between the shutter tap
        // and the decoded picture.
        progressDialog = new LoadingDialog(activity, "");
        progressDialog.hideMessage();
        progressDialog.setAlpha(0.4f);
    }

    /**
     * Ensures the configured photo folder exists and returns a path of the form IMG plus a
     * 14-digit timestamp plus .jpg; two calls in the same second give the same name.
     */
    private String createImagePath() {
        File outFile = GalleryFinal.getCoreConfig().getTakePhotoFolder();
        if (!outFile.exists()) {
            FileUtils.mkdirs(outFile);
        }
        File file = new File(outFile, "IMG" + DateUtils.format(new Date(), "yyyyMMddHHmmss") + ".jpg");
        return Uri.fromFile(file).getPath();
    }

    private void findViews() {
        lightButton = (ImageButton) contentView.findViewById(R.id.openLight);
        bottomLayout = contentView.findViewById(R.id.bootomRly);
        ImageView backView = (ImageView) contentView.findViewById(R.id.back);
        saveButton = (ImageView) contentView.findViewById(R.id.save);
        // Hidden until a picture has been taken and processed.
        saveButton.setVisibility(INVISIBLE);
        takePhotoButton = (Button) contentView.findViewById(R.id.takePhoto);
        ImageButton switchButton = (ImageButton) contentView.findViewById(R.id.cameraSwitch);
        // INVISIBLE rather than GONE keeps the switch's space in the layout, so the other buttons
        // do not move.
        if (switchEnabled == false) switchButton.setVisibility(INVISIBLE);
        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        cameraFrame = (FrameLayout) contentView.findViewById(R.id.camera_ff);
        parentLayout = (LinearLayout) contentView.findViewById(R.id.ll_parent);
    }

    /**
     * If the camera cannot start, the failure callback is invoked and cameraReady stays false, so
     * the shutter does nothing.
     */
    protected void startPreview() {
        try {
            cameraView.start();
        } catch (Exception e) {
            e.printStackTrace();
            GalleryFinal.getCallback().onHanlderFailure(GalleryFinal.getRequestCode(), "请确认相机权限打开！");
            return;
        }
        cameraReady = true;
        soundEnabled = true;
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The beep is enabled only in normal ringer mode; silent or vibrate mode turns it off for
        // this preview session.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            soundEnabled = false;
        }
        prepareBeep();
    }

    protected void stopPreview() {
        // Null until the delayed initView after the animation end has run.
        if (cameraView != null) cameraView.stop();
        cameraReady = false;
    }

    protected void release() {
        releaseMediaPlayer();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With a live preview, back cancels the whole request; while a captured picture is shown
        // it discards the picture and returns to preview instead.
        if (id == R.id.back) {
            if (cameraReady) GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "");
            else resetCapture();
        } else if (id == R.id.save) {
            if (pictureBitmap != null) {
                // The saving flag blocks a second tap from writing the file again while a save is
                // in progress or after it has succeeded.
                if (!saving) {
                    saving = true;
                    saveBitmap(activity, pictureBitmap);
                }
            }
        } else if (id == R.id.takePhoto) {
            if (cameraReady) {
                // Cleared before the request so repeated taps cannot start a second capture; it
                // becomes true again only through resetCapture or startPreview.
                cameraReady = false;
                if (progressDialog != null && progressDialog.isShowing() == false) progressDialog.show();
                cameraView.takePicture();
            }
        } else if (id == R.id.openLight) {
            if (cameraView != null) {
                // Cycles auto, off, on: from the initial index 0, the first tap gives (0 + 1) % 3
                // = 1 (off), and the third tap wraps to 0.
                flashIndex = (flashIndex + 1) % FLASH_MODES.length;
                lightButton.setImageResource(FLASH_ICONS[flashIndex]);
                cameraView.setFlash(FLASH_MODES[flashIndex]);
            }
        } else if (id == R.id.cameraSwitch) {
            if (cameraView != null) {
                int facing = cameraView.getFacing();
                try {
                    // toggle between front (1) and back (0) camera
                    cameraView.setFacing(facing == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);
                } catch (Exception e) {
                    e.printStackTrace();
                    GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "请确认手机相机权限打开！");
                }
            }
        }
    }

    /**
     * Restarts the preview first; if that throws, the cancel callback is sent and the captured
     * picture stays on screen.
     */
    private void resetCapture() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            cameraView.start();
        } catch (Exception e) {
            e.printStackTrace();
            GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "请确认相机权限打开！");
            return;
        }
        if (pictureView != null) pictureView.setVisibility(GONE);
        saveButton.setVisibility(INVISIBLE);
        // The previous capture is recycled and cleared so the save button cannot write a stale
        // bitmap.
        recycleBitmap(pictureBitmap);
        pictureBitmap = null;
        cameraFrame.setVisibility(VISIBLE);
        cameraReady = true;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to photoPath and reports a one-item list through
     * the success callback, with a random id drawn using bounds 10000 and 99999; on any exception
     * it shows a toast, returns to preview and re-enables saving.
     */
    public void saveBitmap(Context context, Bitmap bm) {
        File myCaptureFile = new File(photoPath);
        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(myCaptureFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setPhotoId(Utils.getRandom(10000, 99999));
            photoInfo.setPhotoPath(photoPath);
            list.add(photoInfo);
            GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), list);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存图片失败,请重试！", Toast.LENGTH_LONG).show();
            resetCapture();
            saving = false;
        } finally {
            // The stream is closed in every case, whether compress succeeded or threw.
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void recycleBitmap(Bitmap bm) {
        if (bm != null) {
            bm.recycle();
            // Asks the runtime to collect after recycling, to free a large picture buffer sooner.
            System.gc();
        }
    }

    /**
     * Rewinds after each play so the next start replays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    /**
     * Builds the player only once while sound is enabled; later preview starts reuse it until
     * releaseMediaPlayer clears it.
     */
    private void prepareBeep() {
        if (soundEnabled && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once the player has its data source.
                file.close();
                mediaPlayer.setVolume(VOLUME, VOLUME);
                // Preparation is asynchronous, so playBeep may run before the player is ready.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // A failed setup leaves the player null, and playBeep then stays silent.
                mediaPlayer = null;
            }
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playBeep() {
        if (soundEnabled && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Normalises orientation into pictureBitmap; the original is recycled whenever a transformed
     * copy replaces it. If decoding fails it returns without touching pictureBitmap.
     */
    private void processPicture(byte[] data) {
        Bitmap original = decodeBitmap(data);
        if (original == null) {
            return;
        }
        final Matrix matrix = new Matrix();
        // A landscape-shaped buffer is turned upright: the back camera rotates by 90 degrees, and
        // the front camera rotates by -90 and then mirrors horizontally.
        if (original.getWidth() > original.getHeight()) {
            if (cameraView.getFacing() == CameraView.FACING_FRONT) {
                matrix.preRotate(-90);
                matrix.postScale(-1, 1);
            } else {
                matrix.preRotate(90);
            }
            pictureBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                    matrix, true);
            original.recycle();
        } else {
            if (cameraView.getFacing() == CameraView.FACING_FRONT) {
                // The matrix applies preRotate before the earlier postScale, so this rotates by
                // 180 and then mirrors, which amounts to a vertical flip; a back-camera portrait
                // buffer is used as it is.
                matrix.postScale(-1, 1);
                matrix.preRotate(180);
                pictureBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                        matrix, true);
                original.recycle();
            } else {
                pictureBitmap = original;
            }

        }
    }

    /**
     * Decodes with a sample size computed for a 1080 by 1920 target; returns null if decoding
     * fails or throws.
     */
    private Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        InputStream ins = null;
        try {
            ins = new ByteArrayInputStream(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(1080, 1920);
            // The soft reference is read straight away, so the returned bitmap is held strongly by
            // the caller.
            SoftReference<Bitmap> scaledBitmap = new SoftReference<>(BitmapFactory.decodeStream(ins, null, options));
            bitmap = scaledBitmap.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;

    }

    /**
     * Computes an integer downscale factor from the camera picture size. Example: a 4000x3000
     * picture exceeds 1920, so round(4000/1920) = 2, round(3000/1080) = 3, and the result is the
     * smaller, 2. A picture that fits within both bounds gives 1.
     */
    public int calculateSampleSize(int screenHeight, int screenWidth) {
        Size pictureSize = cameraView.getPictureSize();
        int cameraWidth = pictureSize.getWidth();
        int cameraHeight = pictureSize.getHeight();
        int sampleSize = 1;
        try {
            if (cameraWidth > screenWidth || cameraHeight > screenHeight) {
                int heightRatio = Math.round((float) cameraWidth / screenWidth);
                int widthRatio = Math.round((float) cameraHeight / screenHeight);
                sampleSize = Math.min(heightRatio, widthRatio);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sampleSize;
    }

    /**
     * Records that the preview was stopped because the view became hidden, so it restarts only
     * after such a stop.
     */
    boolean resumePending = false;

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Stops the camera on any non-visible state and restarts it when visibility returns, so
        // the camera is held only while the screen is shown.
        if (visibility != View.VISIBLE) {
            stopPreview();
            resumePending = true;
        } else if (resumePending) {
            startPreview();
            resumePending = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("scanView", "onDetachedFromWindow");
        // Stops the preview, frees the beep player and recycles any captured picture when the view
        // leaves the window.
        stopPreview();
        release();
        recycleBitmap(pictureBitmap);
    }
}
