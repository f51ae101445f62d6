/*
 * Builds a dialog pinned to the bottom of the window, with the constructor's header followed by
 * one tappable row per string of the photo_menu array, in array order. Each row's click passes
 * this dialog and the row's index to the listener. Nothing here dismisses the dialog, so the
 * listener has to do that. The header and listener are fixed at construction and read only in
 * onCreate.
 */
package com.android.ziru;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.R;

/**
 * Choice menu at the bottom of the screen under a header: 拍照 (position 0), 从相册选择 (1) and
 * 取消 (2). A tap on a row hands the position to the listener, which closes the dialog.
 */
public class MenuDialog extends Dialog {

    public interface OnMenuClickListener {
        void onclick(Dialog dialog, int position);
    }

    private final String header;
    private final OnMenuClickListener listener;

    public MenuDialog(Context context, String header, OnMenuClickListener listener) {
        super(context);
        this.header = header;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the root's layout params from XML are dropped;
        // setContentView below supplies full width and wrapped height instead.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_photo_menu, null);
        ((TextView) view.findViewById(R.id.tv_menu_header)).setText(header);
        String[] items = getContext().getResources().getStringArray(R.array.photo_menu);
        for (int i = 0; i < items.length; i++) {
            // A final copy per iteration, because the anonymous listener cannot capture the
            // changing loop counter; row i always reports i.
            final int position = i;
            // Passing the container with attachToRoot false gives the row LinearLayout params from
            // its XML, and addView then attaches it.
            TextView item = (TextView) inflater.inflate(R.layout.item_photo_menu, view, false);
            item.setText(items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be non-null, because it is called without a check on every
                    // tap.
                    listener.onclick(MenuDialog.this, position);
                }
            });
            view.addView(item);
        }
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Anchors the window to the bottom edge and, through setLayout, makes it as wide as the
        // screen.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
