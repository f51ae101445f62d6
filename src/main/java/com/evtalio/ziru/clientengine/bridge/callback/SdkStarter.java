package com.evtalio.ziru.clientengine.bridge.callback;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

public class SdkStarter {

    /**
     * @param requestNative
     *            Native名称
     * @param requestForm
     *            从哪个窗口发起的请求
     * @param extrArrayToJson
     *            参数
     * @param resultCallback
     *            返回结果如何处理
     */
    public void startSDK(String requestNative, ZiRuForm requestForm, String extrArrayToJson,
            ResultCallback resultCallback) {

    }

}
