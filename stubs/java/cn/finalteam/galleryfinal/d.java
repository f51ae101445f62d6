package cn.finalteam.galleryfinal;

import java.util.List;

/**
 * Stand-in for the photo picker library's entry point (served by no registry). It keeps the core
 * configuration set by a(b_2) and, for the screen being opened, its request code, its function
 * configuration and the callback the camera and album forms report to. Each open call returns
 * false until a(b_2) has run.
 */
public class d {

    public interface a {
        void onHanlderSuccess(int requestCode, List<cn.finalteam.galleryfinal.model.PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);

        void onHandlerCancle(int requestCode, String errorMsg);
    }

    private static b_2 coreConfig;
    private static c_2 functionConfig;
    private static int requestCode;
    private static a callback;

    public static void a(b_2 config) {
        coreConfig = config;
        functionConfig = config.a();
    }

    /** Opens the camera with the core configuration's function configuration. */
    public static boolean b(int requestCode, a callback) {
        return open(requestCode, coreConfig == null ? null : coreConfig.a(), callback);
    }

    /** Opens the album for one photo. */
    public static boolean a(int requestCode, c_2 config, a callback) {
        config.mutiSelect = false;
        return open(requestCode, config, callback);
    }

    /** Opens the album for several photos. */
    public static boolean b(int requestCode, c_2 config, a callback) {
        config.mutiSelect = true;
        return open(requestCode, config, callback);
    }

    /** Opens the editor on the photos chosen last. */
    public static boolean c(int requestCode, a callback) {
        return open(requestCode, functionConfig, callback);
    }

    private static boolean open(int code, c_2 config, a handler) {
        if (coreConfig == null || config == null) {
            return false;
        }
        requestCode = code;
        functionConfig = config;
        callback = handler;
        return true;
    }

    public static c_2 c() {
        return functionConfig;
    }

    public static b_2 b() {
        return coreConfig;
    }

    public static e d() {
        return coreConfig.f();
    }

    public static int f() {
        return requestCode;
    }

    public static a g() {
        return callback;
    }
}
