/*
 * Callback contract through which upgrade code reports download progress, pauses, failures, the
 * start of unzipping and completion, passing ErrorDialogListener instances for failure and pause.
 */
package com.bellevex.updatelib;

import android.app.Activity;

public interface UpgradeCallback {

    public void onDownloadProgress(int progress);

    public void onUpgradeFailed(int errorCode, UpgradeVersionController.ErrorDialogListener listener);

    public void onDownloadPaused(int retryCode, String sizeText, UpgradeVersionController.ErrorDialogListener listener);

    public void showDownloadProgress(Activity activity ,int totalSize,int downloadedSize);

    public void onUnzipStarted();

    public void onDownloadFinished();
}
