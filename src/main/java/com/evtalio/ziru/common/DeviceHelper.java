/*
 * Wraps an Activity to give access to device details and simple UI actions. It builds a JSON array
 * from DeviceInfo's IP address and IMEI, returns the device id, opens the dialer with a number,
 * and shows a custom centered toast. The toast field keeps the last toast shown so that the next
 * call can cancel it first.
 */
package com.evtalio.ziru.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalio.ziru.R;
import com.evtalio.dafylib.util.CommonUtils;
import com.evtalio.ziru.util.DeviceInfo;

import org.json.JSONArray;

public class DeviceHelper {
    /**
     * The last toast shown by showToast, or null before the first call.
     */
    Toast toast;

    public DeviceHelper(Activity activity){
        this.activity = activity;
    }
    private Activity activity;

	public String getSystemData(){
		JSONArray jsonArray = new JSONArray();
		// Callers depend on position: index 0 is the constant 1, then the IP address, then the
		// IMEI.
		jsonArray.put(1);
		jsonArray.put(DeviceInfo.getIpAddress(activity));
		jsonArray.put(DeviceInfo.getImei(activity));
		return jsonArray.toString();
	}

	public void dialNumber(String number)
	{
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent dialInent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
		activity.startActivity(dialInent);
	}

    public String getDeviceId(){
        return DeviceInfo.getDeviceId(activity);
    }

    public void showToast(String toastString) {
        // Cancel the previous toast before showing a new one
        if (null != toast){
            toast.cancel();
            toast = null;
        }

        LinearLayout linear = new LinearLayout(activity);
        // The outer layout is fully transparent, so only the text view's toast_background drawable
        // shows.
        linear.setBackgroundColor(Color.parseColor("#00000000"));
        linear.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(activity);
        // Padding is given in dp and converted to pixels: 25 dp at the sides, 10 dp at top and
        // bottom.
        int tvpadding_horizontal = CommonUtils.dpToPx(activity, 25);
        int tvpadding_vertical = CommonUtils.dpToPx(activity,  10);
        tv.setPadding(tvpadding_horizontal, tvpadding_vertical,
                tvpadding_horizontal, tvpadding_vertical);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setBackgroundResource(R.drawable.toast_background);
        linear.addView(tv);
        tv.setText(toastString);

        // makeText is called with null text only to obtain a Toast; setView then replaces its
        // content with the custom layout.
        Toast mToast = Toast.makeText(activity, null, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setView(linear);
        mToast.show();
        toast = mToast;
    }
}
