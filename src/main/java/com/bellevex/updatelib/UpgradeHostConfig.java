/*
 * Fills and updates the static RetryManager.serviceInfos map, which maps a service key to a
 * ServiceInfo holding an ordered URL list and the URL now in use. At startup loadHostConfig either
 * reads a cached JSON file or registers built-in hosts. The cached file supplies backup URL lists
 * and an interval stored in UpgradeVersionController.REQUEST_INTERVAL, while parseHostConfig
 * rebuilds the map from a JSON string. getHostForUrl then picks the URL to use for an address, and
 * switchDownloadHost moves an entry on to the next URL in its list.
 */
package com.bellevex.updatelib;

import android.text.TextUtils;

import com.evtalio.dafylib.util.FileUtil;
import com.evtalio.ziru.net.retry.RetryManager;
import com.evtalio.ziru.net.retry.ServiceInfo;
import com.evtalio.ziru.util.AppLogger;

import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级域名类
 */
public class UpgradeHostConfig {

    /**
     * 初始化
     */
    public static void loadHostConfig() {
        String cacheStr = FileUtil.readFileIfExists(UpgradeVersionController.app_init_path);
        // Non-empty cache content goes to parseBackupHosts; otherwise the built-in hosts are
        // registered. A cache without a backupURL object registers no hosts here.
        if (!TextUtils.isEmpty(cacheStr)) {
            parseBackupHosts(cacheStr);
        } else {
            useDefaultHosts();
        }
    }

