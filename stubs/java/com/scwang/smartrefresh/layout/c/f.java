package com.scwang.smartrefresh.layout.c;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout, its obfuscated names): the state
 * listener a header extends (a.f); nothing here uses it.
 */
public interface f {
}
