/*
 * Adapts MessageDialog to chainable setters and forwards the confirm button's click to a plain
 * View.OnClickListener.
 */
package com.bellevex.gesturepassword.view;

import android.content.Context;
import android.view.View;

import com.bellevex.dialog.MessageDialog;
import com.bellevex.gesturepassword.R;

/**
 * 只有一个确定按钮的提示框。
 */
public class ConfirmDialog extends MessageDialog {

    private View.OnClickListener positiveListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setPostiveButtonListener(View.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        setDialogTitle(title);
        return this;
    }

    public ConfirmDialog setMessageText(String message) {
        setMessage(message);
        return this;
    }

    public ConfirmDialog setConfirmButtonText(String text) {
        setConfirmButton(text, new ButtonClickListener() {
            @Override
            public void onClick(MessageDialog dialog) {
                // positiveListener is read at click time. setPostiveButtonListener may therefore
                // come before or after setConfirmButtonText, but it must precede the first click.
                // The listener receives the confirm button's view, looked up by id.
                positiveListener.onClick(findViewById(R.id.df_dialog_button_confirm));
            }
        });
        return this;
    }
}
