/*
 * Invest-screen data requests reporting via ResultListener, plus a filter call taking an
 * InvestTag.
 */
package com.evtalio.investservice;

import com.evtalio.servicecallback.ResultListener;

public interface InvestDataApi {
    void getRegLendProducts(ResultListener l);

    void getNewestLendIntents(ResultListener l);

    void applyFilter(InvestTag investTag);
}
