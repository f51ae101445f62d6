package com.evtalio.homemodule.view;

import com.evtalio.bean.LoginInfo;

public interface MineView extends BaseView {
    /**
     * Code 0 asks for authorisation; -1 opens url, when given, under title. A non-empty message is shown.
     */
    void showDetailResult(int code,String title,String url,String message);

    void showInfo(LoginInfo info);

    void showTradeResult(int state, String respText, String respUrl);

    //加载中...
    void showLoading(String s);

    //个人用户开户提示
    void showPersonalAccountSheet();

    //授权检验后跳转
    void jumpTo(String title, String url, int flag);

    //用户姓名
    void showUserName(String realName);
    //企业用户开户提示
    void showCorporateAccountSheet();
    //失败提示
    void showFailure(String failure);
    //显示消息小红点
    void showUnreadDot();

    //打开页面
    void openPage(String url);

    //头像
    void showAvatar(String avatarUrl);

    /**
     * Hides the red dot on messages.
     */
    void hideUnreadDot();


}
