package com.evtalio.servicecallback;

import android.text.TextUtils;

import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.net.listener.TransResultListener;

/**
 * Turns a raw XML reply into onSuccess or onFailure. Empty or null XML, and any RuntimeException
 * while parsing or inside either callback, fire neither.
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
            }
        }
    }

    public abstract void onSuccess(CDO response);

    public abstract void onFailure(String errorMessage);
}
