package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout): the kernel a header is handed
 * (RefreshHeader.onInitialized); nothing here uses it.
 */
public interface RefreshKernel {
}
