package com.evtalio.backend;

import com.evtalio.dafylib.util.CryptoUtils;
import com.soldenix.cdolib.data.cdo.CDO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Start-up: the version check gives the app (APK) version, with its download when it is newer
 * than the client's (strFVersionClient), and lists the web bundles whose version differs from the
 * client's, with URL, MD5 and size computed from the zip it serves; the config list answers the
 * host rules.
 */
class UpgradeTransactions {

    static void register(final BackendServer server) {
        server.register("AppUpVersionService.getAppUpVersion", (request, response) -> {
            BackendServer.require(request, "strSysType");
            JSONArray local = new JSONArray(BackendServer.require(request, "strHLocalVersionInfo"));
            Map<String, String> localCodes = new HashMap<>();
            for (int i = 0; i < local.length(); i++) {
                localCodes.put(local.getJSONObject(i).getString("strHVersionName"), local.getJSONObject(i).getString("strHVersionCode"));
            }
            JSONObject app = server.data.getJSONObject("app");
            CDO version = new CDO();
            version.setStringValue("strFVersionCode", app.getString("strFVersionCode"));
            version.setStringValue("strFUpgradeMode", app.getString("strFUpgradeMode"));
            version.setStringValue("strFupdateContent", app.getString("strFupdateContent"));
            String apkUrl = "";
            byte[] apk = new byte[0];
            if (Integer.parseInt(app.getString("strFVersionCode")) > BackendServer.requireLong(request, "strFVersionClient")) {
                apk = bytes("apk-" + app.getString("strFVersionCode"), app.getInt("nApkSize"));
                apkUrl = server.putFile("wwt-" + app.getString("strFVersionCode") + ".apk", apk);
            }
            version.setStringValue("strFrameworkURL", apkUrl);
            version.setStringValue("nFFileSize", String.valueOf(apk.length));
            version.setIntegerValue("nCheckFrameMD5", 1);
            version.setStringValue("strFrameMD5", md5(apk));
            version.setIntegerValue("nCheckMD5", 1);
            JSONArray updates = new JSONArray();
            JSONArray bundles = server.data.getJSONArray("bundles");
            for (int i = 0; i < bundles.length(); i++) {
                JSONObject bundle = bundles.getJSONObject(i);
                String name = bundle.getString("strHVersionName");
                String code = bundle.getString("strHVersionCode");
                if (code.equals(localCodes.get(name))) {
                    continue;
                }
                byte[] zip = zip(name, code, bundle.getInt("nPadBytes"));
                JSONObject update = new JSONObject();
                update.put("strHVersionName", name);
                update.put("strHVersionCode", code);
                update.put("strHTMLURL", server.putFile(name + "-" + code + ".zip", zip));
                update.put("nHFileSize", zip.length);
                update.put("nUpgradingModel", bundle.getInt("nUpgradingModel"));
                update.put("strMD5", bundle.optString("strMD5", md5(zip)));
                update.put("strHupdateContent", bundle.getString("strHupdateContent"));
                update.put("lModifyTime", bundle.getLong("lModifyTime"));
                updates.put(update);
            }
            version.setStringValue("strHVersionInfo", updates.toString());
            JSONObject splash = server.data.getJSONObject("splash");
            String imageCode = splash.getString("strImageVersionCode");
            version.setStringValue("strImageVersionCode", imageCode);
            version.setStringValue("strImageURL", server.putFile("sgp-" + imageCode + ".jpg", image(splash.getString("color"), "jpg")));
            version.setStringValue("strLinkUrl", splash.getString("strLinkUrl"));
            response.setCDOValue("cdoVersion", version);
        });
        server.register("AppConfigService.getConfigList", (request, response) -> {
            BackendServer.require(request, "strAppVersionCode");
            response.setStringValue("domain", server.data.getJSONObject("domain").toString());
        });
    }

    /** The app's web bundle as the server holds it, with a version file and optional padding. */
    static byte[] zip(String name, String code, int padBytes) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File root = new File("src/main/bundle");
            for (File file : Files.walk(root.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
                zip.putNextEntry(new ZipEntry(root.toPath().relativize(file.toPath()).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file.toPath()));
            }
            zip.putNextEntry(new ZipEntry("bundle/" + name + ".version"));
            zip.write(code.getBytes(StandardCharsets.UTF_8));
            if (padBytes > 0) {
                zip.putNextEntry(new ZipEntry("bundle/" + name + ".pad"));
                zip.write(bytes(name + code, padBytes));
            }
        }
        return bytes.toByteArray();
    }

    /** Repeatable bytes that do not compress. */
    static byte[] bytes(String seed, int size) {
        byte[] bytes = new byte[size];
        new Random(seed.hashCode()).nextBytes(bytes);
        return bytes;
    }

    /** A plain image of one colour (rrggbb) in the given format ("jpg", "png"). */
    static byte[] image(String color, String format) throws IOException {
        BufferedImage image = new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, Integer.parseInt(color, 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        return CryptoUtils.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
    }
}
