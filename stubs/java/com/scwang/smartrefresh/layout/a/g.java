package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout, its obfuscated names): the kernel a
 * header is handed (a.f); nothing here uses it.
 */
public interface g {
}
