/*
 * Runs each gesture-password operation as a native call on a form's client engine. Each method
 * reads the user id from app config, builds a CDO request that names UserLoginService and a
 * transaction, and passes it to invokeNative with a listener. The listener parses the XML reply
 * and reads nCode from cdoReturn. Update and close use SettingZRForm's static engine and verify
 * and fetch use CheckLoginZRForm's, so the matching static field must be set before calling.
 * Update and verify send the password only as an MD5 hash. Update passes the code on, verify
 * splits zero from nonzero, and fetch and close only show toasts.
 */
package com.bellevex.gesturepassword.login;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.dafylib.ui.ToastUtils;
import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.bellevex.gesturepassword.form.CheckLoginZRForm;
import com.bellevex.gesturepassword.form.SettingZRForm;

public class GesturePasswordServiceImpl implements GesturePasswordService {

    /**
     * 更新手势密码。
     *
     * @param password 当前登录用户的手势密码。
     */
    @Override
    public void updatePassword(String password, final UpdateCallback callback) {
        // An empty value or the literal "null" leaves the id at -1; any other non-numeric value
        // makes parseLong throw NumberFormatException.
        String strUserId = SettingZRForm.clientEngine.readAppConfig("lId");
        long lUserId = -1L;
        if (!TextUtils.isEmpty(strUserId) && !strUserId.equals("null")) {
            lUserId = Long.parseLong(strUserId);
        }
        // Only the hash goes into the request, so the server must compare against hashes made the
        // same way.
        String strPassword = HashUtil.md5(password);
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserLoginService");
        cdo.setStringValue("strTransName", "updateUserLoginPwd");
        cdo.setLongValue("lUserId", lUserId);
        cdo.setStringValue("strPassword", strPassword);
        cdo.setIntegerValue("nPwdType", 1);
        cdo.setIntegerValue("nGesturePasswordType", 1);
        SettingZRForm.clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                CDO resultDataCDO = CDO.fromXML(result);
                CDO returnCDO = resultDataCDO.getCDOValue("cdoReturn");
                int code = returnCDO.getIntegerValue("nCode");
                // The code is passed on unchanged, zero included, so the caller decides what each
                // code means.
                callback.onResult(code);
            }
        }, cdo, SettingZRForm.currentForm);

    }

    /**
     * 验证用户输入的密码是否正确。
     *
     * @param password 当前登录用户的手势密码。
     */
    @Override
    public void verifyPassword(String password, final VerifyCallback callback) {
        // Same id rule as updatePassword: an empty value or "null" gives -1.
        String strUserId = CheckLoginZRForm.clientEngine.readAppConfig("lId");
        long lUserId = -1L;
        if (!TextUtils.isEmpty(strUserId) && !strUserId.equals("null")) {
            lUserId = Long.parseLong(strUserId);
        }
        String strPassword = HashUtil.md5(password);
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserLoginService");
        cdo.setStringValue("strTransName", "verifyUserLoginPwd");
        cdo.setLongValue("lUserId", lUserId);
        cdo.setStringValue("strPassword", strPassword);
        cdo.setIntegerValue("nPwdType", 1);
        CheckLoginZRForm.clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                CDO resultDataCDO = CDO.fromXML(result);
                CDO returnCDO = resultDataCDO.getCDOValue("cdoReturn");
                int code = returnCDO.getIntegerValue("nCode");
                // Zero is the only success code; every other value, including -1 and -60001, goes
                // to onError.
                if (0 == code) {
                    callback.onSuccess();
                } else {
                    callback.onError(code);
                }
            }
        }, cdo, SettingZRForm.currentForm);
    }

    /**
     * 获取当前用户的登录信息。
     */
    @Override
    public void fetchLoginInfo() {
        // No password is sent; the request carries only the user id and the password type.
        String strUserId = CheckLoginZRForm.clientEngine.readAppConfig("lId");
        long lUserId = -1L;
        if (!TextUtils.isEmpty(strUserId) && !strUserId.equals("null")) {
            lUserId = Long.parseLong(strUserId);
        }
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserLoginService");
        cdo.setStringValue("strTransName", "getUserLoginInfo");
        cdo.setLongValue("lUserId", lUserId);
        cdo.setIntegerValue("nPwdType", 1);
        CheckLoginZRForm.clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                CDO resultDataCDO = CDO.fromXML(result);
                CDO returnCDO = resultDataCDO.getCDOValue("cdoReturn");
                int code = returnCDO.getIntegerValue("nCode");
                // Only -1 and -60001 show a toast, a database error and a parameter error; zero
                // and other codes show nothing, and no login data is read from the reply here.
                if (code != 0) {
                    if (code == -1) {
                        ToastUtils.showToast("数据库操作错误");
                    } else if (code == -60001) {
                        ToastUtils.showToast("参数有误");
                    }
                }
            }
        }, cdo, SettingZRForm.currentForm);
    }

    /**
     * 关闭手势密码服务。
     */
    @Override
    public void closePassword() {
        // Unlike verifyPassword, this reads the id from SettingZRForm's engine.
        String strUserId = SettingZRForm.clientEngine.readAppConfig("lId");
        long lUserId = -1L;
        if (!TextUtils.isEmpty(strUserId) && !strUserId.equals("null")) {
            lUserId = Long.parseLong(strUserId);
        }
        CDO cdo = new CDO();
        cdo.setStringValue("strServiceName", "UserLoginService");
        cdo.setStringValue("strTransName", "closeUserLoginPwd");
        cdo.setLongValue("lUserId", lUserId);
        cdo.setIntegerValue("nPwdType", 1);
        cdo.setIntegerValue("nGesturePasswordType", 1);
        SettingZRForm.clientEngine.invokeNative(new TransResultListener() {
            @Override
            public void onTransResult(String result) {
                /**
                 * 只处理调用错误走到这里；
                 */
                CDO resultDataCDO = CDO.fromXML(result);
                CDO returnCDO = resultDataCDO.getCDOValue("cdoReturn");
                int code = returnCDO.getIntegerValue("nCode");
                // Same toast handling as fetchLoginInfo; a zero code gives no feedback.
                if (code != 0) {
                    if (code == -1) {
                        ToastUtils.showToast("数据库操作错误");
                    } else if (code == -60001) {
                        ToastUtils.showToast("参数有误");
                    }
                }
            }
        }, cdo, SettingZRForm.currentForm);

    }

}
