/*
 * Builds the invest tab on the same footer layout as the home form, swapping the container content
 * for a pull-to-refresh product list with a header marquee. At creation the list shows the cached
 * items for the stored "lId". onFormLoaded installs the refresh listener, and each focus creates a
 * DataLoader that requests the invest list and the newest investments. Those results arrive in
 * showItems and showNewestInvestments. The refresh listener calls the loader held in the field, so
 * it relies on onFormFocused having run first. Item taps are debounced by 800 ms and open the
 * product page with the chosen id.
 */
package com.evtalio.homemodule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtalio.CGUtils.PageUrls;
import com.evtalio.CGUtils.ViewUtils;
import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.LabelCode;
import com.evtalio.bean.MenuItem;
import com.evtalio.presenter.DataLoader;
import com.evtalio.homemodule.view.InvestView;
import com.evtalio.widget.MarqueeView;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 投资界面
 */

public class InvestForm extends ZiRuForm implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, InvestView, ProductListAdapter.ItemClickListener {

    /**
     * Passed as the adapter mode. It has the same value as CGForm.LIST_TYPE_INVEST.
     */
    public static final int LIST_TYPE_INVEST = 1;

    /**
     * Overwritten by every onCreateView, so it follows the latest invest form created.
     */
    public static ZiRuEngine clientEngine;

    String userId;

    /**
     * Set to this in onCreateView.
     */
    public static InvestForm instance;

    private RadioGroup radioGroup;
    private RadioButton indexRadio;
    private RadioButton investRadio;
    private RadioButton mineRadio;
    /**
     * Set to creation time, so item taps in the first 800 ms after creation are ignored.
     */
    private long lastClickTime;

    private View containerView;
    private SmartRefreshLayout refreshLayout;
    private View headerView;
    private MarqueeView headerMarquee;
    private View headerContainer;
    private ListView investListView;
    private ProductListAdapter investAdapter;
    private ArrayList<AccountInfo> investItems;

    private DataLoader dataLoader;

    /**
     * 点击间隔
     */
    public static final int CLICK_INTERVAL_MS = 800;

    private long lastEventTime;

    /**
     * The stored user id is appended in onCreateView, so "7" gives "investlist7". showItems saves
     * under the same key.
     */
    String listCacheKey = "investlist";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        clientEngine = this.getClientEngine();
        instance = this;

        // Read once here. Only the cache key uses it in this file.
        userId=clientEngine.readAppConfig("lId");

        View form=inflater.inflate(R.layout.layout_fragment_gcb, container, false);

        lastClickTime = System.currentTimeMillis();

        // 主体内容容器
        LinearLayout contentContainer = (LinearLayout) form.findViewById(R.id.container);

        // 底部菜单
        radioGroup=(RadioGroup)form.findViewById(R.id.cg_rg_footer);
        indexRadio=(RadioButton)form.findViewById(R.id.cg_rb_index);
        investRadio=(RadioButton)form.findViewById(R.id.cg_rb_invest);
        mineRadio=(RadioButton)form.findViewById(R.id.cg_rb_mine);
        radioGroup.setOnCheckedChangeListener(this);
        // The listener is already attached, so this fires onCheckedChanged with the invest id.
        // Neither branch handles that id, so nothing opens.
        investRadio.setChecked(true);

        //禁用侧滑
        DrawerLayout drawerLayout=(DrawerLayout)form.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        //初始化列表:
        if (!TextUtils.isEmpty(userId))listCacheKey += userId;

        // Reads from the "INVESTLIST" store. A null or empty cache leaves a new empty list.
        ArrayList<AccountInfo> cacheList= ViewUtils.loadList(this.getZRActivity(),"INVESTLIST",listCacheKey);
        if(cacheList!=null&&cacheList.size()>0){
            investItems = cacheList;
        }else{
            investItems =new ArrayList<AccountInfo>();
        }

        // 容纳整体内容的容器
        containerView = LayoutInflater.from(this.getZRActivity()).inflate(R.layout.layout_invest, null);
        // 下拉刷新
        refreshLayout = (SmartRefreshLayout) containerView.findViewById(R.id.refreshLayout);

        //containerView铺满父布局
        containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // 投资列表适配器
        investListView = (ListView) containerView.findViewById(R.id.invest_listview);
        // The adapter shares investItems, which showItems refills in place, and it runs in invest
        // mode.
        investAdapter = new ProductListAdapter(this.getZRActivity(), investItems, LIST_TYPE_INVEST, this);
        investListView.setAdapter(investAdapter);

