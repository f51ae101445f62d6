/*
 * Covers updates found by the start's version check: a newer web bundle, an APK upgrade, the retry
 * offered after a network error, and the helpers in updatelib. For the bundle, the tests cover
 * confirmation, pause and resume, the MD5 check and unzipping; for the APK, optional and forced
 * modes, the storage permission and the install intent. newerBundle and newerApp reset
 * BackendServer and edit its data so that the next AppDriver.launch finds a newer version. Dialogs
 * and buttons are found and tapped by their visible text through AppDriver, so those strings must
 * match the app's own labels exactly.
 */
package com.bellevex.splash;

import static com.bellevex.splash.StartupTest.GUIDE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevex.dialog.MessageDialog;
import com.bellevex.updatelib.UpgradeHostConfig;
import com.bellevex.updatelib.UpgradeVersionController;
import com.bellevex.updatelib.Utils;
import com.bellevex.updatelib.ZipExtractorUtils;
import com.evtalio.backend.BackendServer;
import com.evtalio.dafylib.util.SizeFormatter;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.net.retry.RetryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Updates of the web bundle listed by the stand-in's version check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Resets the server, marks its first bundle as version "2" and pads it with padBytes extra
     * bytes; it returns the bundle's JSON so a test can change it further, as the MD5 test does.
     */
    private static JSONObject newerBundle(int padBytes) throws Exception {
        BackendServer.get().reset();
        JSONObject bundle = BackendServer.get().data.getJSONArray("bundles").getJSONObject(0);
        bundle.put("strHVersionCode", "2");
        bundle.put("nPadBytes", padBytes);
        return bundle;
    }

    @Test
    public void largeBundleIsConfirmedResumedCheckedAndUnpacked() throws Exception {
        // 1150000 pad bytes make the bundle large enough that the launch asks for confirmation
        // before downloading.
        newerBundle(1150000);
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("确认"), 15000));
        // The dialog's first text is the download size; it is compared later with the progress
        // bar's max formatted by SizeFormatter.
        String size = AppDriver.dialogTexts().get(0);
        // Cancelling pauses the download: the splash shows "暂停下载..." and offers "继续下载" to resume.
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "取消");
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains("暂停下载..."));

        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.splash_pb_propress_bar);
        TextView percent = (TextView) activity.findViewById(R.id.tv_right);
        AppDriver.tap(activity.getWindow().getDecorView(), "继续下载");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 20000));
        // The bar's max is the bundle size in bytes, above 1048576 with the padding.
        assertTrue(bar.getMax() > 1048576);
        assertEquals(SizeFormatter.formatMegabytes(bar.getMax()), size);
        assertTrue(bar.getProgress() > 0);
        assertEquals("100%", percent.getText().toString());
        assertEquals("common-2", activity.engine.readAppConfig("localVersionCodes"));
        // The unpacked bundle leaves a common.version file whose whole content is "2".
        assertEquals("2", new String(Files.readAllBytes(Paths.get(AppConfig.rootPath, "bundle/common.version")), "UTF-8"));
    }

    @Test
    public void splashRetriesAfterUnpackFailureAndShowsResumedProgressPast21Mb() throws Exception {
        newerBundle(1150000);
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("确认"), 15000));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "取消");
        // SplashForm.instance is the splash on screen; the test calls its failure and progress
        // hooks directly instead of faking network errors.
        SplashForm splash = SplashForm.instance;
        List<Integer> retries = new ArrayList<>();
        // A failure with code 3001 and a retry callback: tapping "继续下载" must call the callback
        // once with that same code.
        splash.onUpgradeFailed(3001, retries::add);
        AppDriver.tap(activity.getWindow().getDecorView(), "继续下载");
        assertEquals(Arrays.asList(3001), retries);

        // Progress for a 30000000-byte total with 20000000 bytes already present, as after a
        // resumed download.
        splash.showDownloadProgress(activity, 30000000, 20000000);
        splash.onUpgradeFailed(2001, retries::add);
        splash.onDownloadProgress(2000000);
        // The expected 74% counts the 20000000 bytes already present plus the 2000000 reported,
        // out of 30000000, rather than the 2000000 alone, which would be under 7%.
        assertEquals("74%", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void confirmedBundleDownloadFailingAtOnceCanBeContinued() throws Exception {
        newerBundle(1150000);
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("确认"), 15000));
        // Resetting the server data between the check and the tap on "确认" makes the confirmed
        // download fail at once, which the next wait checks.
        BackendServer.get().reset();
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "确认");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.texts(activity.getWindow().getDecorView()).contains("下载出错..."), 15000));
        // Offering the bundle again lets "继续下载" complete the download and the unpack.
        newerBundle(1150000);
        AppDriver.tap(activity.getWindow().getDecorView(), "继续下载");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 20000));
        assertEquals("common-2", activity.engine.readAppConfig("localVersionCodes"));
    }

    @Test
    public void appUpgradeUnpacksItsBundleAndFetchesTheNewerOneAgain() throws Exception {
        ZiRuEngine engine = StartupTest.startToGuide().engine;
        newerBundle(0);
        // common-2 was downloaded, then the app came up from version 16 with common-1 inside
        engine.putAppConfig("localVersionCodes", "common-2");
        // A versionCodeApp below the "17" written on first start makes the next launch count as an
        // app upgrade: it unpacks the built-in common-1 over common-2, and the launch after that
        // fetches common-2 again.
        engine.putAppConfig("versionCodeApp", "16");
        CGMainActivity upgraded = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(upgraded).contains(GUIDE), 15000));
        assertEquals("common-1", upgraded.engine.readAppConfig("localVersionCodes"));
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 15000));
        assertEquals("common-2", activity.engine.readAppConfig("localVersionCodes"));
        assertEquals("2", new String(Files.readAllBytes(Paths.get(AppConfig.rootPath, "bundle/common.version")), "UTF-8"));
    }

    @Test
    public void unzipOfACorruptEntryFails() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "common-2.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.htm"));
            out.write("<p>a</p>".getBytes("UTF-8"));
        }
        // A zip local header has 30 fixed bytes followed by the file name, here 5 bytes long, so
        // offset 35 is the first byte of the entry's compressed data.
        byte[] bytes = Files.readAllBytes(zip.toPath());
        bytes[30 + "a.htm".length()] = (byte) 0xFF; // the entry's data: an invalid deflate block
        Files.write(zip.toPath(), bytes);
        // doZipExtractorWork must report the corrupt entry by returning false; if it threw
        // instead, the test would fail.
        assertFalse(ZipExtractorUtils.doZipExtractorWork(zip.getPath(), zip.getParent() + "/data", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void backupDownloadHostsTakeTurns() {
        // no saved config: the default hosts
        UpgradeVersionController.app_init_path = RuntimeEnvironment.getApplication().getFilesDir() + "/none.json";
        UpgradeHostConfig.loadHostConfig();
        String host = "http://download1.updates.example";
        // Each switch from the same starting URL moves that host's RetryManager entry one step
        // along: to host 2, then host 3, then the unnumbered host.
        for (String next : new String[]{"http://download2.updates.example", "http://download3.updates.example", "http://download.updates.example"}) {
            UpgradeHostConfig.switchDownloadHost(host + "/common-2.zip");
            // The entry stays keyed by the first host, whichever URL it currently points to.
            assertEquals(next, RetryManager.serviceInfos.get(host).getCurrentUrl());
        }
    }

    @Test
    public void progressAndTimeHelpers() {
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-mdpi"); // a landscape screen, 640 x 360
        Activity activity = Robolectric.setupActivity(Activity.class);
        Handler handler = new Handler(Looper.getMainLooper());
        // 1048576 of 10485760 bytes, 10%; the call must queue message 110 on the given handler.
        Utils.showDownloadNotification(10485760, 1048576, activity, handler);
        assertTrue(handler.hasMessages(110));
        // Clearing the cached NumberFormat makes fmtProgress create its own; 1 of 2 then formats
        // as "50".
        ReflectionHelpers.setStaticField(Utils.class, "numberFormat", null);
        assertEquals("50", Utils.fmtProgress(1, 2));
        // A one-day gap formats as days, hours, minutes and seconds; input without a time part
        // gives null.
        assertEquals("01:00:00:00", Utils.dateDiff("2024-01-01 00:00:00", "2024-01-02 00:00:00", false));
        assertNull(Utils.dateDiff("2024-01-01", "2024-01-02", false));
        // A 500 x 450 bitmap must be scaled to fit the 360-pixel-high screen set above.
        assertTrue(Utils.reDrawBitMap(activity, Bitmap.createBitmap(500, 450, Bitmap.Config.ARGB_8888)).getHeight() <= 360);
    }

    @Test
    public void bundleWithWrongMd5IsNotUnpacked() throws Exception {
        // With a wrong MD5, the start must show error 20004, keep "common-1" and leave no
        // common.version behind.
        newerBundle(0).put("strMD5", "00000000000000000000000000000000");
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().toString().contains("(20004)"), 15000));
        assertEquals("common-1", activity.engine.readAppConfig("localVersionCodes"));
        assertTrue(!Files.exists(Paths.get(AppConfig.rootPath, "bundle/common.version")));
        MessageDialog dialog = (MessageDialog) AppDriver.dialog();
        TextView quit = AppDriver.find(dialog.getWindow().getDecorView(), "退出");
        // The button style recolours the button text: BLUE gives white and GRAY gives 0xFF333333.
        dialog.setButtonStyle(MessageDialog.ButtonStyle.BLUE);
        assertEquals(Color.WHITE, quit.getCurrentTextColor());
        dialog.setButtonStyle(MessageDialog.ButtonStyle.GRAY);
        assertEquals(0xFF333333, quit.getCurrentTextColor());
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "退出");
        // Tapping "退出" must dismiss the dialog, leaving none open.
        assertTrue(AppDriver.dialog() == null);
    }

    /**
     * Resets the server and offers app version "2" in the given upgrade mode; the tests use "1"
     * for an optional upgrade, which offers "稍后再说", and "0" for a forced one, which does not.
     */
    private static void newerApp(String mode) throws Exception {
        BackendServer.get().reset();
        JSONObject app = BackendServer.get().data.getJSONObject("app");
        app.put("strFVersionCode", "2");
        app.put("strFUpgradeMode", mode);
    }

    @Test
    public void optionalApkUpgradeCanWaitTillLater() throws Exception {
        newerApp("1");
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("发现新版本"), 15000));
        assertTrue(AppDriver.dialogTexts().contains("1.修复已知问题\n2.优化使用体验\n"));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "稍后再说");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 15000));
        // Putting the upgrade off stores which version was declined, in a value ending "_2".
        assertTrue(activity.engine.readAppConfig("cancle_upgrade_version").endsWith("_2"));
    }

    @Test
    public void forcedApkUpgradeDownloadsAndInstalls() throws Exception {
        newerApp("0");
        // Mounted storage and the write permission, granted in advance, let the forced download
        // start without a permission prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("发现新版本"), 15000));
        assertTrue(AppDriver.find(AppDriver.dialog().getWindow().getDecorView(), "稍后再说") == null);
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "立即更新");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("下载成功"), 15000));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "立即安装");
        // The install step must start ACTION_VIEW with the package-archive MIME type; the "apk"
        // config key holds the file path, and the file's length must equal the server's nApkSize.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(activity.engine.readAppConfig("apk"));
        assertEquals(BackendServer.get().data.getJSONObject("app").getInt("nApkSize"), apk.length());
    }

    @Test
    public void apkDownloadGoesOnWhenStorageIsAllowedInSettings() throws Exception {
        newerApp("0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No storage permission is granted here, so the tap on "立即更新" leads into the refusal path
        // handled by allowStorageInSettings.
        CGMainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("发现新版本"), 15000));
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "立即更新");
        allowStorageInSettings(activity);
    }

    /** Storage is refused, then allowed in the app's settings screen, which returns RESULT_CANCELED. */
    private static void allowStorageInSettings(CGMainActivity activity) {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Reports the storage permission as denied under request code 1005; the app must answer
        // with a dialog offering "设置".
        activity.onRequestPermissionsResult(1005, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.settle(100);
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "设置");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The settings screen returns RESULT_CANCELED even though access was granted meanwhile,
        // and the download must still go on to "下载成功".
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("下载成功"), 15000));
    }

    @Test
    public void versionCheckNetworkErrorCanBeRetried() throws Exception {
        BackendServer.get().reset();
        String live = System.getProperty("ziru.serviceUrl");
        int port;
        // Port 0 yields a free port, and closing the socket leaves nothing listening there, so the
        // version check fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("ziru.serviceUrl", "http://127.0.0.1:" + port + "/handleTrans.cdo");
        CGMainActivity activity;
        try {
            activity = AppDriver.launch();
        } finally {
            // Restored in finally, so the unreachable URL applies only to this launch.
            System.setProperty("ziru.serviceUrl", live);
        }
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("重试"), 15000));
        assertTrue(AppDriver.dialogTexts().contains("退出"));
        // Points the running app back at the working service before "重试", so the retry reaches the
        // guide.
        AppConfig.serviceUrl = live;
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "重试");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.forms(activity).contains(GUIDE), 15000));
    }

    @Test
    public void manualUpdateCheckPlugin() throws Exception {
        CGMainActivity activity = StartupTest.startToGuide();
        ZiRuEngine engine = activity.engine;
        // The update checker's plugin URL, called through callNative as a web page would call it.
        String plugin = "class://native.apk/com.bellevex.updatelib.UpgradeUtls";
        engine.callNative(engine.getFormManager().getCurrentForm(), "1", plugin, "checkUpgrade", "{}", null);
        // With no newer version, the check only shows the toast "当前为最新版本".
        assertTrue(AppDriver.waitUntil(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Raising the app version on the server turns the next check into the optional upgrade
        // dialog, with both "立即更新" and "稍后再说".
        BackendServer.get().data.getJSONObject("app").put("strFVersionCode", "2");
        engine.callNative(engine.getFormManager().getCurrentForm(), "1", plugin, "checkUpgrade", "{}", null);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.dialogTexts().contains("立即更新"), 10000));
        assertTrue(AppDriver.dialogTexts().contains("稍后再说"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), "立即更新");
        allowStorageInSettings(activity);
    }
}
