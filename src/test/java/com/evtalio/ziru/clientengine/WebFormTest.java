/*
 * Drives web forms through the engine and their Robolectric WebView shadows. The tests check form
 * stacks, lifecycle callbacks, status bar flags, error handling, the back key, reuse of preloaded
 * and cached forms, and image caching. Each test starts on the guide form with demo/a, b and c
 * written under the bundle root. Loads are completed by calling onPageFinished on the shadow's
 * client, and lifecycle callbacks are observed as the last javascript: URL a form received.
 * AppDriver.forms lists open forms from oldest to newest by URL.
 */
package com.evtalio.ziru.clientengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import static com.bellevex.splash.StartupTest.GUIDE;

import com.bellevex.splash.StartupTest;
import com.evtalio.backend.BackendServer;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;
import com.evtalio.ziru.clientengine.view.webview.ZRWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/** Web forms: opening file and http pages, their life cycle, history, the error page, the caches. */
@RunWith(RobolectricTestRunner.class)
public class WebFormTest {

    /**
     * Open data asking for a title bar with left and right buttons, both visible.
     */
    private static final String TITLE = "titleContent={\"textColor\":\"FFFFFF\",\"backgroundColor\":\"2E7CF6\",\"leftText\":\"返回\","
            + "\"leftVisible\":\"1\",\"rightText\":\"关闭\",\"rightVisible\":\"1\",\"backEnable\":\"1\",\"tnSetting\":\"0\"}";

    private CGMainActivity activity;
    private String a;

    @Before
    public void setUp() throws Exception {
        activity = StartupTest.startToGuide();
        a = Pages.page("demo/a.htm");
        Pages.page("demo/b.htm");
        Pages.page("demo/c.htm");
    }

    @Test
    public void openFormAndBackFollowTheRouteAndTheLifeCycle() {
        // Maps demo/b to the b page and gives that URL a status bar entry with isdark 0. Showing b
        // therefore clears the light status bar flag, and returning to a sets it again.
        activity.engine.applyConfig("{\"urlmapping\":{\"common\":{\"demo/b\":\"file://demo/b.htm\"}},"
                + "\"statubar\":[{\"url\":\"file://demo/b.htm\",\"barcolor\":\"#FFFFFF\",\"barattached\":1,\"isdark\":0}]}");
        ZiRuWebForm first = Pages.open(activity, a, "", 0);
        // A newly shown form receives onClientFormFocused.
        assertEquals("javascript:_thisForm_.onClientFormFocused()", Pages.js(first));

        // The data id=7 is appended to the mapped file as a query string.
        Pages.bridge(first).openForm("demo/b", "B", 0, "id=7", 0);
        Pages.idle();
        ZRWebView loading = Pages.loading(activity);
        assertEquals("file://" + AppConfig.rootPath + "demo/b.htm?id=7", loading.url);
        Pages.finishLoad(loading);
        ZiRuWebForm second = (ZiRuWebForm) activity.engine.getFormManager().getCurrentForm();
        assertEquals(Arrays.asList(GUIDE, a, "file://demo/b.htm"), AppDriver.forms(activity));
        // Once b has loaded, the covered form a receives onClientFormDisAppear.
        assertEquals("javascript:_thisForm_.onClientFormDisAppear()", Pages.js(first));
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // After back, a is focused again and b receives onClientFormUnloaded.
        Pages.bridge(second).back(2);
        Pages.idle();
        assertEquals(Arrays.asList(GUIDE, a), AppDriver.forms(activity));
        assertEquals("javascript:_thisForm_.onClientFormFocused()", Pages.js(first));
        assertEquals("javascript:_thisForm_.onClientFormUnloaded()", Pages.js(second));
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // c replaces b; then b opens after popping the form whose URL ends with "demo/a.htm"
        Pages.open(activity, "file://demo/b.htm", "", 0);
        // Mode 1 makes c take b's place rather than stacking above it, leaving guide, a, c before
        // the next step.
        Pages.open(activity, "file://demo/c.htm", "", 1);
        // Waits out the navigation lock of up to 2 seconds left by the previous open, since the
        // engine is called directly next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Removes the form whose URL ends with demo/a.htm, then opens b on top, giving guide, c,
        // b.
        activity.engine.createFormAfterPop("file://demo/b.htm", "B", 0, "", 0, "demo/a.htm");
        Pages.idle();
        Pages.finishLoad(Pages.loading(activity));
        assertEquals(Arrays.asList(GUIDE, "file://demo/c.htm", "file://demo/b.htm"), AppDriver.forms(activity));

        // A file URL with no file behind it opens no form and shows the engine's toast instead.
        assertNull(Pages.open(activity, "file://demo/none.htm", "", 0));
        assertEquals("目标文件不存在", AppDriver.engineToast());
        // createForm returns the form at once for a mapped name, before its load finishes.
        assertNotNull(activity.engine.createForm("demo/b", "B", 0, "", 0));
    }

