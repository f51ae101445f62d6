package com.android.ziru;

import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.bridge.callback.SdkStarter;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin a page reaches as class://native.apk/com.android.ziru.PhotoUtils: it takes or picks
 * a photo for the page through TakePhotoManager.
 */
public class PhotoUtils extends SdkStarter {

    /**
     * strParams holds strText (the menu and screen title), nFlag (the digits TakePhotoManager
     * reads) and strAttachData, which the page gets back with the photo's path.
     */
    public void startPhoto(String strCallbackID, ZiRuForm currentForm, String strParams,
                           ResultCallback resultCallback) {
        try {
            JSONObject jsonObject = new JSONObject(strParams);
            new TakePhotoManager(currentForm.getZRActivity(), currentForm.getClientEngine(), resultCallback)
                    .takePhoto(strCallbackID, jsonObject.optString("strText"), jsonObject.optInt("nFlag"),
                            jsonObject.optString("strAttachData"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
