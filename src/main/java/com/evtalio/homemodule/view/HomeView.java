/*
 * Declares the display calls an implementing view must provide, on top of BaseView: banner,
 * product and notice lists, a title and subtitle, a message and an empty state.
 */
package com.evtalio.homemodule.view;

import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.IndexBanner;
import com.evtalio.bean.NameValue;

import java.util.ArrayList;

public interface HomeView extends BaseView{
    //刷新Banner
    void showBanners(ArrayList<IndexBanner> banners);
    //刷新产品列表
    void showProducts(ArrayList<AccountInfo> goods);
    void showSubtitle(String title);
    void showTitle(String title);
    //刷新公告
    void showNotices(ArrayList<NameValue> notices);
    void showMessage(String message);
    void showEmpty();
}
