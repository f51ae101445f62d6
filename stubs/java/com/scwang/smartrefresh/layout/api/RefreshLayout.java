package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout): the refresh layout as its
 * listeners see it.
 */
public interface RefreshLayout {
}
