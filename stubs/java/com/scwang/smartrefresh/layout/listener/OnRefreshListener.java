package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout): the refresh listener, called when
 * the user pulls the layout down.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