    /**
     * Rebuilds RetryManager.serviceInfos from str, a JSON object whose keys are service keys and
     * whose values are arrays of backup URLs. It returns true when str is non-empty and every key
     * parsed, and false for an empty string or any exception; because the map is cleared first, a
     * failure part-way leaves only the keys read so far.
     */
    public static boolean parseHostConfig(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                RetryManager.serviceInfos.clear();
                JSONObject customJObject = new JSONObject(str);

                Iterator<String> it = customJObject.keys();
                while (it.hasNext()) {
                    String serviceKey = it.next();
                    JSONArray customUrls = customJObject.getJSONArray(serviceKey);
                    ServiceInfo mServiceInfo = new ServiceInfo();
                    mServiceInfo.setCurrentUrl(serviceKey);
                    mServiceInfo.setCurrentIndex(0);
                    // The list starts with the key itself at position 0, which matches
                    // currentIndex 0 and currentUrl.
                    JSONArray backUrls = new JSONArray();
                    backUrls.put(0, serviceKey);
                    // The inner loop runs once with j = i + 1, since i < length makes i + 1 <=
                    // length, then breaks, so each backup URL moves up one place. For example, key
                    // K with [A, B] gives [K, A, B].
                    for (int i = 0; i < customUrls.length(); i++) {
                        int index = i;
                        for (int j = index + 1; j <= customUrls.length(); j++) {
                            backUrls.put(j, customUrls.get(i));
                            break;
                        }
                    }
                    mServiceInfo.setServiceUrls(backUrls);
                    RetryManager.serviceInfos.put(serviceKey, mServiceInfo);
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 处理备份域名
     * 
     * @param str 返回字符串内容
     * @return void
     */
    private static void parseBackupHosts(String str) {
        // Reads the cached config: backupURL maps each service key to its URL list, and
        // upgradeTimeInterval sets the check interval. Unlike parseHostConfig, it adds entries
        // over existing ones without clearing the map.
        JSONObject rootJson = null;
        try {
            rootJson = new JSONObject(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // isNull is true both for a missing key and for a JSON null, and either case skips this
        // block.
        if (rootJson != null && !rootJson.isNull("backupURL")) {
            try {
                JSONObject jObject = rootJson.getJSONObject("backupURL");
                Iterator<String> it = jObject.keys();
                while (it.hasNext()) {
                    String serviceKey = it.next();
                    JSONArray customUrls = jObject.getJSONArray(serviceKey);
                    ServiceInfo mServiceInfo = new ServiceInfo();
                    mServiceInfo.setCurrentUrl(serviceKey);
                    mServiceInfo.setCurrentIndex(0);
                    JSONArray backUrls = new JSONArray();
                    // Here the inner loop runs once with j = i, so backUrls is a plain copy of
                    // customUrls without the key itself. For example, key K with [A, B] gives [A,
                    // B], while currentUrl stays K at index 0.
                    for (int i = 0; i < customUrls.length(); i++) {
                        int index = i;
                        for (int j = index; j < customUrls.length(); j++) {
                            backUrls.put(j, customUrls.get(i));
                            break;
                        }
                    }
                    mServiceInfo.setServiceUrls(backUrls);
                    RetryManager.serviceInfos.put(serviceKey, mServiceInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (rootJson != null && !rootJson.isNull("upgradeTimeInterval")) {
            try {
                String interval = rootJson.getString("upgradeTimeInterval");
                if (!TextUtils.isEmpty(interval)) {
                    // A value that Long.parseLong rejects falls to the catch, which sets 1000 * 60
                    // * 60 * 24 = 86,400,000, one day counted in milliseconds; an empty string
                    // keeps the current interval.
                    UpgradeVersionController.REQUEST_INTERVAL = Long.parseLong(interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UpgradeVersionController.REQUEST_INTERVAL = 1000 * 60 * 60 * 24;
            }
        }
    }

    /**
     * 检查时间间隔
     * 
     * @param str
     * @return void
     */
    private static void parseUpgradeInterval(String str) {
        // Does the same interval handling as the end of parseBackupHosts on its own: it reads only
        // upgradeTimeInterval and leaves the host map alone.
        JSONObject rootJson = null;
        try {
            rootJson = new JSONObject(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (rootJson != null && !rootJson.isNull("upgradeTimeInterval")) {
            try {
                String interval = rootJson.getString("upgradeTimeInterval");
                if (!TextUtils.isEmpty(interval)) {
                    UpgradeVersionController.REQUEST_INTERVAL = Long.parseLong(interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UpgradeVersionController.REQUEST_INTERVAL = 1000 * 60 * 60 * 24;
            }
        }
    }

    /**
     * 使用默认域名
     * 
     * @return void
     */
    private static void useDefaultHosts() {
        // Registers two built-in groups of four hosts, one for upgrade requests and one for
        // downloads. All entries in a group share one JSONArray and are keyed by their own URL,
        // with currentIndex at their own position, so a lookup under any key starts on that host.
        JSONArray urls = new JSONArray();
        JSONArray downloads = new JSONArray();
        try {
            urls.put(0, "https://upgrade.updates.example/handleTrans.cdo");
            urls.put(1, "https://upgrade1.updates.example/handleTrans.cdo");
            urls.put(2, "https://upgrade2.updates.example/handleTrans.cdo");
            urls.put(3, "https://upgrade3.updates.example/handleTrans.cdo");

            ServiceInfo urlserviceInfos = new ServiceInfo();
            urlserviceInfos.setCurrentUrl(urls.getString(0));
            urlserviceInfos.setCurrentIndex(0);
            urlserviceInfos.setServiceKey(urls.getString(0));
            urlserviceInfos.setServiceUrls(urls);
            RetryManager.serviceInfos.put("https://upgrade.updates.example/handleTrans.cdo", urlserviceInfos);

            urlserviceInfos = new ServiceInfo();
            urlserviceInfos.setCurrentUrl(urls.getString(1));
            urlserviceInfos.setCurrentIndex(1);
            urlserviceInfos.setServiceKey(urls.getString(1));
            urlserviceInfos.setServiceUrls(urls);
            RetryManager.serviceInfos.put("https://upgrade1.updates.example/handleTrans.cdo", urlserviceInfos);

            urlserviceInfos = new ServiceInfo();
            urlserviceInfos.setCurrentUrl(urls.getString(2));
            urlserviceInfos.setCurrentIndex(2);
            urlserviceInfos.setServiceKey(urls.getString(2));
            urlserviceInfos.setServiceUrls(urls);
            RetryManager.serviceInfos.put("https://upgrade2.updates.example/handleTrans.cdo", urlserviceInfos);

            urlserviceInfos = new ServiceInfo();
            urlserviceInfos.setCurrentUrl(urls.getString(3));
            urlserviceInfos.setCurrentIndex(3);
            urlserviceInfos.setServiceKey(urls.getString(3));
            urlserviceInfos.setServiceUrls(urls);
            RetryManager.serviceInfos.put("https://upgrade3.updates.example/handleTrans.cdo", urlserviceInfos);

            downloads.put(0, "http://download.updates.example");
            downloads.put(1, "http://download1.updates.example");
            downloads.put(2, "http://download2.updates.example");
            downloads.put(3, "http://download3.updates.example");

            ServiceInfo downServiceInfos = new ServiceInfo();
            downServiceInfos.setCurrentUrl(downloads.getString(0));
            downServiceInfos.setCurrentIndex(0);
            downServiceInfos.setServiceKey(downloads.getString(0));
            downServiceInfos.setServiceUrls(downloads);
            RetryManager.serviceInfos.put("http://download.updates.example", downServiceInfos);

            downServiceInfos = new ServiceInfo();
            downServiceInfos.setCurrentUrl(downloads.getString(1));
            downServiceInfos.setCurrentIndex(1);
            downServiceInfos.setServiceKey(downloads.getString(1));
            downServiceInfos.setServiceUrls(downloads);
            RetryManager.serviceInfos.put("http://download1.updates.example", downServiceInfos);

            downServiceInfos = new ServiceInfo();
            downServiceInfos.setCurrentUrl(downloads.getString(2));
            downServiceInfos.setCurrentIndex(2);
            downServiceInfos.setServiceKey(downloads.getString(2));
            downServiceInfos.setServiceUrls(downloads);
            RetryManager.serviceInfos.put("http://download2.updates.example", downServiceInfos);

            downServiceInfos = new ServiceInfo();
            downServiceInfos.setCurrentUrl(downloads.getString(3));
            downServiceInfos.setCurrentIndex(3);
            downServiceInfos.setServiceKey(downloads.getString(3));
            downServiceInfos.setServiceUrls(downloads);
            RetryManager.serviceInfos.put("http://download3.updates.example", downServiceInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getHostForUrl(String serviceUrl) {
        String currentUrl = null;
        try {
            URL url = new URL(serviceUrl);
            if (url != null) {
                String host = url.getHost();
                String serviceKey = url.getProtocol() + "://" + host;
                if (RetryManager.serviceInfos.containsKey(serviceKey)) {
                    // While RetryManager is polling, resolveUrl makes the choice; otherwise the
                    // entry's stored currentUrl is used as it is.
                    if (RetryManager.isPolling()) {
                        currentUrl = RetryManager.resolveUrl(serviceKey);
                        if (TextUtils.isEmpty(currentUrl)) {
                            currentUrl = null;
                        }
                    } else {
                        ServiceInfo info = RetryManager.serviceInfos.get(serviceKey);
                        currentUrl = info.getCurrentUrl();
                        if (TextUtils.isEmpty(currentUrl)) {
                            currentUrl = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentUrl;
    }

    public static void switchDownloadHost(String url) {

        AppLogger.logDebug("changeDownloadHost====");
        URL downloadUrl = null;
        try {
            downloadUrl = new URL(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downloadUrl != null) {
            String host = downloadUrl.getHost();
            String serviceKey = downloadUrl.getProtocol() + "://" + host;

            if (serviceKey != null && RetryManager.serviceInfos.containsKey(serviceKey)) {
                ServiceInfo reInfo = RetryManager.serviceInfos.get(serviceKey);
                // The position comes from searching the list for currentUrl, not from
                // currentIndex. For example, with four URLs and the current one at position 3,
                // index becomes 4, which is not below length 4, so it wraps to 0.
                int index = RetryManager.indexOf(reInfo.getCurrentUrl(), reInfo.getServiceUrls());
                index++;
                AppLogger.logDebug("index====" + index);
                if (index >= reInfo.getServiceUrls().length()) {
                    index = 0;
                }
                try {
                    reInfo.setCurrentIndex(index);
                    reInfo.setCurrentUrl(reInfo.getServiceUrls().getString(index));
                } catch (JSONException e) {
                    e.printStackTrace();
                    reInfo.setCurrentIndex(0);
                    reInfo.setCurrentUrl(serviceKey);
                }
                AppLogger.logDebug("CurrentUrl====" + reInfo.getCurrentUrl());
                // reInfo is the stored object itself, so this put re-stores the same reference
                // after the changes made in place.
                RetryManager.serviceInfos.put(serviceKey, reInfo);
            }
        }
    }

}
