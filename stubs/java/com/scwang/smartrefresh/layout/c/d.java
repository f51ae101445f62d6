package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout, its obfuscated names): the refresh
 * listener, called when the user pulls the layout down.
 */
public interface d {
    void a_(h refreshLayout);
}
