/*
 * Shows a live camera preview, takes one still, shows it for confirmation, writes it as a JPEG,
 * then sends it to the system crop screen and reports the cropped file through the GalleryFinal
 * callback. Control runs from the take-photo button through CameraView.takePicture, the callback's
 * onPictureTaken, a main-looper Handler message and handBitmapData, then on the save button
 * through saveImage, the crop intent and onActivityResult. The fields isPreview, bitmap_result and
 * flag_save are shared along that path: isPreview decides whether a shot may be taken and what
 * back does, bitmap_result holds the shown still, and flag_save stops a repeat save. restartCamera
 * undoes a still and returns to the preview, while the beep player lives from onResume until
 * onStop.
 */
package com.android.ziru.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.android.ziru.FileUtil;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * 自定义相机form
 */
public class ZRCameraForm extends ZiRuForm implements View.OnClickListener {

    private static final String TAG = "CameraPictrueView";
    /**
     * The message code the camera callback uses to hand the JPEG bytes to the handler.
     */
    public static final int MSG_PICTURE_TAKEN = 2000;
    /**
     * The request code for the crop activity; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_CROP = 0x11;
    /**
     * LOADING
     */
    LoadingDialog loaddialog = null;
    /**
     * 保存生成的bitmap
     */
    Bitmap bitmap_result = null;
    /**
     * Created on the first shot, sized to the camera view and inserted at index 0 of parent, then
     * reused for every later shot.
     */
    ImageView imageView_result = null;
    /**
     * 是否保存图片  true：已保存图片
     */
    boolean flag_save = false;
    
