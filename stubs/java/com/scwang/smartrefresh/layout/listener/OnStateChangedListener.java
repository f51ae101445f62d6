package com.scwang.smartrefresh.layout.listener;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout): the state listener a header
 * extends (RefreshHeader); nothing here uses it.
 */
public interface OnStateChangedListener {
}
