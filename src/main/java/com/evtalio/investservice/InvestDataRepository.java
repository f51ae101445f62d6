/*
 * Loads the regular product list and the newest lend records for the invest screen. Both methods
 * send a request through the static InvestForm.clientEngine with an anonymous CdoResultCallback
 * bound to InvestForm.instance. Replies are mapped into AccountInfo or LabelCode beans and handed
 * to ResultListener.onSuccess. Failure messages pass to onFailure unchanged. Products use the same
 * key-to-setter pairing as the home front-page list, so code that reads either list finds each key
 * in the same setter.
 */
package com.evtalio.investservice;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.CGUtils.FormatUtils;
import com.evtalio.servicecallback.CdoResultCallback;
import com.evtalio.servicecallback.ResultListener;
import com.evtalio.bean.AccountInfo;
import com.evtalio.bean.LabelCode;
import com.evtalio.homemodule.InvestForm;

import java.util.ArrayList;

public class InvestDataRepository implements InvestDataApi{
    @Override
    public void getRegLendProducts(final ResultListener l) {
        CDO request = new CDO();

        request.setStringValue("strServiceName", "RegLendProductService");
        request.setStringValue("strTransName", "getRegLendProductList");
        // Asks for the first page, at offset 0, with room for up to 999 products.
        request.setIntegerValue("nPageSize", 999);
        request.setIntegerValue("nRecordOffset", 0);
        InvestForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                CDO[] cdos = response.getCDOArrayValue("cdosProductList");
                if (cdos != null) {
                    ArrayList<AccountInfo> beans = new ArrayList<AccountInfo>();
                    for (int j = 0; j < cdos.length; j++) {
                        CDO cdo = cdos[j];
                        AccountInfo bean = new AccountInfo();

                        // Only ten keys are copied, so every other AccountInfo field stays unset,
                        // unlike in the front-page mapping.
                        bean.setRealName(cdo.getStringValue("lId"));
                        bean.setPhone(cdo.getStringValue("lProductId"));
                        bean.setGender(cdo.getStringValue("strDisplayRate"));
                        bean.setIdCard(cdo.getStringValue("nDayCount"));
                        bean.setBankName(cdo.getStringValue("nDayUnit"));
                        bean.setFrozen(cdo.getStringValue("nState"));
                        bean.setScore(cdo.getStringValue("lSalesAmount"));
                        bean.setProductName(cdo.getStringValue("strName"));
                        bean.setWorkUnit(cdo.getStringValue("lLimitAmount"));
                        bean.setExt1(cdo.getStringValue("strProductLable"));
                        beans.add(bean);
                    }
                    l.onSuccess(beans);
                } else {
                    // No product list means no products: an empty list.
                    l.onSuccess(new ArrayList<AccountInfo>());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                l.onFailure(errorMessage);
            }

        }, request, InvestForm.instance);
    }

    @Override
    public void getNewestLendIntents(final ResultListener l) {
        CDO request = new CDO();

        request.setStringValue("strServiceName", "RegLendIntentService");
        request.setStringValue("strTransName", "getNewestLendIntentV1");


        InvestForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                // A missing cdosNewestLendIntent (no lend records) gives an empty list.
                CDO[] cdos = response.getCDOArrayValue("cdosNewestLendIntent");
                int size = cdos == null ? 0 : cdos.length;
                ArrayList<LabelCode> beans = new ArrayList<LabelCode>();
                for (int i = 0; i < size; i++) {
                    CDO cdo = cdos[i];
                    // Null entries are skipped, so the list can be shorter than the reply array.
                    if (cdo != null) {
                        LabelCode labelCode = new LabelCode();
                        String strMobile = cdo.getStringValue("strMobile");
                        // The mobile is masked by keeping its first three characters and
                        // everything from index 7, so "13800001234" becomes "138****1234". A null
                        // mobile, or one shorter than seven characters, throws here.
                        // CdoResultCallback then calls onFailure with its server-data error, and
                        // the whole list is dropped.
                        String beginStr = strMobile.substring(0, 3);
                        String endStr = strMobile.substring(7);
                        String lMoney = cdo.getStringValue("lLendPrincipal");
                        String lFixedAmount = FormatUtils.formatYuanText(lMoney);
                        String tsLendDate = cdo.getStringValue("tsLendDate");
                        // The label joins the masked mobile, the fixed word 投资 and the text from
                        // FormatUtils.formatYuanText. The code field holds
                        // FormatUtils.formatTimeAgo of tsLendDate.
                        String label = beginStr + "****" + endStr + "投资" + lFixedAmount;
                        String code = FormatUtils.formatTimeAgo(tsLendDate);
                        labelCode.setLabel(label);
                        labelCode.setCode(code);
                        beans.add(labelCode);
                    }
                }
                l.onSuccess(beans);
            }

            @Override
            public void onFailure(String errorMessage) {
                l.onFailure(errorMessage);
            }

        }, request, InvestForm.instance);
    }

    @Override
    public void applyFilter(InvestTag investTag) {

    }
}
