/*
 * Drives photo capture and album picking for an engine caller and reports the chosen image path
 * back through a ResultCallback. takePhoto decodes a four-digit mode into camera, album or a
 * choice menu. The camera and album paths first walk a permission chain, camera and then external
 * storage, before they configure and open GalleryFinal. GalleryFinal results come back to one
 * shared callback keyed by request code, go through the editor when editing is on, and end in
 * reportPhotoPath. The option flags and the Activity are static, so all instances share them, and
 * the main-thread handler runs the posted UI work.
 */
package com.android.ziru;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.photo.PhotoEditView;
import cn.finalteam.galleryfinal.photo.PhotoSelectView;
import cn.finalteam.galleryfinal.widget.LoadingDialog;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.device.permission.PermissionHelper;
import com.evtalio.ziru.device.permission.PermissionResultDispatcher;
import com.evtalio.ziru.device.permission.PermissionResultListener;
import com.evtalio.ziru.util.AppLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with PermissionResultDispatcher under a request code whenever a needed
 * permission is missing, so onRequestPermissionsResult can resume the pending action.
 */
public class TakePhotoManager implements PermissionResultListener {

    private static final String tag = "TakePhotoManager";
    /**
     * Set by the runnables that startCamera and startPhotos post; reportPhotoPath uses its engine
     * to go back, and it stays null until one of those runnables has run.
     */
    private ZiRuForm currentZiRuForm;
    private static TakePhotoManager controller = null;
    /**
     * Static, so each constructor call replaces it, and all instances use the latest Activity for
     * dialogs, permissions and GalleryFinal.
     */
    private static Activity context = null;
    private static JSONObject mJsonObject = null;
    /**
     * Shared option flags read when picker configs are built; initData resets them on each
     * construction and takePhoto sets the two camera ones. With isEdited true, picks pass through
     * the editor before they are reported.
     */
    private static boolean isEdited = true;
    /**
     * When true, reportPhotoPath reports nothing; openCamera and openPhotos clear it, and
     * openPhotosMutiles sets it from its argument.
     */
    private static boolean isUpload = false;
    private static boolean isFrontCamera = false;
    private static boolean isEnableSwitch = true;
    /**
     * Crop bounds in pixels, applied only when editing is on.
     */
    private static int maxwidth = 720;
    private static int maxheight = 1080;
    /**
     * Request codes handed to GalleryFinal and echoed to the callback to choose its branch;
     * UPLOAD_SUCCESS and COMPRESS_RESULT are message codes for handler instead.
     */
    private static final int OPEN_PHOTOS = 1;
    private static final int OPEN_CAMERA = 2;
    private static final int PHOTO_EDIT = 3;
    private static final int PHOTP_PRIVEW = 4;
    private static final int UPLOAD_SUCCESS = 5;
    private static final int COMPRESS_RESULT = 10;
    /**
     * Callback name and header text from the latest takePhoto call; reports and the menu use them,
     * and the opened forms receive strText.
     */
    private String strCallbackFunctionName;
    private String strText;

