package com.evtalio.homemodule.view;

import com.evtalio.bean.MenuItem;

/**
 * Shared base for InvestView, ProductView and ProductDetailView.
 */
public interface BaseView {
    MenuItem getPresenter();
    //登录用户的id (lId)
    String getUserId();

}
