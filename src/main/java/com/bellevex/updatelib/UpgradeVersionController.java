/*
 * Runs the app's startup update sequence. It asks a version service about the framework APK, the
 * resource zip packages and a splash image, then downloads, checks, installs or extracts whatever
 * changed, and finally loads host rules and opens the first screen. handResponseData moves through
 * three stages in a fixed order (framework, then zips, then image), and each stage falls through
 * to the next when nothing needs updating. Downloads, extraction, the image fetch and the
 * bundled-asset copy run on a thread pool and report back by posting message codes to a
 * main-looper Handler, whose callback runs the next step. The shared tasks manager holds the
 * current download or extraction tasks, response_cdo holds the latest server answer, and versions
 * maps each package name to its installed code. Dialog buttons and the optional UpgradeCallback
 * send codes back through two listeners to retry or skip a stage.
 */
package com.bellevex.updatelib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.dafylib.config.Config;
import com.evtalio.dafylib.util.CryptoUtils;
import com.evtalio.dafylib.util.FileUtil;
import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.dafylib.util.SizeFormatter;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.activityresult.ActivityResultDispatcher;
import com.evtalio.ziru.activityresult.ActivityResultListener;
import com.evtalio.ziru.device.permission.PermissionHelper;
import com.evtalio.ziru.device.permission.PermissionResultDispatcher;
import com.evtalio.ziru.device.permission.PermissionResultListener;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.evtalio.ziru.util.AppLogger;
import com.bellevex.dialog.MessageDialog;
import com.bellevex.splash.LoginManager;
import com.bellevex.splash.SplashForm;
import com.bellevex.update.BaseUpdateInfo;
import com.bellevex.update.ExtendedUpdateInfo;
import com.bellevex.update.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both result-listener interfaces so it can resume the framework download after the
 * user grants storage access, either in the system permission prompt or on the app settings
 * screen. One instance is shared through getInstance until initStart clears it.
 */
public class UpgradeVersionController implements ActivityResultListener, PermissionResultListener {
    /**
     * Codes come in several families. REQUEST_* selects the stage in sendRequest and
     * handResponseData. DOWNLOAD_* and APP_* are Handler message codes. DIALOG_STATE_* are button
     * codes. Several message codes are also passed to error dialogs and come back through
     * errorDialogListener as retry codes.
     */
    public static final int REQUEST_FRAMEVERSION = 1001;
    public static final int REQUEST_ZIPVERSION = 1002;
    public static final int REQUEST_IMAGEVERSION = 1003;
    public static final int DOWNLOAD_FRAMEVERSION = 2000;
    public static final int DOWNLOAD_ZIPVERSION = 2001;
    public static final int DOWNLOAD_IMAGEVERSION = 2002;
    public static final int DOWNLOAD_PROGRESS = 2003;
    public static final int DOWNLOAD_RESULTSTATE = 2004;
    public static final int APP_ZIPEXTRACTOR = 3001;
    public static final int APP_ZIPEXTRACTOR_RESULT = 3002;
    public static final int APP_ASSETS_LOCAL_EXTRACTOR_RESULT = 3003;
    public static final int APP_INIT_START = 4001;
    public static final int APP_DOMAINUPDATE = 4002;
    public static final int DIALOG_STATE_FRAME_DOWNLOAD = 5001;
    public static final int DIALOG_STATE_INSTALL = 5002;
    public static final int DIALOG_STATE_ZIP_DOWNLOAD = 5003;
    public static final int DIALOG_STATE_FRAME_QUITE = 5004;
    public static final int DIALOG_STATE_UPGRADE_QUITE = 5005;
    public static final int DIALOG_STATE_ZIP_QUITE = 5006;
    public static final int DIALOG_STATE_PERMISSION = 6001;
    private static final long MIN_AVAILABLE_INTERNAL_MEMORY = 31457280L;
    /**
     * Maps package name to version code, both as strings. It is filled by initVersions or
     * loadAssetsZip, extended after each successful extraction, persisted by saveData and sent to
     * the server by initRequestHVersionInfo.
     */
    private HashMap<String, String> versions;
    /**
     * These paths are built from AppConfig once, at class load. zip_copy_dest_path is later
     * reassigned by loadAssetsZip to the internal files directory.
     */
    private static String BASEURL = AppConfig.baseUrl;
    public static String zip_extractor_dest_path = AppConfig.extractorDestPath;
    private static String zip_copy_dest_path = BASEURL + "/assets.zip";
    private static String zip_download_dest_path = BASEURL + "/assets.zip";
    /**
     * Points to config.json inside the extraction directory. getDomainData rewrites it and init
     * reads it, so that file must exist after extraction for the app to start.
     */
    public static String app_init_path = zip_extractor_dest_path+"/config.json";
    public static String image_download_dest_path = BASEURL + "/common/img/showPage/sgp.jpg";
    /**
     * Parsed in the constructor from the first element of the engine's system data array. If
     * parsing fails it stays 0, so any positive remote framework code counts as newer.
     */
    private int frameVersionCode_local;
    /**
     * Compared with the server's image code by inequality, not by order, so any change in either
     * direction triggers a download.
     */
    private int imageVersionCode_Local;
    /**
     * Holds the cdoVersion node of the latest successful version response. The listeners and
     * handler cases read it without a null check, so they assume a request has already completed.
     */
    public CDO response_cdo = null;
    /**
     * Set from the tasks manager when the zip stage is reached. It decides whether
     * startDownLoadZip shows a sized progress display or only a loading dialog.
     */
    boolean isShowBar = false;
    private File app_frame = null;
    private UpgradeDialogManager upgradeDialogManager = null;
    private ExecutorService cachedThreadPool;
    /**
     * Static and replaced by every constructor call, so it always refers to the Activity passed to
     * the most recent new instance.
     */
    private static Activity mContext;
    private static UpgradeVersionController upgradeVersionController = null;
    private Properties properties = null;
    private ZiRuForm ziRuForm;
    private Handler handler;
    public UpgradeTasksManager tasks;
    /**
     * Set by retry paths in errorDialogListener. While true, the next request shows a loading
     * dialog, the handler skips the reminder dialogs and downloads at once, and
     * createZipDownLoadTask keeps downloads that already succeeded. startDownloadFrame and
     * startDownLoadZip clear it.
     */
    private boolean isDownLoadError = false;
    private String strVersionCode = "";
    /**
     * checkMD5 comes from nCheckMD5 in the zip stage. checkFrameMD5 comes from nCheckFrameMD5 in
     * the framework stage.
     */
    private boolean checkMD5 = false;
    private boolean checkFrameMD5 = false;
    /**
     * Overwritten only when the response carries a non-empty value, so an earlier expected hash
     * can survive a response that omits it.
     */
    private String strFrameMD5;

    /**
     * A static running total of downloaded bytes, summed from DOWNLOAD_PROGRESS messages. It is
     * reset to 0 when the framework download ends or when every zip task has finished.
     */
    static int progress;

    /**
     * The stored value has the form "<millis>_<versionCode>" and records the single framework
     * version the user last postponed.
     */
    private static final String CANCELLED_VERSION_KEY = "cancle_upgrade_version";

    // one day in milliseconds
    public static long REQUEST_INTERVAL = 1000L * 60 * 60 * 24;

    /**
     * The default network error text. Dialogs append a numeric code to it, e.g. "(10004)" for a
     * failed zip batch and "(20003)" for a failed extraction.
     */
    public static String strNetErrorMessage = "网络出现异常，请重新检查网络并重试!";

