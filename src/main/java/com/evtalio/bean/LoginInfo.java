package com.evtalio.bean;

import java.io.Serializable;

/**
 * The amounts the mine tab shows, in cents (cached on disk, hence Serializable): uid holds the
 * total assets, account the available balance, password the interest received and accessToken
 * the amount lent out.
 */
public class LoginInfo implements Serializable {

    private String uid;
    private String account;
    private String password;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
