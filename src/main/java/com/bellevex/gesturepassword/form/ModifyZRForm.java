/*
 * Confirms the current gesture before the gesture password is changed or turned off. The mode
 * string from getData picks the job: "2" means change, and anything else means close. The user
 * proves identity either by drawing the pattern, checked by GesturePasswordServiceImpl, or by
 * typing the login password into a dialog, checked by a server call. Both paths end in onSuccess,
 * which opens the setting form for a change, or closes the gesture password and goes back.
 */
package com.bellevex.gesturepassword.form;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.util.AppLogger;
import com.evtalio.ziru.net.listener.TransResultListener;
import com.soldenix.cdolib.data.cdo.CDO;
import com.bellevex.gesturepassword.DialogListener;
import com.bellevex.gesturepassword.R;
import com.bellevex.gesturepassword.login.GesturePasswordServiceImpl;
import com.bellevex.gesturepassword.login.VerifyCallback;
import com.bellevex.gesturepassword.model.LockCell;
import com.bellevex.gesturepassword.util.ShakeFeedback;
import com.bellevex.gesturepassword.view.LockScreeView;
import com.bellevex.gesturepassword.view.PasswordDialog;

import java.util.List;

public class ModifyZRForm extends ZiRuForm implements VerifyCallback {

	private Context context = null;
	/**
	 * Raw string from getData; it is compared only with "2", in initView and onSuccess.
	 */
	private String mode = null;

	private TextView titleView;
	private TextView msgView;
	private TextView loginView;
	private LockScreeView lockView;
	private Button backButton;

	private PasswordDialog passwordDialog;


	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.modify_form_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		context = getZRActivity();
		mode = getData();
		// The gesture service reads the engine from these forms, which may not have been opened.
		CheckLoginZRForm.clientEngine = getClientEngine();
		SettingZRForm.clientEngine = getClientEngine();
		titleView = (TextView) view.findViewById(R.id.top_title_text);
		backButton = (Button) view.findViewById(R.id.top_goback);
		lockView = (LockScreeView) view.findViewById(R.id.df_gesture_lock_view);
		msgView = (TextView) view.findViewById(R.id.df_lock_top_msg);
		loginView = (TextView) view.findViewById(R.id.df_lock_top_login);
		bindListeners();
		if ("2".equals(mode)) {
			titleView.setText("修改手势密码");
		} else {
			titleView.setText("关闭手势密码");
		}
	}

	private void bindListeners() {
		lockView.setOnPatternListener(patternListener);
		// The login-password link is the alternative to drawing the pattern.
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPasswordDialog();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getClientEngine().goBack(1);
			}
		});
	}

	/**
	 * 显示登录密码输入框
	 */
	private void showPasswordDialog() {
		// Any earlier dialog is dismissed and a new one built on each call, so each dialog carries
		// its own listener.
		if (passwordDialog != null) {
			passwordDialog.dismiss();
		}
		passwordDialog = new PasswordDialog(context);
		passwordDialog.setTitleText("请输入登录密码");
		passwordDialog.setCancelable(false);
		passwordDialog.setListener(new DialogListener() {
			@Override
			public void onConfirm(String inputText, Dialog dialog) {
				// An empty entry only shows a toast and leaves the dialog open; a non-empty one
				// goes to the server check.
				if (TextUtils.isEmpty(inputText)) {
					getClientEngine().showToast("密码不能为空");
				} else {
					verifyLoginPassword(inputText);
				}
			}

			@Override
			public void onOpen(Dialog dialog) {

			}

			@Override
			public void onDismiss(Dialog dialog) {
				// dismiss is called on the dialog passed to the callback.
				dialog.dismiss();
			}
		});
		passwordDialog.show();
	}

	/**
	 * 由服务端校验登录密码：正确时关闭输入框并继续，错误时提示服务端的原因
	 */
	private void verifyLoginPassword(String password) {
		String strUserId = getClientEngine().readAppConfig("lId");
		// -1 is sent when the stored id is empty, null or the literal text "null".
		long lUserId = -1L;
		if (!TextUtils.isEmpty(strUserId) && !strUserId.equals("null")) {
			lUserId = Long.parseLong(strUserId);
		}
		CDO cdo = new CDO();
		cdo.setStringValue("strServiceName", "UserLoginService");
		cdo.setStringValue("strTransName", "verifyUserLoginPwd");
		cdo.setLongValue("lUserId", lUserId);
		// Only the MD5 hash of the typed password goes into the request.
		cdo.setStringValue("strPassword", HashUtil.md5(password));
		cdo.setIntegerValue("nPwdType", 0);
		getClientEngine().invokeNative(new TransResultListener() {
			@Override
			public void onTransResult(String result) {
				// The reply is XML holding a cdoReturn record. nCode 0 closes the dialog and runs
				// the same onSuccess as a correct gesture; any other code shows strText as a toast
				// and keeps the dialog open for another try.
				CDO returnCDO = CDO.fromXML(result).getCDOValue("cdoReturn");
				if (returnCDO.getIntegerValue("nCode") == 0) {
					passwordDialog.dismiss();
					onSuccess();
				} else {
					getClientEngine().showToast(returnCDO.getStringValue("strText"));
				}
			}
		}, cdo, this);
	}

	/**
	 * 验证通过：修改时设置新手势，关闭时通知服务端并清除本地标记
	 */
	@Override
	public void onSuccess() {
		if ("2".equals(mode)) {
			// The JSON carries the five keys that GestureUtils.parseGestureParams reads:
			// gesturecodetype, strURI, nOpenMode, strTitle and nAnimation.
			getClientEngine().createForm("GesturePassword/SettingForm", "SettingZRForm", 1,
					"{\"gesturecodetype\":3,\"strURI\":\"home/MineForm\",\"nOpenMode\":2,\"strTitle\":\"MineForm\",\"nAnimation\":0}", 1);
		} else {
			// Close mode: the service is asked to close the gesture password, and the local
			// isGesturePassword flag is removed before going back.
			new GesturePasswordServiceImpl().closePassword();
			getClientEngine().removeAppConfig("isGesturePassword");
			getClientEngine().showToast("手势密码已关闭");
			getClientEngine().goBack(1);
		}
	}

	@Override
	public void onError(int code) {
		// Every error code gives the same message, and this form keeps no failure count, so tries
		// are unlimited.
		showWrongPattern("密码错误，请重新输入");
	}

	/**
	 * 手势绘制的回调函数
	 */
	LockScreeView.PatternListener patternListener = new LockScreeView.PatternListener() {

		@Override
		public void onPatternDetected(List<LockCell> pattern) {
			AppLogger.logInfo(context, "手势绘制结束");
			new GesturePasswordServiceImpl().verifyPassword(LockScreeView.patternToString(pattern), ModifyZRForm.this);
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the pad on any message, whatever its what value.
			lockView.clearPattern();
		}
	};

	public void onSettingsResult(String code, String params) {
	}

	/**
	 * 显示错误提示语
	 * @param errorMsg 错误提示
	 */
	public void showWrongPattern(String errorMsg) {
		msgView.setText(errorMsg);
		lockView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
		ShakeFeedback.showShakeError(context, msgView, null);
		// The 200 ms delay lets the wrong-mode pattern show before the handler clears it.
		handler.sendEmptyMessageDelayed(1, 200);
	}

}
