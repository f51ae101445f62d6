package com.evtalio.homeservice;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.servicecallback.CdoResultCallback;
import com.evtalio.servicecallback.ResultListener;
import com.evtalio.bean.IndexBanner;
import com.evtalio.bean.NameValue;
import com.evtalio.bean.ProductInfo;
import com.evtalio.homemodule.CGForm;
import com.evtalio.ziru.util.AppLogger;

import java.util.ArrayList;

public class HomeDataRepository implements HomeDataApi {
    @Override
    public void getAds(String userId, final ResultListener l) {
        // Each image URL is CGForm.FILE_SERVER_URL followed by strImageUrl exactly as returned.
        CDO request = new CDO();
        request.setStringValue("strServiceName", "AdvertisementService");
        request.setStringValue("strTransName", "getWhellADInfo");
        request.setIntegerValue("strAdId", 8405);
        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                // A missing cdosAD (no banners) still reaches onSuccess, as an empty list.
                CDO[] cdos = response.getCDOArrayValue("cdosAD");
                ArrayList<IndexBanner> beans = new ArrayList<IndexBanner>();
                for (int i = 0; cdos != null && i < cdos.length; i++) {
                    String imageUrl = cdos[i].getStringValue("strImageUrl");
                    String linkToUrl = cdos[i].getStringValue("strLinkToUrl");
                    String title = cdos[i].getStringValue("strTitle");
                    IndexBanner bean = new IndexBanner();
                    bean.setImageUrl(CGForm.FILE_SERVER_URL + imageUrl);
                    bean.setLinkUrl(linkToUrl);
                    bean.setTitle(title);
                    beans.add(bean);
                }
                l.onSuccess(beans);
            }

