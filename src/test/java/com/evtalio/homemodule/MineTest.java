/*
 * Robolectric tests of the mine tab, run against the backend server's seeded users. mine() reaches
 * the tab and waits until its form is alone on the stack. loggedIn() goes on through the login
 * page: it saves the login keys through the page's script bridge and reopens the stored return
 * address. Each test then taps views found by their shown text or id, and checks the page a tap
 * opens (the string Home.open returns), a toast, a dialog or the settings the engine keeps.
 * Several tests edit the server's JSON data between taps, so the tab's next request sees the new
 * account state.
 */
package com.evtalio.homemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evtalio.CGUtils.PageUrls;
import com.evtalio.backend.BackendServer;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.clientengine.js.JsBridge;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** The mine tab, logged out and logged in (as the login page logs in). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Address of the only form on the stack while the mine tab shows; it is compared with the
     * whole stack list, so any extra form fails the check.
     */
    static final String MINE_FORM = "form://native.apk/com.evtalio.homemodule.MineForm";
    /**
     * Expected result of opening the login page: address, title, then the return parameters,
     * separated by single spaces.
     */
    static final String LOGIN_PAGE = "file://login/pwdlogin.htm 登录 " + PageUrls.backPageParams;

    static CGMainActivity mine() {
        CGMainActivity activity = Home.start();
        // The tab is found by its label; the wait then requires the stack to be exactly the mine
        // form, for up to five seconds of real time.
        Home.tap(AppDriver.find(activity.container, "我的"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).equals(Arrays.asList(MINE_FORM)), 5000));
        return activity;
    }

    /** Logs in from the mine tab: the login page stores the user and opens LINKURL again. */
    static CGMainActivity loggedIn(String userId, String mobile) {
        CGMainActivity activity = mine();
        // Opening the login page also stores LINKURL, the address to return to; the logged-out
        // test checks that it is the mine form path.
        assertEquals(LOGIN_PAGE, Home.open(activity, AppDriver.find(activity.container, "登录")));
        JsBridge login = Home.page(activity);
        // Saves the user id, mobile and login flag through the page's own bridge, so they land in
        // the engine's settings; logout later must clear these same keys.
        login.saveData("lId", userId);
        login.saveData("strLoginId", mobile);
        login.saveData("isLogin", "1");
        // Runs two seconds of queued main-looper work, on the looper's clock, before the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Returns to the address saved in LINKURL, which is the mine form.
        login.openForm(login.loadData("LINKURL"), "MineForm", 2, "", 1);
        // Masks the mobile as the tab shows it: 13800138001 keeps 138, then from index 7 keeps
        // 8001, giving 138****8001.
        String masked = mobile.substring(0, 3) + "****" + mobile.substring(7);
        // Waiting for the masked text confirms that the tab shows the logged-in user, not just
        // that the form reopened.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.container).contains(masked), 5000));
        return activity;
    }

    /** Whether the drawer is open, once it has slid as far as the time allows (the host draws no frames, whose scroll slides it). */
    static boolean drawerOpen(DrawerLayout drawer) {
        drawer.computeScroll();
        return drawer.isDrawerOpen(Gravity.LEFT);
    }

    @Test
    public void loggedOutOpensLoginForAccountRowsAndHotlineDials() {
        CGMainActivity activity = mine();
        // Recharge and withdraw are hidden while logged out, so neither label is among the shown
        // texts.
        assertFalse(AppDriver.texts(activity.container).contains("充值") || AppDriver.texts(activity.container).contains("提现"));
        assertEquals("file://login/register1.htm 注册 ", Home.open(activity, AppDriver.find(activity.container, "注册")));
        // Each account row must send a logged-out user to login; LINKURL is emptied first, so the
        // later check proves that this tap stored the mine form path again.
        for (String row : new String[]{"我的投资", "交易记录", "专属经理"}) {
            activity.engine.putAppConfig("LINKURL", "");
            assertEquals(LOGIN_PAGE, Home.open(activity, Home.row(activity, row)));
            assertEquals(PageUrls.mineFormPath, activity.engine.readAppConfig("LINKURL"));
        }
        assertEquals("file://my/faq.htm 常见问题 ", Home.open(activity, Home.row(activity, "常见问题")));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Logged out, the drawer is locked shut, so tapping the avatar must not open it; waitUntil
        // returning false means it stayed closed for the full two seconds.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        Home.tap(activity.findViewById(R.id.mine_iv_usrehead));
        assertFalse(AppDriver.waitUntil(() -> drawerOpen(drawer), 2000));

        // The hotline row shows a dialog, and tapping the number in it must start a dial intent
        // for that number, which Robolectric records instead of launching.
        Home.tap(Home.row(activity, "客服热线"));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "4008208820");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008208820", dial.getDataString());
    }

    @Test
    public void loggedInShowsUserAmountsUnreadAndAvatarAndRemembersHiddenAmounts() throws Exception {
        // User 10001 is one of the server's seeded accounts; the amounts below come from that seed
        // data, shown with digit grouping and two decimals.
        CGMainActivity activity = loggedIn("10001", "13800138001");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.container).containsAll(Arrays.asList(
                "17,500.00", "5,000.00", "186.00", "12,500.00")), 5000));
        // The red dot for unread messages.
        assertTrue(AppDriver.waitUntil(() -> activity.findViewById(R.id.mine_iv_msg_red).isShown(), 5000));
        // The avatar path saved in settings is named after the user id; the next check waits until
        // the image view holds something other than its shape placeholder.
        assertTrue(AppDriver.waitUntil(() -> activity.engine.readAppConfig("avatar").endsWith("/files/avatar-10001.jpg"), 5000));
        // the placeholder (a shape) gives way to the image fetched from the stand-in
        ImageView avatar = (ImageView) activity.findViewById(R.id.mine_iv_usrehead);
        assertTrue(AppDriver.waitUntil(() -> !(avatar.getDrawable() instanceof GradientDrawable), 5000));
        assertEquals("file://my/totalassets.htm 总资产 ", Home.open(activity, AppDriver.find(activity.container, "17,500.00")));
        assertEquals("file://my/messages.htm 消息 ", Home.open(activity, AppDriver.find(activity.container, "消息")));

        // Hiding the amounts removes 12,500.00 at once and saves the setting with its own name as
        // value; leaving and re-entering the tab shows masks again, which proves the setting is
        // read when the tab is rebuilt.
        Home.tap(activity.findViewById(R.id.mine_iv_open_eyes));
        assertFalse(AppDriver.texts(activity.container).contains("12,500.00"));
        assertEquals("open_eyes", activity.engine.readAppConfig("open_eyes"));
        Home.tap(AppDriver.find(activity.container, "首页"));
        Home.tap(AppDriver.find(activity.container, "我的"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).equals(Arrays.asList(MINE_FORM))
                && AppDriver.texts(activity.container).contains("****"), 5000));
        assertFalse(AppDriver.texts(activity.container).contains("12,500.00"));
        // The close-eye button reverses this and empties the setting.
        Home.tap(activity.findViewById(R.id.mine_iv_open_eyes_close));
        assertTrue(AppDriver.texts(activity.container).contains("12,500.00"));
        assertEquals("", activity.engine.readAppConfig("open_eyes"));

        // a month with a net loss keeps its minus sign
        BackendServer.get().data.getJSONObject("assets").getJSONObject("10001").put("lReceivedInterest", -150);
        Home.tap(AppDriver.find(activity.container, "首页"));
        Home.tap(AppDriver.find(activity.container, "我的"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.container).contains("-1.50"), 5000));
    }

    @Test
    public void accountButtonsFollowTheAccountState() throws Exception {
        CGMainActivity activity = loggedIn("10001", "13800138001");
        // The bank card entry in the drawer, tapped in both account states below.
        View bankCard = activity.findViewById(R.id.drawer_tv_bankcard);
        // With a normal account, recharge and withdraw pass LINKURL=home/MineForm so their pages
        // can return to the tab; the bank card row passes nothing.
        assertEquals("file://my/recharge.htm 充值 LINKURL=home/MineForm", Home.open(activity, AppDriver.find(activity.container, "充值")));
        assertEquals("file://my/withdraw.htm 提现 LINKURL=home/MineForm", Home.open(activity, AppDriver.find(activity.container, "提现")));
        assertEquals("file://my/bankcard.htm 我的银行卡 ", Home.open(activity, bankCard));

        // The account state is changed on the server between taps, so each tap below sees the new
        // value.
        JSONObject account = BackendServer.get().data.getJSONObject("accounts").getJSONObject("10001");
        // State 20: recharge opens no page (an empty string) and only the processing toast
        // appears.
        account.put("nThirdBankState0", 20);
        assertEquals("", Home.open(activity, AppDriver.find(activity.container, "充值")));
        assertTrue(AppDriver.waitUntil(() -> "正在处理中，请稍候".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // State 10: withdraw goes to a card-binding page with the bind-first toast, and the bank
        // card row opens a different binding page.
        account.put("nThirdBankState0", 10);
        assertEquals("file://my/bindcardb.htm 认证绑卡 ", Home.open(activity, AppDriver.find(activity.container, "提现")));
        assertTrue(AppDriver.waitUntil(() -> "未绑卡，请先绑卡".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("file://my/bind.htm 认证绑卡 ", Home.open(activity, bankCard));
    }

    @Test
    public void newUserGetsTheSheetOnceAndAuthorisesThroughTheDialog() throws Exception {
        // User 10002 gets the opening sheet right after login; its button opens the card-binding
        // page with the return parameter and closes the sheet.
        CGMainActivity activity = loggedIn("10002", "13900139002");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("立即开通"), 5000));
        Dialog sheet = AppDriver.dialog();
        assertEquals("file://my/bindcard.htm 认证绑卡 LINKURL=home/MineForm", Home.open(activity, AppDriver.find(sheet.getWindow().getDecorView(), "立即开通")));
        assertFalse(sheet.isShowing());
        // The sheet's flag is stored with its own name as value; after leaving and re-entering, a
        // 300 ms settle gives any sheet time to show, and none does.
        assertEquals("is_x_new_dialog", activity.engine.readAppConfig("is_x_new_dialog"));
        Home.tap(AppDriver.find(activity.container, "首页"));
        Home.tap(AppDriver.find(activity.container, "我的"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).equals(Arrays.asList(MINE_FORM)), 5000));
        AppDriver.settle(300);
        assertEquals(null, AppDriver.dialog());

        JSONObject account = BackendServer.get().data.getJSONObject("accounts").getJSONObject("10002");
        // Deal state 30: the recharge tap brings the authorise dialog, and authorising ends in the
        // failure toast.
        account.put("nDealState", 30);
        Home.tap(AppDriver.find(activity.container, "充值"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("去授权"), 5000));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "去授权");
        assertTrue(AppDriver.waitUntil(() -> "授权失败，请重新授权".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Deal state 10: authorising records a deal on the server and pushes a second form, the
        // authorisation page.
        account.put("nDealState", 10);
        Home.tap(AppDriver.find(activity.container, "充值"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("去授权"), 5000));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "去授权");
        JSONArray deals = BackendServer.get().data.getJSONArray("deals");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).size() == 2, 5000));
        // The test reads the deal at index 1 of the server's list; its user id, return address and
        // serial must all match this login.
        JSONObject deal = deals.getJSONObject(1);
        assertEquals(10002, deal.getLong("lUserId"));
        // The return address is compared character for character, including the spaces around each
        // '='.
        assertEquals("http://mobile.example/my/authorization.htm?nNoticeService = &strJumpPage = ", deal.getString("returnRetUrl"));
        assertEquals(deal.getString("strDealSN"), activity.engine.readAppConfig("strDealSN"));
        ZiRuForm page = activity.engine.getFormManager().getCurrentForm();
        // The current form's address is built from the server's base URL and the deal serial,
        // followed by its title.
        assertEquals(BackendServer.get().baseUrl() + "/files/authorize-" + deal.getString("strDealSN") + ".htm 包银", page.getOrginUrl() + " " + page.getTitle());
    }

    @Test
    public void drawerItemsOpenTheirPagesBackClosesTheDrawerAndLogoutClearsTheLogin() {
        CGMainActivity activity = loggedIn("10001", "13800138001");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Logged in, the drawer is unlocked, and the avatar tap opens it with the masked mobile
        // shown inside.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        Home.tap(activity.findViewById(R.id.mine_iv_usrehead));
        assertTrue(AppDriver.waitUntil(() -> drawerOpen(drawer), 5000));
        assertTrue(AppDriver.find(drawer, "138****8001") != null);
        // Back closes the open drawer first and leaves the form stack unchanged, still only the
        // mine form.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.waitUntil(() -> !drawerOpen(drawer), 5000));
        assertEquals(Arrays.asList(MINE_FORM), AppDriver.forms(activity));

        assertEquals("file://my/personalinfo.htm 个人信息 ", Home.open(activity, activity.findViewById(R.id.head)));
        assertEquals("file://my/riskwarning.htm 风险评测 ", Home.open(activity, activity.findViewById(R.id.drawer_tv_risk)));
        // Risk settings are keyed by user id; once both are set for 10001, the risk row opens the
        // result page with the score passed as uu=65.
        activity.engine.putAppConfig("userIdNScore_10001", "1");
        activity.engine.putAppConfig("userScore_10001", "65");
        assertEquals("file://my/riskresult.htm 风险结果 uu=65", Home.open(activity, activity.findViewById(R.id.drawer_tv_risk)));
        assertEquals("file://my/serviceagreement.htm 服务协议 ", Home.open(activity, activity.findViewById(R.id.drawer_tv_service)));
        assertEquals("file://my/set.htm 安全设置 ", Home.open(activity, activity.findViewById(R.id.drawer_tv_security)));
        assertEquals("file://my/aboutus.htm 关于我们 ", Home.open(activity, activity.findViewById(R.id.drawer_tv_aboutus)));
        assertEquals("file://my/feedback.htm 意见反馈 ", Home.open(activity, activity.findViewById(R.id.drawer_tv_feedback)));

        // Logout needs the dialog's confirm; then each listed key reads empty (the key is the
        // assertion message), the logged-out labels return and the drawer locks shut again.
        Home.tap(activity.findViewById(R.id.drawer_tv_loginout));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "退出");
        for (String key : new String[]{"lId", "isLogin", "strLoginToken", "avatar", "strLoginId", "strName", "open_eyes"}) {
            assertEquals(key, "", activity.engine.readAppConfig(key));
        }
        assertTrue(AppDriver.texts(activity.container).containsAll(Arrays.asList("登录", "注册")));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
    }
}