    /**
     * Stores the engine and result sink, resets the shared flags, and builds the single
     * GalleryFinal callback that each open call here passes along. The handler used in the failure
     * path is already set, because field initializers run before the constructor body.
     */
    public TakePhotoManager(final Activity context, final ZiRuEngine clientEngine, ResultCallback formResult) {
        TakePhotoManager.context = context;
        mClientEngine = clientEngine;
        this.formResult = formResult;
        initData();
        callback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // Camera and album lead to the same outcome: with editing on, the picked list goes
                // to the editor and its result returns as PHOTO_EDIT; otherwise the first photo is
                // reported at once.
                switch (requestCode) {
                    case OPEN_PHOTOS:
                        if (isEdited) {
                            openPhotoEdit(resultList, PHOTO_EDIT);
                        } else {
                            // Only the first entry is reported; an empty list would throw
                            // IndexOutOfBoundsException here.
                            PhotoInfo mPhotoInfo = resultList.get(0);
                            reportPhotoPath(mPhotoInfo.getPhotoPath());
                        }
                        break;
                    case OPEN_CAMERA:
                        if (isEdited) {
                            openPhotoEdit(resultList, PHOTO_EDIT);
                        } else {
                            PhotoInfo mPhotoInfo = resultList.get(0);
                            reportPhotoPath(mPhotoInfo.getPhotoPath());
                        }
                        break;
                    case PHOTO_EDIT:
                        // End of the edit step: the path of the first edited photo is reported,
                        // whichever source began the flow.
                        PhotoInfo mPhotoInfo = resultList.get(0);
                        reportPhotoPath(mPhotoInfo.getPhotoPath());
                        break;

                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                // On failure the error text is shown at once, and the back navigation waits 1000
                // ms on the main-thread handler.
                clientEngine.showToast(errorMsg);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clientEngine.goBack(2);
                    }
                }, 1000);
            }

            @Override
            public void onHandlerCancle(int requestCode, String errorMsg) {
                // A cancel goes back at once, with no toast and no report to formResult.
                clientEngine.goBack(2);
            }
        };
    }


    /**
     * Called only from the constructor, so each new manager starts with editing and upload off,
     * the back camera selected and camera switching on.
     */
    private void initData(){
        isEdited = false;
        isUpload = false;
        isEnableSwitch = true;
        isFrontCamera = false;
    }

    public void takePhoto(String functionname, String strText, int takePhotosType, String attachData) {
        this.strCallbackFunctionName = functionname;
        this.strText = strText;
        // Digits: start with camera, camera switch allowed, front camera, album allowed
        String typeString = String.format("%04d", takePhotosType);
        int beginPicture = Integer.parseInt(typeString.substring(0, 1));
        int isCameraSwitch  = Integer.parseInt(typeString.substring(1, 2));
        int cameraPosition = Integer.parseInt(typeString.substring(2, 3));
        int takePhotosWay = Integer.parseInt(typeString.substring(3));
        // Only three begin/way pairs act: 0/1 opens the album, 1/0 the camera and 1/1 the menu. A
        // value of 0000 does nothing, and so does 12345, since its last field reads 45; neither
        // reports anything.
        if (beginPicture == 0 && takePhotosWay == 1) {
            // The album path leaves the camera flags as they were.
            openPhotos();
        } else if (beginPicture == 1 && takePhotosWay == 0) {
            // The camera flags are set before the camera or the menu opens, because startCamera
            // reads them later, after the permission chain.
            if (cameraPosition == 0){
                isFrontCamera = false;
            } else {
                isFrontCamera = true;
            }
            if (isCameraSwitch == 0){
                isEnableSwitch = false;
            } else {
                isEnableSwitch = true;
            }
            openCamera();
        } else if (beginPicture == 1 && takePhotosWay == 1) {
            if (cameraPosition == 0){
                isFrontCamera = false;
            } else {
                isFrontCamera = true;
            }
            if (isCameraSwitch == 0){
                isEnableSwitch = false;
            } else {
                isEnableSwitch = true;
            }
            // strText becomes the menu header; the flags set above apply if the user picks the
            // camera.
            showMenuWindow(strText);
        }
    }

    public void showMenuWindow(String header) {
        // Position 0 opens the camera, 1 the album, and 2 reports code -1 with no data under the
        // saved callback name; the dialog is dismissed after any tap.
        MenuDialog menuDialog = new MenuDialog(context, header, new MenuDialog.OnMenuClickListener() {
            @Override
            public void onclick(Dialog dialog, int position) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openPhotos();
                        break;
                    case 2:
                        formResult.onResult(strCallbackFunctionName, -1, null);
                        break;
                }
                dialog.dismiss();
            }
        });
        menuDialog.show();
    }

    public void openCamera() {
        // Clearing isUpload makes the later reportPhotoPath call report. startPermission checks
        // the camera permission first, then storage, and only then runs startCamera.
        isUpload = false;
        startPermission("openCamera", "android.permission.CAMERA");
    }

    private void startCamera() {
        // GalleryFinal is initialised again with a fresh config on each open, so flags changed by
        // takePhoto take effect on the next capture.
        ThemeConfig themeConfig = ThemeConfig.ORANGE;
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        ImageLoader imageLoader = new ImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(context, false, true);
        if (isEdited){
            functionConfigBuilder.setEnableEdit(true);
            functionConfigBuilder.setEnableRotate(true);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setForceCrop(false);
            functionConfigBuilder.setCropWidth(maxwidth);
            functionConfigBuilder.setCropHeight(maxheight);
        }
        // The front camera is requested only when the flag is set; otherwise the builder keeps its
        // own default.
        if (isFrontCamera){
            functionConfigBuilder.setFrontCamera(true);
        }
        if(isEnableSwitch){
            functionConfigBuilder.setEnableCameraSwitch(true);
        } else {
            functionConfigBuilder.setEnableCameraSwitch(false);
        }
        FunctionConfig functionConfig = functionConfigBuilder.build();
        GalleryFinal.init(new CoreConfig.Builder(context, imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(pauseOnScrollListener).build());
        // Results arrive at callback under OPEN_CAMERA. On success the camera form is created on
        // the main thread; on failure only an error toast is shown and formResult gets nothing.
        boolean status = GalleryFinal.openCamera(OPEN_CAMERA, callback);
        if (status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The form handle is kept so reportPhotoPath can go back from it; the form
                    // receives strText.
                    currentZiRuForm = mClientEngine.createForm("form://native.apk/com.android.ziru.form.ZRCameraForm",
                            strText, 0, "", 1);
                    currentZiRuForm.setFormResult(formResult);
                }
            });
        } else {
            mClientEngine.showToast("拍照初始化异常!");
        }
    }


    public void openPhotos() {
        AppLogger.logDebug("TakePhotoManager","openPhotos");
        // The album needs only the storage permission, so startPermission goes straight to
        // startPhotos once it is granted.
        isUpload = false;
        startPermission("openPhotos", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void startPhotos() {
        ThemeConfig themeConfig = ThemeConfig.DARK;
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        ImageLoader imageLoader = new ImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(context, false, true);
        if (isEdited) {
            functionConfigBuilder.setEnableEdit(true);
            functionConfigBuilder.setEnableRotate(true);
            functionConfigBuilder.setCropWidth(maxwidth);
            functionConfigBuilder.setCropHeight(maxheight);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setForceCrop(false);
        }
        FunctionConfig functionConfig = functionConfigBuilder.build();
        // Same setup as the camera but with the dark theme and single selection, and the universal
        // image loader is initialised before the gallery opens.
        GalleryFinal.init(new CoreConfig.Builder(context, imageLoader, themeConfig).setFunctionConfig(functionConfig).setNoAnimcation(false).setPauseOnScrollListener(pauseOnScrollListener).build());
        initImageLoader(context);
        boolean status = GalleryFinal.openGallerySingle(OPEN_PHOTOS, functionConfig, callback);
        if (status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentZiRuForm = mClientEngine.createForm("form://native.apk/com.android.ziru.form.ZRPhotoSelectForm",
                            strText, 0, "", 1);
                    currentZiRuForm.setFormResult(formResult);
                }
            });
        } else {
            mClientEngine.showToast("获取相册图片初始化异常!");
        }
    }

    private void initImageLoader(Context mContext) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mContext);
        // Album thumbnail loader: thread priority 3, one cached size per image in memory,
        // MD5-named disk cache files capped at 50 * 1024 * 1024 = 52,428,800 bytes, and LIFO order
        // so the most recently requested images load first.
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    /**
     * Opens the picker directly, without the permission chain used by openPhotos. When imageUp is
     * true, reportPhotoPath later reports nothing. Results come back under OPEN_PHOTOS. If status is
     * false, nothing is shown or reported.
     */
    public void openPhotosMutiles(String functionName, String strText, boolean imageUp) {
        AppLogger.logDebug("TakePhotoManager","openPhotosMutiles");
        this.strText = strText;
        isUpload = imageUp;
        ThemeConfig themeConfig = ThemeConfig.ORANGE;
        FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
        ImageLoader imageLoader = new ImageLoader();
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(context, false, true);
        if (isEdited){
            functionConfigBuilder.setEnableEdit(true);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setForceCrop(false);
            functionConfigBuilder.setEnableRotate(true);
            // Up to 8 picks are set only when editing is on; otherwise the builder's default limit
            // applies.
            functionConfigBuilder.setMutiSelectMaxSize(8);
            functionConfigBuilder.setCropWidth(maxwidth);
            functionConfigBuilder.setCropHeight(maxheight);
        }
        FunctionConfig functionConfig = functionConfigBuilder.build();
        GalleryFinal.init(new CoreConfig.Builder(context, imageLoader, themeConfig).setFunctionConfig(functionConfig).setNoAnimcation(false).setPauseOnScrollListener(pauseOnScrollListener).build());
        // Uses the same OPEN_PHOTOS code as the single picker, so the callback treats both alike
        // and reports only the first photo.
        boolean status = GalleryFinal.openGalleryMuti(OPEN_PHOTOS, functionConfig, callback);
        if (status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A PhotoSelectView is built on the main thread with the Activity, and no
                    // reference to it is kept.
                    new PhotoSelectView(context);
                }
            });
        }
    }

    private void openPhotoEdit(final List<PhotoInfo> resultList, int photoEdit) {
        // Requests the editor under PHOTO_EDIT; the picked list goes to a PhotoEditView built on
        // the main thread, and the edited result reaches the PHOTO_EDIT branch.
        boolean status = GalleryFinal.openEdit(PHOTO_EDIT, callback);
        if (status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new PhotoEditView(context, resultList);
                }
            });
        }
    }

    /**
     * Reports code 200 with {"strUrl": path} only when isUpload is false, then closes the form
     * posted from startCamera or startPhotos; the multi-select picker opens none.
     */
    private void reportPhotoPath(String path) {
        AppLogger.logDebug("TakePhotoManager","reportPhotoPath");
        if (!isUpload) {
            // A fresh local object for each report; it hides the static field of the same name,
            // which stays untouched.
            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("strUrl", path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success code 200 goes out under the callback name saved by takePhoto.
            formResult.onResult(strCallbackFunctionName, 200, mJsonObject);
            if (currentZiRuForm != null) currentZiRuForm.getClientEngine().goBack(2);
        }
    }

    /**
     * Bound to the main looper, so posted runnables and messages run on the UI thread whatever
     * thread GalleryFinal calls back on.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Both message codes dismiss and clear the loading dialog if one exists, so a
                // repeated message is harmless; the compression result also reads its state and
                // Address values from the bundle.
                case COMPRESS_RESULT:
                    if (loaddialog != null){
                        loaddialog.dismiss();
                        loaddialog = null;
                    }
                    Bundle mBundle = msg.getData();
                    int result = mBundle.getInt("state");
                    String mstrFilePath = mBundle.getString("Address");
                    break;

                case UPLOAD_SUCCESS:
                    if (loaddialog != null) {
                        loaddialog.dismiss();
                        loaddialog = null;
                    }
                    break;
            }
        }
    };

    private LoadingDialog loaddialog = null;
    private GalleryFinal.OnHanlderResultCallback callback;
    /**
     * Shared with onRequestPermissionsResult: it names the action to resume once a permission is
     * granted, so a second request made before the answer replaces the first.
     */
    String methodName=null;
    private void startPermission(String method, String permission) {
        methodName = method;
        // A granted camera permission chains on to the storage check, and granted storage runs the
        // saved action; any other permission string does nothing when granted.
        if (PermissionHelper.getInstance(context).isPermissionGranted(permission)) {
            if ("android.permission.CAMERA".equals(permission)) {
                startPermission(methodName, "android.permission.WRITE_EXTERNAL_STORAGE");
            } else if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)){
                handleEvent(method);
            }
        } else {
            // The listener is registered under the permission's request code before the request is
            // made, so the answer comes back to onRequestPermissionsResult.
            PermissionResultDispatcher.getInstance().registerListener(PermissionHelper.PERMISSION_REQUEST_CODES.get(permission), this);
            PermissionHelper.getInstance(context).requestPermissionWithCode(context, permission, PermissionHelper.PERMISSION_REQUEST_CODES.get(permission));
        }
    }

    /**
     * Maps the saved action name to its picker; unknown names do nothing.
     */
    private void handleEvent(String method) {
        if ("openPhotos".equals(method)) {
            startPhotos();
        } else if ("openCamera".equals(method)) {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, and only the first entry is
        // checked. An empty array, as after a cancelled prompt, does nothing, and a denial shows a
        // toast and reports nothing to formResult.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_CODES.get("android.permission.CAMERA") && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                startPermission(methodName, "android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                mClientEngine.showToast("请确认相机权限打开");
            }
        } else if (requestCode == PermissionHelper.PERMISSION_REQUEST_CODES.get("android.permission.WRITE_EXTERNAL_STORAGE") && grantResults.length > 0) {
            if (grantResults[0] == 0) {
                handleEvent(methodName);
            } else {
                mClientEngine.showToast("请开启手机存储权限");
            }
        }
    }

    /**
     * Receives every report; assigned in the constructor along with the engine.
     */
    ResultCallback formResult;
    private ZiRuEngine mClientEngine = null;
}
