/*
 * Collects app-wide constants and shared static settings: endpoint addresses for upgrade checks,
 * downloads and mobile requests, fixed names and tags, a cipher key string, network error texts,
 * and runtime flags. The non-final fields are plain statics without synchronization, so any code
 * can change them and every reader sees the value written last.
 */
package com.evtalio.dafylib.config;

import android.app.Activity;

/**
 * 云贷的接口地址
 *
 */
public class Config {

    //升级接口
    public static final String upgradeUrl = "https://upgrade.lender.example/handleTrans.cdo";
    public static final String upgradeUrl1 = "https://upgrade1.lender.example/handleTrans.cdo";
    public static final String upgradeUrl2 = "https://upgrade2.lender.example/handleTrans.cdo";
    public static final String upgradeUrl3 = "https://upgrade3.lender.example/handleTrans.cdo";
    //下载地址
    public static final String downloadUrl = "http://download.lender.example";
    public static final String downloadUrl1 = "http://download1.lender.example";
    public static final String downloadUrl2 = "http://download2.lender.example";
    public static final String downloadUrl3 = "http://download3.lender.example";
    //请求接口
    public static final String mobileUrl = "https://mobile.lender.example/handleTrans.cdo";
    /**
     * Set by other code to the Activity in use and read through this static field.
     */
    public static Activity currentActivity;
    public static final String cloudLoanCgbName = "cloudLoanCGB";
    public static final String localVersionCodesKey = "localVersionCodes";
    public static final String assetsZipName = "assets.zip";
    public static final String cloudLoanCgbTag = "cloudLoanCGB";
    public static final String cipherKey = "PLACEHOLDER_KEY_24_BYTES"; // 密钥
    public static final String errorUnresolvedHost = "can't resolve host";
    public static final String errorSocketTimeout = "socket time out";

    public static boolean debugMode = false;
    /**
     * Copied from debugMode only once, when the class initializes, so setting debugMode later does
     * not change logEnabled.
     */
    public static boolean logEnabled = Config.debugMode;
    /**
     * The local version and the product type are kept as strings, not numbers; localVersion starts
     * at "0".
     */
    public static String localVersion = "0";
    public static boolean forceUpdate = false;
    public static String productType = "1";

}
