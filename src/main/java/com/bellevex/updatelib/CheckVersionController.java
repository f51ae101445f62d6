/*
 * Checks a server for a newer native framework version, then offers to download it, gets storage
 * write permission, downloads it with a progress dialog, can verify its MD5, and opens the system
 * package installer. A call to sendRequest posts the request, and handResponseData compares the
 * server's strFVersionCode with the local code and builds one download task keyed by
 * strFrameworkURL. It then sends DOWNLOAD_FRAMEVERSION to the main-looper handler, which shows the
 * upgrade prompt. The dialog listeners route clicks through startSDPermission or the settings
 * screen to startDownloadFrame. UpgradeRequest.downloadFile reports progress and the final result
 * back through the same handler. Static activity, form and progress, plus response_cdo and the
 * shared task registry, hold the state between these steps, so a version check must succeed before
 * any download call.
 */
package com.bellevex.updatelib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.ziru.activityresult.ActivityResultDispatcher;
import com.evtalio.ziru.activityresult.ActivityResultListener;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.device.permission.PermissionHelper;
import com.evtalio.ziru.device.permission.PermissionResultDispatcher;
import com.evtalio.ziru.device.permission.PermissionResultListener;
import com.evtalio.ziru.util.AppLogger;
import com.bellevex.dialog.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements both listener types so that a return from the app settings screen (code 2009) and the
 * runtime storage permission prompt can both resume the download.
 */
public class CheckVersionController implements ActivityResultListener, PermissionResultListener {

    private final String tag = "CheckVersionController";

    /**
     * The static activity and form are overwritten on every getInstance call, so even a reused
     * instance works with the latest caller's activity.
     */
    private static Activity mContext;
    private static ZiRuForm sZiRuForm;
    private static CheckVersionController checkVersionController = null;

    /**
     * Last successful version-check response; startDownloadFrame and the handler read
     * strFrameworkURL and strFupdateContent from it, so it must be set before either runs.
     */
    public CDO response_cdo = null;
    /**
     * Name-to-code pairs that initRequestHVersionInfo serializes into the request body; when empty
     * the body is "[]".
     */
    private HashMap<String, String> versions = new HashMap<String, String>();

    /**
     * Shared task registry; this class stores at most one task, keyed by the framework URL.
     */
    public UpgradeTasksManager tasks;

    /**
     * Stays 0 when the system data can't be parsed, so any server code above 0 then counts as
     * newer.
     */
    private int frameVersionCode_local;//客户端原生应用兼容库版本号

    //=================下载框架清单部分===========================//
    private UpgradeDialogManager upgradeDialogManager = null;
    /**
     * Download destination, later hashed by checkFrameMD5 and handed to the installer.
     */
    private File app_frame = null;
    /**
     * Static running total of the increments reported in DOWNLOAD_PROGRESS messages; reset to 0
     * when the result message arrives.
     */
    static int progress;

    private String strNetErrorMessage = "网络出现异常，请重新检查网络并重试!";

    /**
     * Set when the user retries after a failed download, so the next DOWNLOAD_FRAMEVERSION message
     * restarts the download without asking again.
     */
    private boolean isDownLoadError = false;
    /**
     * Any non-zero nCheckFrameMD5 turns this on; a missing key turns it off.
     */
    private boolean checkFrameMD5 = false;//是否检查框架包完整性
    /**
     * Keeps the previous value when a later response has no strFrameMD5 or an empty one.
     */
    private String strFrameMD5;


    //获取单例对象
    public static CheckVersionController getInstance(ZiRuForm sZiRuForm, Activity mContext) {
        // A new instance is built when none exists or the activity differs; on the first call the
        // static field is null, equals returns false, and an instance is created.
        boolean contextChanged = !mContext.equals(CheckVersionController.mContext);
        CheckVersionController.mContext = mContext;
        CheckVersionController.sZiRuForm = sZiRuForm;
        if (checkVersionController == null || contextChanged) {
            checkVersionController = new CheckVersionController(sZiRuForm, mContext);
        }
        return checkVersionController;
    }

