package com.evtalio.homemodule.view;

import com.evtalio.bean.LoginInfo;

public interface MineView extends BaseView {
    /**
     * Same code, message and examine as showResult, plus a finish string.
     */
    void showDetailResult(int code,String message,String examine,String finish);

    void showInfo(LoginInfo info);

    void showResult(int code, String message, String examine);

    //加载中...
    void showLoading(String s);

    //隐藏加載框
    void hideLoading();

    //刷新进度
    void showProgress(String s, String type, int progress);

    //提示
    void showToast(String succeeded);
    //成功提示
    void showSuccess();
    //失败提示
    void showFailure(String failure);
    //重试提示
    void showRetry();

    //警告
    void showWarning(String warning);

    //通知
    void showNotice(String notice);

    /**
     * Empties the input fields on the detail screen.
     */
    void clearInput();


}
