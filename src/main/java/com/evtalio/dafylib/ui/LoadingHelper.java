package com.evtalio.dafylib.ui;

import android.app.Activity;

/**
 * 加载动画帮助类
 */
public class LoadingHelper {

	private static LoadingHelper instance = null;
	
	private LoadingDialog loadingDialog = null;
	
	/**
	 * Created on first call without synchronization.
	 */
	public static LoadingHelper getInstance() {
		if (instance == null) {
			instance = new LoadingHelper();
		}
		return instance;
	}

	/**
	 * 显示加载动画
	 * 
	 * @param activity
	 */
	public void showLoading(Activity activity) {
		// Built on the first call and again whenever another activity asks, so the dialog always
		// belongs to the activity that shows it.
		if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
			loadingDialog = new LoadingDialog(activity, "加载中，请稍后...");
			loadingDialog.setOwnerActivity(activity);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * 取消显示动画
	 */
	public void dismissLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
}