    /**
     * Reads the local compatibility version and binds the dialog manager to the given activity.
     */
    public CheckVersionController(ZiRuForm sZiRuForm, Activity mContext) {

        tasks = UpgradeTasksManager.getUpgradeTasks();

        //获取原生应用兼容库版本
        try {
            // Expects a JSON array whose first element is the version number; for example, ["12"]
            // gives 12. Any failure leaves the field at 0.
            String versionInfo = sZiRuForm.getClientEngine().getSystemData();
            JSONArray jsonArray = new JSONArray(versionInfo);
            String frameVersionCode_str = jsonArray.getString(0);
            frameVersionCode_local = Integer.parseInt(frameVersionCode_str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        upgradeDialogManager = UpgradeDialogManager.getInstance(mContext, sZiRuForm.getClientEngine());
    }

    /**
     * 升级对话框接口
     */
    private UpgradeVersionController.UpgradeDialogListener upgradeDialogListener = new UpgradeVersionController.UpgradeDialogListener() {

        // Handles the upgrade prompt, the install prompt and the quit choice by request code.
        @Override
        public void onclick(int requestCode) {
            if (requestCode == UpgradeVersionController.DIALOG_STATE_FRAME_DOWNLOAD) {
                // With external storage mounted, the download goes through the permission check;
                // otherwise it starts directly, and getApkDownloadDir then returns null.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    startSDPermission();
                } else {
                    startDownloadFrame();
                }
            } else if (requestCode == UpgradeVersionController.DIALOG_STATE_INSTALL) {
                // Installs only after the MD5 check passes; on a mismatch checkFrameMD5 has
                // already deleted the file, and the re-download dialog appears.
                boolean isFrameComplete = checkFrameMD5(app_frame);
                if (isFrameComplete) {
                    installApk(mContext, app_frame);
                } else {
                    showFrameMD5Dialog();
                }

            } else if (requestCode == UpgradeVersionController.DIALOG_STATE_FRAME_QUITE) {
                tasks.getTasks().clear();
            }
        }
    };

    /**
     * 错误弹出框监听事件
     */
    private UpgradeVersionController.ErrorDialogListener errorDialogListener = new UpgradeVersionController.ErrorDialogListener() {

        @Override
        public void onclick(int requestCode) {

            // REQUEST_FRAMEVERSION comes from a failed version check and DOWNLOAD_FRAMEVERSION
            // from a failed download; both retry by checking the version again first.
            if (requestCode == UpgradeVersionController.REQUEST_FRAMEVERSION) {
                sendRequest();
            } else if (requestCode == UpgradeVersionController.DOWNLOAD_FRAMEVERSION) {
                // The flag makes the handler skip the upgrade prompt and start downloading once
                // the new response arrives.
                isDownLoadError = true;
                sendRequest();
            } else if (requestCode == UpgradeVersionController.DIALOG_STATE_UPGRADE_QUITE) {
                tasks.getTasks().clear();
                isDownLoadError = false;
            }
            else if (requestCode == UpgradeVersionController.DIALOG_STATE_PERMISSION) {
                // When no rationale is due, the app settings screen opens with listener code 2009
                // registered first, so onActivityResult can resume; otherwise the permission is
                // requested again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityResultDispatcher.getInstance().registerListener(2009, CheckVersionController.this);
                    // 获取当前包名
                    String packageName = mContext.getPackageName();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", packageName, null));
                    mContext.startActivityForResult(intent, 2009);
                } else {
                    startSDPermission();//重新授权写内存卡权限
                }
            }
        }
    };

    /**
     * 发送网络请求
     */
    public void sendRequest() {
        // Builds the local-version JSON that goes into the request.
        String local_versions = initRequestHVersionInfo();
        AppLogger.logDebug(tag, "strHLocalVersionInfo=" + local_versions);

        UpgradeRequest.sendRequest(sZiRuForm, mContext, local_versions, UpgradeVersionController.REQUEST_FRAMEVERSION, new UpgradeRequest.VersionCallback() {

            @Override
            public void onSuccess(int requestCode, CDO response_cdo) {
                // Stores the response before handling it, because the handler and
                // startDownloadFrame read it later.
                CheckVersionController.this.response_cdo = response_cdo;
                AppLogger.logDebug(tag, "response_cdo=" + response_cdo.toString());
                upgradeDialogManager.hideAllDialog();
                handResponseData(response_cdo, requestCode);
            }

            @Override
            public void onFailure(int requestCode, String errorMessage) {
                upgradeDialogManager.hideAllDialog();
                // The error dialog's request code routes a retry back to sendRequest through
                // errorDialogListener.
                upgradeDialogManager.showInnerNetErrorDialog("取消", errorMessage, UpgradeVersionController.REQUEST_FRAMEVERSION, errorDialogListener);

            }

        });

    }


