/*
 * Classic pull-to-refresh header from the SmartRefreshLayout library whose title text is grey.
 * Every constructor runs initTextColor after the superclass constructor, so the colour applies
 * however the header is created.
 */
package com.evtalio.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RefreshViewHeader extends ClassicsHeader {


    public RefreshViewHeader(Context context) {
        super(context);
        initTextColor();
    }

    public RefreshViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextColor();
    }

    public RefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextColor();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RefreshViewHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTextColor();
    }
    /**
     * Relies on mTitleText, inherited from ClassicsHeader, already being set when the superclass
     * constructor returns.
     */
    public  void initTextColor(){
        mTitleText.setTextColor(Color.parseColor("#999999"));

    }

}
