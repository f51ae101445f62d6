/*
 * Keeps the first child of a RelativeLayout sized to the window area left above the soft keyboard.
 * A global-layout listener registered in init calls adjustLayout on every layout pass.
 * adjustLayout acts only when the visible window height has changed since the last pass. It then
 * shrinks the child to the visible height when the gap below it is more than a quarter of the root
 * view's height, and restores the full root height otherwise.
 */
package com.evtalio.ziru.clientengine.callback;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class KeyboardAdjuster {
    private View contentView;
    //存放纠正之前的有效区域的大小
    private int lastVisibleHeight;
    //存放布局发生变化的Layout参数
    private RelativeLayout.LayoutParams contentLayoutParams;

    private RelativeLayout parentLayout;

    public KeyboardAdjuster(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
        init();
    }

    /**
     * 当键盘弹出隐藏的时候会 调用此方法。
     */
    private void adjustLayout() {
        //获取当前窗口的有效区域大小。
        int currentVisibleHeight = getVisibleHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            //说明布局有变化 获取Activity的高度
            int measureHeight = contentView.getRootView().getHeight();
            // Example: root height 2000 and visible height 1200 give a gap of 800, which is above
            // 500, so the child's height becomes 1200. A gap of 100 (only system bars) stays under
            // 500, so the height goes back to the full 2000.
            int heightDiff = measureHeight - currentVisibleHeight;
            //如果高度差超过屏幕高四分之一则调整。
            if (heightDiff > measureHeight / 4) {
                contentLayoutParams.height =  measureHeight - heightDiff;
            } else {
                contentLayoutParams.height = measureHeight;
            }
            contentView.requestLayout();
            // lastVisibleHeight starts at 0, so the first layout pass with a non-zero visible
            // height always sets the child's height.
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    /**
     * 获取当前窗口的有效区域的大小。
     */
    private int getVisibleHeight() {
        Rect frame = new Rect();
        //一旦键盘显示出现在 顶部布局的高度就会发生变化。
        contentView.getWindowVisibleDisplayFrame(frame);
        return (frame.bottom - frame.top);
    }

    /**
     * 初始化
     */
    public void init() {
        // The parent must already contain a child at index 0 when the constructor runs.
        contentView = parentLayout.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayout();
            }
        });
        // The cast requires the child to be laid out with RelativeLayout.LayoutParams.
        // adjustLayout changes this object in place, so requestLayout is enough to apply the new
        // height.
        contentLayoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
    }
}