    @Test
    public void httpPageWithTitleBarShowsErrorPageWhenItFails() {
        // The page's load failure is raised by hand below, so the path only has to be an http URL.
        String url = BackendServer.get().baseUrl() + "/nothing/here.htm";
        ZiRuWebForm form = Pages.open(activity, url, TITLE, 0);
        // The bar shows the left text, the form title given by Pages.open, and the right text.
        assertTrue(AppDriver.texts(form.getView()).containsAll(Arrays.asList("返回", "网页", "关闭")));

        WebView view = form.getWebView();
        // On a host lookup error the engine first loads the bundled error page from the files dir.
        // About a second later it calls saveUnitException with the failed URL.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", url);
        assertEquals("file:///" + activity.getFilesDir() + "/data/common/error/error.htm", Pages.js(form));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("javascript:saveUnitException('" + url + "')", Pages.js(form));

        // A javascript: URL is percent-decoded before it runs: the URL's %27 must stay text
        ZiRuWebForm page = Pages.open(activity, a, "", 0);
        // The same escaping holds for the http form with a title bar and for a plain file page.
        for (WebView failed : Arrays.asList(view, page.getWebView())) {
            shadowOf(failed).getWebViewClient().onReceivedError(failed, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR", url + "?q=it%27s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("javascript:saveUnitException('" + url + "?q=it\\u002527s')", shadowOf(failed).getLastLoadedUrl());
        }
    }

    @Test
    public void backKeyGoesBackInPageHistoryThenClosesThePage() {
        // a sits under the http page, so closing that page returns to a.
        Pages.open(activity, a, "", 0);
        ZiRuWebForm web = Pages.open(activity, BackendServer.get().baseUrl() + "/files/p1.htm", TITLE, 0);
        // Two history entries give the WebView a page to go back to.
        shadowOf(web.getWebView()).pushEntryToHistory("p1");
        shadowOf(web.getWebView()).pushEntryToHistory("p2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back key goes back in the page's history instead of closing the form, so three
        // forms remain.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Pages.idle();
        assertEquals(1, shadowOf(web.getWebView()).getGoBackInvocations());
        assertEquals(3, AppDriver.forms(activity).size());

        // The second back key closes the http form, leaving the guide and a.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Pages.idle();
        assertEquals(Arrays.asList(GUIDE, a), AppDriver.forms(activity));
    }

    @Test
    public void preloadedAndWhitelistedPagesAreReused() throws Exception {
        // Preload list: when demo/a is shown, c is loaded ahead of time.
        Pages.write("demo/preload.json", "[{\"demo/a\":[\"file://demo/c.htm\"]}]");
        // Maps a, b and c, marks demo/a as a cached window, and names the preload file.
        activity.engine.applyConfig("{\"urlmapping\":{\"common\":{\"demo/a\":\"file://demo/a.htm\",\"demo/b\":\"file://demo/b.htm\","
                + "\"demo/c\":\"file://demo/c.htm\"}},\"cacheWindowUrls\":{\"common\":[\"demo/a\"]},\"preload\":[\"demo/preload.json\"]}");
        ZiRuWebForm first = Pages.open(activity, "demo/a", "", 0);

        // a's focus preloads c into a hidden layout at the back of the container
        ZRWebView preloaded = Pages.loading(activity);
        assertEquals("file://" + AppConfig.rootPath + "demo/c.htm", preloaded.url);
        Pages.finishLoad(preloaded);
        // Opening c reuses the WebView preloaded above instead of creating a new one.
        ZiRuWebForm third = Pages.open(activity, "demo/c", "", 0);
        assertSame(preloaded, third.getWebView());
        assertEquals(Arrays.asList(GUIDE, "file://demo/a.htm", "file://demo/c.htm"), AppDriver.forms(activity));

        // Mode 2 leaves only b in the form list. The cached form a is hidden, not dropped.
        Pages.open(activity, "demo/b", "", 2);
        assertEquals(Arrays.asList("file://demo/b.htm"), AppDriver.forms(activity));
        assertTrue(first.isHidden());
        // Reopening demo/a returns the same form object, visible and focused again.
        assertSame(first, Pages.open(activity, "demo/a", "", 0));
        assertEquals(Arrays.asList("file://demo/b.htm", "file://demo/a.htm"), AppDriver.forms(activity));
        assertTrue(first.isVisible());
        assertEquals("javascript:_thisForm_.onClientFormFocused()", Pages.js(first));
    }

    @Test
    public void pageImagesAreServedFromTheFileCache() throws Exception {
        ZiRuWebForm form = Pages.open(activity, a, "", 0);
        WebView view = form.getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        String image = BackendServer.get().baseUrl() + "/image/2e7cf6.png";
        // The first request is not served from cache and answers null. The image is then cached in
        // the background until a later request gets a response.
        assertNull(client.shouldInterceptRequest(view, image));
        assertTrue(AppDriver.waitUntil(() -> client.shouldInterceptRequest(view, image) != null, 10000));

        WebResourceResponse response = client.shouldInterceptRequest(view, image);
        assertEquals("image/png", response.getMimeType());
        // The cached bytes must equal what the server serves for the same URL.
        try (InputStream cached = response.getData(); InputStream served = new URL(image).openStream()) {
            assertArrayEquals(served.readAllBytes(), cached.readAllBytes());
        }
    }
}
