package com.evtalio.ziru;

import com.evtalio.dafylib.config.Config;

/**
 * 引擎全局配置. The paths are set by ZiRuEngine.initPaths before any form is created;
 * serviceUrl starts from the system property "ziru.serviceUrl", else Config.mobileUrl, and is
 * replaced by the "serviceUrl" key of the applied config.
 */
public class AppConfig {
    public static String filesDir;
    public static String zipDir;
    /** Root of the unpacked web bundle, ending with "/". */
    public static String rootPath;
    public static String baseUrl;
    public static String extractorDestPath;
    public static String serviceUrl = System.getProperty("ziru.serviceUrl", Config.mobileUrl);
    public static int statusBarHeight;
    public static String rootWindow;
    public static String secretKey;
    public static String secret1Key;
    /** Transport encryption key; requests and replies stay plain while it is empty. */
    public static String cryptoKey;
    public static String cryptoSecret;
}
