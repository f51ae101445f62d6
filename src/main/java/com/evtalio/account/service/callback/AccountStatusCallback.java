/*
 * Receives the account kind getAccountStatus finds, either personal or corporate.
 */
package com.evtalio.account.service.callback;

public interface AccountStatusCallback {
    void onPersonalAccount();
    void onCorporateAccount();
}
