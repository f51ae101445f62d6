/*
 * Checks with the server for a newer app version and downloads update files. sendRequest builds a
 * version-check CDO and sends it through the form's client engine. The engine's XML reply reaches
 * a VersionCallback as either the cdoVersion record or the nonzero nCode. downloadFile runs on its
 * own thread and uses the shared OkHttpClient. It first passes the URL through handDownLoadUrl,
 * then streams the body into the target file. It posts progress messages when UpgradeTasksManager
 * reports a progress bar is wanted. It ends by posting the task to the handler with result state
 * "1", "0" or "2", which the task manager's queries read later.
 */
package com.bellevex.updatelib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.dafylib.util.FileUtil;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.evtalio.ziru.net.retry.RetryManager;
import com.evtalio.ziru.util.AppLogger;
import com.bellevex.splash.SplashForm;
import com.bellevex.update.BaseUpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class UpgradeRequest {

    /**
     * Divisor that turns the file size into a progress step of about one percent of the bytes.
     */
    private static final int PERCENT = 100;
    private static final String tag = "UpgradeRequest";

    /**
     * Shared by every download thread. The 10-second read timeout makes a stalled stream throw,
     * and that counts as a failed attempt in downloadFile's outer loop.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)       //超时
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Result of sendRequest: onSuccess gets the caller's requestCode with the cdoVersion record,
     * and onFailure gets the nonzero nCode from cdoReturn.
     */
    public interface VersionCallback {
        void onSuccess(int requestCode, CDO result);

        void onFailure(int code, String msg);
    }

    public static void sendRequest(ZiRuForm form, Activity activity, String strHLocalVersionInfo, final int requestCode, final VersionCallback mListener) {
        CDO cdoReq = new CDO();
        cdoReq.setStringValue("strSysType", "android");
        cdoReq.setStringValue("strServiceName", "AppUpVersionService");
        cdoReq.setStringValue("strTransName", "getAppUpVersion");
        cdoReq.setStringValue("strServerAPPName", "cloudLoanCGB");
        try {
            // The system data is parsed as a JSON array whose first element is taken as the client
            // version; if that fails, the request is still sent without strFVersionClient.
            String clientInfo = form.getClientEngine().getSystemData();
            JSONArray array = new JSONArray(clientInfo);
            String version = array.getString(0);
            cdoReq.setStringValue("strFVersionClient", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.logDebug(tag, "strHLocalVersionInfo=" + strHLocalVersionInfo);
        cdoReq.setStringValue("strHLocalVersionInfo", strHLocalVersionInfo);

        form.getClientEngine().invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                // The reply arrives asynchronously as XML; success is judged only by nCode inside
                // cdoReturn, and the version data sits under cdoResponse/cdoVersion.
                CDO cdoRes = CDO.fromXML(result);
                CDO cdoReturn = cdoRes.getCDOValue("cdoReturn");
                int nCode = cdoReturn.getIntegerValue("nCode");
                if (nCode == 0) {
                    CDO cdoResponse = cdoRes.getCDOValue("cdoResponse");
                    CDO cdoVersion = cdoResponse.getCDOValue("cdoVersion");
                    mListener.onSuccess(requestCode, cdoVersion);
                } else {
                    mListener.onFailure(nCode, "网络错误");
                }
            }
        }, cdoReq, SplashForm.instance);

    }

    /**
     * Returns at once; the work happens on a new thread. fileSize is used only to size progress
     * steps. The outcome is reported through the task's result state: "1" for HTTP 200, "0" for a
     * non-retryable status, and "2" for a retryable status, a connection that failed three times,
     * or a read error on the third attempt.
     */
    public static void downloadFile(final int fileSize, final BaseUpdateInfo taskInfo, final String httpUrl, final File file, final Handler handler) {

        new Thread() {

            @Override
            public void run() {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // Read once before downloading, so later changes to the task set do not switch
                // progress messages on or off mid-download.
                boolean show = UpgradeTasksManager.getUpgradeTasks().isShowProgressBar();
                String requestUrl = handDownLoadUrl(httpUrl);
                AppLogger.logError("======requestUrl===" + requestUrl);
                // Up to three attempts; an exception while reading or writing deletes the file and
                // tries again, and only the third such failure is reported.
                for (int i = 0; i < 3; i++) {
                    Response response = null;
                    try {
                        Request request = new Request.Builder().url(requestUrl).build();
                        // 请求连续失败时直接结束下载，不再重试读取
                        try {
                            // Only execute() is retried here, three times in a row; the third
                            // exception is rethrown to the catch below, which reports state "2"
                            // and leaves the whole method without any outer retry.
                            for (int j = 0; j < 3; j++) {
                                try {
                                    response = okHttpClient.newCall(request).execute();
                                    break;
                                } catch (Exception e) {
                                    if (j < 2) {
                                        AppLogger.logError("======retry===" + requestUrl);
                                    } else {
                                        throw e;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The file is deleted so no partial or stale content stays behind
                            // after a failed connection.
                            if (null != file) {
                                FileUtil.deleteFileOnly(file);
                            }
                            e.printStackTrace();
                            AppLogger.logDebug("exception==" + e.getMessage());
                            taskInfo.setResult_state("2");
                            AppLogger.logError("============download_Exception");
                            Message message = new Message();
                            message.what = UpgradeVersionController.DOWNLOAD_RESULTSTATE;
                            message.obj = taskInfo;
                            handler.sendMessage(message);
                            return;
                        }

                        if (response.code() == 200) {
                            is = response.body().byteStream();
                            int sum = 0;
                            fos = new FileOutputStream(file);
                            int progress = 0;
                            // For example, fileSize 2,048,000 gives total 20,480, so a message is
                            // posted after roughly each 20 KB read; any fileSize below 100 gives
                            // 0, so every read posts one.
                            int total = fileSize / PERCENT;
                            while ((len = is.read(buf)) != -1) {
                                sum += len;
                                fos.write(buf, 0, len);

                                if (show) {
                                    progress += len;
                                    if (progress >= total) {
                                        // The message carries the bytes read since the previous
                                        // message, not a running total, so the receiver must add
                                        // them up.
                                        Message progressMessage = handler.obtainMessage(UpgradeVersionController.DOWNLOAD_PROGRESS, progress);
                                        progressMessage.sendToTarget();
                                        progress = 0;
                                    }
                                }
                            }

                            // Sends the last partial step so the reported increments add up to all
                            // bytes written.
                            if (show) {
                                if (progress > 0) {
                                    Message progressMessage = handler.obtainMessage(UpgradeVersionController.DOWNLOAD_PROGRESS, progress);
                                    progressMessage.sendToTarget();
                                }
                            }

                            fos.flush();

                            taskInfo.setResult_state("1"); //下载成功传1
                            AppLogger.logError("download_success");

                        } else {
                            // RetryManager decides which status codes count as retryable. Those
                            // get "2", which isNeedSwitchHost looks for; all others get "0", which
                            // getFailedTasks collects.
                            if (RetryManager.isRetryStatus(response.code())) {
                                AppLogger.logDebug("RetryStatusCode======" + response.code());
                                taskInfo.setResult_state("2");
                            } else {
                                taskInfo.setResult_state("0"); //下载失败传0
                            }
                            AppLogger.logError("download_failure");
                            if (null != file) {
                                FileUtil.deleteFileOnly(file);
                            }
                        }

                        // Both the 200 and the non-200 outcome reach this point; the result is
                        // posted 500 ms later and the outer retry loop stops.
                        Message message = new Message();
                        message.what = UpgradeVersionController.DOWNLOAD_RESULTSTATE;
                        message.obj = taskInfo;
                        AppLogger.logError("============download_success");

                        handler.sendMessageDelayed(message, 500);
                        break;
                    } catch (Exception e) {
                        // The file is deleted on every failed attempt, so the next attempt opens a
                        // fresh FileOutputStream from the beginning.
                        if (null != file) {
                            FileUtil.deleteFileOnly(file);
                        }
                        // i == 2 is the third and last attempt, the only one that reports a
                        // result; earlier ones just log and loop.
                        if (i >= 2) {
                            e.printStackTrace();
                            AppLogger.logDebug("exception==" + e.getMessage());
                            taskInfo.setResult_state("2");
                            AppLogger.logError("============download_Exception2222");
                            AppLogger.logError("============name=" + taskInfo.getInfo().getStrHVersionName() + "===resultState=" + taskInfo.getResult_state());
                            Message message = new Message();
                            message.what = UpgradeVersionController.DOWNLOAD_RESULTSTATE;
                            message.obj = taskInfo;
                            handler.sendMessage(message);
                        } else {
                            AppLogger.logError("=====retryRead=======" + requestUrl);
                        }
                    } finally {
                        // Runs after every attempt, including the early return above. Close errors
                        // are ignored so they cannot change the state already reported.
                        try {
                            if (response != null) {
                                response.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        } catch (IOException e) {

                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }


    public static String handDownLoadUrl(String requestUrl) {
        try {
            String downloadUrl = UpgradeHostConfig.getHostForUrl(requestUrl);
            if (!TextUtils.isEmpty(downloadUrl)) {
                AppLogger.logDebug("handDownLoadUrl==downloadUrl==" + downloadUrl);
                URL mUrl = new URL(downloadUrl);

                URL mRequestUrl = new URL(requestUrl);
                String targetHost = mUrl.getHost();
                String host = mRequestUrl.getHost();
                requestUrl = requestUrl.replace(host, targetHost);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.logDebug("handDownLoadUrl==requestUrl==" + requestUrl);
        return requestUrl;
    }
}
