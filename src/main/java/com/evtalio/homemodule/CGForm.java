/*
 * Builds the home tab. It inflates the shared footer layout, then swaps the container content for
 * the index layout: banner, notice marquee, link texts, VIP entry and a product list with a footer
 * marquee. The product list is first filled from a per-user cache. Each time the form gains focus,
 * a new DataLoader requests banners, notices and products, and the results come back through the
 * show* callbacks. Those callbacks redraw the views, end pull-to-refresh and re-save the cache.
 * Every tap handler shares lastClickTime for an 800 ms debounce and opens its target through
 * clientEngine.createForm.
 */
package com.evtalio.homemodule;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtalio.CGUtils.FormatUtils;
import com.evtalio.CGUtils.PageUrls;
import com.evtalio.CGUtils.ViewUtils;
import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.IndexBanner;
import com.evtalio.bean.MenuItem;
import com.evtalio.bean.NameValue;
import com.evtalio.presenter.DataLoader;
import com.evtalio.homemodule.view.HomeView;
import com.evtalio.widget.MarqueeView;
import com.evtalio.widget.ObservableScrollView;
import com.evtalio.widget.banner.Banner;
import com.evtalio.widget.banner.BannerImageLoader;
import com.evtalio.widget.banner.OnBannerClickListener;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * Home tab form with banner, notices and product list. The show* overrides are the HomeView
 * callbacks, and DataLoader is built with this form.
 */
public class CGForm extends ZiRuForm implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, HomeView, ProductListAdapter.ItemClickListener {

    /**
     * Set to this in onCreateView, so it always refers to the most recently created home form.
     */
    public static CGForm instance;

    /**
     * Overwritten by each onCreateView. The home repositories send their requests through it.
     */
    public static ZiRuEngine clientEngine;

    /**
     * List modes passed to ProductListAdapter and handed back in onItemClick. This form builds its
     * list only with LIST_TYPE_HOME.
     */
    public static final int LIST_TYPE_HOME = 0;
    public static final int LIST_TYPE_INVEST = 1;
    public static final int LIST_TYPE_EXTRA = 2;

    /**
     * Read once at class load from the system property ziru.fileServerUrl, with the default used
     * when it is unset. It is static and not final, so other code can reassign it.
     */
    public static String FILE_SERVER_URL = System.getProperty("ziru.fileServerUrl", "http://file.example");

    private RadioGroup radioGroup;
    private RadioButton indexRadio;
    private RadioButton investRadio;
    private RadioButton mineRadio;

    private LinearLayout contentContainer;
    private LinearLayout vipContainer;

    private View indexView;
    private ObservableScrollView indexScrollView;
    private SmartRefreshLayout refreshLayout;
    private Banner banner;
    /**
     * The last banner list drawn. showBanners compares each new response against it to skip
     * redrawing identical data. It starts empty.
     */
    private ArrayList<IndexBanner> bannerItems;

    private View noticeContainer;
    private MarqueeView noticeMarquee;
    private TextView riskControlText;
    private TextView moneyText;
    private TextView announceText;

    /**
     * Shared by all tap handlers in this form: link texts, VIP, banner, both marquees and product
     * items. A tap on one blocks taps on the others for the interval.
     */
    private long lastClickTime;
    /**
     * The check is strictly greater than. For taps at 1000 ms and 1500 ms, the second is dropped
     * (500 ≤ 800). A tap at 1900 ms passes (900 > 800). A gap of exactly 800 ms is dropped.
     */
    public static final int CLICK_INTERVAL_MS = 800;

    private ListView productListView;
    private ProductListAdapter productAdapter;
    private ArrayList<AccountInfo> productItems;

    private MarqueeView footMarquee;

    private DataLoader dataLoader;

    /**
     * Base cache key. loadProducts appends the "lId" config value, so "7" gives "indexlist7".
     * showProducts writes under the same key.
     */
    String listCacheKey = "indexlist";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assigned first because initIndexView reaches loadProducts, which reads config through
        // clientEngine.
        clientEngine = this.getClientEngine();
        instance = this;
        // The same "lId" config value is used here as the area id, as the product cache key suffix
        // and as getUserId's result.
        clientEngine.setAreaId(clientEngine.readAppConfig("lId"));

