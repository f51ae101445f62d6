/*
 * Routes a gesture-password request to the right form. startGesture reads gesturefrom from the
 * JSON parameters: 1 opens the in-app flow and any other number opens the cold-start flow, and
 * then it reports CODE_OK with the parsed object. Both flows read lId from app config, and the
 * cold-start flow also reads isLogin. Each flow then picks the check-login form or the setting
 * form depending on whether isGesturePassword is exactly "true". getGestureBean supplies the form
 * URIs and setting parameters that the cold-start flow uses.
 */
package com.bellevex.gesturepassword;

import android.text.TextUtils;

import com.evtalio.dafylib.bean.GestureBean;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCode;
import com.evtalio.ziru.clientengine.bridge.callback.SdkStarter;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureUtils extends SdkStarter {

    public void startGesture(String strCallbackID, ZiRuForm currentForm, String strParams,
                             ResultCallback resultCallback) {
        try {
            JSONObject jsonObject = new JSONObject(strParams);
            // getInt throws JSONException when the key is missing or cannot be read as an int.
            int nGestureFrom = jsonObject.getInt("gesturefrom"); // 1 走 openGestureForm，其他走启动页流程

            if (nGestureFrom == 1) {
                openGestureForm(currentForm);
            } else {
                openSplashGestureForm(currentForm);
            }
            resultCallback.onResult(strCallbackID, ResultCode.CODE_OK, jsonObject);

        } catch (JSONException e) {
            // A malformed string or a missing gesturefrom ends here, so no form opens and
            // resultCallback is not called.
            e.printStackTrace();
        }

    }

    // 非启动页进入时的手势密码处理
    public void openGestureForm(ZiRuForm currentForm) {
        final ZiRuEngine clientEngine = currentForm.getClientEngine();
        if (currentForm == null) {
            return;
        }
        // With no stored user id, nothing opens.
        String lId = clientEngine.readAppConfig("lId");
        if(TextUtils.isEmpty(lId)){
            return;
        }
        String strTitle = currentForm.getTitle();
        // Launch and guide screens are skipped, so this flow never stacks on top of them.
        if (strTitle.equals("SplashForm") || strTitle.equals("GuideForm")) {
            return;
        }

        // 根据是否已设置手势密码，打开相应的界面
        String isGesturePassword = clientEngine.readAppConfig("isGesturePassword");
        if (!TextUtils.isEmpty(isGesturePassword) && "true".equals(isGesturePassword)) { // 显示登录页面
            clientEngine.createForm("GesturePassword/CheckLoginForm", "GuideForm", 0, "", 1);
        } else {
            // 显示设置手势密码页面；
            String strParams = "{\"gesturecodetype\":1,\"strURI\":\"home/CGForm\",\"nOpenMode\":2,\"strTitle\":\"CGForm\",\"nAnimation\":1}";
            // These parameters send the setting form on to the home form; they match
            // getGestureBean's, whose escaped slash decodes to the same home/CGForm.
            clientEngine.createForm("GesturePassword/SettingForm", "SettingZRForm", 0, strParams, 1);
        }

    }

    // 冷启动时校验手势密码
    public void openSplashGestureForm(ZiRuForm currentForm) {
        final ZiRuEngine clientEngine = currentForm.getClientEngine();

        String lId = clientEngine.readAppConfig("lId");
        String isLogin = clientEngine.readAppConfig("isLogin");

        // If either value is missing, the user counts as logged out and goes straight to the home
        // form, skipping every gesture check.
        if (TextUtils.isEmpty(lId) || TextUtils.isEmpty(isLogin)) {
            // 直接显示首页
            clientEngine.createForm("home/CGForm", "CGForm", 2, "", 1);

        } else {
            // 根据是否已设置手势密码，打开相应的界面
            GestureBean gestureBean = getGestureBean();

            String isGesturePassword = clientEngine.readAppConfig("isGesturePassword");
            // Any value other than the exact string "true", including "TRUE", leads to the setting
            // form.
            if (!TextUtils.isEmpty(isGesturePassword) && "true".equals(isGesturePassword)) { // 显示登录页面
                clientEngine.createForm(gestureBean.getCheckLoginFormUri(), "CheckLoginZRForm", 1, "", 1);
            } else {
                // 显示设置手势密码页面；
                clientEngine.createForm(gestureBean.getSettingFormUri(), "SettingZRForm", 1, gestureBean.getSettingParams(), 1);
            }
        }
    }

    /**
     * 手势密码相关页面的配置
     *
     * @return gestureBean
     */
    public static GestureBean getGestureBean() {
        // A new bean is built on each call, so a caller can change the one it gets without
        // affecting other callers.
        GestureBean gestureBean = new GestureBean();

        gestureBean.setSettingFormUri("GesturePassword/SettingForm");

        gestureBean.setCheckLoginFormUri("GesturePassword/CheckLoginForm");

        // In JSON a backslash-escaped slash reads as a plain slash, so the URI here is
        // home/CGForm.
        gestureBean
                .setSettingParams("{\"gesturecodetype\":1,\"strURI\":\"home\\/CGForm\",\"nOpenMode\":2,\"strTitle\":\"CGForm\",\"nAnimation\":1}");

        return gestureBean;
    }

}
