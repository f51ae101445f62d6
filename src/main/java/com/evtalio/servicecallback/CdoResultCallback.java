package com.evtalio.servicecallback;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.net.listener.TransResultListener;

/**
 * Turns a raw XML reply into onSuccess or onFailure. Empty or null XML fires neither. A
 * RuntimeException while parsing or inside either callback reaches onFailure as bad server data.
 */
public abstract class CdoResultCallback implements TransResultListener {
    public CdoResultCallback() {
    }

    @Override
    public void onTransResult(String resultXml) {
        if (!TextUtils.isEmpty(resultXml)) {
            try {
                CDO resultCdo = CDO.fromXML(resultXml);
                // nCode 0 under cdoReturn is the only success value; only the cdoResponse child is
                // handed on.
                if (resultCdo.getCDOValue("cdoReturn").getIntegerValue("nCode") == 0) {
                    onSuccess(resultCdo.getCDOValue("cdoResponse"));
                } else {
                    // Gets the whole raw reply XML, not only an error text.
                    onFailure(resultXml);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                // In the envelope the network layer gives its failures, so callers read it alike.
                onFailure("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CDO><CDOF N=\"cdoReturn\"><CDO><NF N=\"nCode\" V=\"-90000\"/><STRF N=\"strText\" V=\"服务器返回数据有误\"/><STRF N=\"strInfo\" V=\"failure\"/></CDO></CDOF><CDOF N=\"cdoResponse\"><CDO></CDO></CDOF></CDO>");
            }
        }
    }

    public abstract void onSuccess(CDO response);

    public abstract void onFailure(String errorMessage);
}
