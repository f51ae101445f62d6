/*
 * Fetches home-screen banners, float-layer notices, front-page products and an invested check from
 * remote services. Each method builds a request CDO that names a service and a transaction and
 * sends it through the static CGForm.clientEngine, bound to CGForm.instance, with an anonymous
 * CdoResultCallback that maps the reply. In the three list methods, a successful reply array
 * becomes a list of beans for ResultListener.onSuccess. A failure message goes unchanged to
 * ResultListener.onFailure. CGForm.clientEngine must be non-null before any method here runs, or
 * the call throws NullPointerException.
 */
package com.evtalio.homeservice;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.servicecallback.CdoResultCallback;
import com.evtalio.servicecallback.ResultListener;
import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.IndexBanner;
import com.evtalio.bean.NameValue;
import com.evtalio.homemodule.CGForm;
import com.evtalio.ziru.util.AppLogger;

import java.util.ArrayList;

/**
 * Holds no fields, so each call builds its own request CDO and callback object.
 */
public class HomeDataRepository implements HomeDataApi {
    @Override
    public void getAds(String userId, final ResultListener l) {
        CDO request = new CDO();
        request.setStringValue("strServiceName", "AdvertisementService");
        request.setStringValue("strTransName", "getWhellADInfo");
        request.setIntegerValue("strAdId", 8405);
        // The callback is created per call and captures l, so l must be non-null and stay usable
        // until the reply arrives.
        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                // A missing cdosAD (no banners) still reaches onSuccess, as an empty list.
                CDO[] cdos = response.getCDOArrayValue("cdosAD");
                ArrayList<IndexBanner> beans = new ArrayList<IndexBanner>();
                // The null check sits in the loop condition, so a null array skips the loop
                // instead of throwing.
                for (int i = 0; cdos != null && i < cdos.length; i++) {
                    String imageUrl = cdos[i].getStringValue("strImageUrl");
                    String linkToUrl = cdos[i].getStringValue("strLinkToUrl");
                    String title = cdos[i].getStringValue("strTitle");
                    IndexBanner bean = new IndexBanner();
                    // The image path from the reply is prefixed with CGForm.FILE_SERVER_URL. If
                    // getStringValue gives null, Java concatenation appends the text "null" to the
                    // base URL.
                    bean.setImageUrl(CGForm.FILE_SERVER_URL + imageUrl);
                    bean.setLinkUrl(linkToUrl);
                    bean.setTitle(title);
                    beans.add(bean);
                }
                // Banners keep the reply's order. If l.onSuccess itself throws a RuntimeException,
                // CdoResultCallback catches it and runs this callback's onFailure, so l can then
                // receive onFailure as well.
                l.onSuccess(beans);
            }

