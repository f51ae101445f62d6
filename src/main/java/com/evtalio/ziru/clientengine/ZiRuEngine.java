/*
 * Entry point that builds and holds the pieces of the form engine for one host activity and layout
 * container. After construction, initialize or initEngine must run before almost any other call.
 * That step creates the cookie store, network managers, session and encrypted config stores,
 * plugin loader, form manager, plugin call dispatcher and device helper that the remaining methods
 * delegate to. applyConfig then feeds a JSON configuration into static settings and the form
 * manager. Several setters write static fields of AppConfig, BarStyleManager and AppLogger, so
 * their effects are process-wide rather than per engine.
 */
package com.evtalio.ziru.clientengine;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.activityresult.ActivityResultDispatcher;
import com.evtalio.ziru.activityresult.ActivityResultListener;
import com.evtalio.ziru.clientengine.bridge.callback.PluginCallDispatcher;
import com.evtalio.ziru.clientengine.bridge.callback.ResultCallback;
import com.evtalio.ziru.clientengine.form.DomainWhitelist;
import com.evtalio.ziru.clientengine.form.FormManager;
import com.evtalio.ziru.clientengine.form.PluginLoader;
import com.evtalio.ziru.clientengine.form.UrlMapper;
import com.evtalio.ziru.clientengine.bridge.statusbar.BarStyleManager;
import com.evtalio.ziru.clientengine.bridge.statusbar.StatusBarHelper;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.common.KeyValueStore;
import com.evtalio.ziru.common.LocationProvider;
import com.evtalio.ziru.common.DeviceHelper;
import com.evtalio.ziru.common.SecurePreferences;
import com.evtalio.ziru.http.param.ParameterList;
import com.evtalio.ziru.net.ServiceClient;
import com.evtalio.ziru.net.TransManager;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.evtalio.ziru.net.listener.HttpResultListener;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.evtalio.ziru.net.retry.RetryManager;
import com.evtalio.ziru.util.AppLogger;
import com.evtalio.ziru.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用途:表单引擎入口
 * Use:
 */
public class ZiRuEngine {

    /**
     * Every field except activity, container and jsBridgeClassName stays null until initEngine runs;
     * calls made earlier throw NullPointerException.
     */
    private PluginLoader pluginLoader;
    private CookieStore cookieStore;
    private KeyValueStore sessionStore;
    private SecurePreferences appConfig;
    private DeviceHelper deviceHelper;
    private FragmentActivity activity;
    private RelativeLayout container;
    private String jsBridgeClassName;
    private FormManager formManager;
    private UrlMapper urlMapper;
    private PluginCallDispatcher callDispatcher;


    private TransManager transManager = null;
    private ServiceClient httpClient = null;

    public ZiRuEngine(FragmentActivity activity, RelativeLayout container, String jsBridgeClassName) {
        this.activity = activity;
        this.container = container;
        this.jsBridgeClassName = jsBridgeClassName;
    }

    /**
     * Without a JsBridge class name, FormManager is given null and web forms use JsBridge itself.
     */
    public ZiRuEngine(FragmentActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
    }


    /**
     * 打开对应的卡片
     * @param url 卡片对应的URL
     * */
    public ZiRuForm createForm(String url, String title, int mode, String data, int animation){
        // Returns whatever FormManager.openForm returns; the same url fills both of its first two
        // parameters.
        return formManager.openForm(url, url, title, mode, data, animation);
    }

    public ZiRuForm createFormAfterPop(String url, String title, int mode, String data, int animation, String popToUrlSuffix){
        return formManager.openFormAfterPop(url, url, title, mode, data, animation, popToUrlSuffix);
    }


    public FormManager getFormManager(){
        return formManager;
    }

    /**
     * 设置引擎调试模式
     */
    public ZiRuEngine setDebugMode(boolean isDebug) {
        // AppLogger.enabled is static, so this switches logging for the whole process, not just
        // this engine; it returns this for chaining.
        AppLogger.enabled = isDebug;
        return this;
    }

    /**
     *
     * 查询卡片间通信信息用途:
     * Use:
     */
    public String getCookie(String key){
        return cookieStore.getCookieValue(key);
    }

