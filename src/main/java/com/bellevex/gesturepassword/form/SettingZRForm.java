/*
 * Runs a two-pass gesture setup: the user draws a pattern of at least four cells, then draws it
 * again, and the two drawings are compared. A matching second drawing is turned into a string and
 * passed to GesturePasswordServiceImpl.updatePassword, which reports back through onResult. On
 * result 0 an app config flag is stored and the form named in the parsed params opens, or a
 * default form if there are none. On -1 or -60001 a toast is shown, login config keys are removed
 * and the login form opens. The back key is swallowed.
 */
package com.bellevex.gesturepassword.form;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalio.dafylib.ui.ToastUtils;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.gesturepassword.R;
import com.bellevex.gesturepassword.login.GesturePasswordServiceImpl;
import com.bellevex.gesturepassword.login.UpdateCallback;
import com.bellevex.gesturepassword.model.LockCell;
import com.bellevex.gesturepassword.util.GestureUtils;
import com.bellevex.gesturepassword.util.PagePaths;
import com.bellevex.gesturepassword.util.ShakeFeedback;
import com.bellevex.gesturepassword.view.LockScreeView;
import com.bellevex.gesturepassword.view.SmallLockScreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**用于设置手势密码的界面*/
public class SettingZRForm extends ZiRuForm implements UpdateCallback {

    /**界面标题*/
    TextView titleView;
    /**小的手势面板*/
    SmallLockScreeView smallLockView;
    /**手势面板*/
    LockScreeView lockView;

    /**第一次滑密码得到的结果，与第二遍画出来的进行比较*/
    List<LockCell> lastPattern;
    /**设置界面中的字*/
    TextView topMsgView,resetMsgView;

    /**用于实现第一次密码比较的变量*/
    boolean firstStep=true;
    boolean active=true;

    /**
     * Header whose text depends on the gesturecodetype param and changes again when the second
     * drawing is checked.
     */
    TextView gestureTitleView ;
    /**
     * Static, so every instance shares it; it is assigned in initViews and read by onResult and
     * jumpToLogin.
     */
    public static ZiRuEngine clientEngine;
    /**
     * Overwritten with the latest form each time initViews runs.
     */
    public static SettingZRForm currentForm;
    /**
     * May be null; then the header keeps its layout text and onResult opens the default form.
     */
    HashMap<String , String> params;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the caller attaches the returned view.
        View view = inflater.inflate(R.layout.z2_activity_set_gesture_password, container, false);

