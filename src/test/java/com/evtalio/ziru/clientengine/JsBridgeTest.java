/*
 * Exercises the JavaScript bridge that a web form registers as clientEngine, calling its methods
 * from Java as page script would. Each test checks the direct return values and the javascript:
 * callbacks the bridge sends back to the page. Every test starts on the guide form with demo/a.htm
 * opened above it, and takes the bridge from that form's WebView. Asynchronous calls
 * (transactions, HTTP, uploads, contact picking, plugins) are matched to their answers by the key
 * given as first argument, which Pages.await looks for at the start of the page's last loaded
 * javascript: URL.
 */
package com.evtalio.ziru.clientengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bellevex.splash.StartupTest;
import com.evtalio.backend.BackendServer;
import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.DeviceTable;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.bridge.callback.PluginCallDispatcher;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.common.SecurePreferences;
import com.soldenix.cdolib.data.cdo.CDO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The page's bridge (window.clientEngine), played from a page of the bundle. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Fields set fresh by setUp for every test. page is the form whose callbacks await reads, and
     * bridge is the clientEngine interface registered on that form's WebView.
     */
    private CGMainActivity activity;
    private ZiRuWebForm page;
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        activity = StartupTest.startToGuide();
        // Writes the demo page under the bundle root and opens it with empty data and mode 0.
        // Pages.open also completes the page load, so the bridge works at once.
        page = Pages.open(activity, Pages.page("demo/a.htm"), "", 0);
        bridge = Pages.bridge(page);
    }

    @Test
    public void storageKeepsDataEncryptedSessionAndCookieValues() {
        // Counts what startup already put in dafy_data, so the check below only needs saveData to
        // add exactly one entry.
        int settings = activity.getSharedPreferences("dafy_data", Context.MODE_PRIVATE).getAll().size();
        bridge.saveData("strGesture", "1397");
        assertEquals("1397", bridge.loadData("strGesture"));
        Map<String, ?> stored = activity.getSharedPreferences("dafy_data", Context.MODE_PRIVATE).getAll();
        assertEquals(settings + 1, stored.size());
        // Neither the key nor the value may appear in plain text anywhere in the stored map, so
        // the round trip alone is not enough to pass.
        assertFalse(stored.toString().contains("strGesture") || stored.toString().contains("1397"));
        bridge.deleteData("strGesture");
        // After deleteData, loadData answers an empty string, and the entry count falls back to
        // the starting figure.
        assertEquals("", bridge.loadData("strGesture"));
        assertEquals(settings, activity.getSharedPreferences("dafy_data", Context.MODE_PRIVATE).getAll().size());
        // Reading through SecurePreferences with the default none shows the key is gone from the
        // underlying store itself.
        assertEquals("none", new SecurePreferences(activity).getEncrypted("strGesture", "none"));

        // Shared data is checked only through the bridge, as a set, get and delete cycle that ends
        // in an empty string.
        bridge.setSharedData("tab", "invest");
        assertEquals("invest", bridge.getSharedData("tab"));
        bridge.deleteSharedData("tab");
        assertEquals("", bridge.getSharedData("tab"));

        // Setting the same cookie name twice leaves only the later value.
        bridge.setCookie("token", "a1");
        bridge.setCookie("token", "b2");
        assertEquals("b2", bridge.getCookie("token"));
    }

    @Test
    public void deviceGivesIdsDialsAndShowsInfo() throws Exception {
        // getDeviceCode must return exactly the ANDROID_ID put into the Robolectric secure
        // settings here.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Grants READ_PHONE_STATE before the shadow TelephonyManager is given the device id that
        // getSystemData must report.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866123045678901");
        assertEquals("9774d56d682e549c", bridge.getDeviceCode());
        // getSystemData answers a JSON array. Only element 0 (expected to be 1) and element 2 (the
        // device id) are checked.
        JSONArray system = new JSONArray(bridge.getSystemData());
        assertEquals(1, system.getInt(0));
        assertEquals("866123045678901", system.getString(2));

        // dial starts an ACTION_DIAL intent whose data is the number as a tel: URI. The shadow
        // records it as the next started activity.
        bridge.dial("95555");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());

        // info shows its text through the engine's own toast, which AppDriver.engineToast reads,
        // rather than through ShadowToast.
        bridge.info("保存成功");
        assertEquals("保存成功", AppDriver.engineToast());
    }

    @Test
    public void clientDataAndHostRulesApplyToLaterRequests() throws Exception {
        // Writes demo/b.htm so the mapped URL below points at a real file.
        Pages.page("demo/b.htm");
        String port = System.getProperty("ziru.serviceUrl").replaceAll(".*:(\\d+)/.*", "$1");
        // Sets a service URL on an .example host name, which does not resolve, plus a URL mapping
        // that routes login/pwdlogin to demo/b.htm.
        bridge.initClientData("{\"serviceUrl\":\"http://backend.lender.example:" + port + "/handleTrans.cdo\","
                + "\"urlmapping\":{\"android\":{\"login/pwdlogin\":\"file://demo/b.htm\"}}}");
        // openForm goes through the mapping just set. The new page has not finished loading, so it
        // is read from the back of the container rather than as the current form.
        bridge.openForm("login/pwdlogin", "登录", 0, "", 0);
        Pages.idle();
        assertEquals("file://" + AppConfig.rootPath + "demo/b.htm", Pages.loading(activity).url);

        // With the unresolvable host, the transaction answers nCode -90000.
        assertEquals("-90000", beforeLogin("t1"));
        bridge.initServiceHostData("{\"serviceKeys\":[{\"serviceKey\":[\"UserService\"],\"serviceValue\":"
                + "{\"default\":\"backend.lender.example\",\"127.0.0.1\":{\"array\":[\"7\"],\"range\":[\"10000-10999\"]}}}]}");
        assertEquals("-90000", beforeLogin("t2"));
        bridge.setServeceHostUserId("10001");
        assertEquals("0", beforeLogin("t3"));
    }

    /**
     * Raises beforeLogin under the given key and returns cdoReturn's nCode as text. The callback's
     * arguments are the key, the request XML unchanged, the reply XML and the extra argument p.
     * The reply is taken from the result itself so that the whole list can be compared.
     */
    private String beforeLogin(String key) {
        String xml = "<CDO><STRF N=\"strServiceName\" V=\"UserService\"/><STRF N=\"strTransName\" V=\"beforeLogin\"/>"
                + "<STRF N=\"strLoginId\" V=\"13800138001\"/></CDO>";
        bridge.raiseTrans(key, xml, "p");
        List<String> result = Pages.await(page, "_thisForm_.onTransResult", key);
        assertEquals(Arrays.asList(key, xml, result.get(2), "p"), result);
        return CDO.fromXML(result.get(2)).getCDOValue("cdoReturn").getStringValue("nCode");
    }

    @Test
    public void networkCallsReachTheStandInAndAnswerThePage() throws Exception {
        assertEquals("0", beforeLogin("trans"));

        // The backend keeps a POSTed body under /http/store and answers with JSON that gives its
        // md5 and a url to read it back.
        String store = BackendServer.get().baseUrl() + "/http/store/note.json";
        bridge.raiseHttpPost("post", store, "json", "{\"strNote\":\"月度账单\"}", "p1");
        List<String> posted = Pages.await(page, "_thisForm_.onHttpResult", "post");
        // onHttpResult's arguments are the key, the URL, the HTTP status and then the body. Only
        // the first three are fixed here.
        assertEquals(Arrays.asList("post", store, "200"), posted.subList(0, 3));
        JSONObject kept = new JSONObject(posted.get(3));
        // The kept body's md5 must match that of the sent text, so the Chinese note survives the
        // POST unchanged.
        assertEquals(HashUtil.md5("{\"strNote\":\"月度账单\"}"), kept.getString("md5"));

        // Reading the kept copy back gives the exact body, followed by the extra argument p2.
        bridge.raiseHttpGet("get", kept.getString("url"), "p2");
        assertEquals(Arrays.asList("get", kept.getString("url"), "200", "{\"strNote\":\"月度账单\"}", "p2"),
                Pages.await(page, "_thisForm_.onHttpResult", "get"));
        bridge.raiseHttpPost("blank", BackendServer.get().baseUrl() + "/http/store/blank.json", "json", "", "p4");
        String blank = new JSONObject(Pages.await(page, "_thisForm_.onHttpResult", "blank").get(3)).getString("url");
        bridge.raiseHttpGet("empty", blank, "p5");
        // An empty stored body is not passed through. The page receives the engine's fixed error
        // text instead.
        assertEquals("服务器返回数据有误", Pages.await(page, "_thisForm_.onHttpResult", "empty").get(3));

        int port;
        // Binding port 0 gets a free port. Closing the socket at once leaves an address that
        // refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        bridge.raiseHttpGet("refused", "http://127.0.0.1:" + port + "/nothing", "p3");
        // A refused connection is reported as text ending in (10008).
        assertTrue(Pages.await(page, "_thisForm_.onHttpResult", "refused").get(3).endsWith("(10008)"));

        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String upload = BackendServer.get().baseUrl() + "/http/upload";
        // With empty options the file is sent unchanged, as the byte comparison below requires.
        bridge.raiseUploadPhoto("up", upload, photo.getPath(), "");
        List<String> whole = Pages.await(page, "_thisForm_.onUploadPhotoResult", "up");
        // onUploadPhotoResult starts with the key, the upload URL and the local path, followed by
        // the server's JSON.
        assertEquals(Arrays.asList("up", upload, photo.getPath()), whole.subList(0, 3));
        JSONObject uploaded = new JSONObject(whole.get(3));
        assertEquals(HashUtil.md5File(photo), uploaded.getString("md5"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(uploaded.getString("url")));

        // A 16 by 12 limit makes the upload differ from the original. The server keeps it under
        // another name, and its reported size must equal the bytes it serves.
        bridge.raiseUploadPhoto("small", upload, photo.getPath(), "{\"nMaxPhotoWidth\":16,\"nMaxPhotoHeight\":12}");
        JSONObject resized = new JSONObject(Pages.await(page, "_thisForm_.onUploadPhotoResult", "small").get(3));
        assertFalse(resized.getString("name").equals(uploaded.getString("name")));
        assertEquals(resized.getInt("size"), fetch(resized.getString("url")).length);
    }

    /**
     * Downloads the whole body at url directly on the test thread, outside the engine.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void pickedContactGoesBackToThePage() {
        // The device's contacts: one person, whose number is written with spaces and a dash.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                new DeviceTable("display_name", "has_phone_number", "contact_id", "data1").add("王芳", 1, 3, "138 0013-8000"));
        // raiseSelectContact starts an ACTION_PICK for result with request code 2007. The page is
        // only answered once a result is delivered.
        bridge.raiseSelectContact("contact", "p");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2007, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Delivers a phone URI ending in 3, matching the row's contact_id, as the picked contact.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "3")));
        // The number reaches the page with its spaces and dash removed, between the display name
        // and the extra argument.
        assertEquals(Arrays.asList("contact", "王芳", "13800138000", "p"), Pages.await(page, "_thisForm_.onSelectContactResult", "contact"));
    }

    @Test
    public void startSdkRunsThePluginAndAnswersThePage() throws Exception {
        bridge.startSDK("sdk", "class://native.apk/com.bellevex.gesturepassword.GestureUtils", "startGesture", "{\"gesturefrom\":1}");
        List<String> result = Pages.await(page, "_thisForm_.onSDKResult", "sdk");
        assertEquals("200", result.get(1));
        assertEquals(200, new JSONObject(result.get(2)).getInt("resultCode"));

        // A method name the plugin does not answer to gives status 400.
        bridge.startSDK("none", "class://native.apk/com.bellevex.gesturepassword.GestureUtils", "startGestures", "{}");
        assertEquals("400", Pages.await(page, "_thisForm_.onSDKResult", "none").get(1));

        // Calls a plugin through a PluginCallDispatcher built from the engine's loader and form
        // manager, without the bridge. Its answer is a standard toast, so ShadowToast is polled
        // for up to 10 seconds.
        new PluginCallDispatcher(activity, activity.engine.getPluginLoader(), activity.engine.getFormManager())
                .callPlugin(page, "1", "class://native.apk/com.bellevex.updatelib.UpgradeUtls", "checkUpgrade", "{}");
        assertTrue(AppDriver.waitUntil(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
