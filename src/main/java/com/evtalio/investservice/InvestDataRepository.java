package com.evtalio.investservice;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.CGUtils.FormatUtils;
import com.evtalio.servicecallback.CdoResultCallback;
import com.evtalio.servicecallback.ResultListener;
import com.evtalio.bean.LabelCode;
import com.evtalio.bean.ProductInfo;
import com.evtalio.homemodule.InvestForm;

import java.util.ArrayList;

public class InvestDataRepository implements InvestDataApi{
    @Override
    public void getRegLendProducts(final ResultListener l) {
        CDO request = new CDO();

        request.setStringValue("strServiceName", "RegLendProductService");
        request.setStringValue("strTransName", "getRegLendProductList");
        request.setIntegerValue("nPageSize", 999);
        // Offset 0 with a page size of 999 fetches everything in one page.
        request.setIntegerValue("nRecordOffset", 0);
        InvestForm.clientEngine.invokeNative(new CdoResultCallback() {
            @Override
            public void onSuccess(CDO response) {
                CDO[] cdos = response.getCDOArrayValue("cdosProductList");
                if (cdos != null) {
                    ArrayList<ProductInfo> beans = new ArrayList<ProductInfo>();
                    for (int j = 0; j < cdos.length; j++) {
                        CDO cdo = cdos[j];
                        ProductInfo bean = new ProductInfo();

                        // Keeps the same key-to-setter slots as getFrontPageProducts, so screens
                        // can read either list the same way.
                        bean.setId(cdo.getStringValue("lId"));
                        bean.setProductId(cdo.getStringValue("lProductId"));
                        bean.setDisplayRate(cdo.getStringValue("strDisplayRate"));
                        bean.setDayCount(cdo.getStringValue("nDayCount"));
                        bean.setDayUnit(cdo.getStringValue("nDayUnit"));
                        bean.setState(cdo.getStringValue("nState"));
                        bean.setSalesAmount(cdo.getStringValue("lSalesAmount"));
                        bean.setName(cdo.getStringValue("strName"));
                        bean.setLimitAmount(cdo.getStringValue("lLimitAmount"));
                        bean.setProductLabel(cdo.getStringValue("strProductLable"));
                        beans.add(bean);
                    }
                    l.onSuccess(beans);
                } else {
                    // No product list means no products: an empty list.
                    l.onSuccess(new ArrayList<ProductInfo>());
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
                    // Null entries are skipped, so the list can be shorter than the array.
                    if (cdo != null) {
                        LabelCode labelCode = new LabelCode();
                        String strMobile = cdo.getStringValue("strMobile");
                        // Shows the first three and everything from index 7 onward. For example,
                        // "abcdefghijk" becomes "abc****hijk".
                        String beginStr = strMobile.substring(0, 3);
                        String endStr = strMobile.substring(7);
                        String lMoney = cdo.getStringValue("lLendPrincipal");
                        String lFixedAmount = FormatUtils.formatYuanText(lMoney);
                        String tsLendDate = cdo.getStringValue("tsLendDate");
                        // The label is the masked mobile, then the fixed text, then the formatted
                        // amount. The code field holds the relative time of the lend date.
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
