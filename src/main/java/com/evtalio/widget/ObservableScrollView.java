/*
 * ScrollView that shows or hides a header and title and fades the header's white background as the
 * content scrolls. setViews supplies the two views. Every onScrollChanged passes the new vertical
 * offset to updateHeaderAlpha, which does nothing until a header is set.
 */
package com.evtalio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {


    private View headerView;
    private View titleView;
    /**
     * Offset in pixels at which the header becomes fully opaque.
     */
    private int scrollThreshold=220;
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateHeaderAlpha(this, l, t, oldl, oldt);
    }

    public void setViews(View headerView,View titleView) {
        this.headerView = headerView;
        this.titleView = titleView;
    }


    /**
     * titleView is used without a null check, so setViews must give a non-null title whenever the
     * header is non-null. Only t is read.
     */
    public void updateHeaderAlpha( ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            // At the very top both views are hidden. Any offset above 0 shows them on white, fading
            // in up to the threshold.
            if (t <= 0) {
                //透明
                headerView.setBackgroundColor(Color.argb(0, 227, 29, 26));
                headerView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else if (t > 0 && t <= scrollThreshold) {
                // E.g. t of 110 against 220 gives scale 0.5 and alpha 127.
                float scale = (float) t / scrollThreshold;
                float alpha = (255 * scale);
                headerView.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            } else {
                //不透明
                headerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }
    }
}
