package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for the pull-to-refresh library (SmartRefreshLayout): the header's spinner style
 * (RefreshHeader.getSpinnerStyle); nothing here uses it.
 */
public class SpinnerStyle {
}
