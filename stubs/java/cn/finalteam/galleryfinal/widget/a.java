package cn.finalteam.galleryfinal.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.finalteam.galleryfinal.R;

/**
 * Stand-in for the photo picker library's loading dialog (served by no registry): a spinner with
 * a message that cannot be cancelled; c() hides the message and a(float) sets the window's
 * opacity.
 */
public class a extends Dialog {

    private final TextView messageView;

    public a(Context context, String message) {
        super(context);
        setContentView(R.layout.gf_dialog_loading);
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.tv_loading_message);
        messageView.setText(message);
    }

    public void c() {
        messageView.setVisibility(View.GONE);
    }

    public void a(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
