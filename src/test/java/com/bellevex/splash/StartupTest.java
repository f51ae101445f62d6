/*
 * Drives the app's start from CGMainActivity under Robolectric and checks what each start leaves
 * in the engine's app config and form list. startToGuide and wentHome are the shared steps: the
 * first launches and waits for the guide form, and the second waits for the home form. UpdateTest
 * also uses startToGuide and GUIDE. Tests set up state in two ways: through engine.putAppConfig
 * before a further AppDriver.launch, or through BackendServer's data and request handlers, which
 * the app reaches over HTTP.
 */
package com.bellevex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.evtalio.backend.BackendServer;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Start-up from CGMainActivity: splash, version check, bundle, guide and auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Form URL that the guide shows under; tests look for it in AppDriver.forms, and the URL
     * mapper must resolve "guide/GuideForm" to it.
     */
    public static final String GUIDE = "form://native.apk/com.bellevex.guide.GuideForm";
    /**
     * Token stored before a later start; a successful login must replace it, and storing it again
     * afterwards makes the next login fail.
     */
    public static final String SEED_TOKEN = "e3b0c44298fc1c149afbf4c8996fb924";

    public static CGMainActivity startToGuide() {
        CGMainActivity activity = AppDriver.start();
        // The assertion message is the current form list, so a timeout shows which form the start
        // stopped at.
        assertTrue(AppDriver.forms(activity).toString(), AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 15000));
        return activity;
    }

    public static boolean wentHome(CGMainActivity activity) {
        // True once the home CGForm is among the activity's forms within the 5000 limit; used
        // after the guide and after a failed login.
        return AppDriver.waitUntil(() -> AppDriver.forms(activity).contains("form://native.apk/com.evtalio.homemodule.CGForm"), 5000);
    }

    @Test
    public void firstStartUnpacksBundleAndShowsGuideThenHome() {
        CGMainActivity activity = startToGuide();
        ZiRuEngine engine = activity.engine;
        // The first start unpacks the bundled web files under AppConfig.rootPath, and this login
        // page is checked as proof.
        assertTrue(new File(AppConfig.rootPath + "login/pwdlogin.htm").exists());
        // The first start records the installed bundle as "common-1" and the app version code as
        // "17"; UpdateTest changes both keys to simulate other histories.
        assertEquals("common-1", engine.readAppConfig("localVersionCodes"));
        assertEquals("17", engine.readAppConfig("versionCodeApp"));
        assertEquals("form://native.apk/com.bellevex.guide.GuideForm", engine.getFormManager().getUrlMapper().mapUrl("guide/GuideForm"));

        ViewPager pager = (ViewPager) activity.findViewById(com.bellevex.guide.R.id.viewpager);
        // The guide has four pages, so index 3 below is its last.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        AppDriver.settle(100);
        // Clicks every child that has a click listener, so the test does not depend on which child
        // of the pager holds the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        AppDriver.settle(300);
        // Leaving the guide records guide_versioncode "1", which the next test seeds so that a
        // later start skips the guide.
        assertEquals("1", engine.readAppConfig("guide_versioncode"));
        assertTrue(wentHome(activity));
    }

    @Test
    public void laterStartLogsInWithStoredTokenOrGoesHome() throws Exception {
        ZiRuEngine engine = startToGuide().engine;
        // These three keys together make the next launch skip the guide and log in with the stored
        // id and token.
        engine.putAppConfig("guide_versioncode", "1");
        engine.putAppConfig("strLoginId", "13800138001");
        engine.putAppConfig("strLoginToken", SEED_TOKEN);

        ZiRuEngine second = AppDriver.launch().engine;
        assertTrue(AppDriver.waitUntil(() -> "1".equals(second.readAppConfig("isLogin")), 15000));
        assertEquals("10001", second.readAppConfig("lId"));
        assertEquals("张晓明", second.readAppConfig("strName"));
        String token = second.readAppConfig("strLoginToken");
        // A successful login rotates the token: the stored value changes and equals the one
        // BackendServer now holds for user 10001.
        assertNotEquals(SEED_TOKEN, token);
        assertEquals(BackendServer.get().userById(10001).getString("strLoginToken"), token);

        // Putting the old token back after the server rotated it makes the third start's login
        // fail, so isLogin and lId end empty and the start goes on to home.
        second.putAppConfig("strLoginToken", SEED_TOKEN);
        CGMainActivity third = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> third.engine.readAppConfig("isLogin").isEmpty(), 15000));
        assertEquals("", third.engine.readAppConfig("lId"));
        assertTrue(wentHome(third));
    }

    @Test
    public void splashImageThatStallsIsGivenUpAndTheStartGoesOn() throws Exception {
        BackendServer.get().reset();
        // A newer splash image version makes the start fetch /files/sgp-7.jpg from the handler
        // below.
        BackendServer.get().data.getJSONObject("splash").put("strImageVersionCode", "7");
        CountDownLatch stalled = new CountDownLatch(1);
        BackendServer.get().context("/files/sgp-7.jpg", exchange -> {
            // Announces 1000 bytes but sends 10, then holds the connection until the latch is
            // released or 60 seconds pass, so the download stalls partway through the body.
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            try {
                stalled.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // the stall ends here too
            }
            exchange.close();
        });
        try {
            CGMainActivity activity = AppDriver.launch();
            assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 15000));
            // The start must still reach the guide, and strLocalImageVersionCode stays empty
            // because the image never completed.
            assertEquals("", activity.engine.readAppConfig("strLocalImageVersionCode"));
        } finally {
            // Releasing the latch in finally lets the handler close the exchange even when an
            // assertion above fails.
            stalled.countDown();
        }
    }

    @Test
    public void emptyOrMalformedLoginReplyIsAFailedLogin() {
        CGMainActivity activity = startToGuide();
        List<String> calls = new ArrayList<>();
        // Records each outcome in order, so the list also shows how many times each login called
        // back.
        LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {
            public void onLoginSuccess() {
                calls.add("success");
            }

            public void onLoginFailed() {
                calls.add("failed");
            }
        };
        // An engine whose invokeNative answers at once with an empty reply; the failure must be
        // reported synchronously, because the assertion follows with no wait.
        new LoginManager().loginWithPassword(activity, new ZiRuEngine(activity, null) {
            @Override
            public void invokeNative(TransResultListener listener, CDO cdo, ZiRuForm form) {
                listener.onTransResult("");
            }
        }, "13800138001", SEED_TOKEN, callback);
        assertEquals(Arrays.asList("failed"), calls);

        // Any request under /portal/ gets an HTML page instead of a login reply.
        BackendServer.get().context("/portal/", exchange -> {
            byte[] page = "<html>portal</html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        new LoginManager().loginWithPassword(activity, activity.engine, "13800138001", SEED_TOKEN, callback);
        // Set after the call, and the test then waits for the second callback; the HTML reply from
        // /portal/ must be reported as a failure too.
        AppConfig.serviceUrl = BackendServer.get().baseUrl() + "/portal/handleTrans.cdo";
        assertTrue(AppDriver.waitUntil(() -> calls.size() == 2, 5000));
        assertEquals(Arrays.asList("failed", "failed"), calls);
    }
}