            @Override
            public void onFailure(String errorMessage) {
                l.onFailure(errorMessage);
            }
        }, request, CGForm.instance);
    }

    @Override
    public void getFloatLayerMessages(String userId, final ResultListener l) {
        CDO request = new CDO();
        // Empty input or the literal text "null" becomes user id -1. Any other non-numeric text
        // makes Long.parseLong throw before a request is sent.
        long lUserId = !TextUtils.isEmpty(userId) && !userId.equals("null") ? Long.parseLong(userId) : -1L;

        request.setStringValue("strServiceName", "NoticeMsgConsumerService");
        request.setStringValue("strTransName", "getFloatLayerInfo");
        request.setIntegerValue("nChannel", 7);
        request.setLongValue("lUserId", lUserId);


        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                // A missing or empty cdosPublicMessage still reaches onSuccess, as an empty list.
                CDO[] cdos = response.getCDOArrayValue("cdosPublicMessage");
                ArrayList<NameValue> beans = new ArrayList<NameValue>();
                if (cdos != null && cdos.length > 0) {
                    for (int i = 0; i < cdos.length; i++) {
                        NameValue bean = new NameValue();
                        // Value holds the message id and Name holds its summary, both as strings.
                        bean.setValue(cdos[i].getStringValue("lId"));
                        bean.setName(cdos[i].getStringValue("strSummary"));
                        beans.add(bean);
                    }
                }
                l.onSuccess(beans);

            }

            @Override
            public void onFailure(String errorMessage) {
                l.onFailure(errorMessage);
            }

        }, request, CGForm.instance);
    }

    @Override
    public void getFrontPageProducts(String userId, final ResultListener l) {
        CDO request = new CDO();
        // Same id rule as getFloatLayerMessages: empty or "null" gives -1, and other non-numeric
        // text throws.
        long lUserId = !TextUtils.isEmpty(userId) && !userId.equals("null") ? Long.parseLong(userId) : -1L;

        request.setStringValue("strServiceName", "LendProductService");
        request.setStringValue("strTransName", "getProductListOfFrontPage");
        request.setLongValue("lSalesmanId", 1L);
        request.setLongValue("lUserId", lUserId);
        // Asks for up to 999 records in one page, so every product comes back in one call.
        request.setIntegerValue("nPageSize", 999);

        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                CDO[] allObjs = response.getCDOArrayValue("cdosRecord");
                if (allObjs != null) {
                    ArrayList<ProductInfo> products = new ArrayList<>();
                    for (int j = 0; j < allObjs.length; j++) {
                        CDO cdo = allObjs[j];
                        ProductInfo product = new ProductInfo();

                        // Each key goes to the ProductInfo field named after it, and every
                        // value is read as a string. The keys shared with getRegLendProducts go to
                        // the same setters, so one list reader fits both.
                        product.setId(cdo.getStringValue("lId"));
                        product.setProductId(cdo.getStringValue("lProductId"));
                        product.setName(cdo.getStringValue("strName"));
                        product.setDayCount(cdo.getStringValue("nDayCount"));
                        product.setDayUnit(cdo.getStringValue("nDayUnit"));
                        product.setInvestCount(cdo.getStringValue("nInvestCount"));
                        product.setDeptCode(cdo.getStringValue("strDeptCode"));
                        product.setDeptName(cdo.getStringValue("strDeptName"));
                        product.setLendProductCode(cdo.getStringValue("strLendProductCode"));
                        product.setLendModelCode(cdo.getStringValue("strLendModelCode"));
                        product.setState(cdo.getStringValue("nState"));
                        product.setRange(cdo.getStringValue("nRange"));
                        product.setPredrawFlag(cdo.getStringValue("nPredrawFlag"));
                        product.setMinInvestAmount(cdo.getStringValue("lMinInvestAmount"));
                        product.setPredrawYearRate(cdo.getStringValue("nPredrawYearRate"));
                        product.setPenaltyRate(cdo.getStringValue("nPenaltyRate"));
                        product.setPredrawTimeRange(cdo.getStringValue("nPredrawTimeRange"));
                        product.setPredrawTimeUnit(cdo.getStringValue("nPredrawTimeUnit"));
                        product.setPayRange(cdo.getStringValue("nPayRange"));
                        product.setInterestRange(cdo.getStringValue("nInterestRange"));
                        product.setRedemptionRange(cdo.getStringValue("nRedemptionRange"));
                        product.setEndDate(cdo.getStringValue("strEndDate"));
                        product.setPreSalesTime(cdo.getStringValue("strPreSalesTime"));
                        product.setSalesAmount(cdo.getStringValue("lSalesAmount"));

                        product.setPreSalesAmount(cdo.getStringValue("lPreSalesAmount"));
                        product.setLimitAmount(cdo.getStringValue("lLimitAmount"));
                        product.setProductIntro(cdo.getStringValue("strProductIntro"));
                        product.setPeriodCount(cdo.getStringValue("nPeriodCount"));
                        product.setFinancingCreditRate(cdo.getStringValue("nFinancingCreditRate"));
                        product.setIncomeWay(cdo.getStringValue("nIncomeWay"));
                        product.setFinanceWay(cdo.getStringValue("nFinanceWay"));
                        product.setSortNum(cdo.getStringValue("nSortNum"));
                        product.setLendCategoryCode(cdo.getStringValue("strLendCategoryCode"));
                        product.setPublishState(cdo.getStringValue("nPublishState"));
                        product.setLendExtRate(cdo.getStringValue("nLendExtRate"));
                        product.setDisplayRate(cdo.getStringValue("strDisplayRate"));

                        product.setCreatorId(cdo.getStringValue("lCreatorId"));
                        product.setCreatorName(cdo.getStringValue("strCreatorName"));
                        product.setCreateTime(cdo.getStringValue("dtCreateTime"));
                        product.setModifierId(cdo.getStringValue("lModifierId"));
                        product.setModifierName(cdo.getStringValue("strModifierName"));
                        product.setModifyTime(cdo.getStringValue("dtModifyTime"));
                        product.setTestFlag(cdo.getStringValue("nTestFlag"));
                        product.setChangeRateState(cdo.getStringValue("nChangeRateState"));
                        product.setRefreshTime(cdo.getStringValue("tsRefreshTime"));
                        product.setMoBaoRate(cdo.getStringValue("nMoBaoRate"));

                        product.setProductLabel(cdo.getStringValue("strProductLable"));
                        product.setLimitAmountFlag(cdo.getStringValue("isLimitAmt"));
                        product.setPurchaseRuleCode(cdo.getStringValue("strPurchaseRuleCode"));
                        product.setLenderYearRate(cdo.getStringValue("nLenderYearRate"));
                        product.setPeriodAmount(cdo.getStringValue("lPeriodAmount"));
                        products.add(product);
                    }
                    l.onSuccess(products);
                } else {
                    // No record list means no products: an empty list.
                    l.onSuccess(new ArrayList<ProductInfo>());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                l.onFailure(errorMessage);
            }

        }, request, CGForm.instance);


    }

    @Override
    public void checkHasInvested(String userId, final ResultListener l) {
        CDO request = new CDO();
        // Same id rule as the other calls: empty or "null" gives -1.
        long lUserId = !TextUtils.isEmpty(userId) && !userId.equals("null") ? Long.parseLong(userId) : -1L;


        request.setStringValue("strServiceName", "LendIntentService");
        request.setStringValue("strTransName", "getIsHasInvest");
        request.setLongValue("lUserId", lUserId);
        AppLogger.logError("hts参数=" + request.toString());

        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                AppLogger.logError("hts判断是不是老用户=" + response.toString());
                AppLogger.logError("hts出参=" + response.getLongValue("nCount"));
            }

            @Override
            public void onFailure(String errorMessage) {
                AppLogger.logError("hte判断是不是老用户=" + errorMessage);
                l.onFailure(errorMessage);
            }
        }, request, CGForm.instance);
    }
}