        initViews(view);
        return view;
    }



    public void initViews(View view){

        // The statics are set first so the callbacks below can rely on clientEngine.
        clientEngine = getClientEngine();
        currentForm = this;

        params = GestureUtils.parseGestureParams(getData());

        this.titleView = (TextView) view.findViewById(R.id.top_title_text);

        this.smallLockView = (SmallLockScreeView) view.findViewById(R.id.df_lock_small);
        // The small panel's cells are initialized before any setPattern call reaches it.
        smallLockView.initCells();

        this.lockView = (LockScreeView)view.findViewById(R.id.df_gesture_lock_view);
        this.topMsgView = (TextView) view.findViewById(R.id.df_lock_top_msg);
        this.resetMsgView = (TextView) view.findViewById(R.id.df_lock_bottom_reset_msg);
        this.gestureTitleView = (TextView) view.findViewById(R.id.gesturetitle);

        showTitleForCodeType(params);

        // Bound last, after every view the callbacks touch has been found.
        bindPatternListener();

    }

    /**
     * "1" and "2" share one text and "3" sets another; any other type leaves the header unchanged.
     */
    public void showTitleForCodeType(HashMap<String , String> params){
        if(params!=null){
            String gestureType = params.get("gesturecodetype");
            if(gestureType.equals("1")||gestureType.equals("2")){
                gestureTitleView.setText("\u4e3a\u4e86\u60a8\u7684\u8d44\u91d1\u548c\u8d22\u4ea7\u5b89\u5168\n\u8bf7\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801");
            }else if (gestureType.equals("3")){
                gestureTitleView.setText("\u8bbe\u7f6e\u65b0\u624b\u52bf\u5bc6\u7801");
            }
        }
    }



    //手势绘制的监听器
    LockScreeView.PatternListener patternListener=new LockScreeView.PatternListener() {
        // Only onPatternDetected does any work; the other callbacks are empty.
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded(List<LockCell> pattern) {


        }

        @Override
        public void onPatternDetected(List<LockCell> pattern) {
            // A three-cell drawing is rejected here without changing firstStep, so the user
            // repeats the same pass.
            if (pattern.size() < 4) {//判断手势连线是否满足4点以上
                topMsgView.setText(getString(R.string.lockpattern_recording_incorrect_too_short));
                lockView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
                ShakeFeedback.showShakeError(getZRActivity(),topMsgView,null);
                lockView.clearPattern();
                return;
            }

            if (firstStep) {
                smallLockView.setPattern(SmallLockScreeView.DisplayMode.Correct, pattern);//更新小面板
                // The copy keeps the stored first drawing independent of the list object passed
                // in.
                if (lastPattern == null)
                    lastPattern = new ArrayList<>(pattern);//设置第一次手势面板的密码
                // The next accepted drawing goes to the comparison below.
                firstStep = false;
                topMsgView.setText("\u518d\u6b21\u8f93\u5165\u4ee5\u786e\u8ba4");
                lockView.clearPattern();
                return;
            }

            gestureTitleView.setText("\u518d\u6b21\u786e\u8ba4\u624b\u52bf\u5bc6\u7801");

            // List.equals compares cells in order, so the same cells drawn in a different order do
            // not match.
            if (pattern.equals(lastPattern)){//判断两次密码是否一致
                // The outcome arrives through onResult on this form; a result of 0 is handled there
                // as success.
                new GesturePasswordServiceImpl().updatePassword(LockScreeView.patternToString(pattern) ,SettingZRForm.this );
            }else{//否则清空手势面板重新设置

                // firstStep stays false and lastPattern is kept, so each retry is compared with
                // the first drawing again; only resetPattern starts over.
                topMsgView.setText("\u4e0e\u4e0a\u4e00\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u7ed8\u5236");
                lockView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
                ShakeFeedback.showShakeError(getZRActivity(),topMsgView,null);
                lockView.clearPattern();
                return;
            }
        }
    };

    public void bindPatternListener(){
        lockView.setOnPatternListener(patternListener);
    }

    /**重置界面*/
    public void resetPattern(){
        // Returns the form to its first-pass state, clearing both panels and the stored drawing.
        lockView.clearPattern();
        smallLockView.clearPattern();
        topMsgView.setText("\u8bf7\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801");
        firstStep = true;
        lastPattern = null;

        resetMsgView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResult(int result){
        // Codes other than 0, -1 and -60001 cause no action.
        if(result==0){

            // The flag is stored before the next form opens.
            clientEngine.putAppConfig("isGesturePassword" , "true");
            if(params!=null){
                String formPath = params.get("strUrl");
                String openMode = params.get("openMode");
                String title = params.get("title");
                String animation = params.get("animation");
                // openMode and animation arrive as strings and are parsed into the int arguments
                // createForm takes.
                clientEngine.createForm(formPath,title,Integer.parseInt(openMode),"",Integer.parseInt(animation));
            }else{
                clientEngine.createForm("home/MineForm", "MineForm", 2, "",
                        0);
            }
        }else if(result == -1 ){
            // Both error codes end the session and send the user to login.
            ToastUtils.showToastIn(getActivity(), "\u6570\u636e\u5e93\u64cd\u4f5c\u9519\u8bef");
            jumpToLogin();
        }else if(result == -60001){
            ToastUtils.showToastIn(getActivity(), "\u53c2\u6570\u6709\u8bef");
            jumpToLogin();
        }
    }

    public void jumpToLogin(){
        // All three login keys are removed before the login form opens.
        clientEngine.removeAppConfig("lId");
        clientEngine.removeAppConfig("isLogin");
        clientEngine.removeAppConfig("strLoginToken");
        clientEngine.createForm("login/pwdlogin",
                "\u767b\u5f55", 1, PagePaths.backPageParams, 1);
    }

    /**
     * Returning true consumes the back key, so this form cannot be left with it.
     */
    @Override
    public boolean onBackPressed() {
        //返回键功能失效
        return true;
    }
}
