package com.evtalio.homemodule.view;

import com.evtalio.bean.MenuItem;

/**
 * Shared base for HomeView, InvestView and MineView.
 */
public interface BaseView {
    MenuItem getPresenter();
    //登录用户的id (lId)
    String getUserId();

}
