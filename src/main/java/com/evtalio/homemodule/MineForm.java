/*
 * Builds the account ("mine") screen: a frame with footer tabs and a side drawer, plus a content
 * layout that shows assets, messages and account rows. Login state is read from the engine's app
 * config each time the form gains focus. The logged-in branch unlocks the drawer, shows the asset
 * block and creates a DataLoader, which reports back through the MineView callbacks (showInfo,
 * showAvatar, showDetailResult and the rest). Every click goes through one throttled onClick that
 * opens pages, dialogs or the drawer. Logging out clears the config keys and switches the views
 * back to the logged-out layout.
 */
package com.evtalio.homemodule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalio.CGUtils.FormatUtils;
import com.evtalio.CGUtils.PageUrls;
import com.evtalio.CGUtils.ViewUtils;
import com.evtalio.bean.LoginInfo;
import com.evtalio.bean.MenuItem;
import com.evtalio.data.DataLoader;
import com.evtalio.dafylib.util.ImageLoader;
import com.evtalio.homemodule.view.MineView;
import com.evtalio.widget.dialog.AuthDialog;
import com.evtalio.widget.dialog.BottomSheetDialog;
import com.evtalio.widget.dialog.CallDialog;
import com.evtalio.widget.dialog.ExitDialog;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的FM
 */
public class MineForm extends ZiRuForm implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MineView, AuthDialog.OnAuthConfirmListener, ExitDialog.OnExitConfirmListener {

    /**
     * 点击时间
     */
    public static final int DOUBLE_CLICK_INTERVAL = 800;
    /**
     * These KEY_* values are keys into the engine's app config; the user counts as logged in only
     * when KEY_IS_LOGIN holds exactly "1".
     */
    public static final String KEY_LOGIN_ID = "lId";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_PHONE = "strLoginId";
    public static final String KEY_NAME = "strName";
    public static final String KEY_IS_LOGIN = "isLogin";
    public static final String KEY_LOGIN_TOKEN = "strLoginToken";
    /**
     * An empty value under this key means amounts are shown; setEyesVisible stores the key's own
     * name as the value to mark them hidden.
     */
    public static final String KEY_OPEN_EYES = "open_eyes";
    /**
     * initHelper skips checkNewDialog once this key holds its own name; onExitConfirm resets it to
     * "" so the check runs again after the next login.
     */
    public static final String KEY_X_NEW_DIALOG = "is_x_new_dialog";
    /**
     * 登录
     */
    private TextView loginText;
    /**
     * 注册
     */
    private TextView registerText;
    /**
     * 本月收益
     */
    private TextView sumEarnView;
    /**
     * 本月收益隐藏状态下的TextView
     */
    private TextView sumEarnHideView;
    /**
     * 上次收益
     */
    private TextView lastEarnView;
    /**
     * 上次收益隐藏状态下的TextView
     */
    private TextView lastEarnHideView;

