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
		// Built only on the first call and bound to that first activity; later calls reuse it even
		// with another activity.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(activity, "加载中，请稍后...");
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
