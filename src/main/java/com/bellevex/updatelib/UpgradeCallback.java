package com.bellevex.updatelib;

import android.app.Activity;

public interface UpgradeCallback {

    public void onStatusChanged(int progress);

    public void onVersionChecked(int versionCode, UpgradeVersionController.ErrorDialogListener listener);

    public void onUpdateFound(int versionCode, String versionName, UpgradeVersionController.ErrorDialogListener listener);

    public void showUpgradeDialog(Activity activity ,int flag,int type);

    public void onDownloadStarted();

    public void onDownloadFinished();
}
