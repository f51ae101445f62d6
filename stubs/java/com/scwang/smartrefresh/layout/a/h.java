package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout, its obfuscated names): the
 * refresh layout as its listeners see it.
 */
public interface h {
}
