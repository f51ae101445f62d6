/*
 * Contract for updating, verifying and closing the gesture password, and for fetching login info.
 */
package com.bellevex.gesturepassword.login;

/**
 * 业务相关操作；
 *
 */
public interface GesturePasswordService {

    void updatePassword(String password, UpdateCallback callback);

    void verifyPassword(String password, VerifyCallback callback);

    void fetchLoginInfo();

    void closePassword();
}
