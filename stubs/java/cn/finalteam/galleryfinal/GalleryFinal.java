package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Stand-in for the photo picker library's entry point (served by no registry). It keeps the core
 * configuration set by init and, for the screen being opened, its request code, its function
 * configuration and the callback the camera and album forms report to. Each open call returns
 * false until init has run.
 */
public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);

        void onHandlerCancle(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;
    private static FunctionConfig functionConfig;
    private static int requestCode;
    private static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
        functionConfig = config.getFunctionConfig();
    }

    /** Opens the camera with the core configuration's function configuration. */
    public static boolean openCamera(int requestCode, OnHanlderResultCallback callback) {
        return open(requestCode, coreConfig == null ? null : coreConfig.getFunctionConfig(), callback);
    }

    /** Opens the album for one photo. */
    public static boolean openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        config.mutiSelect = false;
        return open(requestCode, config, callback);
    }

    /** Opens the album for several photos. */
    public static boolean openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        config.mutiSelect = true;
        return open(requestCode, config, callback);
    }

    /** Opens the editor on the photos chosen last. */
    public static boolean openEdit(int requestCode, OnHanlderResultCallback callback) {
        return open(requestCode, functionConfig, callback);
    }

    private static boolean open(int code, FunctionConfig config, OnHanlderResultCallback handler) {
        if (coreConfig == null || config == null) {
            return false;
        }
        requestCode = code;
        functionConfig = config;
        callback = handler;
        return true;
    }

    public static FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }

    public static ThemeConfig getGalleryTheme() {
        return coreConfig.getThemeConfig();
    }

    public static int getRequestCode() {
        return requestCode;
    }

    public static OnHanlderResultCallback getCallback() {
        return callback;
    }
}
