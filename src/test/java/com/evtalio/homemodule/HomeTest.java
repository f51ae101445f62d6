/*
 * Exercises the home and invest tabs after a first start. It covers what the home lists show, how
 * a pull refresh follows changes in BackendServer data, that cached lists show when the server
 * sends none, and which page each tap opens. Every test begins with loaded(), which reaches home
 * through Home.start and waits for a product name to appear. Tests change BackendServer.get().data
 * in place between refreshes. Home.open reports each opened page as address, title and data, or ""
 * when none opened.
 */
package com.evtalio.homemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtalio.backend.BackendServer;
import com.evtalio.widget.MarqueeView;
import com.evtalio.widget.banner.Banner;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The home and invest tabs, from the first start on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String INVEST_FORM = "form://native.apk/com.evtalio.homemodule.InvestForm";
    /**
     * Text of the pull header while a refresh runs; it is present right after a pull and gone once
     * the load ends.
     */
    static final String REFRESHING = "正在刷新...";

    static CGMainActivity loaded() {
        CGMainActivity activity = Home.start();
        // This product name appearing is the sign that the home lists have loaded.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.container).contains("稳盈6号"), 10000));
        return activity;
    }

    @Test
    public void homeShowsBannersNoticesAndProductsAndPullRefreshes() throws Exception {
        CGMainActivity activity = loaded();
        Banner banner = (Banner) activity.findViewById(R.id.index_banner);
        // The server's two ads give the banner two children.
        assertEquals(2, banner.getChildCount());
        assertTrue(AppDriver.waitUntil(() -> ((ImageView) banner.getCurrentView()).getDrawable() != null, 10000));
        assertTrue(AppDriver.texts(activity.container).containsAll(Arrays.asList("关于春节期间兑付安排的公告",
                "稳盈3号", "新手专享", "8.5%+1.5%", "3个月期限", "起投100.00元", "立即投资", "起投1,000.00元")));

        // Renames the third product and sets its state to 2, shown as "已满标", and links the second
        // ad; one refresh must pick up both changes.
        JSONObject product = BackendServer.get().data.getJSONArray("products").getJSONObject(2);
        product.put("strName", "稳盈6号B");
        product.put("nState", 2);
        BackendServer.get().data.getJSONArray("ads").getJSONObject(1).put("strLinkToUrl", "index/vip.htm?");
        // The old page is kept so the wait below can tell when the banner has rebuilt its pages.
        View oldBanner = banner.getChildAt(1);
        Home.pull(activity.findViewById(R.id.refresh_index));
        assertNotNull(AppDriver.find(activity.container, REFRESHING));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.container).contains("稳盈6号B")
                && banner.getChildAt(1) != oldBanner, 10000));
        assertTrue(AppDriver.texts(activity.container).contains("已满标"));
        assertNull(AppDriver.find(activity.container, REFRESHING));
        // The second ad now opens index/vip.htm; the trailing "?" has nothing after it, so title
        // and data stay empty.
        assertEquals("file://index/vip.htm  ", Home.open(activity, banner.getChildAt(1)));
    }

    @Test
    public void refreshDropsWhatTheBackendNoLongerSends() throws Exception {
        CGMainActivity activity = loaded();
        Banner banner = (Banner) activity.findViewById(R.id.index_banner);
        JSONArray products = BackendServer.get().data.getJSONArray("products");
        // An empty minimum amount removes the first product's "起投100.00元" line, and an empty ad
        // list leaves the banner with no children.
        products.getJSONObject(0).put("lMinInvestAmount", "");
        BackendServer.get().data.put("ads", new JSONArray());
        Home.pull(activity.findViewById(R.id.refresh_index));
        // The wait's result is not asserted; the assertions after it report which part failed.
        AppDriver.waitUntil(() -> banner.getChildCount() == 0 && !AppDriver.texts(activity.container).contains("起投100.00元"), 10000);
        assertEquals(0, banner.getChildCount());
        assertTrue(AppDriver.texts(activity.container).containsAll(Arrays.asList("稳盈3号", "起投1,000.00元")));
        assertFalse(AppDriver.texts(activity.container).contains("起投100.00元"));

        // With nFrontPage 0 on every product, the next refresh must leave none of them on the home
        // list.
        for (int i = 0; i < products.length(); i++) {
            products.getJSONObject(i).put("nFrontPage", 0);
        }
        Home.pull(activity.findViewById(R.id.refresh_index));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.find(activity.container, "稳盈3号") == null
                && AppDriver.find(activity.container, "稳盈6号") == null, 10000));
    }

    @Test
    public void cachedListShowsFirstAndFailedLoadsShowTheirMessage() {
        loaded();
        for (String name : new String[]{"ads", "notices", "products"}) {
            // With these three lists gone from the server, a new launch must still show the
            // products cached from the first load.
            BackendServer.get().data.remove(name);
        }
        CGMainActivity again = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(again).contains(Home.CG_FORM), 15000));
        assertTrue(AppDriver.texts(again.container).containsAll(Arrays.asList("稳盈3号", "稳盈6号")));

        Home.pull(again.findViewById(R.id.refresh_index));
        assertNotNull(AppDriver.find(again.container, REFRESHING));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.find(again.container, REFRESHING) == null, 10000));
        // The failed refresh ends the pull and toasts a message starting "服务器错误", while the cached
        // products stay.
        assertTrue(AppDriver.engineToast().startsWith("服务器错误"));
        assertTrue(AppDriver.texts(again.container).contains("稳盈6号"));
    }

    @Test
    public void tapsOpenTheirPages() {
        CGMainActivity activity = loaded();
        Banner banner = (Banner) activity.findViewById(R.id.index_banner);
        // The first ad opens vip.htm with "nActivityId=1" as its data; the second ad has no link
        // and opens nothing.
        assertEquals("file://index/vip.htm  nActivityId=1", Home.open(activity, banner.getChildAt(0)));
        assertEquals("", Home.open(activity, banner.getChildAt(1)));
        MarqueeView notices = (MarqueeView) activity.findViewById(R.id.marqueeView);
        // A notice opens its details page with a title and its id as data.
        assertEquals("file://index/noticedetails.htm 公告详情 id=17", Home.open(activity, notices.getCurrentView()));
        assertEquals("file://index/riskcontrol.htm  ", Home.open(activity, AppDriver.find(activity.container, "风险控制")));
        assertEquals("file://index/bankdeposit.htm  ", Home.open(activity, AppDriver.find(activity.container, "银行存管")));
        assertEquals("file://index/infodisclosure.htm  ", Home.open(activity, AppDriver.find(activity.container, "信息披露")));
        assertEquals("file://index/vip.htm  ", Home.open(activity, activity.findViewById(R.id.ll_vip)));

        MarqueeView footer = (MarqueeView) activity.findViewById(R.id.foot_marq);
        assertEquals("file://index/infodisclosure2.htm  ", Home.open(activity, footer.getCurrentView()));
        // Robolectric runs neither the flip timer nor the flip animations: the test plays a flip's
        // animation (restarted on each flip) to its end, which brings in the next notice, and
        // flips, five times
        for (int i = 0; i < 5; i++) {
            Animation flip = footer.getInAnimation();
            flip.start();
            long now = SystemClock.uptimeMillis();
            flip.getTransformation(now, new Transformation());
            flip.getTransformation(now + flip.getDuration() + 1, new Transformation());
            footer.showNext();
        }
        // Five flips must not pile up views: the footer keeps at most three children.
        assertTrue(footer.getChildCount() <= 3);
        // After the flips, the current footer notice is a different one, opening bankdeposit2.htm.
        assertEquals("file://index/bankdeposit2.htm  ", Home.open(activity, footer.getCurrentView()));

        // Tapping a product row opens the product page and stores that product's id, 102 for this
        // one.
        assertEquals("file://index/product.htm  ", Home.open(activity, Home.row(activity, "稳盈6号")));
        assertEquals("102", activity.engine.readAppConfig("productId"));
    }

    @Test
    public void tabsSwitchFormsAndInvestShowsRemainingAndNewestInvestments() throws Exception {
        CGMainActivity activity = loaded();
        // The bottom tab "投资" must leave the invest form as the only form, with the newest
        // investments loaded.
        AppDriver.tap(activity.container, "投资");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).equals(Arrays.asList(INVEST_FORM))
                && AppDriver.texts(activity.container).contains("139****9002投资20,000.00"), 10000));
        // The message lists every text on screen, for diagnosing a failed match.
        assertTrue(AppDriver.texts(activity.container).toString(), AppDriver.texts(activity.container).containsAll(Arrays.asList(
                "稳盈3号", "975,000.00", "稳盈12号", "0.00", "12个月", "热销")));

        assertEquals("file://index/product.htm  ", Home.open(activity, Home.row(activity, "稳盈3号")));
        // The invest tab's row stores its own product's id, 101, the same way the home row does.
        assertEquals("101", activity.engine.readAppConfig("productId"));

        // back from the product page the newest investments load again: none hides the header,
        // and it is back at the list's top (scrolled up to) when there are some again
        View header = activity.findViewById(R.id.rl_invest_contner);
        ListView list = (ListView) activity.findViewById(R.id.invest_listview);
        JSONArray lends = BackendServer.get().data.getJSONArray("lends");
        // The saved array is put back afterwards, so the next visit to the product page brings
        // investments back.
        BackendServer.get().data.put("lends", new JSONArray());
        Home.back(activity);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.find(activity.container, "稳盈3号") != null && !header.isShown(), 5000));
        BackendServer.get().data.put("lends", lends);
        assertEquals("file://index/product.htm  ", Home.open(activity, Home.row(activity, "稳盈3号")));
        Home.back(activity);
        // The header returns once there are investments again; setSelection(0) scrolls back to the
        // top, so the header row is in view for the text check.
        assertTrue(AppDriver.waitUntil(() -> list.getHeaderViewsCount() == 1, 5000));
        list.setSelection(0);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.container).contains("139****9002投资20,000.00"), 5000));

        // Home.tap waits out the intervals between taps and between form openings before tapping
        // the home tab.
        Home.tap(AppDriver.find(activity.container, "首页"));
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).equals(Arrays.asList(Home.CG_FORM)), 5000));
    }
}