    /**
     * Bound to the main looper so the view changes made for a taken picture run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_TAKEN:
                    // msg.obj is the byte array passed by onPictureTaken.
                    final byte[] data = (byte[]) msg.obj;
                    if (loaddialog != null && loaddialog.isShowing()) {
                        loaddialog.dismiss();
                    }
                    // No data means nothing can be shown, so the user is told and the preview
                    // restarts.
                    if (data == null) {
                        Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                        restartCamera();
                    } else {
                        try {
                            // This fills bitmap_result; when decoding gives null, the still view
                            // is not updated.
                            handBitmapData(data);
                            if (bitmap_result != null) {
                                if (imageView_result == null) {
                                    int height = mCameraView.getHeight();
                                    int width = mCameraView.getWidth();
                                    imageView_result = new ImageView(activity);
                                    imageView_result.setScaleType(ImageView.ScaleType.FIT_XY);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                                    imageView_result.setLayoutParams(layoutParams);
                                    // Index 0 puts the still ahead of the other children of
                                    // parent, in the place the camera frame held.
                                    parent.addView(imageView_result, 0);
                                }
                                // Hiding camera_ff also tells onResume that a still is on screen.
                                camera_ff.setVisibility(View.GONE);
                                imageView_result.setImageBitmap(bitmap_result);
                                imageView_result.setVisibility(View.VISIBLE);
                                image_save.setVisibility(View.VISIBLE);
                                flag_save = false;
                                
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "图片数据异常，请重试！", Toast.LENGTH_LONG).show();
                            restartCamera();
                        }
                    }
                    break;
            }
        }
    };
    
    /**
     * Registered on the camera view in initView.
     */
    private CameraView.Callback mCallback = new CameraView.Callback() {
        
        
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
            // Stopping the preview freezes the screen until restartCamera or onResume starts the
            // camera again.
            cameraView.stop();
            playBeepSound();
            // The bytes are processed in the handler rather than in this callback.
            handler.obtainMessage(MSG_PICTURE_TAKEN, data).sendToTarget();
        }
    };
    
    /**
     * The inflated root; findViews inserts a status-bar spacer at index 0 of it.
     */
    LinearLayout view;
    View bootomRly;
    ImageView image_save = null;
    Button btn_takePhoto = null;
    FrameLayout camera_ff;
    LinearLayout parent;
    ImageButton openLight;
    /**
     * Read from the GalleryFinal config in initView, and forced false on devices with a single
     * camera.
     */
    boolean isFrontCamera;
    boolean isSwitch = true;
    /**
     * Set by initView each time the view is created; saveImage writes the JPEG here and stores it
     * under the "avatar" config key.
     */
    private static String imagePath;
    private CameraView mCameraView = null;
    private Activity activity;
    /**
     * False when the ringer mode is not normal, so no shutter beep plays.
     */
    private boolean playBeep;
    /**
     * True only while the live preview can take a shot; set by onResume and restartCamera, cleared
     * by takePhoto and onPause.
     */
    private boolean isPreview;
    private MediaPlayer mediaPlayer;
    /**
     * Applied to both the left and right channels of the beep.
     */
    private static final float BEEP_VOLUME = 0.50f;

    // auto, off, on
    private static final int[] FLASH_OPTIONS = {
            CameraView.FLASH_AUTO,
            CameraView.FLASH_OFF,
            CameraView.FLASH_ON,
    };
    
    /**
     * Index-aligned with FLASH_OPTIONS, so one index picks both the mode and its icon.
     */
    private static final int[] FLASH_ICONS = {
            R.drawable.camera_flash_auto,
            R.drawable.camera_flash_off,
            R.drawable.camera_flash_on,
    };
    /**
     * Index shared by both flash arrays; it starts at 0, and each press of openLight moves it
     * through 0, 1, 2 and back to 0.
     */
    private int mCurrentFlash;
    
    /**
     * Returns true when Camera.getNumberOfCameras reports more than one camera.
     */
    public boolean hasTwoCamera() {
        int CameraNum = 0;
        CameraNum = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (CameraNum > 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * initView wires the camera, the buttons and the dialog before the view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = (LinearLayout) inflater.inflate(R.layout.activity_camera_picture, container, false);
        initView(view);
        return view;
    }
    
    /**
     * The callback is added here, before onResume calls start, so picture events reach the
     * handler.
     */
    protected void initView(LinearLayout view) {
        activity = getZRActivity();
        mCameraView = (CameraView) view.findViewById(R.id.camera);
        if (mCameraView != null) {
            mCameraView.addCallback(mCallback);
        }
        // Computed once per view creation, so every save in this view writes the same file.
        imagePath = initFilePath();
        
        isSwitch = GalleryFinal.getFunctionConfig().isEnableCameraSwitch();
        isFrontCamera = GalleryFinal.getFunctionConfig().isFrontCamera();
        // A single-camera device always uses the back camera and gets no switch button.
        if (!hasTwoCamera()) {
            isSwitch = false;
            isFrontCamera = false;
        }
        // 1: front camera, 0: back camera
        if (isFrontCamera) {
            mCameraView.setFacing(CameraView.FACING_FRONT);
        } else {
            mCameraView.setFacing(CameraView.FACING_BACK);
        }
        
        findViews(view);
        
        // A dialog with no message text at 0.4 alpha, shown while a picture is being taken.
        loaddialog = new LoadingDialog(activity, "");
        loaddialog.hideMessage();
        loaddialog.setAlpha(0.4f);
    }
    
    /**
     * Makes sure the take-photo folder exists, then builds "IMG" plus a second-resolution
     * timestamp plus ".jpg" in it and returns that file's path.
     */
    private String initFilePath() {
        File cropDir = GalleryFinal.getCoreConfig().getTakePhotoFolder();
        if (!cropDir.exists()) {
            FileUtils.mkdirs(cropDir);
        }
        
        Uri imageUri = Uri.fromFile(new File(cropDir, "IMG" + DateUtils.format(new Date(), "yyyyMMddHHmmss") + ".jpg"));
        return imageUri.getPath();
    }
    
    private void findViews(LinearLayout view) {
        // A black spacer as tall as AppConfig.statusBarHeight keeps the controls below the status
        // bar.
        TextView statusView = new TextView(getZRActivity());
        statusView.setBackgroundResource(R.color.black);
        view.addView(statusView, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.statusBarHeight));
        
        openLight = (ImageButton) view.findViewById(R.id.openLight);
        bootomRly = view.findViewById(R.id.bootomRly);
        ImageView returnIV = (ImageView) view.findViewById(R.id.back);
        image_save = (ImageView) view.findViewById(R.id.save);
        // The save button stays hidden until a still is shown.
        image_save.setVisibility(View.INVISIBLE);
        btn_takePhoto = (Button) view.findViewById(R.id.takePhoto);
        ImageButton camera_switch = (ImageButton) view.findViewById(R.id.cameraSwitch);
        // INVISIBLE keeps the button's space in the layout while hiding it.
        if (!isSwitch) {
            camera_switch.setVisibility(View.INVISIBLE);
        }
        returnIV.setOnClickListener(this);
        image_save.setOnClickListener(this);
        btn_takePhoto.setOnClickListener(this);
        openLight.setOnClickListener(this);
        camera_switch.setOnClickListener(this);
        camera_ff = (FrameLayout) view.findViewById(R.id.camera_ff);
        parent = (LinearLayout) view.findViewById(R.id.ll_parent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            // When start fails, the failure is reported and the method returns before the beep
            // setup.
            mCameraView.start();
        } catch (Exception e) {
            e.printStackTrace();
            GalleryFinal.getCallback().onHanlderFailure(GalleryFinal.getRequestCode(), "请确认相机权限打开！");
            return;
        }
        // A still on screen (back from the crop screen) stays until back returns to the camera.
        isPreview = camera_ff.getVisibility() == View.VISIBLE;
        playBeep = true;
        // The beep is enabled only in normal ringer mode, so silent and vibrate stay quiet.
        AudioManager audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only if none exists; onStop releases it, so each resume after a stop
        // builds it again.
        initBeepSound();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mCameraView.stop();
        
        // Blocks takePhoto while paused; onResume sets it again.
        isPreview = false;
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Frees the beep player; the next onResume recreates it.
        releaseBeepSound();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In preview, back cancels the whole request; on a still, it throws the still away and
        // returns to the preview.
        if (id == R.id.back) {
            if (isPreview) {
                GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "");
            } else {
                restartCamera();
            }
        } else if (id == R.id.save) {
            // flag_save blocks a second save of the same shot. A new shot resets it.
            if (bitmap_result != null && !flag_save) {
                flag_save = true;
                saveImage(activity, bitmap_result);
            }
        } else if (id == R.id.takePhoto) {
            // Clearing isPreview before takePicture makes a second tap do nothing until
            // restartCamera or onResume sets it again.
            if (isPreview) {
                isPreview = false;
                if (loaddialog != null && !loaddialog.isShowing()) {
                    loaddialog.show();
                }
                mCameraView.takePicture();
            }
        } else if (id == R.id.openLight) {
            if (mCameraView != null) {
                // For example, index 2 gives (2 + 1) % 3 = 0, back to the first option.
                mCurrentFlash = (mCurrentFlash + 1) % FLASH_OPTIONS.length;
                openLight.setImageResource(FLASH_ICONS[mCurrentFlash]);
                mCameraView.setFlash(FLASH_OPTIONS[mCurrentFlash]);
            }
        } else if (id == R.id.cameraSwitch) {
            
            if (mCameraView != null) {
                int facing = mCameraView.getFacing();
                try {
                    // Toggles between front and back; a failure is reported to the caller as a
                    // cancel.
                    mCameraView.setFacing(facing == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);
                } catch (Exception e) {
                    e.printStackTrace();
                    GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "请确认手机相机权限打开！");
                }
            }
        }
    }
    
    /**
     * 重新打开相机，清空操作
     */
    private void restartCamera() {
        // The camera is started first; if that fails, the request is cancelled and the still stays
        // on screen.
        if (loaddialog != null && loaddialog.isShowing()) {
            loaddialog.dismiss();
        }
        try {
            mCameraView.start();
        } catch (Exception e) {
            e.printStackTrace();
            GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "请确认相机权限打开！");
            return;
        }
        
        if (imageView_result != null) {
            imageView_result.setVisibility(View.GONE);
        }
        image_save.setVisibility(View.INVISIBLE);
        // The bitmap is recycled and the field set to null so that no code reaches the freed
        // pixels.
        recycleBitmap(bitmap_result);
        bitmap_result = null;
        camera_ff.setVisibility(View.VISIBLE);
        isPreview = true;
    }
    
    /**
     * The path is stored under "avatar" first, then the bitmap is written as JPEG at quality 100
     * and the crop screen is opened. On any exception the user is told, the preview restarts and
     * flag_save is cleared so another save can be tried.
     */
    public void saveImage(Context context, Bitmap bmp) {
        File appDir = new File(imagePath);
        FileOutputStream fos = null;
        try {
            getClientEngine().putAppConfig("avatar", imagePath);
            fos = new FileOutputStream(appDir);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // The crop intent is started after flush but before the stream is closed in finally.
            toPhotoEdit(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存图片失败,请重试！", Toast.LENGTH_LONG).show();
            restartCamera();
            flag_save = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * The crop output file, created by toPhotoEdit and read by onActivityResult.
     */
    private File mIconPathTemp;
    
    /**
     * Builds the system crop intent for a 1:1 crop with 800×800 output, written as PNG to
     * mIconPathTemp instead of returned in the intent data.
     */
    private void toPhotoEdit(final String path) {
        File file = new File(path);
        Uri uri = FileUtil.getUri(activity, file);
        mIconPathTemp = createIconPathTemp(false);
        Intent uIntent = new Intent("com.android.camera.action.CROP");
        uIntent.setDataAndType(uri, "image/png");
        uIntent.putExtra("crop", "true");
        uIntent.putExtra("aspectX", 1);// 裁剪框比例
        uIntent.putExtra("aspectY", 1);
        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();// 获取屏幕宽度
        int screenHeight = display.getHeight();// 获取屏幕高度
        uIntent.putExtra("outputX", 800);// 输出图片大小
        uIntent.putExtra("outputY", 800);
        uIntent.putExtra("scale", true);
        uIntent.putExtra("return-data", false);//是否将数据保留在Bitmap中返回  false:intent的data字段不返回数据
        uIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mIconPathTemp));
        uIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        
        // From API 24, read and write grant flags let the crop activity open the passed URI.
        if (Build.VERSION.SDK_INT >= 24) {
            uIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        uIntent.putExtra("noFaceDetection", true);
        // The result returns to onActivityResult with REQUEST_CROP.
        startActivityForResult(uIntent, REQUEST_CROP);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Only an OK crop result is reported; a cancelled crop leaves the still on screen. One
        // PhotoInfo is sent with the crop file's path and an id from Utils.getRandom(10000,
        // 99999).
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP) {
            ArrayList<PhotoInfo> resultList = new ArrayList<>();
            PhotoInfo photoInfo = new PhotoInfo();
            String targetPath = mIconPathTemp.getPath();
            File iconFile = new File(targetPath);
            photoInfo.setPhotoPath(mIconPathTemp.getPath());
            photoInfo.setPhotoId(Utils.getRandom(10000, 99999));
            int reqeustCode = GalleryFinal.getRequestCode();
            resultList.add(photoInfo);
            GalleryFinal.getCallback().onHanlderSuccess(reqeustCode, resultList);
        }
    }
    
    /**
     * 回收bitmap
     *
     * @param bitmap
     */
    public void recycleBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; otherwise it is recycled and the VM is asked to collect.
        if (bitmap != null) {
            bitmap.recycle();
            System.gc();
        }
    }
    
    private void initBeepSound() {
        // The player is built only when beeps are enabled and none exists yet.
        if (playBeep && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                                          file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // With the player set to null, playBeepSound plays nothing.
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public void releaseBeepSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playBeepSound() {
        // Plays only when beeps are enabled and the player was built.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 处理图片数据
     * 1:转为bitmap
     * 2：旋转图片
     * @param data
     */
    private void handBitmapData(byte[] data) {
        // A landscape bitmap (width > height) is turned to portrait: +90° for the back camera, or
        // -90° then a horizontal mirror for the front one. For example, a 1632×1224 back-camera
        // image becomes 1224×1632. In portrait, a front-camera image is turned 180° and mirrored,
        // and a back-camera image is used as is.
        Bitmap bitmap = decodeImg(data);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            if (bitmap.getWidth() > bitmap.getHeight()) {
                if (mCameraView.getFacing() == CameraView.FACING_FRONT) {
                    matrix.preRotate(-90);
                    matrix.postScale(-1, 1);

                } else {
                    matrix.preRotate(90); /*翻转90度*/
                }
                
                // A new bitmap is made, with filtering, so the decoded source is recycled right
                // after.
                bitmap_result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } else {
                
                if (mCameraView.getFacing() == CameraView.FACING_FRONT) {
                    // preRotate is applied before postScale here as well, even though it is
                    // written second, so the image is turned first and then mirrored.
                    matrix.postScale(-1, 1);
                    matrix.preRotate(180);
                    bitmap_result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } else {
                    bitmap_result = bitmap;
                }
            }
            
        }
    }
    
    /**
     * The sample size comes from the camera's picture size, not from the JPEG header. A decode
     * exception is printed and null is returned.
     */
    private Bitmap decodeImg(byte[] data) {
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize(1080, 1920);
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in, null, options));
            return softRef.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * Uses the camera's picture size, not the JPEG bytes; its width is the height of the photo
     * turned upright. For example, a width of 3264 and a height of 2448 give round(3264/1920) = 2
     * and round(2448/1080) = 2, so the sample size is 2. Sizes within 1080×1920 keep 1.
     */
    public int calculateInSampleSize(int reqWidth, int reqHeight) {
        Size size = mCameraView.getPictureSize();
        final int height = size.getWidth();
        final int width = size.getHeight();
        int inSampleSize = 1;//默认不压缩
        
        if (height > reqHeight || width > reqWidth) {
            
            try {
                
                // 计算出实际宽高和目标宽高的比率
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
                // 一定都会大于等于目标的宽和高。
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return inSampleSize;
    }
    
    @Override
    public void onDestroy() {
        // Frees the still's pixels when the form is destroyed.
        super.onDestroy();
        recycleBitmap(bitmap_result);
    }
    
    @Override
    public boolean onBackPressed() {
        // The hardware back key always cancels, even while a still is shown, unlike the back view;
        // it returns true to consume the key.
        GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "");
        return true;
    }
    
    /**
     * The name comes from FileUtil.createPhotoFileName, with ".png" changed to "_temp.png" when
     * temp is true. The file is created under external storage in the ziruImage folder, and null
     * is returned if createNewFile throws.
     */
    private File createIconPathTemp(boolean temp) {
        String tempPathName = FileUtil.createPhotoFileName();
        if (temp) {
            tempPathName = tempPathName.replace(".png", "_temp.png");
        }
        
        //设置临时头像文件目录
        File Path = new File(initDir(), getUserIconRelativePath(tempPathName));
        try {
            Path.createNewFile();
        } catch (IOException e) {
            Path = null;
        }
        
        return Path;
    }
    
    private File initDir() {
        // The root for both the ziruImage folder and the crop files.
        return Environment.getExternalStorageDirectory();
    }
    
    /**
     * Creates the ziruImage folder under external storage if it is missing, and returns
     * "ziruImage" plus the separator plus fileName, for example ziruImage/a.png.
     */
    private String getUserIconRelativePath(String fileName) {
        StringBuffer targetDirPath = new StringBuffer("ziruImage");
        targetDirPath.append(File.separator);
        File file = new File(initDir(), targetDirPath.toString());
        if (!file.exists()) {
            file.mkdirs();
        }
        
        targetDirPath.append(fileName);
        
        return targetDirPath.toString();
    }
    
    
}
