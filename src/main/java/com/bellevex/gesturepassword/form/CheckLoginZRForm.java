/*
 * Gesture-password login screen: it shows today's date and the saved avatar, sends each drawn
 * pattern to GesturePasswordServiceImpl and reacts to the VerifyCallback result. initView
 * publishes the engine and this form through the static fields, which other forms also write. A
 * success either opens the home page or goes back. Wrong-pattern codes raise failCount until the
 * fifth failure. Lockout and several other error codes end in resetSession, which blanks the
 * stored login values and opens the password login page.
 */
package com.bellevex.gesturepassword.form;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalio.dafylib.util.ImageLoader;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.gesturepassword.R;
import com.bellevex.gesturepassword.model.LockCell;
import com.bellevex.gesturepassword.login.GesturePasswordServiceImpl;
import com.bellevex.gesturepassword.login.VerifyCallback;
import com.bellevex.gesturepassword.util.GestureUtils;
import com.bellevex.gesturepassword.util.PagePaths;
import com.bellevex.gesturepassword.util.ShakeFeedback;
import com.bellevex.gesturepassword.view.LockScreeView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CheckLoginZRForm extends ZiRuForm implements VerifyCallback {

	/**
	 * Shared engine handle that CheckZRForm and ModifyZRForm also assign besides initView, so it
	 * holds whichever form set it last.
	 */
	public static ZiRuEngine clientEngine = null;
	public static CheckLoginZRForm instance = null;

	TextView monthView;
	TextView dayView;
	TextView forgetView;
	TextView msgView;
	TextView otherLoginView;
	LockScreeView lockView;
	CircleImageView avatarView;

	/**
	 * Wrong-pattern count read by showPasswordError; only codes -2, -4 and -5 raise it, and it
	 * returns to zero only when the view is created again.
	 */
	int failCount;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z2_activity_set_gesture_password_login, container, false);
		initView(view);
		failCount = 0;
		return view;
	}

	public void initView(View view) {
		clientEngine = getClientEngine();
		instance = this;
		monthView = (TextView) view.findViewById(R.id.cg_gesturepwd_month);
		dayView = (TextView) view.findViewById(R.id.cg_gesturepwd_day);
		forgetView = (TextView) view.findViewById(R.id.df_lock_bottom_foget);
		otherLoginView = (TextView) view.findViewById(R.id.df_lock_bottom_other_login);
		msgView = (TextView) view.findViewById(R.id.df_lock_top_msg_login);
		avatarView = (CircleImageView) view.findViewById(R.id.df_lock_avatar);
		lockView = (LockScreeView) view.findViewById(R.id.df_gesture_lock_view_login);
		setListeners();
		//显示日期
		updateDate();
		//加载头像
		ImageLoader.loadActivityUrlWithPlaceholder(getZRActivity(), clientEngine.readAppConfig("avatar"), R.drawable.head_gray, avatarView);
	}

	public void updateDate() {
		// Calendar.MONTH is zero-based, which matches getMonthName: in March it yields 2 and the
		// label shows "Mar". The date is always taken in the GMT+08:00 zone, not the device zone.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		monthView.setText(GestureUtils.getMonthName(month));
		// Concatenation turns the int into text, e.g. 7 becomes "7", with no leading zero.
		dayView.setText(day + "");
	}

	public void setListeners() {
		lockView.setOnPatternListener(patternListener);
		forgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores a "forget" marker under the "GesturePassword" key before the recovery
				// page is opened.
				clientEngine.putAppConfig("GesturePassword", "forget");
				//进入找回页面
				clientEngine.createForm(PagePaths.forgetPage, "忘记手势密码", 0, "", 1);
			}
		});

		otherLoginView.setOnClickListener(new View.OnClickListener() {
			// Opens password login with back parameters that name this gesture login form as the
			// page to return to.
			@Override
			public void onClick(View v) {
				//切换登录方式
				clientEngine.createForm(PagePaths.pwdLoginPage, "登录", 0, "backPage=GesturePassword/CheckLoginForm&backPageName=CheckLoginZRForm&&backPageMod=3&backPageAnmtion=2&other=other", 1);
			}
		});
	}

	/**
	 * 手势绘制的回调函数
	 */
	LockScreeView.PatternListener patternListener = new LockScreeView.PatternListener() {

		// Each finished pattern is turned into a string and checked by a new service instance, and
		// the answer comes back through onSuccess or onError on this form; the other listener
		// callbacks do nothing.
		@Override
		public void onPatternDetected(List<LockCell> pattern) {

			GesturePasswordServiceImpl impl = new GesturePasswordServiceImpl();
			impl.verifyPassword(LockScreeView.patternToString(pattern), CheckLoginZRForm.this);
		}

		@Override
		public void onPatternCleared() {

		}

		@Override
		public void onPatternCellAdded(List<LockCell> pattern) {

		}

		@Override
		public void onPatternStart() {

		}
	};

	/**
	 * 显示错误提示语
	 *
	 * @param errorMsg 错误提示
	 */
	public void showError(String errorMsg) {
		msgView.setText(errorMsg);
		lockView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
		// A null hint means ShakeFeedback shows no toast, so this only shakes msgView and
		// vibrates.
		ShakeFeedback.showShakeError(getZRActivity(), msgView, null);
		// The pattern is cleared at once, not after the short delay that CheckZRForm and
		// ModifyZRForm use.
		lockView.clearPattern();
	}

	@Override
	public void onSuccess() {
		String launch = clientEngine.readAppConfig("launch");
		// Only the exact string "true" takes this branch, which removes the launch flags and opens
		// the home page; any other value, including a missing one, just goes back one page.
		if (!TextUtils.isEmpty(launch) && "true".equals(launch)) {
			clientEngine.removeAppConfig("launch");
			clientEngine.removeAppConfig("isforgetgesture");
			clientEngine.createForm(PagePaths.homePage, "CGForm", 2, "", 1);
		} else {
			clientEngine.goBack(1);
		}
	}

	@Override
	public void onError(int errorCode) {

		// Codes -1 and -60001 show a message but keep the user here without counting a failure.
		// Codes -3 and 10, and any code not listed, end the session; only -2, -4 and -5 count as
		// wrong patterns.
		if (errorCode == -1) {
			clientEngine.showToast("数据据操作错误");
			showError("数据据操作错误");
		} else if (errorCode == -2 || errorCode == -4 || errorCode == -5) {
			failCount++;
			showPasswordError();
		} else if (errorCode == -3) {
			clientEngine.showToast("手势密码已关闭");
			showError("手势密码已关闭");
			resetSession();
		} else if (errorCode == -60001) {
			clientEngine.showToast("参数有误");
			showError("参数有误");
		} else if (errorCode == 10) {
			clientEngine.showToast("不存在用户登录信息");
			showError("不存在用户登录信息");
			resetSession();
		} else {
			resetSession();
		}
	}


	/**
	 * 显示密码错误信息
	 */
	public void showPasswordError() {
		// Trace: failures 1 and 2 ask for a retry, 3 and 4 show the chances left (2, then 1), and
		// a fifth or later failure sets RESETGESTUREPASSWORD and ends the session.
		if (failCount == 1) {
			showError("密码错误，请重新输入");
		} else if (failCount == 2) {
			showError("密码错误，请重新输入");
		} else if (failCount == 3) {
			showError("密码错误，您还有2次机会");
		} else if (failCount == 4) {
			showError("密码错误，您还有1次机会");
		} else {
			clientEngine.showToast("您已连续5次输错手势密码，请用手机密码登录");
			// The view text is blanked; the lockout message is delivered only through
			// showToast.
			showError("");
			clientEngine.putAppConfig("RESETGESTUREPASSWORD", "true");
			resetSession();
		}
	}

	public void resetSession() {
		// The values are removed, then written again as empty strings below.
		clientEngine.removeAppConfig("lId");
		clientEngine.removeAppConfig("isLogin");
		clientEngine.removeAppConfig("strLoginToken");
		//清除登录信息
		clientEngine.putAppConfig("isLogin", "");
		clientEngine.putAppConfig("strLoginToken", "");
		clientEngine.putAppConfig("lId", "");
		clientEngine.putAppConfig("open_eyes", "");
		clientEngine.putAppConfig("isforgetgesture", "");
		clientEngine.putAppConfig("strLoginId", "");
		// backPageParams point back to the home page, so a later login returns there.
		clientEngine.createForm(PagePaths.pwdLoginPage, "登录", 1, PagePaths.backPageParams, 1);
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

}
