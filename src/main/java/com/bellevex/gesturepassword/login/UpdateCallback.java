/*
 * Receives the raw result code of a password update request.
 */
package com.bellevex.gesturepassword.login;

public interface UpdateCallback {

    void onResult(int code);

}
