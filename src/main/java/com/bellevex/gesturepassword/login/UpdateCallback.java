package com.bellevex.gesturepassword.login;

public interface UpdateCallback {

    void onError(int code);

}
