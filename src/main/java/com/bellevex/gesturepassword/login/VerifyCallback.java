/*
 * Splits a password verification result into success or an error code.
 */
package com.bellevex.gesturepassword.login;

/**
 * 手势密码回调接口；
 *
 */
public interface VerifyCallback {

    void onSuccess();

    void onError(int code);

}