    /**
     * 总资产
     */
    private TextView totalAssetsView;
    /**
     * 余额
     */
    private TextView yueView;
    /**
     * 余额隐藏状态下的TextView
     */
    private TextView yueHideView;
    /**
     * 阅读消息
     */
    private TextView msgView;
    /**
     * 充值
     */
    private TextView rechargeText;
    /**
     * 提现
     */
    private TextView withdrawText;
    /**
     * 我的投资
     */
    private RelativeLayout investRow;
    /**
     * 我的名字字段
     */
    private TextView usernameView;
    /**
     * 交易记录
     */
    private RelativeLayout recordRow;
    /**
     * 常见问题
     */
    private RelativeLayout questionRow;
    /**
     * 客服热线
     */
    private RelativeLayout hotlineRow;
    /**
     * 专属经理
     */
    private RelativeLayout managerRow;
    /**
     * 侧边栏
     */
    private DrawerLayout drawerLayout = null;
    /**
     * 头像
     */
    private ImageView headView;
    /**
     * 银行卡
     */
    private View bankCardItem;
    /**
     * 风险测评
     */
    private View riskItem;
    /**
     * 意见反馈
     */
    private View feedbackItem;
    /**
     * 侧边栏名字
     */
    private TextView drawerNameView;
    /**
     * 关于我们
     */
    private View aboutUsItem;
    /**
     * 安全设置
     */
    private View securityItem;
    /**
     * 服务协议
     */
    private View serviceItem;
    /**
     * Clicking it opens ExitDialog, whose confirmation arrives in onExitConfirm.
     */
    private TextView logoutView;
    /**
     * loginBlock and msgBlock are always toggled opposite each other: loginBlock while logged out,
     * msgBlock while logged in.
     */
    private RelativeLayout loginBlock;
    /**
     * 消息块
     */
    private LinearLayout msgBlock;
    /**
     * Clicking this row opens the same total assets page as the total assets text and the
     * ll_zongzichang block.
     */
    private View yueRow;
    /**
     * 消息的小红点
     */
    private View msgRedDot;
    /**
     * 底部条
     */
    private RadioGroup footerGroup;
    /**
     * 首页CheckButton
     */
    private RadioButton indexTab;
    /**
     * 投资checkButton
     */
    private RadioButton investTab;
    /**
     * 我的checkButton
     */
    private RadioButton mineTab;
    /**
     * 上次点击的时间
     */
    private long lastClickTime;
    /**
     * 眼睛icon睁开状态
     */
    private ImageView openEyesIcon;
    /**
     * 眼睛icon闭上状态的ImageView
     */
    private ImageView closeEyesIcon;
    /**
     * 闭眼状态的除开眼睛icon的总视图
     */
    private View closeAllView;
    /**
     * 睁眼状态的除开眼睛icon的总视图
     */
    private View openAllView;
    /**
     * 总资产闭眼状态的TextView
     */
    private TextView totalAssetsClose;
    /**
     * Assigned only in initHelper, and replaced by a new instance on every logged-in refresh;
     * recharge, withdraw, bank card, jumpTo, onAuthConfirm and showFailure all use the latest
     * instance.
     */
    private DataLoader helper;
    /**
     * The round head on the main content opens the drawer, while headView inside the drawer opens
     * the personal info page.
     */
    private CircleImageView avatarView;
    /**
     * 我的页面的视图
     */
    private View mineView;
    /**
     * Both statics are overwritten on every onCreateView, so they always point at the most
     * recently created form and its engine.
     */
    public static ZiRuEngine clientEngine;
    public static MineForm instance;

