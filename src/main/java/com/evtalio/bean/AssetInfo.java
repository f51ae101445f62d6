package com.evtalio.bean;

import java.io.Serializable;

/**
 * The amounts the mine tab shows, in cents (cached on disk, hence Serializable): the total assets,
 * the available balance, the interest received and the amount lent out.
 */
public class AssetInfo implements Serializable {

    private String totalAssets;
    private String availableBalance;
    private String receivedInterest;
    private String lending;

    public String getTotalAssets() {
        return totalAssets;
    }

    public void setTotalAssets(String totalAssets) {
        this.totalAssets = totalAssets;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getReceivedInterest() {
        return receivedInterest;
    }

    public void setReceivedInterest(String receivedInterest) {
        this.receivedInterest = receivedInterest;
    }

    public String getLending() {
        return lending;
    }

    public void setLending(String lending) {
        this.lending = lending;
    }
}
