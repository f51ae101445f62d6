/*
 * Builds and shows a centred exit confirmation from the exit layout, returning the dialog already
 * showing. Cancel only dismisses, while confirm dismisses and then calls the listener. No
 * setCanceledOnTouchOutside call is made, so outside touches keep the AlertDialog default.
 */
package com.evtalio.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evtalio.homemodule.R;

public class ExitDialog {
    public static AlertDialog createExitDialog(Context context, final OnExitConfirmListener confirmListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show runs before the window content is replaced, so the custom layout is not
        // overwritten.
        dialog.show();
        Window window = dialog.getWindow();
        View inflate = LayoutInflater.from(context).inflate(R.layout.exit, null);
        window.setContentView(inflate);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(null);
        TextView tv_cancle = (TextView) inflate.findViewById(R.id.exit_cancle);
        TextView tv_confirm = (TextView) inflate.findViewById(R.id.exit_confirm);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // confirmListener must be non-null; it runs after dismiss.
                confirmListener.onExitConfirm();
            }
        });
        return dialog;
    }

    public interface OnExitConfirmListener {
        void onExitConfirm();
    }
}
