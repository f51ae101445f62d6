/*
 * Full-screen dialog with a call button and a cancel button. The call button opens the dialer with
 * the hotline string resource prefilled, and either button then dismisses.
 */
package com.evtalio.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evtalio.homemodule.R;

public class CallDialog extends Dialog implements View.OnClickListener{
    private Activity activity;
    public CallDialog(Activity activity) {
        super(activity, R.style.My_BottomSheet);
        this.activity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which Android requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view=LayoutInflater.from(getContext()).inflate(R.layout.dialog_phone,null);
        view.findViewById(R.id.tv_dialog_call).setOnClickListener(this);
        view.findViewById(R.id.tv_dialog_cacll).setOnClickListener(this);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        // Sizes the content to the activity's display in pixels, using the older Display getters.
        int width = defaultDisplay.getWidth();
        int height = defaultDisplay.getHeight();
        setContentView(view,new ViewGroup.LayoutParams(width,height));
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_dialog_call){
            // ACTION_DIAL only prefills the number, so the user still places the call. NEW_TASK is
            // set on the intent.
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+activity.getString(R.string.hotline)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        }else if(v.getId()==R.id.tv_dialog_cacll){}
        dismiss();
    }
}
