/*
 * Receives getAccountInfo outcomes; that method calls only onMessage and onFallback.
 */
package com.evtalio.account.service.callback;

public interface BankCardCallback  {
    void onFallback();
    void onNavigate(String navigateUrl, String navigateText);
    void onMessage(String message);
    void onDone();
}