            // CdoResultCallback may pass either the raw reply XML or its fixed error envelope
            // here; both are forwarded without parsing.
            @Override
            public void onFailure(String errorMessage) {
                l.onFailure(errorMessage);
            }
        }, request, CGForm.instance);
    }

    @Override
    public void getFloatLayerMessages(String userId, final ResultListener l) {
        CDO request = new CDO();
        // An empty, null or literal "null" user id becomes -1L, and "12345" becomes 12345L. Any
        // other non-numeric text makes Long.parseLong throw NumberFormatException in the caller,
        // before any request is sent.
        long lUserId = !TextUtils.isEmpty(userId) && !userId.equals("null") ? Long.parseLong(userId) : -1L;

        request.setStringValue("strServiceName", "NoticeMsgConsumerService");
        request.setStringValue("strTransName", "getFloatLayerInfo");
        request.setIntegerValue("nChannel", 7);
        request.setLongValue("lUserId", lUserId);


        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                CDO[] cdos = response.getCDOArrayValue("cdosPublicMessage");
                ArrayList<NameValue> beans = new ArrayList<NameValue>();
                // A null array and a zero-length array both fall through to an empty list.
                if (cdos != null && cdos.length > 0) {
                    for (int i = 0; i < cdos.length; i++) {
                        NameValue bean = new NameValue();
                        // Each NameValue takes lId as its value and strSummary as its name, both
                        // read as strings.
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
        // Same user id rule as getFloatLayerMessages: empty or "null" gives -1L, and non-numeric
        // text throws before sending.
        long lUserId = !TextUtils.isEmpty(userId) && !userId.equals("null") ? Long.parseLong(userId) : -1L;

        request.setStringValue("strServiceName", "LendProductService");
        request.setStringValue("strTransName", "getProductListOfFrontPage");
        // lSalesmanId is fixed at 1 and nPageSize at 999, so one page with room for up to 999
        // products is requested and no later page is ever fetched.
        request.setLongValue("lSalesmanId", 1L);
        request.setLongValue("lUserId", lUserId);
        request.setIntegerValue("nPageSize", 999);

        CGForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                CDO[] allObjs = response.getCDOArrayValue("cdosRecord");
                if (allObjs != null) {
                    ArrayList<AccountInfo> accountInfos = new ArrayList<>();
                    for (int j = 0; j < allObjs.length; j++) {
                        CDO cdo = allObjs[j];
                        // AccountInfo serves as a holder of strings here. Each product key is
                        // copied into a setter chosen by this table, not by name; for example, lId
                        // goes to setRealName, lProductId to setPhone and nDayCount to setIdCard.
                        // Code that reads these products must use the same pairing, and
                        // InvestDataRepository.getRegLendProducts follows it for the keys it
                        // copies.
                        AccountInfo accountInfo = new AccountInfo();

                        accountInfo.setRealName(cdo.getStringValue("lId"));
                        accountInfo.setPhone(cdo.getStringValue("lProductId"));
                        accountInfo.setProductName(cdo.getStringValue("strName"));
                        accountInfo.setIdCard(cdo.getStringValue("nDayCount"));
                        accountInfo.setBankName(cdo.getStringValue("nDayUnit"));
                        accountInfo.setCardNo(cdo.getStringValue("nInvestCount"));
                        accountInfo.setBankCode(cdo.getStringValue("strDeptCode"));
                        accountInfo.setExt5(cdo.getStringValue("strDeptName"));
                        accountInfo.setBankBranch(cdo.getStringValue("strLendProductCode"));
                        accountInfo.setBalance(cdo.getStringValue("strLendModelCode"));
                        accountInfo.setFrozen(cdo.getStringValue("nState"));
                        accountInfo.setAvatar(cdo.getStringValue("nRange"));
                        accountInfo.setNickname(cdo.getStringValue("nPredrawFlag"));
                        accountInfo.setEmail(cdo.getStringValue("lMinInvestAmount"));
                        accountInfo.setBirthday(cdo.getStringValue("nPredrawYearRate"));
                        accountInfo.setAddress(cdo.getStringValue("nPenaltyRate"));
                        accountInfo.setProvince(cdo.getStringValue("nPredrawTimeRange"));
                        accountInfo.setDistrict(cdo.getStringValue("nPredrawTimeUnit"));
                        accountInfo.setCity(cdo.getStringValue("nPayRange"));
                        accountInfo.setZipCode(cdo.getStringValue("nInterestRange"));
                        accountInfo.setRemark(cdo.getStringValue("nRedemptionRange"));
                        accountInfo.setLevel(cdo.getStringValue("strEndDate"));
                        accountInfo.setStatus(cdo.getStringValue("strPreSalesTime"));
                        accountInfo.setScore(cdo.getStringValue("lSalesAmount"));

                        // Amount, rate and method keys go into setters such as setGrade,
                        // setWorkUnit, setCreateTime and setIncome. The setter name says nothing
                        // about the value stored.
                        accountInfo.setGrade(cdo.getStringValue("lPreSalesAmount"));
                        accountInfo.setWorkUnit(cdo.getStringValue("lLimitAmount"));
                        accountInfo.setMobile(cdo.getStringValue("strProductIntro"));
                        accountInfo.setUpdateTime(cdo.getStringValue("nPeriodCount"));
                        accountInfo.setCreateTime(cdo.getStringValue("nFinancingCreditRate"));
                        accountInfo.setJob(cdo.getStringValue("nIncomeWay"));
                        accountInfo.setIncome(cdo.getStringValue("nFinanceWay"));
                        accountInfo.setMarital(cdo.getStringValue("nSortNum"));
                        accountInfo.setRiskType(cdo.getStringValue("strLendCategoryCode"));
                        accountInfo.setAccountType(cdo.getStringValue("nPublishState"));
                        accountInfo.setChannel(cdo.getStringValue("nLendExtRate"));
                        accountInfo.setGender(cdo.getStringValue("strDisplayRate"));

                        // Creator and modifier keys fill setLastLogin, setExt6 to setExt8,
                        // setNationality and setExt10. Test, rate-state and refresh keys fill
                        // setLastIp, setDeviceId and setAppVersion.
                        accountInfo.setLastLogin(cdo.getStringValue("lCreatorId"));
                        accountInfo.setExt6(cdo.getStringValue("strCreatorName"));
                        accountInfo.setExt7(cdo.getStringValue("dtCreateTime"));
                        accountInfo.setExt8(cdo.getStringValue("lModifierId"));
                        accountInfo.setNationality(cdo.getStringValue("strModifierName"));
                        accountInfo.setExt10(cdo.getStringValue("dtModifyTime"));
                        accountInfo.setLastIp(cdo.getStringValue("nTestFlag"));
                        accountInfo.setDeviceId(cdo.getStringValue("nChangeRateState"));
                        accountInfo.setAppVersion(cdo.getStringValue("tsRefreshTime"));
                        accountInfo.setPlatform(cdo.getStringValue("nMoBaoRate"));

                        // The last keys fill setExt1 to setExt4 and setExt9. setExt5 already holds
                        // strDeptName from above, so reusing it here would overwrite that value.
                        accountInfo.setExt1(cdo.getStringValue("strProductLable"));
                        accountInfo.setExt2(cdo.getStringValue("isLimitAmt"));
                        accountInfo.setExt9(cdo.getStringValue("strPurchaseRuleCode"));
                        accountInfo.setExt3(cdo.getStringValue("nLenderYearRate"));
                        accountInfo.setExt4(cdo.getStringValue("lPeriodAmount"));
                        accountInfos.add(accountInfo);
                    }
                    // The list keeps the reply's record order, one AccountInfo per record.
                    l.onSuccess(accountInfos);
                } else {
                    // No record list means no products: an empty list.
                    l.onSuccess(new ArrayList<AccountInfo>());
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
        // Same user id rule as the other methods: empty or "null" becomes -1L.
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