    /**
     * Inflates the frame (footer tabs and drawer) and then, separately, the mine content, which
     * replaces the container's children. Every clickable view is wired to this class's onClick,
     * and cached assets are shown last, once clientEngine and all the text views exist.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        clientEngine = getClientEngine();
        instance = this;
        View rootview = inflater.inflate(R.layout.layout_fragment_gcb, container, false);
        // Seeding the click time here means any click in the first 800 ms after the view is
        // created is dropped by the throttle in onClick.
        lastClickTime = System.currentTimeMillis();

        LinearLayout mainView = (LinearLayout) rootview.findViewById(R.id.container);

        footerGroup = (RadioGroup) rootview.findViewById(R.id.cg_rg_footer);
        indexTab = (RadioButton) rootview.findViewById(R.id.cg_rb_index);
        investTab = (RadioButton) rootview.findViewById(R.id.cg_rb_invest);
        mineTab = (RadioButton) rootview.findViewById(R.id.cg_rb_mine);
        // The listener is set before setChecked, so the callback fires with cg_rb_mine;
        // onCheckedChanged has no branch for that id, so nothing navigates.
        footerGroup.setOnCheckedChangeListener(this);
        mineTab.setChecked(true);

        //拿布局
        drawerLayout = (DrawerLayout) rootview.findViewById(R.id.drawer_layout);
        // This is only the starting state: onFormFocused runs refreshLoginState, which locks the
        // drawer closed again when the user is not logged in.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        //找到每一个要动的View的ID
        bankCardItem = rootview.findViewById(R.id.drawer_tv_bankcard);
        riskItem = rootview.findViewById(R.id.drawer_tv_risk);
        feedbackItem = rootview.findViewById(R.id.drawer_tv_feedback);
        drawerNameView = (TextView) rootview.findViewById(R.id.drawer_tv_name);
        aboutUsItem = rootview.findViewById(R.id.drawer_tv_aboutus);
        securityItem = rootview.findViewById(R.id.drawer_tv_security);
        serviceItem = rootview.findViewById(R.id.drawer_tv_service);
        headView = (ImageView) rootview.findViewById(R.id.head);
        logoutView = (TextView) rootview.findViewById(R.id.drawer_tv_loginout);

        //给每一个子选项点击事件
        logoutView.setOnClickListener(this);
        headView.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        riskItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);
        securityItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);

        // Inflated without a parent; it is attached to the container further down, after its
        // listeners are set.
        mineView = LayoutInflater.from(getZRActivity()).inflate(R.layout.layout_mine, null);
        avatarView = (CircleImageView) mineView.findViewById(R.id.mine_iv_usrehead);
        loginBlock = (RelativeLayout) mineView.findViewById(R.id.mine_loginblock);
        msgBlock = (LinearLayout) mineView.findViewById(R.id.mine_msgblock);
        loginText = (TextView) mineView.findViewById(R.id.mine_tv_login);
        registerText = (TextView) mineView.findViewById(R.id.mine_tv_register);
        rechargeText = (TextView) mineView.findViewById(R.id.mine_tv_recharge);
        withdrawText = (TextView) mineView.findViewById(R.id.mine_tv_tixian);
        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        //上次收益的显示隐藏
        lastEarnView = (TextView) mineView.findViewById(R.id.mine_tv_lastearn);
        lastEarnHideView = (TextView) mineView.findViewById(R.id.mine_tv_lastearn_hide);
        msgRedDot = mineView.findViewById(R.id.mine_iv_msg_red);
        //本月收益的显示隐藏
        sumEarnView = (TextView) mineView.findViewById(R.id.mine_tv_sumearn);
        sumEarnHideView = (TextView) mineView.findViewById(R.id.mine_tv_sumearn_hide);
        //总资产
        totalAssetsView = (TextView) mineView.findViewById(R.id.mine_tv_totalassets);
        //余额
        yueView = (TextView) mineView.findViewById(R.id.mine_tv_yue);
        yueHideView = (TextView) mineView.findViewById(R.id.mine_tv_yue_hide);
        msgView = (TextView) mineView.findViewById(R.id.mine_tv_msg);
        msgView.setOnClickListener(this);
        //余额部分的一行
        yueRow = mineView.findViewById(R.id.rl_mine_yue);
        yueRow.setOnClickListener(this);
        //总资产关闭
        totalAssetsClose = (TextView) mineView.findViewById(R.id.mine_tv_totalassets_close);
        totalAssetsClose.setOnClickListener(this);
        // This block has no field of its own; onClick treats its id like the total assets text.
        mineView.findViewById(R.id.ll_zongzichang).setOnClickListener(this);
        //眼睛icon睁开状态
        openEyesIcon = (ImageView) mineView.findViewById(R.id.mine_iv_open_eyes);
        openEyesIcon.setOnClickListener(this);
        //眼睛icon闭合状态
        closeEyesIcon = (ImageView) mineView.findViewById(R.id.mine_iv_open_eyes_close);
        closeEyesIcon.setOnClickListener(this);
        closeAllView = mineView.findViewById(R.id.rl_close_all);
        openAllView = mineView.findViewById(R.id.rl_open_all);

        totalAssetsView.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        //我的投资
        investRow = (RelativeLayout) mineView.findViewById(R.id.mine_rl_myinvest);
        usernameView = (TextView) mineView.findViewById(R.id.mine_tv_username);
        //交易记录
        recordRow = (RelativeLayout) mineView.findViewById(R.id.mine_rl_record);
        //常见问题
        questionRow = (RelativeLayout) mineView.findViewById(R.id.mine_rl_question);
        //客服热线
        hotlineRow = (RelativeLayout) mineView.findViewById(R.id.mine_rl_hotline);
        //专属经理
        managerRow = (RelativeLayout) mineView.findViewById(R.id.mine_rl_manager);
        //给每行加点击事件
        investRow.setOnClickListener(this);
        recordRow.setOnClickListener(this);
        hotlineRow.setOnClickListener(this);
        managerRow.setOnClickListener(this);
        questionRow.setOnClickListener(this);

        mainView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        //上一次的解绑定
        mainView.removeAllViews();
        mainView.addView(mineView);
        // Must stay after clientEngine is assigned, because loadCachedAssets builds its cache key
        // through getUserId, which reads clientEngine.
        loadCachedAssets();
        return rootview;
    }

    @Override
    public void onFormFocused() {
        // Order matters: updateAvatar("") stores an empty avatar and loads the placeholder into
        // both images, then refreshLoginState may start DataLoader, whose later showAvatar call
        // replaces the placeholder.
        super.onFormFocused();
        mineTab.setChecked(true);
        //刷新一下头像
        updateAvatar("");
        refreshLoginState();
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        //判断点击时间，避免过快点击
        if (currentTime - lastClickTime > DOUBLE_CLICK_INTERVAL) {
            lastClickTime = currentTime;
            int id = v.getId();
            //隐藏
            if (id == R.id.mine_iv_open_eyes) {
                // Flag 1 hides the amounts and flag 2 shows them; setEyesVisible persists the
                // choice so applyEyesState restores it on the next refresh.
                setEyesVisible(1);
            }
            //显示
            if (id == R.id.mine_iv_open_eyes_close) {
                setEyesVisible(2);
            }

            // Opens the same page with the same arguments as the total assets branch below; only
            // the tapped view differs.
            if (id == R.id.mine_tv_totalassets_close) {
                clientEngine.createForm(PageUrls.myTotalAssetsPath, "\u603b\u8d44\u4ea7", 0, "", 1);
            }
            //总资产
            if (id == R.id.rl_mine_yue || id == R.id.mine_tv_totalassets || id == R.id.ll_zongzichang) {
                clientEngine.createForm(PageUrls.myTotalAssetsPath, "\u603b\u8d44\u4ea7", 0, "", 1);
            }
            if (id == R.id.mine_tv_msg) {
                clientEngine.createForm(PageUrls.messagesPath, "\u6d88\u606f", 0, "", 1);
            }
            //登录
            if (id == R.id.mine_tv_login) {
                // Writes mineFormPath under LINKURL before opening the password login page with
                // backPageParams; the three login-gated rows below use the same pair of calls.
                clientEngine.putAppConfig("LINKURL", PageUrls.mineFormPath);
                clientEngine.createForm(PageUrls.pwdLoginPath, "登录", 0, PageUrls.backPageParams, 1);
            }
            //注册
            if (id == R.id.mine_tv_register) {
                clientEngine.createForm(PageUrls.register1Path, "\u6ce8\u518c", 0, "", 1);
            }
            //充值
            if (id == R.id.mine_tv_recharge) {
                // openAccountPage takes a title and a mode number: 1 for recharge, 2 for withdraw,
                // 3 for the bank card entry.
                helper.openAccountPage("\u5145\u503c", 1);
            }
            //提现
            if (id == R.id.mine_tv_tixian) {
                helper.openAccountPage("\u63d0\u73b0", 2);
            }
            //我的投资
            if (id == R.id.mine_rl_myinvest) {
                //判断是否登录
                if ("1".equals(clientEngine.readAppConfig(KEY_IS_LOGIN))) {
                    clientEngine.createForm(PageUrls.myLendIndexPath, "\u6211\u7684\u6295\u8d44", 0, "", 1);
                } else {
                    clientEngine.putAppConfig("LINKURL", PageUrls.mineFormPath);
                    clientEngine.createForm(PageUrls.pwdLoginPath, "登录", 0, PageUrls.backPageParams, 1);
                }
            }
            //交易记录
            if (id == R.id.mine_rl_record) {
                if ("1".equals(clientEngine.readAppConfig(KEY_IS_LOGIN))) {
                    clientEngine.createForm(PageUrls.billPath, "\u4ea4\u6613\u8bb0\u5f55", 0, "", 1);
                } else {
                    clientEngine.putAppConfig("LINKURL", PageUrls.mineFormPath);
                    clientEngine.createForm(PageUrls.pwdLoginPath, "登录", 0, PageUrls.backPageParams, 1);
                }
            }
            //常见问题
            if (id == R.id.mine_rl_question) {
                clientEngine.createForm(PageUrls.faqPath, "\u5e38\u89c1\u95ee\u9898", 0, "", 1);
            }
            //客服热线
            if (id == R.id.mine_rl_hotline) {
                new CallDialog(getZRActivity()).show();
            }
            //专属经理
            if (id == R.id.mine_rl_manager) {
                if ("1".equals(clientEngine.readAppConfig(KEY_IS_LOGIN))) {
                    clientEngine.createForm(PageUrls.reasonPath, "\u7406\u8d22\u7ecf\u7406", 0, "", 1);
                } else {
                    clientEngine.putAppConfig("LINKURL", PageUrls.mineFormPath);
                    clientEngine.createForm(PageUrls.pwdLoginPath, "登录", 0, PageUrls.backPageParams, 1);
                }
            }
            //我的银行卡
            if (id == R.id.drawer_tv_bankcard) {
                helper.openAccountPage("\u6211\u7684\u94f6\u884c\u5361", 3);
            }
            //风险评测
            if (id == R.id.drawer_tv_risk) {
                //判断是否填写过风险测评
                if (TextUtils.isEmpty(clientEngine.readAppConfig("userIdNScore_" + clientEngine.readAppConfig(KEY_LOGIN_ID)))) {
                    //没有填写就跳去填写页面
                    clientEngine.createForm(PageUrls.riskWarningPath, "\u98ce\u9669\u8bc4\u6d4b", 0, "", 1);
                } else {
                    //填写过就跳去结果页面
                    String uu = clientEngine.readAppConfig("userScore_" + clientEngine.readAppConfig(KEY_LOGIN_ID));
                    clientEngine.createForm(PageUrls.riskResultPath, "\u98ce\u9669\u7ed3\u679c", 0, "uu=" + uu, 1);
                }
            }
            //服务协议
            if (id == R.id.drawer_tv_service) {
                clientEngine.createForm(PageUrls.serviceAgreementPath, "\u670d\u52a1\u534f\u8bae", 0, "", 1);
            }
            //安全设置
            if (id == R.id.drawer_tv_security) {
                clientEngine.createForm(PageUrls.setPath, "\u5b89\u5168\u8bbe\u7f6e", 0, "", 1);
            }
            //关于我们
            if (id == R.id.drawer_tv_aboutus) {
                clientEngine.createForm(PageUrls.aboutUsPath, "\u5173\u4e8e\u6211\u4eec", 0, "", 1);
            }
            //退出登录
            if (id == R.id.drawer_tv_loginout) {
                ExitDialog.createExitDialog(getZRActivity(), this);
            }
            //意见反馈
            if (id == R.id.drawer_tv_feedback) {
                clientEngine.createForm(PageUrls.feedbackPath, "\u610f\u89c1\u53cd\u9988", 0, "", 1);
            }
            //头像
            if (id == R.id.head) {
                clientEngine.createForm(PageUrls.personalInfoPath, "\u4e2a\u4eba\u4fe1\u606f", 0, "", 1);
            }
            // The drawer opens only when a logged-in refresh has unlocked it.
            if (id == R.id.mine_iv_usrehead && drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                //打开侧边栏
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * 设置修改眼睛icon显示状态
     *
     * @param flag 1 闭眼 2 睁眼
     */
    private void setEyesVisible(int flag) {
        // Only flag 2 shows the amounts; any other value, not only 1, takes the hiding branch.
        // Hiding uses INVISIBLE so the amount views keep their layout space, while the showing
        // branch uses GONE for the placeholder views.
        if (flag == 2) {
            openAllView.setVisibility(View.VISIBLE);
            closeAllView.setVisibility(View.GONE);
            sumEarnView.setVisibility(View.VISIBLE);
            sumEarnHideView.setVisibility(View.GONE);
            yueView.setVisibility(View.VISIBLE);
            yueHideView.setVisibility(View.GONE);
            lastEarnView.setVisibility(View.VISIBLE);
            lastEarnHideView.setVisibility(View.GONE);
            clientEngine.putAppConfig(KEY_OPEN_EYES, "");
        } else {
            // In this branch the hidden marker is stored before the views change; in the showing
            // branch the empty value is stored after. Either way, the next applyEyesState sees the
            // same state.
            clientEngine.putAppConfig(KEY_OPEN_EYES, KEY_OPEN_EYES);
            openAllView.setVisibility(View.INVISIBLE);
            closeAllView.setVisibility(View.VISIBLE);
            sumEarnView.setVisibility(View.INVISIBLE);
            sumEarnHideView.setVisibility(View.VISIBLE);
            yueView.setVisibility(View.INVISIBLE);
            yueHideView.setVisibility(View.VISIBLE);
            lastEarnView.setVisibility(View.INVISIBLE);
            lastEarnHideView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the index and invest tabs navigate; the mine tab is already this form, so it has no
        // branch.
        if (checkedId == R.id.cg_rb_index) {
            ViewUtils.openHomePage(clientEngine, "CGForm");
        }
        if (checkedId == R.id.cg_rb_invest) {
            ViewUtils.openHomePage(clientEngine, "InvestForm");
        }
    }

    /**
     * 根据登录状态显示不同的页面
     */
    private void refreshLoginState() {
        // The engine is static and set in onCreateView; this refetches it from the form if it has
        // not been set.
        if (clientEngine == null) {
            clientEngine = getClientEngine();
        }
        String lId = clientEngine.readAppConfig(KEY_LOGIN_ID);
        String isLogin = clientEngine.readAppConfig(KEY_IS_LOGIN);

        // Logged out means a missing login id or an isLogin value other than "1". For example,
        // isLogin "0" with a valid lId still takes this branch.
        if (TextUtils.isEmpty(lId) || TextUtils.isEmpty(isLogin) || !"1".equals(isLogin)) {

            // Locking the drawer closed also blocks the avatar click in onClick, which checks for
            // this lock mode before opening the drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            msgView.setVisibility(View.GONE);
            msgBlock.setVisibility(View.GONE);
            loginBlock.setVisibility(View.VISIBLE);
        } else {
            msgBlock.setVisibility(View.VISIBLE);
            loginBlock.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Each logged-in refresh reapplies the stored eye state, the masked phone number, and
            // a fresh DataLoader load of assets, messages and avatar.
            applyEyesState();
            msgView.setVisibility(View.VISIBLE);
            updatePhoneDisplay();
            initHelper();
        }
    }

    /**
     * 更新侧边栏登录手机号
     */
    public void updatePhoneDisplay() {
        // Masks the middle of the stored login phone by keeping the first 3 characters and
        // everything from index 7 onward. For example, "12345678901" becomes "123****8901". The
        // value must be at least 7 characters long, or substring throws. An empty value leaves
        // both name views untouched.
        String phone = clientEngine.readAppConfig(KEY_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            String sub = phone.substring(0, 3) + "****" + phone.substring(7);
            usernameView.setText(sub);
            drawerNameView.setText(sub);
        }
    }

    private void applyEyesState() {
        // Same view changes as setEyesVisible but read-only: only the empty string counts as
        // shown, and any other stored value shows the hidden layout.
        if ("".equals(clientEngine.readAppConfig(KEY_OPEN_EYES))) {
            //睁眼
            openAllView.setVisibility(View.VISIBLE);
            closeAllView.setVisibility(View.GONE);
            sumEarnView.setVisibility(View.VISIBLE);
            sumEarnHideView.setVisibility(View.GONE);
            yueView.setVisibility(View.VISIBLE);
            yueHideView.setVisibility(View.GONE);
            lastEarnView.setVisibility(View.VISIBLE);
            lastEarnHideView.setVisibility(View.GONE);
        } else {
            //闭眼
            openAllView.setVisibility(View.INVISIBLE);
            closeAllView.setVisibility(View.VISIBLE);
            sumEarnView.setVisibility(View.INVISIBLE);
            sumEarnHideView.setVisibility(View.VISIBLE);
            yueView.setVisibility(View.INVISIBLE);
            yueHideView.setVisibility(View.VISIBLE);
            lastEarnView.setVisibility(View.INVISIBLE);
            lastEarnHideView.setVisibility(View.VISIBLE);
        }
    }

    private void initHelper() {
        // A new DataLoader is created on every logged-in refresh; it starts the asset,
        // message-state and avatar loads and reports back through this form's MineView methods.
        helper = new DataLoader(this);
        helper.loadAssets();
        helper.loadMessageState();
        helper.loadAvatar();
        String isXNewDialog = clientEngine.readAppConfig(KEY_X_NEW_DIALOG);
        if (!KEY_X_NEW_DIALOG.equals(isXNewDialog)) {
            helper.checkNewDialog();
        }
    }

    @Override
    public void showLoading(String message) {
    }

    @Override
    public void showInfo(LoginInfo info) {
        // Displays the assets first, then caches the object under "mine_" plus the login id with
        // the name "mine"; loadCachedAssets reads this back on the next onCreateView.
        showAssets(info);
        ViewUtils.saveObject(getZRActivity(), "mine_" + getUserId(), "mine", info);
    }

    private void showAssets(LoginInfo info) {
        // A null info is ignored. Each of the four values passes through
        // FormatUtils.formatCentsString before it is displayed.
        if (info != null) {
            //1.总资产
            String totalAssets = info.getUid();
            //2.余额
            String balance = info.getAccount();
            //3.本月净收益
            String totalEarnings = info.getPassword();
            //4.上月收益
            String  lastMonthEarnings= info.getAccessToken();
            sumEarnView.setText(FormatUtils.formatCentsString(totalEarnings));
            lastEarnView.setText(FormatUtils.formatCentsString(lastMonthEarnings));
            totalAssetsView.setText(FormatUtils.formatCentsString(totalAssets));
            yueView.setText(FormatUtils.formatCentsString(balance));
        }
    }

    /**
     * If nothing is cached for the current login id, the text views keep whatever the layout
     * defines.
     */
    public void loadCachedAssets() {
        // getUserId reads clientEngine, so this relies on onCreateView having assigned
        // clientEngine before this call.
        LoginInfo info = ViewUtils.loadObject(getZRActivity(), "mine_" + getUserId(), "mine");
        if (info != null) {
            showAssets(info);
        }
    }

    @Override
    public MenuItem getPresenter() {
        // Always returns null; this form has no menu item to supply.
        return null;
    }

    @Override
    public String getUserId() {
        // The login id doubles as the cache key suffix in showInfo and loadCachedAssets.
        return clientEngine.readAppConfig(KEY_LOGIN_ID);
    }

    @Override
    public void showPersonalAccountSheet() {
        // Opens the bottom sheet in mode 1; showCorporateAccountSheet uses mode 2.
        BottomSheetDialog.create(getZRActivity(), clientEngine, 1).show();
    }

    @Override
    public void showCorporateAccountSheet() {
        BottomSheetDialog.create(getZRActivity(), clientEngine, 2).show();
    }

    @Override
    public void openPage(String url) {
        // Opens the URL with an empty title and empty parameters, using the same trailing argument
        // 1 as most createForm calls here.
        clientEngine.createForm(url, "", 0, "", 1);
    }

    @Override
    public void jumpTo(String title, String url, int flag) {
        // Delegates to the current DataLoader instance.
        helper.jumpTo(title,url, flag);
    }

    @Override
    public void showDetailResult(int code, String jumpTitle, String url, String reason) {
        // A non-empty reason is shown as a toast for any code. Code -1 with a URL then opens that
        // page, and code 0 opens AuthDialog, whose confirmation arrives in onAuthConfirm. For
        // example, code 0 with a reason shows the toast and then the dialog.
        if (!TextUtils.isEmpty(reason)) {
            Toast.makeText(getZRActivity(), reason, Toast.LENGTH_LONG).show();
        }
        if (!TextUtils.isEmpty(url) && -1 == code) {
            clientEngine.createForm(url, jumpTitle, 0, "", 1);
        }

        if (0 == code) {
            AuthDialog.createAuthDialog(getZRActivity(), this);
        }

    }

    @Override
    public void onAuthConfirm() {
        // Both URLs come from buildJumpUrl, differing only in their path.
        helper.openAuthorization(buildJumpUrl("jump/jump.htm"), buildJumpUrl("my/authorization.htm"));
    }

    @Override
    public void showFailure(String msg) {
        helper.handleFailure(msg);
    }


    @Override
    public void showTradeResult(int state, String respText, String respUrl) {
        // For state 30 the response text is shown as a toast. For any other state, the response
        // URL is opened, and the last argument is 2 instead of 1.
        if (state == 30) {
            Toast.makeText(getZRActivity(), respText, Toast.LENGTH_LONG).show();
        } else {
            clientEngine.createForm(respUrl, "\u5305\u94f6", 0, "", 2);
        }
    }

    @Override
    public void showAvatar(String avatar) {
        // DataLoader results go through updateAvatar, so the URL is stored in app config as well
        // as shown.
        updateAvatar(avatar);
    }

    public void updateAvatar(String avatar) {
        //1.保存头像URL
        clientEngine.putAppConfig(KEY_AVATAR, avatar);
        //2.侧边栏的Image头像
        ImageLoader.loadFragmentUrlWithPlaceholder(this, avatar, R.drawable.drawer_head, headView);
        //3.个人资料Item的头像
        ImageLoader.loadFragmentUrlWithPlaceholder(this, avatar, R.drawable.drawer_head, avatarView);
    }

    private String buildJumpUrl(String path) {
        // Puts the given path between a fixed host prefix and a fixed query suffix; for example,
        // "jump/jump.htm" becomes prefix + "jump/jump.htm" + suffix.
        return "http://mobile.example/" + path + "?nNoticeService = &strJumpPage = ";
    }

    @Override
    public void showUnreadDot() {
        //显示小红点
        msgRedDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUnreadDot() {
        //隐藏小红点
        msgRedDot.setVisibility(View.GONE);
    }

    @Override
    public void showUserName(String realName) {
        // Overwrites the masked phone that updatePhoneDisplay put into both the main and drawer
        // name views.
        usernameView.setText(realName);
        drawerNameView.setText(realName);
    }

    /**
     * 监听手机的返回键
     */
    @Override
    public boolean onBackPressed() {
        // Returns true only when the back press closed an open drawer; otherwise it calls super
        // and returns false, whatever super returned.
        boolean drawerClosed = false;
        //先判断侧边栏()是打开的还是关闭的
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            //这里是点击返回键
            drawerLayout.closeDrawers();
            drawerClosed = true;
        } else {
            super.onBackPressed();
        }
        return drawerClosed;
    }

    @Override
    public void onExitConfirm() {
        //退出清空信息
        //1.清空登录信息
        clientEngine.removeAppConfig(KEY_LOGIN_ID);
        clientEngine.removeAppConfig(KEY_IS_LOGIN);
        clientEngine.removeAppConfig(KEY_LOGIN_TOKEN);
        clientEngine.removeAppConfig(KEY_AVATAR);
        //清空保存的信息
        clientEngine.putAppConfig(KEY_LOGIN_ID, "");
        clientEngine.putAppConfig(KEY_PHONE, "");
        clientEngine.putAppConfig(KEY_NAME, "");
        clientEngine.putAppConfig(KEY_IS_LOGIN, "");
        clientEngine.putAppConfig(KEY_LOGIN_TOKEN, "");
        clientEngine.putAppConfig(KEY_OPEN_EYES, "");
        clientEngine.putAppConfig(KEY_X_NEW_DIALOG, "");
        clientEngine.putAppConfig(KEY_AVATAR, "");
        // The area id and the "isforgetgesture" config value are also reset to empty here.
        clientEngine.setAreaId("");
        clientEngine.putAppConfig("isforgetgesture", "");
        //关闭侧边栏
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        }
        // Switches straight to the logged-out layout without calling refreshLoginState. Locking
        // the drawer stops the avatar click from reopening it until a logged-in refresh unlocks
        // it.
        msgBlock.setVisibility(View.GONE);
        loginBlock.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onFormDisAppear() {
        //关闭侧边栏
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawers();
        }
    }
}
