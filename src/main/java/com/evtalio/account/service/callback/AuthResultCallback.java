/*
 * Receives the authorization outcome: a code, a navigation label and page, and a message.
 */
package com.evtalio.account.service.callback;

public interface AuthResultCallback {
    void onAuthResult(int value, String navigateText, String navigateUrl, String message);
}
