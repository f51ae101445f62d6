package com.bellevex.gesturepassword.login;

/**
 * 业务相关操作；
 *
 */
public interface GesturePasswordService {

    void updatePassword(String str, UpdateCallback callback);

    void verifyPassword(String str, VerifyCallback callback);

    void fetchLoginInfo();

    void closePassword();
}
