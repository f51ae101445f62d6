/*
 * Entry point for the bridge that starts the version check through the CheckVersionController
 * instance for the form's activity. If starting it throws, the error is printed and a short toast
 * is shown.
 */
package com.bellevex.updatelib;

import android.widget.Toast;

import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.bridge.callback.SdkStarter;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

public class UpgradeUtls extends SdkStarter {

    public static void checkUpgrade(String strCallbackID, ZiRuForm form, String strParams, ResultCallback callback) {

        try {
            CheckVersionController.getInstance(form, form.getZRActivity()).sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(form.getZRActivity(), "网络错误", Toast.LENGTH_SHORT).show();
        }
    }
}
