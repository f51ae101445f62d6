/*
 * Asynchronous home-screen data requests, each reporting a list or an error string to the given
 * ResultListener.
 */
package com.evtalio.homeservice;

import com.evtalio.servicecallback.ResultListener;

public interface HomeDataApi {
    void getAds(String userId, ResultListener l);

    void getFloatLayerMessages(String userId, ResultListener l);

    void getFrontPageProducts(String userId, ResultListener l);

    void checkHasInvested(String userId, ResultListener l);
}
