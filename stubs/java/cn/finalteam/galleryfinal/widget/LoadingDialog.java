package cn.finalteam.galleryfinal.widget;

import android.content.Context;

/**
 * Stand-in for the photo picker library's loading dialog (served by no registry): the project's
 * own LoadingDialog.
 */
public class LoadingDialog extends com.bellevex.dialog.LoadingDialog {

    public LoadingDialog(Context context, String message) {
        super(context, message);
    }
}
