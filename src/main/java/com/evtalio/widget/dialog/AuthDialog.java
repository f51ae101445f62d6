/*
 * Builds and shows a centred confirm-or-cancel dialog from the authdialog layout. Cancel only
 * dismisses, while confirm dismisses and then calls the supplied listener. Returns the dialog
 * already showing.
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

public class AuthDialog {
    public static AlertDialog createAuthDialog(Context context, final OnAuthConfirmListener confirmListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show comes first so the dialog's window content exists before setContentView replaces it
        // with the custom layout.
        dialog.show();
        //点击空白处不取消dialog
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        View inflate = LayoutInflater.from(context).inflate(R.layout.authdialog, null);
        window.setContentView(inflate);
        window.setGravity(Gravity.CENTER);
        // A null background drops the window's default frame, so only the layout's own drawing
        // shows.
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
                confirmListener.onAuthConfirm();
            }
        });
        return dialog;
    }

    public interface OnAuthConfirmListener {
        void onAuthConfirm();
    }
}
