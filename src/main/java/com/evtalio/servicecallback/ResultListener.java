/*
 * Receives an asynchronous result: a list of beans or an error message.
 */
package com.evtalio.servicecallback;

import java.util.ArrayList;

public interface ResultListener {
    void onSuccess(ArrayList<? extends Object> dataList);
    void onFailure(String errorMessage);
}