    /**
     * 组装客户端原生应用兼容库版本信息
     *
     * @return 客户端版本信息
     */
    private String initRequestHVersionInfo() {
        String strHLocalVersionInfo;
        try {
            HashMap<String, String> components_version = new HashMap<String, String>();
            // Builds the JSON array by hand; for example, {core=3} gives [{
            // "strHVersionName":"core","strHVersionCode":"3"}].
            if (versions != null && versions.size() > 0) {
                StringBuilder str_builder = new StringBuilder("[");
                for (Map.Entry<String, String> entry : versions.entrySet()) {
                    String versionName = entry.getKey();
                    String versionCode = entry.getValue();

                    str_builder.append("{ \"strHVersionName\":\"");
                    str_builder.append(versionName);
                    str_builder.append("\",\"strHVersionCode\":\"");
                    str_builder.append(versionCode);
                    str_builder.append("\"},");
                }

                // Drops the comma after the last object; this branch runs only when at least one
                // entry was appended.
                str_builder.deleteCharAt(str_builder.length() - 1);
                str_builder.append("]");
                strHLocalVersionInfo = str_builder.toString();
            } else {
                strHLocalVersionInfo = "[]";
            }

        } catch (Exception e) {
            // Falls back to an empty array if building fails.
            strHLocalVersionInfo = "[]";
            e.printStackTrace();
        }
        AppLogger.logDebug("strHLocalVersionInfo=" + strHLocalVersionInfo);
        return strHLocalVersionInfo;
    }