        // 载入头部信息
        headerView = LayoutInflater.from(this.getZRActivity()).inflate(R.layout.invest_listview_headview, null);
        // The header is added at creation. showNewestInvestments may remove it and add it back
        // depending on its data.
        investListView.addHeaderView(headerView);

        headerMarquee = (MarqueeView) headerView.findViewById(R.id.invest_lv_header_content);

        headerContainer = headerView.findViewById(R.id.rl_invest_contner);

        //替换主体内容
        contentContainer.removeAllViews();
        contentContainer.addView(containerView);

        return form;
    }

    @Override
    public void onFormLoaded() {
        super.onFormLoaded();

        // The listener is installed once per load, while the loader it uses is replaced on every
        // focus.
        initRefresh();
    }

    @Override
    public void onFormFocused() {
        super.onFormFocused();
        // 初始选中页
        investRadio.setChecked(true);
        // Data is requested on each focus, so returning to this tab reloads both lists.
        loadData();
    }

    private void initRefresh(){
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Pull-to-refresh reloads only the invest list, not the newest investments.
                dataLoader.loadInvestList();
            }
        });
    }

    private void loadData() {
        dataLoader = new DataLoader(this);
        dataLoader.loadInvestList();
        dataLoader.loadInvestRecords();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {

        // The invest id has no branch because this form is already the invest page.
        if(id==R.id.cg_rb_index){
            //跳转首页
            ViewUtils.openHomePage(clientEngine,"CGForm");
        }

        if(id==R.id.cg_rb_mine){
            //跳转我的
            ViewUtils.openHomePage(clientEngine,"MineForm");
        }

    }

    /**
     * 显示列表内容
     *
     * @param accountInfos
     */
    @Override
    public void showItems(ArrayList<AccountInfo> accountInfos) {
        // The list is refilled in place because the adapter holds this exact object.
        investItems.clear();
        investItems.addAll(accountInfos);
        investAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        // The received list replaces the cache, including when it is empty.
        ViewUtils.saveList(this.getZRActivity(),"INVESTLIST",listCacheKey,accountInfos);
    }

    @Override
    public void showLoadFailure(String message) {
        // The failure message is not shown. Only the refresh indicator is stopped.
        refreshLayout.finishRefresh();
    }

    @Override
    public void showNewestInvestments(ArrayList<LabelCode> options) {
        refreshLayout.finishRefresh();

        // A blank line is shown first and then replaced when options arrive. Each line reads
        // label---code, so label "A" with code "5" gives "A---5".
        ArrayList<String> notices=new ArrayList<String>();
        notices.add("   ");
        headerMarquee.showNotices(notices);

        if (options.size() > 0) {
            // The header is put back when an earlier load had removed it.
            if (investListView.getHeaderViewsCount() == 0) investListView.addHeaderView(headerView);
            headerContainer.setVisibility(View.VISIBLE);

            notices.clear();
            for (int i = 0; i < options.size(); i++) {
                LabelCode lc=options.get(i);
                notices.add(lc.getLabel() + "---" + lc.getCode());
            }
            headerMarquee.showNotices(notices);

        } else {
            // With no options, the header is removed from the list and hidden. A later non-empty
            // load adds it back.
            investListView.removeHeaderView(headerView);
            headerContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void startNewestMarquee(String message) {
        refreshLayout.finishRefresh();

        if (headerMarquee != null) {
            // Flipping starts only once the investments arrive. The check avoids restarting a marquee
            // that is already running.
            if(headerMarquee.isFlipping()==false)headerMarquee.startFlipping();
        }
    }

    @Override
    public MenuItem getPresenter() {
        return null;
    }

    @Override
    public String getUserId() { return null; }

    //产品列表子项的事件
    @Override
    public void onItemClick(int listType, String productId) {

        // Unlike the home form, listType is not checked, so every debounced tap opens the product
        // page.
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = curTime;

            // The product id is stored under "productId" before the page opens.
            clientEngine.putAppConfig("productId", productId);
            clientEngine.createForm(PageUrls.productPath, "", 0, "", 1);

        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after the base handling.
        super.onBackPressed();
        return false;
    }

    @Override
    public void onFormDisAppear() {
        // The header is reset to a blank line while the form is hidden. The next
        // showNewestInvestments fills it again.
        if (headerMarquee != null) {
            ArrayList<String> nulls=new ArrayList<String>();
            nulls.add("  ");
            headerMarquee.showNotices(nulls);
        }
    }



}
