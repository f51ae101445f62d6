/*
 * Receives the deal serial from investorAuth and the trade state from getTradeProcessing.
 */
package com.evtalio.account.service.callback;

public interface TradeCallback {
    void onMessage(String message);
    void onResult(int state, String respTx, String respUrl);
}
