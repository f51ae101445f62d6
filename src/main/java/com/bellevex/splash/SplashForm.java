/*
 * Drives the splash screen. It loads the local app init configuration into the client engine,
 * starts a version check and download through UpgradeVersionController, and shows download, unzip,
 * pause and error states with a retry button. It also receives login results: success launches the
 * gesture screen through a native call, and failure clears stored session values and opens the
 * home form. The static instance and clientEngine are set in initViews, and LoginManager sends its
 * requests with that instance. Download state is shared between the callbacks, so
 * showDownloadProgress must come before onDownloadProgress, which divides by totalSize.
 */
package com.bellevex.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.dafylib.util.FileUtil;
import com.evtalio.dafylib.util.SizeFormatter;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.updatelib.UpgradeCallback;
import com.bellevex.updatelib.UpgradeVersionController;
import com.bellevex.updatelib.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:启动页
 */
public class SplashForm extends ZiRuForm implements View.OnClickListener, LoginManager.LoginCallback, UpgradeCallback {

    /**
     * Holds the same route string that onLoginFailed passes to createForm as a literal.
     */
    public static final String HOME_ROUTE = "home/CGForm";
    public static final String GUIDE_ROUTE = "guide/GuideForm";

    /**
     * Set in initViews, so it points at the latest created splash form; LoginManager passes it
     * with each request.
     */
    public static SplashForm instance;
    //更新UI元素
    private TextView titleView, leftText, rightText, nextButton;
    private ProgressBar progressBar;
    private View progressPanel;
    /**
     * Total bytes of the current download, set by showDownloadProgress.
     */
    private long totalSize;
    private UpgradeVersionController.ErrorDialogListener retryHandler;
    public static ZiRuEngine clientEngine;
    /**
     * Code handed back to retryHandler when the retry button is tapped; set by onUpgradeFailed and
     * onDownloadPaused.
     */
    private int errorCode;
    /**
     * Bytes downloaded before this session; it is added to every progress offset.
     */
    private int resumeOffset;
    /**
     * resumable is set when a partial download exists. retryPending marks that the last failure
     * was an unzip error, so onClick retries extraction.
     */
    private boolean resumable, retryPending;
    /**
     * lastPercent is the percentage without its % sign, captured from rightText after an error on
     * a resumable download. While it is set, progress is only redrawn once it passes this value.
     */
    private String lastPercent, progressText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splashform, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置全屏
        Utils.fullScreen(getZRActivity());
    }

    private void initViews(View view) {
        clientEngine = this.getClientEngine();
        instance = this;
        clientEngine.readAppConfig("lId");
        // The area id is set from the stored lId before the init file is read, and again after the
        // host rules load.
        clientEngine.setAreaId(clientEngine.readAppConfig("lId"));
        File appInitFile = new File(UpgradeVersionController.app_init_path);
        // Without the init file the engine keeps its defaults, and the upgrade check still starts.
        if (appInitFile.exists()) {
            String appInitStr = FileUtil.readFile(UpgradeVersionController.app_init_path);
            if (!TextUtils.isEmpty(appInitStr)) {
                // A JSONException here skips only the rootWindow, the host rules and the second
                // area id. applyConfig after the catch still receives the whole non-empty string.
                try {
                    JSONObject appInitJson = new JSONObject(appInitStr);
                    AppConfig.rootWindow = appInitJson.getString("rootWindow");//改变根控件名称
                    //读取是否有本地配置的域名信息
                    clientEngine.loadHostRules(appInitJson.getJSONObject("domain").toString());
                    clientEngine.setAreaId(clientEngine.readAppConfig("lId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //加载应用配置信息
                clientEngine.applyConfig(appInitStr);
            }
        }

        progressPanel = view.findViewById(R.id.ll_splash_down);
        titleView = (TextView) view.findViewById(R.id.tv_dialog_top_title);
        progressBar = (ProgressBar) view.findViewById(R.id.splash_pb_propress_bar);
        leftText = (TextView) view.findViewById(R.id.tv_left);
        rightText = (TextView) view.findViewById(R.id.tv_right);
        nextButton = (TextView) view.findViewById(R.id.tv_splash_next);
        nextButton.setOnClickListener(this);
        RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.dafy_rl_splash);
        startUpgrade(rootView);
        // 在加载完引擎配置信息后,将已启动标识设为true
        clientEngine.putAppConfig("launch", "true");
    }

    /**
     * 启动更新
     */
    private void startUpgrade(RelativeLayout rootView) {
        // The login callback is registered before the frame-version request goes out.
        UpgradeVersionController.getInstance(getZRActivity(), this).setLoginCallback(this);
        UpgradeVersionController.getInstance(getZRActivity(), this).sendRequest(this, UpgradeVersionController.REQUEST_FRAMEVERSION);
    }

    //引擎的下载回调
    @Override
    public void onDownloadProgress(int offset) {
        // For example, a resumeOffset of 2,097,152 plus an offset of 1,048,576 gives 3,145,728
        // bytes, which is 30 percent of a 10,485,760-byte total.
        int currentSize = resumeOffset + offset;
        if (currentSize >= totalSize) {
            titleView.setText("下载完成");
        }
        //如果第一次不是下载0< lastPercent< 100
        if (!TextUtils.isEmpty(lastPercent)) {
            // The integer percent is compared with the value saved at the last error. With
            // lastPercent at 25, 30 percent redraws, while 20 percent leaves the old display
            // untouched.
            if ((resumeOffset + offset) * 100L / totalSize > Integer.parseInt(lastPercent)) {
                progressBar.setProgress(currentSize);
                if (currentSize < totalSize) {
                    String perStr = Utils.fmtPercent(currentSize, totalSize);
                    // A formatted percent of 99 is shown as 100, and the title switches to the
                    // finished text.
                    if (perStr.equals(String.valueOf(99))) {
                        perStr = "100";
                        titleView.setText("下载完成");
                    }
                    rightText.setText(perStr + "%");
                    // Rounds up to a tenth of a megabyte: 1,600,000 bytes is 15.26 tenths, ceil
                    // gives 16, and 1.6 is shown.
                    double current = Math.ceil(10 * currentSize / (1024 * 1024.0)) / 10f;
                    String currentStr = String.valueOf(current);
                    leftText.setText(Utils.formatOne(currentStr) + "M/" + Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M");
                } else if (currentSize >= totalSize) {
                    rightText.setText("100%");
                    leftText.setText(Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M/" + Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M");
                }
            }
        } else {
            //如果下载第一次的大小,如果下载大小 < 总大小
            if (currentSize < totalSize) {
                // Without a saved percent, every callback below the total redraws the bar and
                // labels.
                progressBar.setProgress(currentSize);
                rightText.setText(Utils.fmtPercent(currentSize, totalSize) + "%");
                double current = Math.ceil(10 * currentSize / (1024 * 1024.0)) / 10f;
                String currentStr = String.valueOf(current);
                leftText.setText(Utils.formatOne(currentStr) + "M/" + Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M");
            } else if (currentSize >= totalSize) {
                rightText.setText("100%");
                leftText.setText(Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M/" + Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M");
            }
        }
    }

    //引擎的确认下载回调
    @Override
    public void showDownloadProgress(Activity activity, int totalSize, int downloadedSize) {
        // -1 means nothing was downloaded before. Any other value becomes the resume point added
        // to later offsets, and the labels keep their old text until the next progress call.
        if (downloadedSize != -1) {
            resumeOffset = downloadedSize;
            resumable = true;
        } else {
            rightText.setText("0%");
            leftText.setText("0.0M" + "/" + Utils.formatOne(String.valueOf(totalSize / (1024 * 1024.0))) + "M");
        }
        titleView.setText("下载中...");
        this.totalSize = totalSize;
        // The bar counts bytes, so setProgress receives byte totals, not percentages.
        progressBar.setMax((int) this.totalSize);
        progressPanel.setVisibility(View.VISIBLE);
    }

    //引擎升级回调
    @Override
    public void onUpgradeFailed(int errorCode, UpgradeVersionController.ErrorDialogListener listener) {
        // Cleared first, so a download error that follows an earlier unzip error retries the
        // download, not the extraction.
        retryPending = false;
        this.retryHandler = listener;
        // An unzip failure resets the labels and bar to zero and sets retryPending, so the next
        // tap retries with APP_ZIPEXTRACTOR.
        if (UpgradeVersionController.APP_ZIPEXTRACTOR == errorCode) {//解压失败
            progressPanel.setVisibility(View.VISIBLE);
            retryPending = true;
            titleView.setText("解压失败...");
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("继续下载");
            String sizeText = SizeFormatter.formatMegabytes(totalSize);
            leftText.setText("0.0M" + "/" + sizeText);
            rightText.setText("0%");
            progressBar.setProgress(0);
        } else {//下载失败
            titleView.setText("下载出错...");
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText("继续下载");
            this.errorCode = errorCode;
            // Strips the trailing % from the shown text, so 42% becomes 42 and a resumed download
            // does not redraw until it passes that value.
            if (resumable && rightText.length() > 0) {
                progressText = rightText.getText().toString();
                int length = progressText.length();
                lastPercent = progressText.substring(0, length - 1);
            }
        }
    }

    @Override
    public void onDownloadPaused(int retryCode, String sizeText, UpgradeVersionController.ErrorDialogListener errorDialogListener) {
        // A pause resets the labels to zero but leaves resumeOffset and lastPercent as they were.
        leftText.setText("0.0M" + "/" + sizeText);
        rightText.setText("0%");
        progressPanel.setVisibility(View.VISIBLE);
        titleView.setText("暂停下载...");
        progressPanel.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("继续下载");
        this.retryHandler = errorDialogListener;
        errorCode = retryCode;
    }

    @Override
    public void onUnzipStarted() {
    }

    @Override
    public void onDownloadFinished() {
        titleView.setText("资源解压中, 不消耗流量...");
    }

    @Override
    public void onClick(View v) {
        titleView.setText("下载中...");
        nextButton.setVisibility(View.GONE);
        if (retryPending) {
            errorCode = UpgradeVersionController.APP_ZIPEXTRACTOR;
        }
        // The button is made visible only by onUpgradeFailed and onDownloadPaused, and each stores
        // the listener it receives before a tap can reach this line.
        retryHandler.onclick(errorCode);
    }

    @Override
    public void onLoginSuccess() {
        // Launches the gesture screen through a native class call with gesturefrom 0. The result
        // callback is empty, so this form does not react to the outcome.
        clientEngine.callNative(this, "1", "class://native.apk/com.bellevex.gesturepassword.GestureUtils", "startGesture", "{\"gesturefrom\":0}", new ResultCallback() {
            @Override
            public void onResult(String s, int i, JSONObject result) {
            }
        });

    }

    @Override
    public void onLoginFailed() {
        // Clears the stored login values, including the gesture-reset flag, before opening the
        // home form.
        clientEngine.putAppConfig("isforgetgesture", "");
        clientEngine.putAppConfig("lId", "");
        clientEngine.putAppConfig("isLogin", "");
        clientEngine.putAppConfig("strLoginToken", "");
        clientEngine.createForm("home/CGForm", "CGForm", 2, "", 1);
    }


}
