/*
 * Contract for a header view that a refresh layout drives: it hands over its view, spinner style
 * and colors, is told its height and extra height at start-up, receives horizontal drag progress
 * and returns an int from onFinish when refreshing ends, while state changes arrive through the
 * inherited listener.
 */
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshHeader extends OnStateChangedListener {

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
    SpinnerStyle getSpinnerStyle();

    /**
     * 设置主题颜色
     */
    void setPrimaryColors(@ColorInt int... primaryColors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    int onFinish(RefreshLayout layout, boolean success);

    boolean isSupportHorizontalDrag();

}
