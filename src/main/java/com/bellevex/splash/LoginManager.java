/*
 * Logs a user in with a two-step exchange through the client engine. loginWithPassword sends a
 * beforeLogin request, derives a login token from the returned random value, salt and password,
 * and passes it to loginWithToken. loginWithToken sends APPLogin with device details and, on a
 * zero return code, stores the server token and user fields in the app config. Both steps report
 * through the LoginCallback given to loginWithPassword. Requests are sent with
 * SplashForm.instance, so the splash form must exist first.
 */
package com.bellevex.splash;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.net.listener.TransResultListener;

public class LoginManager {

    /**
     * Implemented by SplashForm, which starts the gesture screen on success and resets the session
     * on failure.
     */
    public interface LoginCallback {
        public void onLoginSuccess();

        public void onLoginFailed();
    }

    /**
     * These are set by loginWithPassword and read by both reply handlers and notifyLoginFailed.
     * loginWithToken uses clientEngine and callback without setting them, so it must follow a
     * loginWithPassword call on the same instance.
     */
    private LoginCallback callback;
    Activity activity;
    ZiRuEngine clientEngine;

    public void loginWithPassword(final Activity activity,
                                  ZiRuEngine clientEngine, final String loginId,
                                  final String password,                                // 密码
                                  LoginCallback callback) {
        this.clientEngine = clientEngine;
        this.activity = activity;
        this.callback = callback;
        CDO cdoReq = new CDO();
        cdoReq.setStringValue("strServiceName", "UserService");
        cdoReq.setStringValue("strTransName", "beforeLogin");
        cdoReq.setStringValue("strLoginId", loginId);
        cdoReq.setStringValue("strPlatform", String.valueOf(Math.random()));
        clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                // An empty reply counts as a failed login without any parsing.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        CDO cdoResult = CDO.fromXML(result);
                        // nCode 0 means success; any other code fails the login without reading
                        // cdoResponse.
                        int nReturnCode = cdoResult.getCDOValue("cdoReturn")
                                .getIntegerValue("nCode");
                        if (nReturnCode == 0) {
                            CDO cdoResponse = cdoResult.getCDOValue("cdoResponse");
                            String strRandom = cdoResponse.getStringValue("strRandom");
                            String strSalt = cdoResponse.getStringValue("strSalt");
                            // 登录令牌: md5(md5(随机数) + 盐 + 密码)
                            String pwd = HashUtil.md5(HashUtil.md5(strRandom).toLowerCase() + strSalt + password).toLowerCase();
                            loginWithToken(pwd, loginId);
                        } else {
                            notifyLoginFailed();
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException while parsing or reading the reply also ends as a
                        // failed login.
                        notifyLoginFailed();
                    }
                } else {
                    notifyLoginFailed();
                }
            }
        }, cdoReq, SplashForm.instance);
    }


    public void loginWithToken(String token, final String loginId) {
        CDO cdoReq = new CDO();
        String savedEquip = clientEngine.readAppConfig("strLastLoginEquip");
        String strLastLoginEquip;
        // The stored device type is kept only when it is exactly android or ios; null, empty or
        // any other value becomes android. Because equals is case-sensitive, a stored ios is sent
        // as is, but Android is replaced.
        if (TextUtils.isEmpty(savedEquip) || (!savedEquip.equals("android") && !savedEquip.equals("ios"))) {
            strLastLoginEquip = "android";
        } else {
            strLastLoginEquip = savedEquip;
        }
        cdoReq.setStringValue("strServiceName", "UserService");
        cdoReq.setStringValue("strTransName", "APPLogin");
        cdoReq.setStringValue("strLoginId", loginId);
        cdoReq.setStringValue("strLastLoginEquip", strLastLoginEquip);
        cdoReq.setStringValue("strLastLoginEquipId", clientEngine.getDeviceId());
        cdoReq.setStringValue("strLastLoginEquipVersion", Build.VERSION.SDK_INT + "");
        cdoReq.setStringValue("strEquipmentNo", clientEngine.getDeviceId());
        cdoReq.setStringValue("strBaseStation", clientEngine.getLocation());
        cdoReq.setStringValue("lLastLoginPosX", "0");
        cdoReq.setStringValue("lLastLoginPosY", "0");
        // The password field is sent empty; the credential travels only in strLoginToken.
        cdoReq.setStringValue("strPassword", "");
        cdoReq.setStringValue("strLoginToken", token);
        // This value is written as android before the reply arrives, so the next login reads
        // android whatever this request returns.
        clientEngine.putAppConfig("strLastLoginEquip", "android");
        clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                try {
                    CDO cdoResult = CDO.fromXML(result);
                    int nReturnCode = cdoResult.getCDOValue("cdoReturn")
                            .getIntegerValue("nCode");
                    if (nReturnCode == 0) {
                        CDO cdoResponse = cdoResult.getCDOValue("cdoResponse");
                        String loginToken = cdoResponse.getStringValue("strLoginToken");
                        // The token the server returns is the one stored, not the token computed
                        // locally.
                        clientEngine.putAppConfig("strLoginToken", loginToken);
                        CDO cdoUser = cdoResponse.getCDOValue("cdoUser");
                        long lId = cdoUser.getLongValue("lId");
                        String strName = cdoUser.getStringValue("strName");
                        String strLoginId = cdoUser.getStringValue("strLoginId");
                        cdoUser.getStringValue("strDeptName");
                        cdoUser.getStringValue("strDeptProvinceName");
                        cdoUser.getStringValue("strDeptCityName");
                        clientEngine.putAppConfig("lId", lId + "");
                        clientEngine.putAppConfig("strLoginId", strLoginId);
                        clientEngine.putAppConfig("strName", strName);
                        // isLogin is written last among the stored fields, just before
                        // onLoginSuccess.
                        clientEngine.putAppConfig("isLogin", "1");
                        callback.onLoginSuccess();
                    } else {
                        notifyLoginFailed();
                    }
                } catch (RuntimeException e) {
                    notifyLoginFailed();
                }
            }
        }, cdoReq, SplashForm.instance);
    }

    /**
     * Public, so other callers can report failure too; callback must already have been set by
     * loginWithPassword.
     */
    public void notifyLoginFailed() {
        callback.onLoginFailed();
    }
}
