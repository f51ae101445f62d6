/*
 * Full-screen dialog offering a start button and close controls, in one of two layouts chosen by
 * type. create builds it and stores it in the static instance field, replacing any earlier one,
 * and show opens it only if it is not already showing. Every click goes through onClick: the start
 * buttons open a form through the engine, and all clicks then record a config flag and dismiss.
 */
package com.evtalio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evtalio.CGUtils.PageUrls;
import com.evtalio.homemodule.R;
import com.evtalio.ziru.clientengine.ZiRuEngine;

public class BottomSheetDialog extends Dialog implements View.OnClickListener {
    private ZiRuEngine engine;
    public static BottomSheetDialog instance;
    private int type;
    public static BottomSheetDialog create(Context context,ZiRuEngine engine, int type) {
        instance = new BottomSheetDialog(context,engine,type);
        return instance;
    }

    @Override
    public void show() {
        if (!isShowing())
            super.show();

    }

    public BottomSheetDialog(Context context,ZiRuEngine engine, int type) {
        super(context, R.style.My_BottomSheet);
        this.engine=engine;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must precede setContentView below, as Android rejects feature requests
        // after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View bottomSheet = null;
        // Type 1 uses the first layout and its ids; any other value uses the second layout and the
        // ids ending in 1.
        if (type == 1) {
            bottomSheet = LayoutInflater.from(getContext()).inflate(R.layout.dialog_botto_msheet, null);
            bottomSheet.findViewById(R.id.iv_dialog_x).setOnClickListener(this);
            bottomSheet.findViewById(R.id.tv_go_start).setOnClickListener(this);
            bottomSheet.findViewById(R.id.viewclose).setOnClickListener(this);
        } else {
            bottomSheet = LayoutInflater.from(getContext()).inflate(R.layout.dialog_botto_msheet2, null);
            bottomSheet.findViewById(R.id.iv_dialog_x1).setOnClickListener(this);
            bottomSheet.findViewById(R.id.tv_go_start1).setOnClickListener(this);
            bottomSheet.findViewById(R.id.viewclose1).setOnClickListener(this);
        }
        setContentView(bottomSheet);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        // A transparent background plus MATCH_PARENT size lets the layout cover the screen with
        // its own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.tv_go_start && id != R.id.tv_go_start1) {
            if (id == R.id.viewclose || id == R.id.viewclose1 || id == R.id.iv_dialog_x || id == R.id.iv_dialog_x1) {
                dismiss();
            }
        } else {
            // The same LINKURL value is stored in the engine config and passed in the form's
            // config string.
            String config = "LINKURL=" + PageUrls.mineFormPath;
            engine.putAppConfig("LINKURL",PageUrls.mineFormPath);
            engine.createForm(PageUrls.bindCardPath,"认证绑卡", 0, config, 1);
        }
        // Runs for every registered view, start buttons included, so the flag is stored whichever
        // control is tapped.
        engine.putAppConfig("is_x_new_dialog", "is_x_new_dialog");
        dismiss();
    }
}