        View containerView = inflater.inflate(R.layout.layout_fragment_gcb, container, false);
        // Starting the debounce clock at creation means taps in the first 800 ms after the view is
        // built are ignored.
        lastClickTime = System.currentTimeMillis();
        radioGroup = (RadioGroup) containerView.findViewById(R.id.cg_rg_footer);
        indexRadio = (RadioButton) containerView.findViewById(R.id.cg_rb_index);
        // Checked before the listener is attached at 465, so this initial check fires no
        // onCheckedChanged callback.
        indexRadio.setChecked(true);
        investRadio = (RadioButton) containerView.findViewById(R.id.cg_rb_invest);
        mineRadio = (RadioButton) containerView.findViewById(R.id.cg_rb_mine);
        contentContainer = (LinearLayout) containerView.findViewById(R.id.container);

        radioGroup.setOnCheckedChangeListener(this);

        DrawerLayout drawerLayout = (DrawerLayout) containerView.findViewById(R.id.drawer_layout);
        // The drawer stays closed and cannot be swiped open on this form.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Needs contentContainer, which was found above, because it replaces that container's
        // children.
        initIndexView();

        return containerView;
    }

    @Override
    public void onFormFocused() {
        super.onFormFocused();
        // Restores the footer state on each focus. onCheckedChanged ignores the index id, so no
        // navigation follows.
        indexRadio.setChecked(true);

        // Remote data is requested on every focus, not at creation. Until the first focus, only
        // cached products are visible.
        loadIndexData();

    }

    /**
     * 初始化主视图
     */
    private void initIndexView() {
        bannerItems = new ArrayList<>();

        indexView = LayoutInflater.from(this.getZRActivity()).inflate(R.layout.layout_index, null);

        //初始化下拉刷新控件
        indexScrollView = (ObservableScrollView) indexView.findViewById(R.id.observablescrollveiw);
        refreshLayout = (SmartRefreshLayout) indexView.findViewById(R.id.refresh_index);
        //设置下拉滚动监听
        TextView titleView = (TextView) indexView.findViewById(R.id.tv_title);
        View titleLine = indexView.findViewById(R.id.line_index_title);
        //绑定
        indexScrollView.setViews(titleView, titleLine);


        //初始化banner控件
        banner = (Banner) indexView.findViewById(R.id.index_banner);

        //初始化公告控件
        noticeContainer = indexView.findViewById(R.id.scrollmsg);
        noticeMarquee = (MarqueeView) indexView.findViewById(R.id.marqueeView);
        riskControlText = (TextView) indexView.findViewById(R.id.index_tv_ristcontrol);
        moneyText = (TextView) indexView.findViewById(R.id.index_tv_moneysm);
        announceText = (TextView) indexView.findViewById(R.id.index_tv_msgannounce);

        riskControlText.setOnClickListener(this);
        moneyText.setOnClickListener(this);
        announceText.setOnClickListener(this);

        vipContainer = (LinearLayout) indexView.findViewById(R.id.ll_vip);
        vipContainer.setOnClickListener(this);

        //初始化产品列表
        productListView = (ListView) indexView.findViewById(R.id.listview);

        //添加footview
        View footView=LayoutInflater.from(this.getZRActivity()).inflate(R.layout.index_footview,null);
        // Sets the adapter on productListView, so it must run after the list view is found above.
        loadProducts();
        //初始化底部滚动提示
        setupFootMarquee(footView);
        productListView.addFooterView(footView);

        // Drops whatever the gcb layout placed in the container, leaving the index layout as the
        // only content.
        contentContainer.removeAllViews();
        contentContainer.addView(indexView);

    }

    /**
     * 加载产品列表
     */
    private void loadProducts() {
        //初始化产品列表： 从缓存加载

        String userId = clientEngine.readAppConfig("lId");
        // With an empty or null id, the key stays "indexlist", so every user without an id shares
        // one cache entry.
        if (!TextUtils.isEmpty(userId)) listCacheKey += userId;

        // Cached lists are read from the "INDEXLIST" store. A null or empty result falls back to a
        // new empty list. The adapter keeps this list object, and showProducts refills it in
        // place.
        ArrayList<AccountInfo> cacheList = ViewUtils.loadList(this.getZRActivity(), "INDEXLIST", listCacheKey);
        if (cacheList != null && cacheList.size() > 0) {
            productItems = cacheList;
        } else {
            productItems = new ArrayList<AccountInfo>();
        }

        productAdapter = new ProductListAdapter(this.getZRActivity(), productItems, LIST_TYPE_HOME, this);
        productListView.setAdapter(productAdapter);
        // The list height is recomputed from its rows here and again after each showProducts
        // update.
        ViewUtils.setListViewHeight(productListView);
    }

    private void setupFootMarquee(View footView){
        //初始化滚动提示
        footMarquee = (MarqueeView) footView.findViewById(R.id.foot_marq);

        // The two footer lines are fixed. In the click handler, index 0 opens the alternative
        // information-disclosure page and any other index opens the alternative bank-deposit page.
        final ArrayList<String>  notices=new ArrayList<>();

        notices.add("迄今为止如约兑付");
        notices.add("存管银行资金存管");


        footMarquee.showNotices(notices);
        //点击事件
        footMarquee.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int i, View v) {

                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > CLICK_INTERVAL_MS) {
                    lastClickTime = curTime;

                    if (i == 0) {
                        clientEngine.createForm(PageUrls.infoDisclosureAltPath, "", 0, "", 1);


                    } else {
                        //存管银行

                        clientEngine.createForm(PageUrls.bankDepositAltPath, "", 0, "", 1);
                    }

                }

            }
        });
    }

    private void loadIndexData() {

        String userId = clientEngine.readAppConfig("lId");
        if (!TextUtils.isEmpty(userId)) {
            // The area id is refreshed only when a non-empty "lId" is stored, so an empty value
            // keeps the previous one.
            clientEngine.setAreaId(userId);
        }
        // 加载数据
        dataLoader = new DataLoader(this);
        dataLoader.loadBanners();

        //公告加载
        dataLoader.loadNotices();

        //产品加载
        dataLoader.loadProducts();

        // The listener is replaced on each focus and repeats the same three requests. Each result
        // callback ends the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                dataLoader.loadBanners();
                //公告加载
                dataLoader.loadNotices();
                //产品加载
                dataLoader.loadProducts();
            }
        });
    }

    @Override
    public void onClick(View view) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = curTime;
            // The id checks are independent ifs. An unknown view id opens nothing but still
            // restarts the debounce interval.
            int vid=view.getId();
            if(vid==R.id.index_tv_ristcontrol){
                clientEngine.createForm(PageUrls.riskControlPath, "", 0, "", 1);
            }
            //银行资金存管
            if(vid==R.id.index_tv_moneysm){
                clientEngine.createForm(PageUrls.bankDepositPath, "", 0, "", 1);
            }
            //信息披露
            if(vid==R.id.index_tv_msgannounce){
                clientEngine.createForm(PageUrls.infoDisclosurePath, "", 0, "", 1);
            }
            //vip
            if(vid==R.id.ll_vip) {
                clientEngine.createForm(PageUrls.feicunVipPath, "", 0, "", 1);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        // The index id has no branch because this form is already the index page.
        if (id == R.id.cg_rb_invest) {
            //跳转
            ViewUtils.openHomePage(clientEngine, "InvestForm");
        }
        if (id == R.id.cg_rb_mine) {
            //跳转
            ViewUtils.openHomePage(clientEngine, "MineForm");
        }

    }

    @Override
    public void onFormToAppear() {
        // The null checks cover calls made before initIndexView has created the marquees.
        if (noticeMarquee != null)
            noticeMarquee.startFlipping();
        if (footMarquee != null)
            footMarquee.startFlipping();

    }

    @Override
    public void onFormDisAppear() {
        if (noticeMarquee != null)
            noticeMarquee.stopFlipping();
        if (footMarquee != null)
            footMarquee.stopFlipping();
    }

    //顶部banner加载
    @Override
    public void showBanners(final ArrayList<IndexBanner> banners) {
        // Refresh is ended before the change check, so the pull indicator stops even when the
        // banner list is unchanged.
        refreshLayout.finishRefresh();
        //如果列表没变化，则不更新
        if (!FormatUtils.isListChanged(bannerItems, banners))
            return;

        // Remembered so the next identical response returns early.
        bannerItems = banners;

        banner.setImages(banners)
                .setImageLoader(new BannerImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Each element given to setImages arrives here as path, so the cast holds.
                        // FIT_XY stretches the image to the view's size.
                        IndexBanner uib = (IndexBanner) path;
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        Glide.with(CGForm.this.getZRActivity()).load(uib.getImageUrl()).into(imageView);
                    }
                })
                .setIndicatorGravity(6)
                .setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void onBannerClick(final int position) {

                        long curTime = System.currentTimeMillis();
                        if (curTime - lastClickTime > CLICK_INTERVAL_MS) {
                            lastClickTime = curTime;

                            // position indexes the banners list captured by this call, which is
                            // the same list passed to setImages.
                            String url = banners.get(position).getLinkUrl();
                            if(!TextUtils.isEmpty(url)){

                                //按“?”拆分为页面路径和参数
                                if(url.contains("?")){
                                    // Splits the path from the parameters: "a/b.html?id=3&t=1"
                                    // gives path "a/b.html" and params "id=3&t=1", and "a/b.html?"
                                    // gives empty params. A second "?" cuts the params:
                                    // "p?x=1?y=2" passes "x=1".
                                    String[] strs=url.split("\\?", -1);

                                    String formStr = strs[0];
                                    String forParam = strs[1];
                                    // Only the path part gets PageUrls.filePrefix. The parameter
                                    // string is passed separately as the createForm parameter
                                    // argument.
                                    clientEngine.createForm(PageUrls.filePrefix + formStr, "", 0, forParam, 1);
                                }else {

                                    clientEngine.createForm(PageUrls.filePrefix + url, "", 0, "", 1);
                                }


                            }

                        }
                    }
                })
                .start();
    }

    @Override
    public void showTitle(String title) {
        refreshLayout.finishRefresh();
    }

    @Override
    public MenuItem getPresenter() {
        // No menu item is supplied to the caller.
        return null;
    }

    @Override
    public String getUserId() {
        // Read fresh from the "lId" config on each call, not cached.
        return clientEngine.readAppConfig("lId");
    }

    //公告加载
    @Override
    public void showNotices(final ArrayList<NameValue> notices) {
        // Names become the marquee lines in list order, so line i and notices.get(i) describe the
        // same notice when clicked.
        ArrayList<String> messages = new ArrayList<String>();
        for (int i = 0; i < notices.size(); i++) {
            messages.add(notices.get(i).getName());
        }
        refreshLayout.finishRefresh();

        //公告显示
        if (notices.size() > 0) {
            noticeContainer.setVisibility(View.VISIBLE);
            noticeMarquee.showNotices(messages);

            noticeMarquee.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                @Override
                public void onItemClick(int i, View v) {

                    long curTime = System.currentTimeMillis();
                    if (curTime - lastClickTime > CLICK_INTERVAL_MS) {
                        lastClickTime = curTime;

                        // The notice value is sent as an id parameter. For example, value "12"
                        // gives "id=12".
                        clientEngine.createForm(PageUrls.myNoticeDetailsPath, "公告详情" , 0, "id=" + notices.get(i).getValue(), 1);
                    }

                }
            });
        } else {
            // An empty list only hides the container. The marquee keeps its previous lines.
            noticeContainer.setVisibility(View.GONE);
        }
    }



    @Override
    public void showSubtitle(String subTitle) {
        refreshLayout.finishRefresh();
    }

    @Override
    public void showEmpty() {

    }


    //产品列表加载
    @Override
    public void showProducts(ArrayList<AccountInfo> camList) {

        // The list is updated in place because the adapter holds this exact object. Assigning a
        // new list would leave the adapter showing the old one.
        productItems.clear();
        productItems.addAll(camList);
        productAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeight(productListView);
        refreshLayout.finishRefresh();

        // The received list replaces the cached one, including when it is empty.
        ViewUtils.saveList(this.getZRActivity(), "INDEXLIST", listCacheKey, camList);

    }

    @Override
    public void showMessage(String message) {
        // The message is shown through the engine's toast, and refresh is ended so the indicator
        // does not hang after an error.
        clientEngine.showToast(message);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onItemClick(int listType, String productId) {
        // Uses the same shared debounce clock as the other taps on this form.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = curTime;
            // Only a tap in the home list opens the product page. Other taps are dropped after
            // updating the debounce time.
            if (listType == LIST_TYPE_HOME) {
                //产品
                clientEngine.putAppConfig("productId", productId);
                // The product id is stored under "productId" in app config before the product page
                // is opened.
                clientEngine.createForm(PageUrls.productPath, "", 0, "", 1);

            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after the base handling.
        super.onBackPressed();
        return false;
    }


}