    /**
     *
     * 写入卡片间通信信息用途:
     * Use:
     */
    public void setCookie(String key, String value){
        cookieStore.setCookie(key, value);
    }

    /**
     * 表单触发UI改变
     */
    public void goBack(final int animation){
        // formManager.goBack runs on the UI thread via runOnUiThread. It is posted when called
        // from another thread and run at once when already on it, so the back step may complete
        // after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                formManager.goBack(animation);
            }
        });
    }

    public FragmentActivity getActivity() {
        return activity;
    }



    /**
     * 将ActivityResult转给表单管理器
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent intent) {
        // ZiRuBaseActivity calls this after its own super.onActivityResult, so the form manager
        // sees every result the activity receives.
        formManager.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * 初始化本地文件路径
     */
    private void initPaths()
    {
        // Example: with a files directory of /x/files, zipDir becomes /x/files/ziru/zip/,
        // extractorDestPath and baseUrl both become /x/files/data, and rootPath becomes
        // /x/files/data/. These are static AppConfig fields, so each initEngine overwrites them.
        AppConfig.filesDir = activity.getApplication().getFilesDir().toString();
        AppConfig.zipDir = activity.getApplication().getFilesDir().toString() + "/ziru/zip/";
        // The web bundle is unpacked into filesDir/data; rootPath ends with "/" so page paths can
        // be appended directly.
        AppConfig.extractorDestPath = AppConfig.baseUrl = AppConfig.filesDir + "/data";
        AppConfig.rootPath = AppConfig.extractorDestPath + "/";
    }


    /**
     * 移除appConfig中对应的字段
     */
    public void removeAppConfig(String key){

        appConfig.remove(key);
    }

    /**
     * 引擎初始化，失败时返回错误信息
     */
    public Return initialize(){
        // Any exception from initEngine is caught and reported as Return.valueOf(-1, ...) instead
        // of propagating. Objects created before the failing step stay assigned, and the rest
        // remain null.
        Return ret = null;
        try {
            initEngine();
            ret = Return.OK;
        } catch (Exception e) {
            e.printStackTrace();
            ret = Return.valueOf(-1, "初始化失败");
        }
        return ret;
    }
    public ZiRuEngine setStatusBarColor(int colorResId) {
        // A 0 argument leaves the current default colour alone, since 0 is not a valid resource
        // id; any other value replaces the static default.
        if (colorResId != 0) {
            BarStyleManager.defaultColor = colorResId;
        }
        return this;
    }

    public ZiRuEngine setStatusBarDark(int dark) {
        // Unlike setStatusBarColor, this stores any value, including 0.
        BarStyleManager.defaultDark = dark;
        return this;
    }


    /**
     * 存入session字段中
     */
    public void writeSessionValue(String key, String value) {
        this.sessionStore.put(key, value);
    }
    /**
     * 用途:读取session字段中
     * Use:
     */
    public String readSessionValue(String key) {
        return this.sessionStore.get(key);
    }
    /**
     * 用途:移除session字段中
     * Use:
     */
    public void removeSessionValue(String key) {
        this.sessionStore.remove(key);
    }
    /**
     * 用途:appConfig字段中新增key,和value
     * Use:
     */
    public void putAppConfig(String key, String value) {
        // Values go through SecurePreferences.putEncrypted; readAppConfig reads them back with
        // getEncrypted, while removeAppConfig uses the plain remove call.
        this.appConfig.putEncrypted(key, value);
    }
    /**
     * 用途:读取appConfig字段中
     * Use:
     */
    public String readAppConfig(String key) {
        // A missing key yields the empty-string default passed here rather than null.
        return this.appConfig.getEncrypted(key, "");
    }
    public String getDeviceId() {
        return deviceHelper.getDeviceId();
    }
    public String getSystemData(){
        return deviceHelper.getSystemData();
    }
    public void dial(String number){
        deviceHelper.dialNumber(number);
    }
    public void showToast(String text){
        deviceHelper.showToast(text);
    }
    public String getLocation(){
        // The location comes from the LocationProvider instance obtained for this activity, not
        // from an object owned by the engine.
        return LocationProvider.getInstance(activity).getLocation();
    }
    public void loadHostRules(final String rulesJson) {
        transManager.loadHostRules(rulesJson);
    }
    public void setAreaId(final String areaId){
        transManager.setAreaId(areaId);
    }


    /**
     * 传入appConfig配置
     * @param appconfig
     */
    public void applyConfig(String appconfig){
        // The whole config is one JSON object; each key is applied only when present and not JSON
        // null, and keys are matched exactly as written. A single try covers every step, so
        // invalid JSON changes nothing. A malformed value partway through, such as a string where
        // urlmapping expects an object, stops the later keys but keeps those already applied; the
        // error is only printed.
        try{
            JSONObject jsonObject = new JSONObject(appconfig);
            //URL替换策略
            if(!jsonObject.isNull("backupURL")){
                RetryManager.loadServices(jsonObject.getJSONObject("backupURL"));
            }
            if(!jsonObject.isNull("serviceUrl")){
                // This overwrites the static AppConfig.serviceUrl for the whole process.
                AppConfig.serviceUrl=jsonObject.getString("serviceUrl");
            }
            //白名单
            if(!jsonObject.isNull("SupportOutDomain")){
                DomainWhitelist.loadWhitelist(jsonObject.getJSONArray("SupportOutDomain"));
            }

            // Mapped first: the whitelist and preload entries below are mapped as they are read.
            if(!jsonObject.isNull("urlmapping")){
                formManager.configureUrlMap(jsonObject.getJSONObject("urlmapping"));
            }
            //界面加载策略
            if(!jsonObject.isNull("cacheWindowUrls")){
                formManager.configureFormCache(jsonObject.getJSONObject("cacheWindowUrls"));
            }
            if(!jsonObject.isNull("preload")){
                // Unlike the other keys, preload passes the whole config object, not just its own
                // value, to configureFormLoader.
                formManager.configureFormLoader(jsonObject);
            }

            if(!jsonObject.isNull("statubar")){
                BarStyleManager.loadConfigs(jsonObject.getJSONArray("statubar"));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public PluginLoader getPluginLoader(){
        return pluginLoader;
    }

    /** 资源管理器，在Engine建立的时候需要初始化 */
    public AssetManager getAssetManager() {
        // Returns null rather than failing when there is no loader or it has no asset manager,
        // which is the case ZiRuBaseActivity checks for before falling back to its own assets. The
        // other three getters below follow the same rule.
        return (pluginLoader != null && pluginLoader.getAssetManager() != null) ? pluginLoader
                .getAssetManager() : null;
    }
    /** 资源管理器，在Engine建立的时候需要初始化 **/
    public Resources getPluginResources() {
        return (pluginLoader != null && pluginLoader.getResources() != null) ? pluginLoader
                .getResources() : null;
    }
    /** 资源管理器，在Engine建立的时候需要初始化 **/
    public ClassLoader getPluginClassLoader() {
        return (pluginLoader != null && pluginLoader.getClassLoader() != null) ? pluginLoader
                .getClassLoader() : null;
    }
    /** 资源管理器，在Engine建立的时候需要初始化 **/
    public Resources.Theme getPluginTheme() {
        return (pluginLoader != null && pluginLoader.getTheme() != null) ? pluginLoader.getTheme() : null;

    }

    public void quit(){
        // quit and exitApp do the same thing.
        this.exitApp();
    }

    public void exitApp() {
        this.activity.finish();
        // finish only schedules the activity's teardown, and System.exit(0) then ends the whole
        // process, so later lifecycle callbacks are not guaranteed to run.
        System.exit(0);
    }

    /**
     * 引擎初始化
     */
    public void initEngine(){

        // Order matters: paths come first. cookieStore is created before TransManager and
        // ServiceClient, which share it. pluginLoader and formManager come before
        // PluginCallDispatcher.
        this.initPaths();
        this.cookieStore = new CookieStore();
        this.transManager = new TransManager(activity, cookieStore);
        this.httpClient = new ServiceClient(activity, cookieStore);
        this.sessionStore = new KeyValueStore();
        this.appConfig =   new SecurePreferences(activity);
        this.pluginLoader = new PluginLoader(activity);
        // FormManager gets this engine as well as the shared TransManager, loader and container;
        // jsBridgeClassName may be null when the two-argument constructor was used.
        this.formManager = new FormManager(this, transManager, this.activity, this.container, this.pluginLoader, this.jsBridgeClassName);
        this.callDispatcher = new PluginCallDispatcher(this.activity, this.pluginLoader, this.formManager);
        this.deviceHelper = new DeviceHelper(this.activity);
        // The measured status bar height is stored in two static places, BarStyleManager.barHeight
        // and AppConfig.statusBarHeight.
        BarStyleManager.barHeight = StatusBarHelper.getStatusBarHeight(activity);
        AppConfig.statusBarHeight = BarStyleManager.barHeight;


    }


    /**
     * 设置返回键返回当前节点的上一个节点
     */
    public boolean onBackPressed() {
        // This always reports the key as handled, even though goBack is only posted to the UI
        // thread and may not yet have run; 2 is the animation value passed on to FormManager.
        goBack(2);
        return true;

    }

    /**传入requestCode 统一处理requestCode; **/
    public void pickContact(ActivityResultListener listener, String ext){
        // The listener is registered before the picker starts so it is in place when the result
        // returns. It replaces any earlier listener for 2007 and is removed after its first
        // delivery through ActivityResultDispatcher.dispatchActivityResult.
        ActivityResultDispatcher.getInstance().registerListener(ActivityResultDispatcher.REQUEST_CODE_2007, listener);
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        this.activity.startActivityForResult(intent, ActivityResultDispatcher.REQUEST_CODE_2007);
    }

    public void takePhoto(ResultCallback resultCallback, ZiRuForm ziRuForm, String functionName, final String strText, final int nFlag, final String strAttachData){
        //插件调用
        JSONObject arg = new JSONObject();
        try {
            arg.put("strText", strText);
            arg.put("nFlag", nFlag);
            arg.put("strAttachData", strAttachData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // functionName becomes the callbackId of the plugin call, and the class URL and method
        // name select the photo plugin entry point.
        this.callNative(ziRuForm, functionName, "class://native.apk/com.android.ziru.PhotoUtils",
                "startPhoto", arg.toString(), resultCallback);

    }

    /**Form调用插件接口**/
    public void callNative(ZiRuForm ziRuForm, String callbackId, String classUrl,String methodName,String paramJson,ResultCallback resultCallback){

        this.callDispatcher.callPluginWithCallback(ziRuForm, callbackId, classUrl, methodName, paramJson, resultCallback);
    }
    /** 调用中心接口用任务调度 **/
    public void invokeNative(TransResultListener callback, CDO cdo, ZiRuForm form){
        this.transManager.request(callback, cdo, form);
    }
    public void httpGet(HttpResultListener listener, String url, String param){
        this.httpClient.get(listener, url);
    }
    public void uploadPhoto(HttpResultListener listener, String url, String path, String size){
        try {
            // size is either empty, the text undefined, or a JSON object with integer
            // nMaxPhotoWidth and nMaxPhotoHeight, for example
            // {"nMaxPhotoWidth":800,"nMaxPhotoHeight":600}. In the last case the compressed file
            // path replaces path before upload. Any exception, such as bad JSON or a missing key,
            // ends in onHttpResult(-1, "") instead of an upload.
            if(!TextUtils.isEmpty(size) && !"undefined".equals(size)){
                JSONObject json = new JSONObject(size);
                path = ImageUtils.compressAndSaveImage(path, json.getInt("nMaxPhotoWidth"), json.getInt("nMaxPhotoHeight"));
            }
            this.httpClient.uploadFile(listener, url, path);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onHttpResult(-1,"");
        }
    }
    public void httpPost(HttpResultListener listener, String url, String contentType, String body, String param){
        this.httpClient.postBody(listener, url, contentType, body);
    }
    public void httpRequest(HttpResultListener listener, String url, ParameterList params) {
        this.httpClient.requestWithParams(listener, url, params);
    }
    /**上传filePath指向的本地文件 **/
    public void uploadFile(HttpResultListener listener, String url, String filePath) {
        this.httpClient.uploadFile(listener, url, filePath);
    }

    /**处理返回键**/

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // A false result makes ZiRuBaseActivity run its default key handling.
        return this.formManager.handleBackKey(keyCode, event);
    }
}
