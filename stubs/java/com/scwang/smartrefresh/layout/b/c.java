package com.scwang.smartrefresh.layout.b;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout, its obfuscated names): the
 * header's spinner style (a.f); nothing here uses it.
 */
public class c {
}
