package com.evtalio.homemodule.view;

import com.evtalio.bean.MenuItem;

/**
 * Shared base for InvestView, ProductView and ProductDetailView.
 */
public interface BaseView {
    MenuItem getPresenter();
    //标题
    String getTitle2();

}
