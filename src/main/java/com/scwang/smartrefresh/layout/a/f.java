package com.scwang.smartrefresh.layout.a;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * This extends the interface with the same simple name in package c, so that one must be named by
 * its full package here.
 */
public interface f extends com.scwang.smartrefresh.layout.c.f {

    /**
     * 获取真实的视图
     *
     * @return 必须是一个View
     */
    @NonNull
    View getView();

    /**
     * 获取变换类型
     */
    com.scwang.smartrefresh.layout.b.c getSpinnerStyle();

    /**
     * 设置主题颜色
     */
    void setPrimaryColors(@ColorInt int... primaryColors);

    void a(g kernel, int height, int extendHeight);

    void a(float percent, int offset, int height);

    void a(h refreshLayout, int height, int extendHeight);

    int a(h refreshLayout, boolean success);

    boolean b();

}
