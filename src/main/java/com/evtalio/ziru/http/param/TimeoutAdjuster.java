/*
 * Switches an OkHttpClient between two timeout profiles depending on the request URL, by writing
 * the client's private connectTimeout, readTimeout and writeTimeout fields through reflection. A
 * URL containing "upgrade" gets 10000 ms for all three, and any other URL gets 30000 ms.
 */
package com.evtalio.ziru.http.param;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

public class TimeoutAdjuster {
    /**
     * 调整请求超时时间：
     *  地址包含 upgrade 的请求：超时时间10秒
     *  其他请求：超时时间30秒
     *
     * @param httpClinet
     * @param requestUrl
     */
    public static void adjustTimeouts(OkHttpClient httpClinet, String requestUrl) {
        Field timeoutField;
        try {
            if (requestUrl.contains("upgrade")) {
                // Only the connect timeout is read as the marker of the current profile, and read
                // and write are assumed to match it. Example: a client at 30000 ms with an
                // "upgrade" URL moves all three to 10000, and the next plain URL moves them back.
                // A client at any other value is left as it is.
                if (httpClinet.connectTimeoutMillis() == 30000) {
                    timeoutField = httpClinet.getClass().getDeclaredField("connectTimeout");
                    timeoutField.setAccessible(true);
                    timeoutField.setInt(httpClinet, 10000);

                    timeoutField = httpClinet.getClass().getDeclaredField("readTimeout");
                    timeoutField.setAccessible(true);
                    timeoutField.setInt(httpClinet, 10000);

                    timeoutField = httpClinet.getClass().getDeclaredField("writeTimeout");
                    timeoutField.setAccessible(true);
                    timeoutField.setInt(httpClinet, 10000);
                }
            } else {
                if (!requestUrl.contains("upgrade")) {
                    if (httpClinet.connectTimeoutMillis() == 10000) {
                        timeoutField = httpClinet.getClass().getDeclaredField("connectTimeout");
                        timeoutField.setAccessible(true);
                        timeoutField.setInt(httpClinet, 30000);

                        timeoutField = httpClinet.getClass().getDeclaredField("readTimeout");
                        timeoutField.setAccessible(true);
                        timeoutField.setInt(httpClinet, 30000);

                        timeoutField = httpClinet.getClass().getDeclaredField("writeTimeout");
                        timeoutField.setAccessible(true);
                        timeoutField.setInt(httpClinet, 30000);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure, including a null URL or a missing field, is only printed, and any
            // fields already written stay changed.
            e.printStackTrace();
        }
    }
}
