package cn.finalteam.galleryfinal.widget;

import android.content.Context;

import com.bellevex.dialog.LoadingDialog;

/**
 * Stand-in for the photo picker library's loading dialog (served by no registry): the project's
 * own LoadingDialog, with c() hiding the message and a(float) setting the opacity.
 */
public class a extends LoadingDialog {

    public a(Context context, String message) {
        super(context, message);
    }

    public void c() {
        hideMessage();
    }

    public void a(float alpha) {
        setAlpha(alpha);
    }
}
