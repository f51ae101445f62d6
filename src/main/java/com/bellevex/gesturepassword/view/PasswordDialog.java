/*
 * Builds a password-entry dialog with a title, a formatted password field with a clear button, and
 * confirm and cancel buttons. initView inflates the layout, finds every widget and binds the click
 * and text-watch listeners. onClick then hands the typed text to the DialogListener on confirm, or
 * asks it to close the dialog otherwise. softInputHandler toggles the soft keyboard according to
 * the host activity's soft input mode, so the context must be an Activity.
 */
package com.bellevex.gesturepassword.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevex.gesturepassword.DialogListener;
import com.bellevex.gesturepassword.InputFormatWatcher;
import com.bellevex.gesturepassword.R;
import com.bellevex.gesturepassword.util.GestureUtils;

/**
 * 弹出对话框(密码)
 */
@SuppressLint({"HandlerLeak", "CutPasteId"})
public class PasswordDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private DialogListener listener;

    private LayoutInflater inflater;

    // Static, so it holds the view of the most recently built dialog and is shared by every
    // instance.
    private static View dialogView;
    private TextView titleView;
    private RelativeLayout passwordLayout;
    private EditText passwordEdit;
    private ImageButton clearButton;
    private Button confirmButton;
    private Button cancelButton;

    private boolean enabled = true;
    private String title = "";
    private String text;

    // Message 0 toggles the keyboard unless the activity's soft input mode is ALWAYS_VISIBLE, and
    // message 8 toggles it only when the mode is ALWAYS_VISIBLE. toggleSoftInput flips the current
    // state, so the outcome depends on whether the keyboard is already showing. Any other what
    // value is ignored.
    public Handler softInputHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 展开键盘
                case 0:
                    // The cast requires that the dialog was built with an Activity context before
                    // a message is posted here.
                    if(((Activity) context).getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                // 关闭键盘
                case 8:
                    if(((Activity) context).getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;

                default :
                    break;
            }
        }
    };

    // Must be called before the user taps a button, because onClick calls the listener directly;
    // returns this so calls can be chained.
    public PasswordDialog setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public PasswordDialog(Context context) {
        super(context, R.style.loadingDialog);
        this.context = context;
        initView();
    }

    // A null or empty title is ignored, so the previous stored title and displayed text stay.
    public PasswordDialog setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            titleView.setText(title);
        }

        return this;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public ImageButton getClearButton() {
        return clearButton;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // The constructor calls this, so every widget field is set before any getter or setter runs.
    // Until then titleView and the buttons are null.
    @SuppressLint({"InflateParams", "CutPasteId"})
    public void initView() {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialogView = inflater.inflate(R.layout.z2_dialog_normal_password, null);

        titleView = (TextView) dialogView.findViewById(R.id.dialog_top_title);
        passwordLayout = (RelativeLayout) dialogView.findViewById(R.id.df_login_passwordLayout);
        passwordEdit = (EditText) dialogView.findViewById(R.id.df_login_passwordEt);
        clearButton = (ImageButton) dialogView.findViewById(R.id.df_btn_edittext_password_clear);
        confirmButton = (Button) dialogView.findViewById(R.id.df_btn_financing_dafeibao_dialog_confirm);
        cancelButton = (Button) dialogView.findViewById(R.id.df_btn_financing_dafeibao_dialog_cancel);

        bindListeners();

        setContentView(dialogView);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        // Only confirm and cancel get this click listener, so onClick sees no other views.
        cancelButton.setOnClickListener(this);

        //对密码输入框进行格式设置
        passwordEdit.addTextChangedListener(new InputFormatWatcher(passwordEdit, clearButton, GestureUtils.getTypeName(GestureUtils.typeText)));
    }

    @Override
    public void onClick(View view) {
        // 确定把输入交给监听器，取消由监听器关闭对话框
        if (view.getId() == R.id.df_btn_financing_dafeibao_dialog_confirm) {
            // The text is read at click time, and the dialog itself is passed so the listener can
            // dismiss it after checking the password.
            listener.onConfirm(passwordEdit.getText().toString(), this);
        } else {
            // The cancel button lands here; the dialog does not close itself and leaves closing to
            // the listener.
            listener.onDismiss(this);
        }
    }

}