    /**
     * @Description 框架相关请求返回数据处理
     */
    public void handResponseData(CDO cdo, int requestCode) {

        // Only REQUEST_FRAMEVERSION responses are handled; other codes are ignored.
        switch (requestCode) {
            case UpgradeVersionController.REQUEST_FRAMEVERSION:
                AppLogger.logDebug(tag, "REQUEST_FRAMEVERSION");
                int frameVersionCode = 0;
                String frameVersionCode_str = cdo.getStringValue("strFVersionCode");
                try {
                    // A missing or non-numeric server code leaves 0, which is not greater than a
                    // local code of 0 or more, so the "latest version" toast shows.
                    frameVersionCode = Integer.parseInt(frameVersionCode_str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                //判断版本号是否需要更新
                if (frameVersionCode > frameVersionCode_local) {//版本更新
                    //创建原生框架任务的升级下载任务并发送消息提示
                    createFrameDownloadTask(cdo);
                    // The prompt is triggered by a message, so the dialog is shown from the
                    // main-looper handler.
                    handler.sendEmptyMessage(UpgradeVersionController.DOWNLOAD_FRAMEVERSION);
                } else {//版本相同
                    // The toast is posted to the main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "当前为最新版本", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    /**
     * @Description 创建原生版本升级下载任务
     */
    private void createFrameDownloadTask(CDO cdo) {

        // Recomputed on every response, so an older setting never carries over.
        if (cdo.exists("nCheckFrameMD5")) {
            int checkFrameMD5Key = cdo.getIntegerValue("nCheckFrameMD5");
            if (checkFrameMD5Key == 0) {
                checkFrameMD5 = false;
            } else {
                checkFrameMD5 = true;
            }
        } else {
            checkFrameMD5 = false;
        }

        if (cdo.exists("strFrameMD5")) {
            if (!TextUtils.isEmpty(cdo.getStringValue("strFrameMD5"))) {
                strFrameMD5 = cdo.getStringValue("strFrameMD5");
            }
        }

        // Clears the registry so it holds only the task for this response.
        tasks.getTasks().clear();

        String nFFileSize = cdo.getStringValue("nFFileSize");
        DownLoadTaskInfo task = new DownLoadTaskInfo();
        task.setSrcUrl(cdo.getStringValue("strFrameworkURL"));
        task.setDestUrl(this.getFileName(cdo.getStringValue("strFrameworkURL")));
        // State 0 here; startDownloadFrame sets 1 once the download is started.
        task.setState(0);
        task.setBarShow(true);

        int nFFileSize_int = 0;
        try {
            // An unparsable size leaves 0 as the task's expected size.
            nFFileSize_int = Integer.parseInt(nFFileSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        task.setmFileSize(nFFileSize_int);
        // Keyed by the framework URL, the same key startDownloadFrame and the result handler use
        // to find it.
        tasks.addUpgradeTask(cdo.getStringValue("strFrameworkURL"), task);
    }

    /**
     * 更新进度条
     */
    private synchronized void upgradeProgress(Message msg) {
        // Adds each reported increment to the total; for example, messages carrying 100, 200 and
        // 300 drive the dialog to 600. A non-Integer obj throws, and the exception is caught.
        try {
            progress += (Integer) msg.obj;
            upgradeDialogManager.updateProgressDialog(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载框架包
     */
    public void startDownloadFrame() {
        // Clears the retry flag so later DOWNLOAD_FRAMEVERSION messages show the prompt again.
        isDownLoadError = false;
        // Requires createFrameDownloadTask to have run for the current response, or the lookup
        // finds no task.
        DownLoadTaskInfo task = (DownLoadTaskInfo) tasks.getTask(response_cdo.getStringValue("strFrameworkURL"));
        app_frame = getFile(getApkDownloadDir(), task.getSrcUrl());
        // A null file means it could not be created, so a permission dialog appears instead; its
        // button leads to settings or a retry, depending on the rationale state.
        if (app_frame == null) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                UpgradeDialogManager.getInstance(mContext, sZiRuForm.getClientEngine()).showPermissionDialog(1, "设置", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
            } else{
                UpgradeDialogManager.getInstance(mContext, sZiRuForm.getClientEngine()).showPermissionDialog(1, "重试", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
            }
            return;
        }
        int fileSize = 0;
        fileSize += task.getmFileSize();
        // The handler is passed so the download can post progress and result messages; the task is
        // then marked started and the progress dialog is sized to the expected total.
        UpgradeRequest.downloadFile(fileSize, task, task.getSrcUrl(), app_frame, handler);
        task.setState(1);
        upgradeDialogManager.showDownloadProgressDialog(mContext,fileSize);
    }

    /**
     * 安装apk
     */
    private void installApk(Context context, File file) {
        Intent i = new Intent("android.intent.action.VIEW");
        //判断文件是否存在
        if (file == null) {
            return;
        }

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Utils.getUri(context, file);
        // From Android N on, the installer is granted read access to the URI that Utils.getUri
        // builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        i.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * 获取安装文件
     *
     * @param fileName 固件 路径名
     * @return 安装文件，创建失败时为null
     */
    private File getFile(String downloadPath, String fileName) {

        // Creates an empty file when it is absent; an IOException yields null, which
        // startDownloadFrame treats as missing permission.
        File file = new File(downloadPath, getFileName(fileName));
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }

        return file;
    }

    private String getFileName(String urlPath) {
        int pos = urlPath.lastIndexOf("/");
        return urlPath.substring(pos, urlPath.length());
    }

    /**
     * 获取apk下载目录
     */
    private String getApkDownloadDir() {
        String path = null;
        // Returns null when storage is not mounted, and File(null, name) then uses the name alone.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();

        }
        return path;
    }

    /**
     * Downloads at once when write permission is held; otherwise it registers this listener before
     * requesting, so the result callback reaches onRequestPermissionsResult.
     */
    public void startSDPermission() {
        // 可以检查是否开启权限，如果检查到有某个权限没有开启可以提示用户去设置开启
        boolean isGranted = PermissionHelper.getInstance(mContext).isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 有权限没有通过，需要申请
        if (isGranted) {
            startDownloadFrame();
        } else {
            // 注册回调接口
            PermissionResultDispatcher.getInstance().registerListener(PermissionHelper.PERMISSION_REQUEST_CODES.get(Manifest.permission.WRITE_EXTERNAL_STORAGE), this);
            // 请求授权
            PermissionHelper.getInstance(mContext).requestPermissionWithCode(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionHelper.PERMISSION_REQUEST_CODES.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }
    }

    /**
     * Acts only on the storage request code with a non-empty result; a denial shows the same
     * settings-or-retry dialog that startDownloadFrame uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //权限申请的回调
        if (requestCode == PermissionHelper.PERMISSION_REQUEST_CODES.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0) {
            // 用户拒绝权限 显示对应提示 您可以弹出对话框提示用户具体的权限的用途，以誊取得用户的权限
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                startDownloadFrame();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    UpgradeDialogManager.getInstance(mContext, sZiRuForm.getClientEngine()).showPermissionDialog(1, "设置", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
                } else{
                    UpgradeDialogManager.getInstance(mContext, sZiRuForm.getClientEngine()).showPermissionDialog(1, "重试", UpgradeVersionController.DIALOG_STATE_PERMISSION, errorDialogListener);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen always returns RESULT_CANCELED, so the grant itself is checked.
        if (PermissionHelper.getInstance(mContext).isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Only a return from the settings screen opened with code 2009 resumes; open dialogs
            // are hidden before downloading.
            if (requestCode == 2009) {
                upgradeDialogManager.hideAllDialog();
                startDownloadFrame();
            }
        }
    }

    /**
     * Returns true when checking is off and false when it is on but no expected hash was received;
     * on a hash mismatch it deletes the file and returns false.
     */
    private boolean checkFrameMD5(File file) {

        if (!checkFrameMD5) {
            return true;
        } else {
            if (TextUtils.isEmpty(strFrameMD5)) {
                return false;
            } else {
                String fileMd5 = HashUtil.md5File(file);
                if (!strFrameMD5.equals(fileMd5)) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * The re-download button clears the task and checks the version again, which builds a fresh
     * task from the new response.
     */
    private void showFrameMD5Dialog() {

        upgradeDialogManager.reDownloadFrame(new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(MessageDialog messageDialog) {
                upgradeDialogManager.hideAllDialog();
                tasks.getTasks().clear();
                sendRequest();
            }
        });
    }


    /**
     * 接收处理消息
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper and handles the messages from handResponseData and
        // UpgradeRequest.downloadFile.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UpgradeVersionController.DOWNLOAD_FRAMEVERSION://弹出更新框------------------------------------------------------

                    AppLogger.logDebug(tag, "DOWNLOAD_FRAMEVERSION");

                    // After a failed download the user already chose to retry, so the download
                    // restarts without the prompt.
                    if (isDownLoadError) {
                        startDownloadFrame();
                        return;
                    }
                    upgradeDialogManager.showUpgradeSelectRemindDialogNew("立即更新", "稍后再说", tasks.formatUpdateContent(
                            response_cdo.getStringValue("strFupdateContent")), upgradeDialogListener);
                    break;
                case UpgradeVersionController.DOWNLOAD_PROGRESS://更新进度条
                    AppLogger.logDebug(tag, "DOWNLOAD_PROGRESS");
                    upgradeProgress(msg);
                    break;
                case UpgradeVersionController.DOWNLOAD_RESULTSTATE://结果状态-----------------------------显示安装
                    AppLogger.logDebug(tag, "DOWNLOAD_RESULTSTATE");
                    // Resets the static total so the next download's progress starts from zero.
                    progress = 0;
                    upgradeDialogManager.hideProgressDialog();

                    DownLoadTaskInfo task = (DownLoadTaskInfo) tasks.getTasks().get(response_cdo.getStringValue("strFrameworkURL"));
                    // Result state "1" leads to the install prompt; state "2" first switches the
                    // download host and then shows the error dialog; any other state shows the
                    // error dialog directly. The error dialog's DOWNLOAD_FRAMEVERSION code makes a
                    // retry set isDownLoadError.
                    if ("1".equals(task.getResult_state())) {
                        upgradeDialogManager.showUpgradeRemindDialog(UpgradeVersionController.DIALOG_STATE_INSTALL, "立即安装", "提示", "下载成功", upgradeDialogListener);
                    } else if ("2".equals(task.getResult_state())) {
                        UpgradeHostConfig.switchDownloadHost(task.getSrcUrl());
                        upgradeDialogManager.showInnerNetErrorDialog("取消", strNetErrorMessage + "(10005)", UpgradeVersionController.DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    } else {
                        upgradeDialogManager.showInnerNetErrorDialog("取消", strNetErrorMessage + "(10005)", UpgradeVersionController.DOWNLOAD_FRAMEVERSION, errorDialogListener);
                    }

                    break;

                default:
                    break;
            }

        }
    };


}
