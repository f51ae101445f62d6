/*
 * A read-only pattern view: returning false refuses every touch, so the shown pattern changes only
 * through setPattern, setDisplayMode or clearPattern.
 */
package com.bellevex.gesturepassword.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 设置手势时的小面板：只显示第一次画出的手势，不接受触摸。
 */
public class SmallLockScreeView extends LockScreeView {

    public SmallLockScreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
