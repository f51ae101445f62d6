package com.evtalio.homeservice;

import com.evtalio.servicecallback.ResultListener;

/**
 * Results arrive asynchronously through the given ResultListener.
 */
public interface HomeDataApi {
    void getAds(String phoneNumber, ResultListener l);

    void getFloatLayerMessages(String phoneNumber, ResultListener l);

    void getFrontPageProducts(String phoneNumber, ResultListener l);

    void checkHasInvested(String phoneNumber, ResultListener l);
}