    /**
     * The callback is only handed on to LoginManager in autoLogin, so it has to be set before the
     * flow reaches init.
     */
    public void setLoginCallback(LoginManager.LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public LoginManager.LoginCallback loginCallback;

    /**
     * Receives the code attached to an error or permission dialog button. Download-failure codes
     * set isDownLoadError before re-requesting, so the retry skips prompts and, in the zip stage,
     * keeps packages that already downloaded.
     */
    private ErrorDialogListener errorDialogListener = new ErrorDialogListener() {

        @Override
        public void onclick(int code) {
            switch (code) {
                case DOWNLOAD_FRAMEVERSION:
                    isDownLoadError = true;
                    sendRequest(REQUEST_FRAMEVERSION);
                    break;
                case REQUEST_FRAMEVERSION:
                    sendRequest(REQUEST_FRAMEVERSION);
                    break;
                case DOWNLOAD_ZIPVERSION:
                    isDownLoadError = true;
                    sendRequest(REQUEST_ZIPVERSION);
                    break;
                case REQUEST_ZIPVERSION:
                    sendRequest(REQUEST_ZIPVERSION);
                    break;
                case DIALOG_STATE_ZIP_DOWNLOAD:
                    isDownLoadError = true;
                    sendRequest(REQUEST_ZIPVERSION);
                    break;
                // Extraction failed. Download tasks are rebuilt from the failed tasks first, so
                // the zip request that follows sees them in the task map and downloads them again.
                case APP_ZIPEXTRACTOR:
                    isDownLoadError = true;
                    reCreateDownloadZipTask();
                    sendRequest(REQUEST_ZIPVERSION);
                    break;
                case DIALOG_STATE_UPGRADE_QUITE:
                    // An absent mode or any mode other than "0" means the update is optional: the
                    // version is remembered as postponed and the flow continues with the zip
                    // stage. Mode "0" is mandatory, and quitting leaves through goBack(0).
                    if (!response_cdo.exists("strFUpgradeMode") || !"0".equals(response_cdo.getStringValue("strFUpgradeMode"))) {
                        //save cancle version and request the next time
                        saveCancelledVersion(response_cdo.getStringValue("strFVersionCode"));
                        tasks.getTasks().clear();
                        isDownLoadError = false;
                        handResponseData(response_cdo, REQUEST_ZIPVERSION);
                    } else {
                        clientEngine.goBack(0);
                    }
                    break;
                case DIALOG_STATE_PERMISSION:
                    handPermissionEvent();
                    break;
            }
        }
    };

    /**
     * When no rationale should be shown, Android will not prompt again, so the app settings screen
     * is opened with request code 2009 and onActivityResult picks up the outcome. Otherwise the
     * permission is requested again.
     */
    private void handPermissionEvent() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityResultDispatcher.getInstance().registerListener(2009, this);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri packageURI = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(packageURI);
            mContext.startActivityForResult(intent, 2009);
        } else {
            startSDPermission();
        }
    }
    /**
     * Receives button codes from upgrade dialogs and starts the matching download, install or skip
     * path.
     */
    private UpgradeDialogListener upgradeDialogListener = new UpgradeDialogListener() {

        @Override
        public void onclick(int code) {
            if (code == DIALOG_STATE_FRAME_DOWNLOAD) {
                // With storage mounted, permission is checked first. Without it,
                // startDownloadFrame gets a null download directory, getFile returns null and the
                // permission dialog is shown instead.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    startSDPermission();
                } else {
                    startDownloadFrame();
                }
            } else if (code == DIALOG_STATE_INSTALL) {
                // The APK is installed only when checkFrameMD5 passes. On a mismatch that method
                // has already deleted the file, and the dialog offers to restart from the
                // framework request.
                boolean isFrameComplete = checkFrameMD5(app_frame);
                if (isFrameComplete) {
                    installApk(mContext, app_frame);
                }else{
                    showFrameMD5Dialog();
                }
            } else if (code == DIALOG_STATE_ZIP_DOWNLOAD) {
                startDownLoadZip();
            } else if (code == DIALOG_STATE_FRAME_QUITE) {
                saveCancelledVersion(response_cdo.getStringValue("strFVersionCode"));
                tasks.getTasks().clear();
                if (TextUtils.isEmpty(clientEngine.readAppConfig("localVersionCodes"))) {
                    initVersions();
                    loadAssetsZip();
                } else {
                    handResponseData(response_cdo, REQUEST_ZIPVERSION);
                }
            } else if (code == DIALOG_STATE_ZIP_QUITE) {
                // The user declined the zip download. Only a registered callback is told; it gets
                // the formatted size and DIALOG_STATE_ZIP_DOWNLOAD, and errorDialogListener maps
                // that code back to a retried zip request. Without a callback nothing further
                // happens.
                if (mUpgradeInterface != null) {
                    String mFileSIze = "0.0M";
                    if (tasks != null) {
                        mFileSIze = SizeFormatter.formatMegabytes(tasks.getZipSize());
                    }
                    mUpgradeInterface.onDownloadPaused(DIALOG_STATE_ZIP_DOWNLOAD, mFileSIze, errorDialogListener);
                }
            }
        }

    };

    /**
     * Runs on the main looper and moves the flow to its next step for each message code. Returning
     * false also lets the Handler's own handleMessage run, which does nothing for a plain Handler.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_FRAMEVERSION:
                    AppLogger.logDebug(TAG,"DOWNLOAD_FRAMEVERSION");
                    // A retry skips the reminder dialog and downloads right away.
                    if (isDownLoadError) {
                        startDownloadFrame();
                    } else {
                        // Mode "0" only offers an update-now dialog. In optional mode, a version
                        // postponed less than REQUEST_INTERVAL ago is skipped silently: the
                        // framework task is dropped and the zip stage begins.
                        if (response_cdo.exists("strFUpgradeMode") && "0".equals(response_cdo.getStringValue("strFUpgradeMode"))) {
                            upgradeDialogManager.showFrameUpgradeRemindDialog(DIALOG_STATE_FRAME_DOWNLOAD, "立即更新", tasks.formatUpdateContent(response_cdo.getStringValue("strFupdateContent")), upgradeDialogListener);
                        } else {
                            if (isCancelledVersion(response_cdo.getStringValue("strFVersionCode"))) {
                                tasks.getTasks().clear();
                                handResponseData(response_cdo, REQUEST_ZIPVERSION);
                                break;
                            } else {
                                upgradeDialogManager.showUpgradeSelectRemindDialogNew("立即更新", "稍后再说", tasks.formatUpdateContent(response_cdo.getStringValue("strFupdateContent")), upgradeDialogListener);
                            }
                        }
                    }


                    break;
                case DOWNLOAD_ZIPVERSION:
                    AppLogger.logDebug(TAG,"DOWNLOAD_ZIPVERSION");
                    if (isDownLoadError) {
                        startDownLoadZip();
                    } else {
                        // Whether a sized prompt is shown is decided by the tasks manager.
                        // createZipTask sets a task's bar flag when its nUpgradingModel is 1.
                        isShowBar = tasks.isShowProgressBar();
                        if (isShowBar) {
                            String mFileSIze = SizeFormatter.formatMegabytes(tasks.getZipSize());
                            upgradeDialogManager.showZipUpgradeRemindDialog(DIALOG_STATE_ZIP_DOWNLOAD, "确认", "取消", mFileSIze, "        为了您最好的体验, 请下载后使用", upgradeDialogListener);
                        } else {
                            startDownLoadZip();
                        }
                    }
                    break;

                case DOWNLOAD_IMAGEVERSION:
                    AppLogger.logDebug(TAG,"DOWNLOAD_IMAGEVERSION");
                    // startDownLoadImage posts APP_DOMAINUPDATE whether or not the image arrived,
                    // so this loading dialog is hidden later, in getDomainData.
                    upgradeDialogManager.showLoadingDialog();
                    startDownLoadImage();
                    break;
                case DOWNLOAD_PROGRESS:
                    AppLogger.logDebug(TAG,"DOWNLOAD_PROGRESS");
                    upgradeProgress(msg);
                    break;
                case DOWNLOAD_RESULTSTATE:
                    AppLogger.logDebug(TAG, "DOWNLOAD_RESULTSTATE");
                    handDownLoadResult(msg);
                    break;
                case APP_ZIPEXTRACTOR:
                    AppLogger.logDebug(TAG,"APP_ZIPEXTRACTOR");
                    upgradeDialogManager.showLoadingDialog();
                    // Extraction starts only when every downloaded file matches its expected hash,
                    // or when checking is off. Both branches build and start the same tasks; the
                    // callback is just notified first.
                    boolean isOK = checkZipsMD5();
                    if (isOK) {
                        if (mUpgradeInterface != null) {
                            mUpgradeInterface.onUnzipStarted();
                            createExtractorZipTasks();
                            startExtractorZipTasks();
                        } else {
                            createExtractorZipTasks();
                            startExtractorZipTasks();
                        }
                    } else {
                        showMD5Dialog();
                    }
                    break;
                case APP_ZIPEXTRACTOR_RESULT:
                    AppLogger.logDebug(TAG,"APP_ZIPEXTRACTOR_RESULT");
                    handExtractorResult(msg);
                    break;
                // Posted by loadAssetsZip whether the copy and extraction worked or not, so the
                // flow always goes on to the zip stage.
                case APP_ASSETS_LOCAL_EXTRACTOR_RESULT:
                    handResponseData(response_cdo, REQUEST_ZIPVERSION);
                    break;
                case APP_INIT_START:
                    // Sent after the domain configuration step. It resets the controller and opens
                    // the first screen from config.json.
                    initStart();
                    break;
                case APP_DOMAINUPDATE:
                    getDomainData();
                    break;
            }
            return false;
        }
    };

    /**
     * Offers a re-download after a framework hash mismatch. Pressing it clears all tasks and
     * starts again with the framework version request.
     */
    private void showFrameMD5Dialog() {
        upgradeDialogManager.reDownloadFrame(new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(MessageDialog dialog) {
                upgradeDialogManager.hideAllDialog();
                tasks.getTasks().clear();
                sendRequest(REQUEST_FRAMEVERSION);
            }
        });
    }

    /**
     * Like the framework case, this restarts from REQUEST_FRAMEVERSION rather than the zip stage,
     * so the framework comparison runs again before the zips are recreated.
     */
    private void showMD5Dialog() {
        upgradeDialogManager.hideAllDialog();
        upgradeDialogManager.reDownloadZips(new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(MessageDialog dialog) {
                upgradeDialogManager.hideAllDialog();
                tasks.getTasks().clear();
                sendRequest(REQUEST_FRAMEVERSION);
            }
        });
    }

    /**
     * With checkMD5 off it returns true without reading any file. Otherwise it hashes the file at
     * each task's destination and stops at the first mismatch. Any exception, including one from a
     * missing expected hash, counts as a failure.
     */
    private boolean checkZipsMD5() {
        AppLogger.logError(TAG, "checkZipsMD5");
        boolean isComplete = true;
        try {
            if (checkMD5) {
                for (Map.Entry<String, BaseUpdateInfo> entry : tasks.getTasks().entrySet()) {
                    DownLoadTaskInfo mTask = (DownLoadTaskInfo) entry.getValue();
                    String remoteMd5 = mTask.getInfo().getStrMD5();
                    AppLogger.logError("fileName:", mTask.getInfo().getStrHVersionName());
                    AppLogger.logError("remoteMd5:", remoteMd5);
                    File file = new File(mTask.getDestUrl());
                    String localMd5 = HashUtil.md5File(file);
                    AppLogger.logError("localMd5", localMd5);
                    if (!remoteMd5.equals(localMd5)) {
                        isComplete = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isComplete = false;
        }

        return isComplete;
    }

    /**
     * Clears task, flag, version and property state and drops the static instance, so the next
     * getInstance builds a fresh controller. It then calls init to read config.json and open the
     * first screen.
     */
    public void initStart() {
        tasks.getTasks().clear();
        isShowBar = false;
        isDownLoadError = false;
        upgradeDialogManager.hideLoadDialog();
        upgradeDialogManager = null;
        versions.clear();
        properties = null;
        upgradeVersionController = null;
        init();
    }

    /**
     * msg.obj carries an Integer increment, which is added to the static total. For example,
     * chunks of 4096 and 2048 report 6144. The total goes to the callback if one is set, otherwise
     * to the progress dialog. Exceptions such as a non-Integer payload are logged and ignored.
     */
    private synchronized void upgradeProgress(Message msg) {
        try {
            progress += (int) msg.obj;
            if (mUpgradeInterface != null) {
                mUpgradeInterface.onDownloadProgress(progress);
            } else {
                upgradeDialogManager.updateProgressDialog(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the extraction task finished (state 2) and records its version if it succeeded. Once
     * every task is finished it moves to the image stage on full success, or shows error 20003,
     * whose APP_ZIPEXTRACTOR code leads errorDialogListener to rebuild the failed downloads.
     */
    private synchronized void handExtractorResult(Message msg) {
        BaseUpdateInfo task = (BaseUpdateInfo) msg.obj;
        task.setState(2);
        boolean isFinished = tasks.isTaskFinished();
        saveVersionCode(isFinished, task);
        if (isFinished) {
            if (tasks.isTaskSuccessed()) {
                handResponseData(response_cdo, REQUEST_IMAGEVERSION);
            } else {
                upgradeDialogManager.hideAllDialog();
                upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage + "(20003)", APP_ZIPEXTRACTOR, errorDialogListener);
            }
        }
    }

    /**
     * Tells framework downloads from zip downloads by checking for the strFrameworkURL key, which
     * only createFrameDownloadTask adds. For the framework, result state "1" offers installation;
     * "2" switches the download host for that source URL before the failure is reported with code
     * 10005.
     */
    private synchronized void handDownLoadResult(Message msg) {

        if (tasks.getTasks().containsKey(response_cdo.getStringValue("strFrameworkURL"))) {
            progress = 0;
            upgradeDialogManager.hideProgressDialog();
            DownLoadTaskInfo task = (DownLoadTaskInfo) tasks.getTasks().get(response_cdo.getStringValue("strFrameworkURL"));
            if ("1".equals(task.getResult_state())) {
                upgradeDialogManager.showUpgradeRemindDialog(DIALOG_STATE_INSTALL, "立即安装", "提示", "下载成功", upgradeDialogListener);
            } else {
                if ("2".equals(task.getResult_state())) {
                    UpgradeHostConfig.switchDownloadHost(task.getSrcUrl());
                }
                if (response_cdo.exists("strFUpgradeMode") && "0".equals(response_cdo.getStringValue("strFUpgradeMode"))) {
                    if (mUpgradeInterface != null) {
                        mUpgradeInterface.onUpgradeFailed(DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    } else {
                        upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage + "(10005)", DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    }
                } else {
                    if (mUpgradeInterface != null) {
                        mUpgradeInterface.onUpgradeFailed(DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    } else {
                        upgradeDialogManager.showNetErrorDialog("取消", strNetErrorMessage + "(10005)", DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    }
                }
            }
        } else {
            // Zip path: msg.obj is the task that just ended. Nothing happens until every task has
            // finished. Full success posts APP_ZIPEXTRACTOR. Otherwise the host may be switched,
            // and the failure is reported with DOWNLOAD_ZIPVERSION so the retry re-requests the
            // zip stage.
            DownLoadTaskInfo task = (DownLoadTaskInfo) msg.obj;
            task.setState(2);
            if (tasks.isTaskFinished()) {
                if (mUpgradeInterface != null) {
                    mUpgradeInterface.onDownloadFinished();
                } else {
                    upgradeDialogManager.hideProgressDialog();
                }
                progress = 0;
                if (tasks.isTaskSuccessed()) {
                    handler.obtainMessage(APP_ZIPEXTRACTOR).sendToTarget();
                } else {
                    if (UpgradeTasksManager.getUpgradeTasks().isNeedSwitchHost()) {
                        UpgradeHostConfig.switchDownloadHost(task.getSrcUrl());
                    }
                    if (isShowBar) {
                        if (mUpgradeInterface != null) {
                            mUpgradeInterface.onUpgradeFailed(DOWNLOAD_ZIPVERSION, errorDialogListener);
                        } else {
                            upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage + "(10004)", DOWNLOAD_ZIPVERSION, errorDialogListener);
                        }
                    } else {
                        if (mUpgradeInterface != null) {
                            mUpgradeInterface.onUpgradeFailed(DOWNLOAD_ZIPVERSION, errorDialogListener);
                        } else {
                            upgradeDialogManager.showNetErrorDialog("退出", strNetErrorMessage + "(10004)", DOWNLOAD_ZIPVERSION, errorDialogListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only successful tasks update versions. Persisting happens only when this task both succeeded
     * and was the last to finish.
     */
    private void saveVersionCode(boolean isFinished, BaseUpdateInfo task) {
        AppLogger.logError(TAG, "saveVersionCode");
        if ("1".equals(task.getResult_state())) {
            versions.put(task.getInfo().getStrHVersionName(), task.getInfo().getStrHVersionCode());
            if (isFinished) {
                saveData();
            }
        }
    }

    /**
     * Writes versions as "name-code" pairs joined by "&", with the trailing "&" removed. For
     * example, {core:12, home:7} becomes "core-12&home-7", in HashMap order. initVersions splits
     * on these characters, so names and codes must not contain "-" or "&".
     */
    private void saveData() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> map : versions.entrySet()) {
            String key = map.getKey();
            String value = map.getValue();
            stringBuilder.append(key).append("-").append(value).append("&");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        AppLogger.logError(TAG, stringBuilder.toString());
        clientEngine.putAppConfig("localVersionCodes", stringBuilder.toString());
    }

    /**
     * Turns each download task into an extraction task: its source is the downloaded file and its
     * destination is the extraction directory, keyed again by package name. The tasks are
     * collected first because the same map is cleared and refilled afterwards.
     */
    private synchronized void createExtractorZipTasks() {
        AppLogger.logError(TAG, "createExtractorZipTasks");
        Iterator<Map.Entry<String, BaseUpdateInfo>> it = tasks.getTasks().entrySet().iterator();
        ArrayList<ExtendedUpdateInfo> mList = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, BaseUpdateInfo> entry = it.next();
            String key = entry.getKey();
            DownLoadTaskInfo mTaskInfo = (DownLoadTaskInfo) entry.getValue();
            ExtendedUpdateInfo mTask = new ExtendedUpdateInfo();
            mTask.setState(0);
            mTask.setSrcUrl(mTaskInfo.getDestUrl());
            mTask.setDestUrl(zip_extractor_dest_path);
            mTask.setInfo(mTaskInfo.getInfo());
            mList.add(mTask);
        }
        tasks.getTasks().clear();
        if (mList.size() > 0) {
            for (ExtendedUpdateInfo mTask : mList) {
                tasks.addUpgradeTask(mTask.getInfo().getStrHVersionName(), mTask);
            }
        }
    }

    /**
     * Marks each extraction task as running (state 1) and submits it to the pool. Each one reports
     * through APP_ZIPEXTRACTOR_RESULT.
     */
    private synchronized void startExtractorZipTasks() {
        AppLogger.logError(TAG, "startExtractorZipTasks");
        Iterator<Map.Entry<String, BaseUpdateInfo>> it = tasks.getTasks().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseUpdateInfo> entry = it.next();
            String key = entry.getKey();
            ExtendedUpdateInfo mTaskInfo = (ExtendedUpdateInfo) entry.getValue();
            mTaskInfo.setState(1);
            extractorZip(mTaskInfo);
        }
    }

    private UpgradeCallback mUpgradeInterface = null;
    private ZiRuEngine clientEngine;
    private final String tag = "UpgradeVersionContr";
    private final String TAG = "UpgradeVersionContr";

    /**
     * Updates Config.currentActivity on every call, but only the first call constructs. Later
     * context and form arguments are ignored until initStart clears the instance.
     */
    public static UpgradeVersionController getInstance(Activity context, ZiRuForm form) {
        Config.currentActivity = context;
        if (upgradeVersionController == null) {
            upgradeVersionController = new UpgradeVersionController(context, form);
        }
        return upgradeVersionController;
    }



    /**
     * The Handler is bound to the main looper, so messages posted from pool threads run the
     * callback on the UI thread.
     */
    public UpgradeVersionController(Activity context, ZiRuForm ziRuForm) {
        cachedThreadPool = Executors.newCachedThreadPool();
        versions = new HashMap<>();
        mContext = context;
        this.ziRuForm = ziRuForm;
        clientEngine = ziRuForm.getClientEngine();
        handler = new Handler(Looper.getMainLooper(), handlerCallback);
        tasks = UpgradeTasksManager.getUpgradeTasks();
        try {
            // The system data is expected to be a JSON array whose first element is the framework
            // version code.
            frameVersionCode_local = Integer.parseInt(new JSONArray(clientEngine.getSystemData()).getString(0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        initVersions();
        // 拿到从服务器传过来的图片的唯一标识
        imageVersionCode_Local = 0;
        String code = clientEngine.readAppConfig("strLocalImageVersionCode");
        if (!TextUtils.isEmpty(code)) {
            imageVersionCode_Local = Integer.parseInt(code);
        }
        // Reuses the shared dialog manager for this activity and engine.
        upgradeDialogManager = UpgradeDialogManager.getInstance(mContext, clientEngine);
    }

    public CDO getResponse_cdo() {
        return response_cdo;
    }

    /**
     * Prefers the codes saved by saveData. For example, "core-12&home-7" becomes {core:12,
     * home:7}, and an entry without "-" throws out of bounds. With nothing saved, it falls back to
     * the bundled zipversioncodes.properties and keeps that object in the properties field, where
     * loadAssetsZip can reuse it.
     */
    private void initVersions() {

        String versionCodes = clientEngine.readAppConfig("localVersionCodes");
        if (!TextUtils.isEmpty(versionCodes)) {
            String[] codes = versionCodes.split("&");
            for (int j = 0; j < codes.length; j++) {
                String[] parts = codes[j].split("-");
                versions.put(parts[0], parts[1]);
            }
        } else {
            properties = getProperties();
            if (properties != null) {
                Set<Map.Entry<Object, Object>> s = properties.entrySet();
                if (s != null && s.size() > 0) {
                    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        versions.put(key, value);
                    }
                }
            }

        }

    }

    /**
     * Sends the local framework code and package codes to the version service. On nCode 0 it
     * stores cdoVersion in response_cdo and advances with the same stage code. A framework request
     * also decrypts any returned keys into AppConfig, ignoring failures. On an error the server
     * text is shown with mCode, so the retry repeats this request; during a retry with a callback
     * set, the callback is told instead.
     */
    public void sendRequest(final int mCode) {
        if (isDownLoadError) {
            upgradeDialogManager.showLoadingDialog();
        }
        String strHLocalVersionInfo = initRequestHVersionInfo();
        AppLogger.logDebug(tag, "strHLocalVersionInfo=" + strHLocalVersionInfo);
        CDO cdo = new CDO();
        cdo.setStringValue("strSysType", "android");
        cdo.setStringValue("strServiceName", "AppUpVersionService");
        cdo.setStringValue("strTransName", "getAppUpVersion");
        cdo.setStringValue("strServerAPPName", "cloudLoanCGB");
        cdo.setStringValue("strFVersionClient", String.valueOf(frameVersionCode_local));
        cdo.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);
        clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String strResult) {
                CDO resultCdo = CDO.fromXML(strResult);
                CDO cdoReturn = resultCdo.getCDOValue("cdoReturn");
                int nCode = cdoReturn.getIntegerValue("nCode");
                if (nCode == 0) {
                    upgradeDialogManager.hideLoadDialog();
                    response_cdo = resultCdo.getCDOValue("cdoResponse").getCDOValue("cdoVersion");
                    if (mCode == REQUEST_FRAMEVERSION) {
                        try {
                            CDO cdoResponse = resultCdo.getCDOValue("cdoResponse");
                            if (!cdoResponse.isEmpty("secret_Key")) {
                                AppConfig.secretKey  = CryptoUtils.decryptWithKey((resultCdo.getCDOValue("cdoResponse").getStringValue("secret_Key")), "DECRYPTION_KEY_PLACEHOLDER");
                            }
                            if (!cdoResponse.isEmpty("secret1_Key")){
                                AppConfig.secret1Key = CryptoUtils.decryptWithKey((resultCdo.getCDOValue("cdoResponse").getStringValue("secret1_Key")), "DECRYPTION_KEY_PLACEHOLDER");

                            }
                        }catch (Exception e){
                        }
                    }
                    AppLogger.logDebug(tag, "response_cdo=" + response_cdo.toString());
                    handResponseData(response_cdo, mCode);
                } else {
                    if (isDownLoadError && mUpgradeInterface != null) {
                        upgradeDialogManager.hideAllDialog();
                        mUpgradeInterface.onUpgradeFailed(mCode, errorDialogListener);
                    } else {
                        upgradeDialogManager.showNetErrorDialog("退出", cdoReturn.getStringValue("strText"), mCode, errorDialogListener);
                    }
                }
            }
        }, cdo, ziRuForm);
    }

    /**
     * Same request, but first stores the callback that later stages use for progress and failure
     * reporting. It falls back to SplashForm's engine when none is set, and decrypts the keys for
     * every stage without catching decryption errors.
     */
    public void sendRequest(UpgradeCallback upgradeInterface, final int mCode) {
        mUpgradeInterface = upgradeInterface;
        if (isDownLoadError) {
            upgradeDialogManager.showLoadingDialog();
        }
        String strHLocalVersionInfo = initRequestHVersionInfo();
        CDO cdo = new CDO();
        cdo.setStringValue("strSysType", "android");
        cdo.setStringValue("strServiceName", "AppUpVersionService");
        cdo.setStringValue("strTransName", "getAppUpVersion");
        cdo.setStringValue("strServerAPPName", "cloudLoanCGB");
        cdo.setStringValue("strFVersionClient", String.valueOf(frameVersionCode_local));
        cdo.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);
        if (clientEngine == null) {
            clientEngine = SplashForm.clientEngine;
        }
        clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String strResult) {
                CDO resultCdo = CDO.fromXML(strResult);
                CDO cdoReturn = resultCdo.getCDOValue("cdoReturn");
                int nCode = cdoReturn.getIntegerValue("nCode");
                if (nCode == 0) {
                    CDO cdoResponse = resultCdo.getCDOValue("cdoResponse");
                    if (!cdoResponse.isEmpty("secret_Key")) {
                        AppConfig.secretKey  = CryptoUtils.decryptWithKey((resultCdo.getCDOValue("cdoResponse").getStringValue("secret_Key")), "DECRYPTION_KEY_PLACEHOLDER");
                    }
                    if (!cdoResponse.isEmpty("secret1_Key")){
                        AppConfig.secret1Key = CryptoUtils.decryptWithKey((resultCdo.getCDOValue("cdoResponse").getStringValue("secret1_Key")), "DECRYPTION_KEY_PLACEHOLDER");

                    }
                    response_cdo = resultCdo.getCDOValue("cdoResponse").getCDOValue("cdoVersion");
                    handResponseData(response_cdo, mCode);
                } else {
                    upgradeDialogManager.showNetErrorDialog("退出", cdoReturn.getStringValue("strText"), mCode, errorDialogListener);
                }
            }
        }, cdo, ziRuForm);
    }

    /**
     * Builds the JSON array text by hand. For example, {core:"12"} gives [{
     * "strHVersionName":"core","strHVersionCode":"12"}]. The trailing comma is removed before "]",
     * values are not escaped, and an empty map yields "[]".
     */
    private String initRequestHVersionInfo() {
        String strHLocalVersionInfo = "[]";
        try {
            if (versions != null && versions.size() > 0) {
                StringBuilder builder = new StringBuilder("[");
                for (Map.Entry<String, String> info : versions.entrySet()) {
                    String key = info.getKey();
                    String value = info.getValue();
                    builder.append("{ \"strHVersionName\":\"").append(key).append("\",\"strHVersionCode\":\"").append(value).append("\"},");
                }
                builder.deleteCharAt(builder.length() - 1);
                builder.append("]");
                strHLocalVersionInfo = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strHLocalVersionInfo;
    }

    /**
     * Stage dispatcher. A remote framework code that cannot be parsed stays 0 and so never beats
     * the local code. A newer framework creates its task and posts DOWNLOAD_FRAMEVERSION.
     * Otherwise, if the installed app is new or newer than the one last recorded, the bundled
     * assets are extracted (which continues to the zip stage later); if not, the zip stage runs at
     * once.
     */
    public void handResponseData(CDO cdo, int mCode) {
        int frameCode = 0;
        int serverImageCode = 0;
        switch (mCode) {
            case REQUEST_FRAMEVERSION:
                AppLogger.logDebug(TAG, "REQUEST_FRAMEVERSION");
                String frameversionCode_remote = cdo.getStringValue("strFVersionCode");
                try {
                    frameCode = Integer.parseInt(frameversionCode_remote);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (frameCode > frameVersionCode_local) {
                    createFrameDownloadTask(cdo);
                    handler.sendEmptyMessage(DOWNLOAD_FRAMEVERSION);
                } else {
                    // compareAssetsWithLocal() updates the stored app version, so it is evaluated only once
                    boolean assetStatus = compareAssetsWithLocal();
                    AppLogger.logError("ht","compareAssetsWithLocal() = "+assetStatus);
                    if (assetStatus) {
                        loadAssetsZip();
                    } else {
                        handResponseData(cdo, REQUEST_ZIPVERSION);
                    }
                }
                break;
            case REQUEST_ZIPVERSION:
                AppLogger.logDebug(TAG, "REQUEST_ZIPVERSION");
                // With no package to fetch, the flow goes directly to the image stage.
                createZipDownLoadTask(cdo);
                if (tasks.getTasks().size() > 0) {
                    handler.sendEmptyMessage(DOWNLOAD_ZIPVERSION);
                } else {
                    handResponseData(cdo, REQUEST_IMAGEVERSION);
                }
                break;
            case REQUEST_IMAGEVERSION:
                AppLogger.logDebug(TAG, "REQUEST_IMAGEVERSION");
                // An unparsable server image code becomes 0 and is compared by inequality. A local
                // code of 3 with a server code of 0 therefore still triggers a download.
                String strImageVersionCode = cdo.getStringValue("strImageVersionCode");
                try {
                    serverImageCode = Integer.parseInt(strImageVersionCode);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (serverImageCode != imageVersionCode_Local) {
                    handler.sendEmptyMessage(DOWNLOAD_IMAGEVERSION);
                } else {
                    handler.sendEmptyMessage(APP_DOMAINUPDATE);
                }
                break;
        }
    }

    /**
     * A non-zero nCheckMD5 turns on hash checking before extraction. On a retry, only packages
     * that are new, have a changed code, or did not download successfully get a fresh task. If the
     * task map is empty at that point, no task is created and the flow moves on to the image
     * stage.
     */
    private void createZipDownLoadTask(CDO cdo) {
        if (!cdo.isEmpty("nCheckMD5")) {
            if (cdo.getIntegerValue("nCheckMD5") == 0) {
                checkMD5 = false;
            } else {
                checkMD5 = true;
            }
        } else {
            checkMD5 = false;
        }
        ArrayList<UpdateInfo> mList = getUpdateZipInfos(cdo);
        if (mList != null && mList.size() > 0) {
            DownLoadTaskInfo task;
            UpdateInfo info;
            if (isDownLoadError) {
                HashMap<String, BaseUpdateInfo> localTasks = tasks.getTasks();
                if (localTasks != null && localTasks.size() > 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        info = mList.get(i);
                        String key = info.getStrHVersionName();
                        if (localTasks.containsKey(key)) {
                            task = (DownLoadTaskInfo) localTasks.get(key);
                            if (task.getInfo().getStrHVersionCode().equals(info.getStrHVersionCode())) {
                                if (!"1".equals(task.getResult_state())) {
                                    createZipTask(info);
                                }
                            } else {
                                createZipTask(info);
                            }
                        } else {
                            createZipTask(info);
                        }
                    }
                }
            } else {
                for (int i = 0; i < mList.size(); i++) {
                    createZipTask(mList.get(i));
                }
            }
        }
    }

    /**
     * The destination is BASEURL plus the last path segment with its slash, so "x/y/home.zip" is
     * saved as BASEURL + "/home.zip". An nUpgradingModel of 1 marks the task for the progress bar.
     */
    private void createZipTask(UpdateInfo info) {
        DownLoadTaskInfo task = new DownLoadTaskInfo();
        task.setDestUrl(BASEURL + getFileName((info.getStrHTMLURL())));
        task.setSrcUrl(info.getStrHTMLURL());
        task.setmFileSize(info.getnHFileSize());
        task.setInfo(info);
        task.setState(0);
        if (1 == info.getnUpgradingModel()) {
            task.setBarShow(true);
        }
        tasks.addUpgradeTask(info.getStrHVersionName(), task);
    }

    /**
     * The task map is cleared first so the framework task stands alone, keyed by strFrameworkURL
     * as handDownLoadResult expects. The destination set here is only the file name;
     * startDownloadFrame picks the real file. An unparsable nFFileSize gives size 0.
     */
    private void createFrameDownloadTask(CDO cdo) {
        if(cdo.exists("nCheckFrameMD5")){
            if (cdo.getIntegerValue("nCheckFrameMD5") == 0) {
                checkFrameMD5 = false;
            } else {
                checkFrameMD5 = true;
            }
        }else{
            checkFrameMD5 = false;
        }
        if(cdo.exists("strFrameMD5")){
            if(!TextUtils.isEmpty(cdo.getStringValue("strFrameMD5"))){
                strFrameMD5 = cdo.getStringValue("strFrameMD5");
            }
        }
        tasks.getTasks().clear();
        String fileSize = cdo.getStringValue("nFFileSize");
        DownLoadTaskInfo task = new DownLoadTaskInfo();
        task.setSrcUrl(cdo.getStringValue("strFrameworkURL"));
        task.setDestUrl(getFileName(cdo.getStringValue("strFrameworkURL")));
        task.setState(0);
        task.setBarShow(true);
        int size = 0;
        try {
            size = Integer.parseInt(fileSize);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        task.setmFileSize(size);
        tasks.addUpgradeTask(cdo.getStringValue("strFrameworkURL"), task);
    }

    /**
     * Places the APK in the external storage root. A null file, from storage that is not mounted
     * or a failed create, leads to the permission dialog, whose button label depends on whether
     * Android would show a rationale. The progress maximum is the task's size, e.g. 5242880 bytes,
     * and progress messages count toward it.
     */
    public void startDownloadFrame() {
        isDownLoadError = false;
        DownLoadTaskInfo task = (DownLoadTaskInfo) tasks.getTask(response_cdo.getStringValue("strFrameworkURL"));
        app_frame = getFile(getApkDownloadDir(), task.getSrcUrl());
        if (app_frame == null) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                upgradeDialogManager.showPermissionDialog(0, "设置", DIALOG_STATE_PERMISSION, errorDialogListener);
            } else {
                upgradeDialogManager.showPermissionDialog(0, "重试", DIALOG_STATE_PERMISSION, errorDialogListener);
            }
        } else {
                int mMaxProgress = 0;
                mMaxProgress += (int) task.getmFileSize();
                UpgradeRequest.downloadFile(mMaxProgress, task, task.getSrcUrl(), app_frame, handler);
                task.setState(1);
                if (mUpgradeInterface != null) {
                    mUpgradeInterface.showDownloadProgress(mContext, mMaxProgress, -1);
                } else {
                    upgradeDialogManager.showDownloadProgressDialog(mContext, mMaxProgress);
                }

        }
    }

    /**
     * Parses strHVersionInfo with fastjson and maps each element to UpdateInfo with Gson. A
     * package is kept when it is unknown locally or its integer code differs: local home=7 with
     * server 8 or 6 is kept, server 7 is skipped. A parse error ends the loop and returns what was
     * collected so far.
     */
    private ArrayList<UpdateInfo> getUpdateZipInfos(CDO cdo) {
        ArrayList<UpdateInfo> mList = new ArrayList<>();
        try {
            Gson parser = new Gson();
            com.alibaba.fastjson.JSONArray jArray = JSON.parseArray(cdo.getStringValue("strHVersionInfo"));
            int size = jArray.size();
            for (int i = 0; i < size; i++) {
                UpdateInfo info = parser.fromJson(jArray.getString(i), UpdateInfo.class);
                String key = info.getStrHVersionName();
                String value = versions.get(key);
                if (TextUtils.isEmpty(value) || Integer.parseInt(info.getStrHVersionCode()) != Integer.parseInt(value)) {
                    mList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mList;
    }

    /**
     * Returns true on a first run (no saved package codes), when no app version was recorded, or
     * when the recorded code is below the installed versionCode. For example, recorded 20 and
     * installed 21 gives true, and 21 is stored so the next start returns false.
     */
    private boolean compareAssetsWithLocal() {
        boolean extratorAssets = false;
        int appCode = 0;
        try {
            appCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(clientEngine.readAppConfig("localVersionCodes"))) {// first start
            extratorAssets = true;
        } else {
            if (TextUtils.isEmpty(clientEngine.readAppConfig("versionCodeApp"))) {// not first start and not init versioncodeApp
                extratorAssets = true;
            } else {
                int save_code = Integer.parseInt(clientEngine.readAppConfig("versionCodeApp"));
                if(save_code < appCode) {
                    extratorAssets = true;
                }
            }
        }
        if (extratorAssets) {
            clientEngine.putAppConfig("versionCodeApp", "" + appCode);
        }
        return extratorAssets;
    }

    /**
     * Runs on the pool. On a non-empty path it saves the new image code and the link URL, or an
     * empty link when none was sent. APP_DOMAINUPDATE is posted either way so a failed image never
     * stops startup.
     */
    private void startDownLoadImage() {
        Runnable mTask = new Runnable() {
            @Override
            public void run() {
                String imagePath = NetworkDownloader.downloadFile(image_download_dest_path, response_cdo.getStringValue("strImageURL"));
                if (!TextUtils.isEmpty(imagePath)) {
                    clientEngine.putAppConfig("strLocalImageVersionCode", response_cdo.getStringValue("strImageVersionCode"));
                    if(!response_cdo.isEmpty("strLinkUrl")){
                        clientEngine.putAppConfig("strLinkUrl", response_cdo.getStringValue("strLinkUrl"));
                    }else{
                        clientEngine.putAppConfig("strLinkUrl","");
                    }
                }
                handler.sendEmptyMessage(APP_DOMAINUPDATE);
            }
        };
        cachedThreadPool.execute(mTask);
    }

    /**
     * The result flag "1" or "0" is set on the pool thread, and the task object itself is passed
     * back as the message payload to handExtractorResult.
     */
    private void extractorZip(final ExtendedUpdateInfo mTask) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean is_success = ZipExtractorUtils.doZipExtractorWork(mTask.getSrcUrl(), mTask.getDestUrl(), mContext);
                if (is_success)
                    mTask.setResult_state("1");
                else {
                    mTask.setResult_state("0");
                }
                handler.obtainMessage(APP_ZIPEXTRACTOR_RESULT, mTask).sendToTarget();
            }
        };
        cachedThreadPool.execute(task);
    }

    /**
     * Rebuilds download tasks from failed extraction tasks whose result is not "1", copying their
     * state and result so the following retry in createZipDownLoadTask recreates them. The casts
     * assume the failed set holds extraction tasks.
     */
    public void reCreateDownloadZipTask() {
        Iterator<Map.Entry<String, BaseUpdateInfo>> it = tasks.getFailedTasks().entrySet().iterator();
        ArrayList<DownLoadTaskInfo> mList = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry<String, BaseUpdateInfo> entry = it.next();
            String key = entry.getKey();
            ExtendedUpdateInfo mTaskInfo = (ExtendedUpdateInfo) entry.getValue();
            if (!"1".equals(mTaskInfo.getResult_state())) {
                DownLoadTaskInfo mTask = new DownLoadTaskInfo();
                mTask.setState(mTaskInfo.getState());
                mTask.setResult_state(mTaskInfo.getResult_state());
                mTask.setSrcUrl(mTaskInfo.getInfo().getStrHTMLURL());
                mTask.setDestUrl(BASEURL + getFileName(mTaskInfo.getInfo().getStrHTMLURL()));
                mTask.setInfo(mTaskInfo.getInfo());
                mList.add(mTask);
            }
        }
        tasks.getTasks().clear();
        if (mList.size() > 0) {
            for (DownLoadTaskInfo mTask : mList) {
                tasks.addUpgradeTask(mTask.getInfo().getStrHVersionName(), mTask);
            }
        }
    }

    /**
     * Sums sizes of pending tasks into mMaxProgress and of already successful tasks into
     * totalProgress. For example, 3 MB done and 5 MB pending gives the callback a total of 8 MB
     * starting at 3 MB, while the dialog gets a maximum of 5 MB. Without the bar both stay 0. Only
     * pending tasks are started, and each gets the same mMaxProgress.
     */
    public void startDownLoadZip() {
        isDownLoadError = false;
        int mMaxProgress = 0;
        int totalProgress = 0;
        if (isShowBar) {
            Iterator<Map.Entry<String, BaseUpdateInfo>> it = tasks.getTasks().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BaseUpdateInfo> entry = it.next();
                String key = entry.getKey();
                DownLoadTaskInfo mTaskInfo = (DownLoadTaskInfo) entry.getValue();
                if (!"1".equals(mTaskInfo.getResult_state())) {
                    mMaxProgress += (int) mTaskInfo.getmFileSize();
                } else {
                    totalProgress += (int) mTaskInfo.getmFileSize();
                }

            }
            if (mUpgradeInterface != null) {
                mUpgradeInterface.showDownloadProgress(mContext, mMaxProgress + totalProgress, totalProgress);
            } else {
                upgradeDialogManager.showDownloadProgressDialog(mContext, mMaxProgress);
            }
        } else {
            upgradeDialogManager.showLoadingDialog();
        }

        Iterator<Map.Entry<String, BaseUpdateInfo>> it = tasks.getTasks().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, BaseUpdateInfo> entry = it.next();
            String key = entry.getKey();
            DownLoadTaskInfo mTaskInfo = (DownLoadTaskInfo) entry.getValue();
            if (!"1".equals(mTaskInfo.getResult_state())) {
                File mFile = getFile(BASEURL, mTaskInfo.getSrcUrl());
                UpgradeRequest.downloadFile(mMaxProgress, mTaskInfo, mTaskInfo.getSrcUrl(), mFile, handler);
                mTaskInfo.setState(1);
            }
        }
    }

    /**
     * Records the APK path under "apk", then opens the package installer. From Android N on, the
     * URI from Utils.getUri needs the read grant flag so the installer can open it.
     */
    private void installApk(Context context, File file) {
        clientEngine.putAppConfig("apk",file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Utils.getUri(context, file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Creates the directory and an empty file if missing. Any exception gives null, including a
     * null path, since new File(null) throws a NullPointerException.
     */
    private File getFile(String path, String fileName) {
        File file = null;
        try {
            File mFile = new File(path);
            if (!mFile.exists()) {
                mFile.mkdirs();
            }
            file = new File(path, getFileName(fileName));
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    /**
     * Keeps the leading slash: "x/y/a.zip" gives "/a.zip". A path with no slash makes
     * substring(-1) throw.
     */
    private String getFileName(String path) {
        int slashIndex = path.lastIndexOf("/");
        return path.substring(slashIndex, path.length());
    }

    /**
     * Copies the bundled assets.zip into internal storage, extracts it, merges the bundled package
     * codes into versions and saves them. APP_ASSETS_LOCAL_EXTRACTOR_RESULT is posted even after a
     * failed copy or extraction, so the zip stage still runs.
     */
    private void loadAssetsZip() {
        Runnable mTask = new Runnable() {
            @Override
            public void run() {
                zip_copy_dest_path = mContext.getFilesDir().toString() + "/assets.zip";
                boolean flag_zip = FileUtil.copyAsset(mContext, "assets.zip", zip_copy_dest_path);
                if (flag_zip) {
                    boolean flag_extractor = ZipExtractorUtils.doZipExtractorWork(zip_copy_dest_path,zip_extractor_dest_path,mContext);
                    if (flag_extractor) {
                        if (properties == null) {
                            properties = getProperties();
                        }
                        if (properties != null) {
                            Set<Map.Entry<Object, Object>> set = properties.entrySet();
                            for (Map.Entry<Object, Object> entry : set) {
                                versions.put((String) entry.getKey(), (String) entry.getValue());
                            }
                            saveData();
                        }

                    } else {
                        AppLogger.logDebug(TAG, "zip包解压异常");
                    }
                } else {
                    AppLogger.logDebug(TAG, "zip包拷贝异常");
                }
                handler.sendEmptyMessage(APP_ASSETS_LOCAL_EXTRACTOR_RESULT);
            }
        };
        cachedThreadPool.execute(mTask);
    }


    /**
     * Returns null when external storage is not mounted, which makes getFile return null as well.
     */
    private String getApkDownloadDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

    /**
     * Never returns null. A missing asset leaves the Properties empty, and callers then add no
     * entries.
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        try {
            AssetManager assetManager = mContext.getAssets();
            InputStream inputStream = assetManager.open("zipversioncodes.properties");
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * Stores "<millis>_<code>", e.g. "<now>_35". Only the latest postponed version is kept; each
     * call overwrites it.
     */
    public void saveCancelledVersion(String code) {
        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis()).append("_").append(code);
        clientEngine.putAppConfig(CANCELLED_VERSION_KEY, builder.toString());
    }

    /**
     * True only for the same code within REQUEST_INTERVAL of the stored time. An absent value, or
     * a timestamp that will not parse, gives false.
     */
    public boolean isCancelledVersion(String versionCode) {
        try {
            String code = clientEngine.readAppConfig(CANCELLED_VERSION_KEY);
            if (!TextUtils.isEmpty(code)) {
                String[] parts = code.split("_");
                long time = Long.parseLong(parts[0]);
                String savedCode = parts[1];
                long currentTime = System.currentTimeMillis();
                if (savedCode.equals(versionCode) && (currentTime - time) < REQUEST_INTERVAL) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If permission is already granted, the download starts at once. Otherwise it registers for
     * the result under PermissionHelper's code for this permission before requesting, so
     * onRequestPermissionsResult is routed here.
     */
    public void startSDPermission() {
        if (PermissionHelper.getInstance(mContext).isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startDownloadFrame();
        } else {
            PermissionResultDispatcher.getInstance().registerListener(PermissionHelper.PERMISSION_REQUEST_CODES.get(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
            PermissionHelper.getInstance(mContext).requestPermissionWithCode(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionHelper.PERMISSION_REQUEST_CODES.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is examined. A denial shows
        // the permission dialog again, whose button leads back to handPermissionEvent.
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_CODES.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startDownloadFrame();
            else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    upgradeDialogManager.showPermissionDialog(0, "设置", DIALOG_STATE_PERMISSION, errorDialogListener);
                } else {
                    upgradeDialogManager.showPermissionDialog(0, "重试", DIALOG_STATE_PERMISSION, errorDialogListener);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen always returns RESULT_CANCELED, so the grant itself is checked.
        if (requestCode == 2009 && PermissionHelper.getInstance(mContext).isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Other request codes, or a permission that is still denied, are ignored.
            upgradeDialogManager.hideAllDialog();
            startDownloadFrame();
        }
    }

    // check Frame MD5
    private boolean checkFrameMD5(File file) {
        // insure is never changed, so failures return false and a pass returns true. With checking
        // off, the result is always true. With checking on, a missing expected hash gives false,
        // and a mismatch deletes the file before returning false.
        boolean insure = false;

        if(checkFrameMD5){
            if(TextUtils.isEmpty(strFrameMD5)){
                return insure;
            }
            String localMd5 = HashUtil.md5File(file);
            if(!(strFrameMD5.equals(localMd5))){
                try {
                    file.delete();
                    return insure;
                }catch (Exception e){
                    e.printStackTrace();
                    return insure;
                }
            }
        }

        return !insure;
    }

    /**
     * Asks the config service for domain rules. A non-empty result other than "{}" is applied to
     * the engine and written into config.json under "domain" for init to read. Whatever the
     * outcome, the loading dialog is hidden and APP_INIT_START is posted.
     */
    public void getDomainData(){
        CDO requestCDO = new CDO();
        requestCDO.setStringValue("strPlatform", "android");
        requestCDO.setStringValue("strServiceName", "AppConfigService");
        requestCDO.setStringValue("strTransName", "getConfigList");
        requestCDO.setStringValue("strAppVersionCode", String.valueOf(frameVersionCode_local));
        requestCDO.setIntegerValue("nAppType", 4);
        clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String strResult) {
                CDO resultCDO = CDO.fromXML(strResult);
                CDO cdoReturn = resultCDO.getCDOValue("cdoReturn");
                int nCode = cdoReturn.getIntegerValue("nCode");
                if (nCode == 0) {
                    String domain = resultCDO.getCDOValue("cdoResponse").getStringValue("domain");
                    if(!TextUtils.isEmpty(domain) && !"{}".equals(domain)){
                        clientEngine.loadHostRules(domain);
                        try {
                            File file = new File(app_init_path);
                            if (file.exists()){
                                String strings = FileUtil.readFile(app_init_path);
                                JSONObject jsonObject = new JSONObject(strings);
                                JSONObject mJsonObject = new JSONObject(domain);
                                jsonObject.put("domain",mJsonObject);
                                FileUtil.writeFile(mContext,file,jsonObject.toString());
                                FileUtil.readFile(app_init_path);

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    cdoReturn.getStringValue("strText");
                }
                upgradeDialogManager.hideLoadDialog();
                handler.sendEmptyMessage(APP_INIT_START);
            }
        },requestCDO,ziRuForm);
    }

    /**
     * Reads config.json from the extraction directory. rootWindow, the domain host rules and the
     * area id come from it; a JSON error is logged but applyConfig still runs. Then either the
     * guide or autoLogin follows. An empty file shows error 20000 and stops the flow.
     */
    public void init() {

        String rootFormConfig = FileUtil.readFile(app_init_path);
        if (!TextUtils.isEmpty(rootFormConfig)) {
            try{
                JSONObject appConfigJsonObject = new JSONObject(rootFormConfig);
                AppConfig.rootWindow = appConfigJsonObject.getString("rootWindow");
                JSONObject domainJsonObject = appConfigJsonObject.getJSONObject("domain");
                clientEngine.loadHostRules(domainJsonObject.toString());
                clientEngine.setAreaId(clientEngine.readAppConfig("lId"));
            }catch(JSONException e1){
                e1.printStackTrace();
            }

            clientEngine.applyConfig(rootFormConfig);
            if (isShowGuideViews()) {// 第一次跳转到引导页
                clientEngine.createForm("guide/GuideForm", "GuideForm", 1, "", 1);
            } else {

                autoLogin();
            }
        } else {
            clientEngine.showToast("配置文件数据有误(20000)");
        }

    }

    /**
     * With a saved login id, it logs in with the saved token and the stored loginCallback.
     * Otherwise it opens the home form.
     */
    private void autoLogin() {
        String mobile = clientEngine.readAppConfig("strLoginId");
        String password = clientEngine.readAppConfig("strLoginToken");
        if (!TextUtils.isEmpty(mobile)) {
            new LoginManager().loginWithPassword(mContext, clientEngine, mobile, password, loginCallback);
        } else {

            clientEngine.createForm("home/CGForm", "CGForm", 2, "", 1);

        }
    }

    /**
     * True when no guide version is stored or it differs from Config.productType. The guide
     * therefore shows after each product type change.
     */
    public boolean isShowGuideViews() {
        String mGuideVersion = clientEngine.readAppConfig("guide_versioncode");
        if (TextUtils.isEmpty(mGuideVersion) || !Config.productType.equals(mGuideVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Receives the button code of an upgrade dialog, one of the DIALOG_STATE_* values.
     */
    public interface UpgradeDialogListener {
        void onclick(int code);
    }

    /**
     * Receives the code attached to an error or permission dialog, a request, download, extraction
     * or dialog-state value that errorDialogListener turns into a retry.
     */
    public interface ErrorDialogListener {
        void onclick(int code);
    }
}
