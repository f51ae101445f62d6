/*
 * Runs the app's gesture-password forms end to end under Robolectric with native graphics.
 * AppDriver starts and relaunches CGMainActivity, the tests store login state in the engine's app
 * config, and the lock views are driven by synthetic touch events. Results are checked on screen
 * texts, the top form's url, toasts, dialogs, the app config and the gesture records kept by
 * BackendServer. Form openings are spaced by idling the main looper 2 s, and pages loaded in web
 * forms are reported finished by hand. One test also covers the bank card input formatter.
 */
package com.bellevex.gesturepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.splash.StartupTest;
import com.evtalio.backend.BackendServer;
import com.evtalio.dafylib.util.DelayTimer;
import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.clientengine.view.ZiRuWebForm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The gesture password from CGMainActivity, drawn on the lock view with touch events. The seed data
 * gives user 13900139002 (lId 10002) the gesture 0-3-6-7-8 (an L) and the login password
 * lj666666; user 13800138001 has no gesture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GesturePasswordTest {

    /**
     * The urls the top form reports through getOrginUrl, used to tell which form is showing.
     */
    static final String SETTING = "form://native.apk/com.bellevex.gesturepassword.form.SettingZRForm";
    static final String CHECK_LOGIN = "form://native.apk/com.bellevex.gesturepassword.form.CheckLoginZRForm";
    static final String PWD_LOGIN = "file://login/pwdlogin.htm";
    static final String MINE = "form://native.apk/com.evtalio.homemodule.MineForm";
    static final String SECURITY = "file://my/set.htm";
    /**
     * Cells are numbered 0 to 8 row by row on the 3 by 3 grid. L runs down the left column and
     * along the bottom, and Z runs along the top, across the diagonal and along the bottom.
     * Written as digits they are stored as md5 of 03678 and md5 of 0124678.
     */
    static final int[] L = {0, 3, 6, 7, 8};
    static final int[] Z = {0, 1, 2, 4, 6, 7, 8};

    /** A later start of an app that remembers this user's login (and, if set, its gesture flag). */
    static CGMainActivity loggedIn(String loginId, String token, boolean gestureSet, String form) {
        // The first start lays down the config: it waits for the guide form, marks the guide as
        // seen and saves the login id and token, plus the gesture flag when asked.
        CGMainActivity first = AppDriver.start();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(first).contains("form://native.apk/com.bellevex.guide.GuideForm"), 15000));
        first.engine.putAppConfig("guide_versioncode", "1");
        first.engine.putAppConfig("strLoginId", loginId);
        first.engine.putAppConfig("strLoginToken", token);
        if (gestureSet) {
            first.engine.putAppConfig("isGesturePassword", "true");
        }
        // The second launch reads that config; the method waits up to 15 s for the expected form
        // on top, listing the open forms if it fails, then lets 2 s pass so the next opening is
        // not held back.
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.forms(activity).toString(), AppDriver.waitUntil(() -> form.equals(top(activity).getOrginUrl()), 15000));
        pass();
        return activity;
    }

    /** Lets the 2 s the form manager takes between two openings go by. */
    static void pass() {
        // Idles the main looper for 2 s, running every task posted to fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Plays the part of the page loading behind the forms: it says it has finished. */
    static void pageFinished(CGMainActivity activity) {
        // The WebView is taken as the first child of the container's first child, and
        // onPageFinished is called on its own client with its last loaded url, with a short settle
        // before and after.
        AppDriver.settle(100);
        WebView web = (WebView) ((ViewGroup) activity.container.getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppDriver.settle(100);
    }

    static CGMainActivity withGesture() {
        // The seeded user with a gesture, launched with the flag set, so the login check form
        // opens.
        return loggedIn("13900139002", "9f5ba20053f3e4cffb35eb4710a66388", true, CHECK_LOGIN);
    }

    /**
     * The form now on top of the form manager; the helpers search its view.
     */
    static ZiRuForm top(CGMainActivity activity) {
        return activity.engine.getFormManager().getCurrentForm();
    }

    static View screen(CGMainActivity activity) {
        return top(activity).getView();
    }

    /** A finger going down on the first cell, over the others and up on the last (cells 0..8). */
    static void draw(CGMainActivity activity, int viewId, int... cells) {
        // The view must be laid out, as the touch points are worked out from its size.
        View view = screen(activity).findViewById(viewId);
        assertTrue(view.getWidth() > 0);
        long start = SystemClock.uptimeMillis();
        // There are cells.length + 1 events: DOWN on the first cell, a MOVE to each later cell,
        // then UP on the last cell again, since the index is clamped. The events are 20 ms apart.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point is a cell's centre: column cell % 3 and row cell / 3, each plus a half,
            // times a third of the size. For example, cell 7 on a 300 by 300 view lands at (150,
            // 250).
            MotionEvent event = MotionEvent.obtain(start, start + 20 * i, action,
                    (cell % 3 + 0.5f) * view.getWidth() / 3, (cell / 3 + 0.5f) * view.getHeight() / 3, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is recycled after it is dispatched.
            event.recycle();
        }
    }

    static boolean shows(CGMainActivity activity, String text) {
        // Polls for up to 5 s; the top form is looked up again on each poll, so a text on a form
        // that opens meanwhile is found too.
        return AppDriver.waitUntil(() -> AppDriver.texts(screen(activity)).contains(text), 5000);
    }

    /** The latest toast's text; the engine's own toast has it in its view. */
    static String toast() {
        // Null when there is no toast. A toast with no custom view gives its text through the
        // shadow; otherwise the first child of its view is read as a TextView.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    /** The gesture hash the stand-in keeps for the user, or null. */
    static String gestureOf(long lId) throws Exception {
        // Looks the record up by the id written as a string under gestures; a missing record gives
        // null, while a missing gestures object throws.
        JSONObject gesture = BackendServer.get().data.getJSONObject("gestures").optJSONObject(String.valueOf(lId));
        return gesture == null ? null : gesture.getString("strPassword");
    }

    @Test
    public void setsGestureAfterAutoLoginAndGoesHome() throws Exception {
        // This user has no gesture flag, so the setting form opens after auto-login.
        CGMainActivity activity = loggedIn("13800138001", "e3c1ec9482bb44ed28ec93d295776a5f", false, SETTING);
        assertTrue(AppDriver.texts(screen(activity)).contains("为了您的资金和财产安全\n请设置手势密码"));

        // Three cells are too few: the top message is animated, the warning shows and the vibrator
        // runs for 100 ms.
        draw(activity, R.id.df_gesture_lock_view, 0, 1, 2);
        assertNotNull(screen(activity).findViewById(R.id.df_lock_top_msg).getAnimation());
        assertTrue(shows(activity, "至少连接4个点，请重新绘制"));
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        draw(activity, R.id.df_gesture_lock_view, Z);
        assertTrue(shows(activity, "再次输入以确认"));
        // The small preview is drawn into a bitmap. The centre of cell 0, at (w/6, h/6), has the
        // pattern colour, while the centre of cell 3, at (w/6, h/2), stays transparent, since Z
        // passes cell 0 but not cell 3.
        View small = screen(activity).findViewById(R.id.df_lock_small);
        Bitmap preview = Bitmap.createBitmap(small.getWidth(), small.getHeight(), Bitmap.Config.ARGB_8888);
        small.draw(new Canvas(preview));
        assertEquals(0xFF2E7CF6, preview.getPixel(small.getWidth() / 6, small.getHeight() / 6));
        assertEquals(0, preview.getPixel(small.getWidth() / 6, small.getHeight() / 2));

        draw(activity, R.id.df_gesture_lock_view, L);
        assertTrue(shows(activity, "与上一次绘制不一致，请重新绘制"));
        // A mismatch stores nothing for this user.
        assertNull(gestureOf(10001));

        pass();
        // The first Z is still held after the mismatch, so one Z now confirms it: the app goes
        // home, md5 of 0124678 is stored and the flag is true.
        draw(activity, R.id.df_gesture_lock_view, Z);
        assertTrue(StartupTest.wentHome(activity));
        assertEquals(HashUtil.md5("0124678"), gestureOf(10001));
        assertEquals("true", activity.engine.readAppConfig("isGesturePassword"));

        // opened without parameters, it keeps the flag too and goes to the mine tab
        activity.engine.removeAppConfig("isGesturePassword");
        pass();
        // Created with an empty parameter string, the setting form takes L drawn twice, ends on
        // the mine form and replaces the stored hash with md5 of L.
        activity.engine.createForm(SETTING, "SettingZRForm", 0, "", 1);
        pass();
        draw(activity, R.id.df_gesture_lock_view, L);
        draw(activity, R.id.df_gesture_lock_view, L);
        assertTrue(AppDriver.waitUntil(() -> MINE.equals(top(activity).getOrginUrl()), 5000));
        assertEquals(HashUtil.md5("03678"), gestureOf(10001));
        assertEquals("true", activity.engine.readAppConfig("isGesturePassword"));

        // a stored id of "null" is sent as no user, whom the backend refuses
        activity.engine.putAppConfig("lId", "null");
        pass();
        activity.engine.createForm(SETTING, "SettingZRForm", 0, "", 1);
        pass();
        draw(activity, R.id.df_gesture_lock_view, Z);
        draw(activity, R.id.df_gesture_lock_view, Z);
        // The refused request ends on the password login page, and the stored hash stays that of
        // L.
        pageFinished(activity);
        assertEquals(PWD_LOGIN, top(activity).getOrginUrl());
        assertEquals(HashUtil.md5("03678"), gestureOf(10001));
    }

    @Test
    public void cardNumberWatcherGroupsByFourWithoutAClearButton() {
        // The watcher is given null in place of a clear button; each appended digit fires it, and
        // nine digits come out as groups of four split by spaces.
        EditText card = new EditText(RuntimeEnvironment.getApplication());
        card.addTextChangedListener(new InputFormatWatcher(card, null, "BANK_CARD"));
        for (char digit : "123456789".toCharArray()) {
            card.append(String.valueOf(digit));
        }
        assertEquals("1234 5678 9", card.getText().toString());
        // Clearing the field leaves it empty, with no separator added.
        card.setText("");
        assertEquals("", card.getText().toString());
    }

    @Test
    public void checksGestureAtLoginCountsDownAndLogsOut() {
        CGMainActivity activity = withGesture();
        ZiRuEngine engine = activity.engine;
        // The check screen shows today's short English month and day of month, in GMT+08:00, as
        // separate texts.
        SimpleDateFormat month = new SimpleDateFormat("MMM", Locale.US), day = new SimpleDateFormat("d", Locale.US);
        month.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        List<String> texts = AppDriver.texts(screen(activity));
        assertTrue(texts.toString(), texts.contains(month.format(new Date())) && texts.contains(day.format(new Date())));
        assertTrue(screen(activity).findViewById(R.id.df_lock_avatar).isShown());

        // 忘记手势密码 opens the forget page and sets the GesturePassword config to forget; goBack(0)
        // returns, then 其他方式登录 opens the password login page.
        AppDriver.tap(screen(activity), "忘记手势密码");
        pageFinished(activity);
        assertEquals("file://login/hand_forget1.htm", top(activity).getOrginUrl());
        assertEquals("forget", engine.readAppConfig("GesturePassword"));
        engine.getFormManager().goBack(0);
        pass();
        AppDriver.tap(screen(activity), "其他方式登录");
        pageFinished(activity);
        assertEquals(PWD_LOGIN, top(activity).getOrginUrl());
        engine.getFormManager().goBack(0);
        pass();
        // Back from both, the check form is on top again.
        assertEquals(CHECK_LOGIN, top(activity).getOrginUrl());

        // A wrong Z is refused, and L goes home and leaves the launch config empty.
        draw(activity, R.id.df_gesture_lock_view_login, Z);
        assertTrue(shows(activity, "密码错误，请重新输入"));
        draw(activity, R.id.df_gesture_lock_view_login, L);
        assertTrue(StartupTest.wentHome(activity));
        assertEquals("", engine.readAppConfig("launch"));

        // A relaunch opens the check form again.
        CGMainActivity again = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> CHECK_LOGIN.equals(top(again).getOrginUrl()), 15000));
        pass();
        // The first two wrong draws give the plain message, and the third and fourth name 2 and
        // then 1 chances left.
        String[] countdown = {"密码错误，请重新输入", "密码错误，请重新输入", "密码错误，您还有2次机会", "密码错误，您还有1次机会"};
        for (String text : countdown) {
            draw(again, R.id.df_gesture_lock_view_login, Z);
            assertTrue(text, shows(again, text));
            // After each message the test blanks the message view, so the next wait cannot pass on
            // text left from the draw before.
            AppDriver.settle(100);
            ((TextView) screen(again).findViewById(R.id.df_lock_top_msg_login)).setText("");
        }
        // The fifth wrong draw opens the password login page, so 2 s must pass first. It also
        // toasts the five-failure message, clears lId and sets RESETGESTUREPASSWORD.
        pass();
        draw(again, R.id.df_gesture_lock_view_login, Z);
        assertTrue(AppDriver.waitUntil(() -> "您已连续5次输错手势密码，请用手机密码登录".equals(toast()), 5000));
        pageFinished(again);
        assertEquals(PWD_LOGIN, top(again).getOrginUrl());
        assertEquals("", again.engine.readAppConfig("lId"));
        assertEquals("true", again.engine.readAppConfig("RESETGESTUREPASSWORD"));
    }

    @Test
    public void asksForGestureAfterFiveMinutesAway() {
        withGesture();
        // Launched through a controller so that the activity can be paused and resumed.
        ActivityController<CGMainActivity> controller = AppDriver.launchController();
        CGMainActivity activity = controller.get();
        assertTrue(AppDriver.waitUntil(() -> CHECK_LOGIN.equals(top(activity).getOrginUrl()), 15000));
        pass();
        draw(activity, R.id.df_gesture_lock_view_login, L);
        assertTrue(StartupTest.wentHome(activity));
        pass();
        ZiRuForm current = top(activity);
        // The size of the form stack before the timeout.
        int size = AppDriver.forms(activity).size();

        // onTimeout is called while paused. On resume the delay timer has stopped, and one new
        // check form sits on top of the current one rather than replacing it.
        controller.pause();
        activity.onTimeout();
        controller.resume();
        AppDriver.settle(300);
        assertFalse(DelayTimer.running);
        assertEquals(size + 1, AppDriver.forms(activity).size());
        assertEquals(CHECK_LOGIN, top(activity).getOrginUrl());
        assertNotSame(current, top(activity));

        // Drawing L closes that check form and leaves the form from before the timeout on top.
        draw(activity, R.id.df_gesture_lock_view_login, L);
        assertTrue(AppDriver.waitUntil(() -> top(activity) == current, 5000));
    }

    @Test
    public void identityCheckDrawsAndItsDialogsConfirmAndClose() {
        CGMainActivity activity = AppDriver.start();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains("form://native.apk/com.bellevex.guide.GuideForm"), 15000));
        // lId is set before the manager starts, so the check runs for user 10002.
        activity.engine.putAppConfig("lId", "10002");
        List<String> outcomes = new ArrayList<>();
        // Each code the manager's callback receives is appended to outcomes, in order.
        GestureManager.getInstance().start((code, message) -> outcomes.add(code), GestureManager.TYPE_DEFAULT, activity);
        pass();
        activity.engine.createForm("form://native.apk/com.bellevex.gesturepassword.form.CheckZRForm", "CheckZRForm", 0, "", 1);
        pass();
        assertTrue(AppDriver.texts(screen(activity)).contains("身份验证"));

        draw(activity, R.id.df_gesture_lock_view, Z);
        assertTrue(shows(activity, "密码错误，请重新输入"));
        draw(activity, R.id.df_gesture_lock_view, L);
        // The matching L gives code 0.
        assertTrue(AppDriver.waitUntil(() -> outcomes.equals(Arrays.asList("0")), 5000));
        // Three more wrong Z draws, 300 ms apart, make four wrong draws in this form and bring up
        // the dialog saying four in a row turned the gesture off.
        for (int i = 0; i < 3; i++) {
            draw(activity, R.id.df_gesture_lock_view, Z);
            AppDriver.settle(300);
        }
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("您已经连续四次输错手势密码，手势解锁已关闭，请重新登录"), 5000));
        // 确定 closes that dialog; 忘记手势密码 then opens a prompt, and 重新登录 closes it.
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "确定");
        assertNull(AppDriver.dialog());
        AppDriver.tap(screen(activity), "忘记手势密码");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().containsAll(Arrays.asList("提示", "忘记手势密码，需要重新登录？")));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "重新登录");
        assertNull(AppDriver.dialog());
        AppDriver.tap(screen(activity), "返回");
        // By the end the callback has received 0, then 2, 2 and 4 from the dialogs and the 返回 tap.
        assertEquals(Arrays.asList("0", "2", "2", "4"), outcomes);
    }

    /** Taps the view once the forms take taps (800 ms apart) and open forms (2 s) again. */
    static void tapLater(View view) {
        // 850 ms is just over the 800 ms tap spacing, then 2 s more pass for the form spacing, and
        // a 100 ms settle follows the click.
        AppDriver.sleep(850);
        pass();
        view.performClick();
        AppDriver.settle(100);
    }

    /** From home: the mine tab, then the drawer's 安全设置 page, whose links the test plays through its bridge. */
    static JsBridge securityPage(CGMainActivity activity) {
        // 我的 is found in the container, and the drawer's security entry then opens the web page.
        tapLater(AppDriver.find(activity.container, "我的"));
        assertTrue(AppDriver.waitUntil(() -> MINE.equals(top(activity).getOrginUrl()), 5000));
        tapLater(activity.findViewById(R.id.drawer_tv_security));
        pageFinished(activity);
        assertEquals(SECURITY, top(activity).getOrginUrl());
        pass();
        // The bridge is the object registered on the page's WebView under clientEngine; calling
        // openForm on it does what a link on the page would.
        return (JsBridge) shadowOf(((ZiRuWebForm) top(activity)).getWebView()).getJavascriptInterface("clientEngine");
    }

    /**
     * Types into the open dialog's password field and taps 确定, so that dialog must already be
     * showing.
     */
    static void typePassword(CGMainActivity activity, String password) {
        ((EditText) AppDriver.dialog().findViewById(R.id.df_login_passwordEt)).setText(password);
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void securitySettingsChangeAndTurnOffTheGesture() throws Exception {
        CGMainActivity activity = withGesture();
        // L passes the login check and goes home.
        draw(activity, R.id.df_gesture_lock_view_login, L);
        assertTrue(StartupTest.wentHome(activity));
        // Opened with parameter 2, the modify form first checks the current gesture: a wrong Z is
        // refused, and L moves on to the setting form.
        securityPage(activity).openForm("GesturePassword/ModifyForm", "修改手势密码", 0, "2", 1);
        pass();
        assertTrue(AppDriver.texts(screen(activity)).contains("修改手势密码"));
        draw(activity, R.id.df_gesture_lock_view, Z);
        assertTrue(shows(activity, "密码错误，请重新输入"));
        draw(activity, R.id.df_gesture_lock_view, L);
        assertTrue(AppDriver.waitUntil(() -> SETTING.equals(top(activity).getOrginUrl()), 5000));
        assertTrue(AppDriver.texts(screen(activity)).contains("设置新手势密码"));
        pass();
        // Z drawn twice becomes the new gesture: the mine form opens and md5 of 0124678 is stored.
        draw(activity, R.id.df_gesture_lock_view, Z);
        draw(activity, R.id.df_gesture_lock_view, Z);
        assertTrue(AppDriver.waitUntil(() -> MINE.equals(top(activity).getOrginUrl()), 5000));
        assertEquals(HashUtil.md5("0124678"), gestureOf(10002));

        CGMainActivity again = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> CHECK_LOGIN.equals(top(again).getOrginUrl()), 15000));
        pass();
        // After a relaunch only the new Z is accepted.
        draw(again, R.id.df_gesture_lock_view_login, L);
        assertTrue(shows(again, "密码错误，请重新输入"));
        draw(again, R.id.df_gesture_lock_view_login, Z);
        assertTrue(StartupTest.wentHome(again));
        JsBridge page = securityPage(again);
        // Parameter 1 opens the form for turning the gesture off; 返回 goes back to the security
        // page, and the form is opened again.
        page.openForm("GesturePassword/ModifyForm", "关闭手势密码", 0, "1", 1);
        pass();
        AppDriver.tap(screen(again), "返回");
        assertTrue(AppDriver.waitUntil(() -> SECURITY.equals(top(again).getOrginUrl()), 5000));
        pass();
        page.openForm("GesturePassword/ModifyForm", "关闭手势密码", 0, "1", 1);
        pass();
        assertTrue(AppDriver.texts(screen(again)).contains("关闭手势密码"));
        // An empty password is refused by a toast while the dialog stays, and 取消 closes it.
        AppDriver.tap(screen(again), "使用登录密码验证");
        assertTrue(AppDriver.dialogTexts().contains("请输入登录密码"));
        typePassword(again, "");
        assertEquals("密码不能为空", toast());
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "取消");
        assertNull(AppDriver.dialog());
        AppDriver.tap(screen(again), "使用登录密码验证");
        // A wrong password toasts 登录密码错误 and keeps the dialog open for another try.
        typePassword(again, "lj000000");
        assertTrue(AppDriver.waitUntil(() -> "登录密码错误".equals(toast()), 5000));
        assertNotNull(AppDriver.dialog());
        // The right password returns to the security page, closes the dialog, clears the flag and
        // marks the backend record as not enabled.
        typePassword(again, "lj666666");
        assertTrue(AppDriver.waitUntil(() -> SECURITY.equals(top(again).getOrginUrl()), 5000));
        assertNull(AppDriver.dialog());
        assertEquals("手势密码已关闭", toast());
        assertEquals("", again.engine.readAppConfig("isGesturePassword"));
        assertFalse(BackendServer.get().data.getJSONObject("gestures").getJSONObject("10002").getBoolean("bEnabled"));

        // With the flag cleared, the next launch asks for a gesture to be set again.
        CGMainActivity third = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> SETTING.equals(top(third).getOrginUrl()), 15000));
    }
}
