/*
 * Identity check by gesture: each drawn pattern is verified through GesturePasswordServiceImpl,
 * and the outcome goes to GestureManager as a string code. handleResult routes the VerifyCallback
 * results: "0" reports success, "1" shakes and clears the pad, and "2" opens a dialog once
 * failCount reaches four. Confirming that dialog, or the forget dialog, sends "2" to
 * GestureManager, and the back button sends "4".
 */
package com.bellevex.gesturepassword.form;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.gesturepassword.GestureManager;
import com.bellevex.gesturepassword.R;
import com.bellevex.gesturepassword.login.GesturePasswordServiceImpl;
import com.bellevex.gesturepassword.login.VerifyCallback;
import com.bellevex.gesturepassword.model.LockCell;
import com.bellevex.gesturepassword.util.ShakeFeedback;
import com.bellevex.gesturepassword.view.ConfirmDialog;
import com.bellevex.gesturepassword.view.LockScreeView;

import java.util.List;

public class CheckZRForm extends ZiRuForm implements VerifyCallback {

	TextView titleView;
	TextView msgView;
	TextView promptView;
	TextView forgetView;
	LockScreeView lockView;
	Button backButton;

	ConfirmDialog dialog = null;

	/**
	 * 连续输错的次数，第四次时锁定
	 */
	int failCount;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_dafy_login_gesture_password, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The verification reads the engine from CheckLoginZRForm, which may not have been opened.
		CheckLoginZRForm.clientEngine = getClientEngine();
		titleView = (TextView) view.findViewById(R.id.top_title_text);
		titleView.setText("身份验证");
		backButton = (Button) view.findViewById(R.id.top_goback);
		lockView = (LockScreeView) view.findViewById(R.id.df_gesture_lock_view);
		forgetView = (TextView) view.findViewById(R.id.tv_forget_gesture_password);
		promptView = (TextView) view.findViewById(R.id.gesture_msg_1);
		msgView = (TextView) view.findViewById(R.id.gesture_msg);

		bindListeners();
	}

	private void bindListeners() {
		lockView.setOnPatternListener(patternListener);
		forgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgetting the pattern uses the same dialog, so its confirm button reports "2"
				// just as the lockout dialog does.
				showDialog("提示", "忘记手势密码，需要重新登录？", "重新登录");
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GestureManager.getInstance().onMessage("4", "");
			}
		});
	}

	/**
	 * 显示提示框
	 * @param title 标题
	 * @param msg 提示内容
	 * @param confirmButton 确认按钮名称
	 */
	private void showDialog(String title, String msg, String confirmButton) {
		// One ConfirmDialog is reused: a visible one is dismissed first, and it is built and given
		// its confirm listener only on first use. Title, button text and message are reset on
		// every call.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialog == null) {
			dialog = new ConfirmDialog(getZRActivity());
			dialog.setCancelable(false);
			dialog.setPostiveButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					GestureManager.getInstance().onMessage("2", "");
				}
			});
		}
		dialog.setTitleText(title);
		dialog.setConfirmButtonText(confirmButton);
		dialog.setMessageText(msg);
		dialog.show();
	}

	/**
	 * 手势绘制的回调函数
	 */
	LockScreeView.PatternListener patternListener = new LockScreeView.PatternListener() {

		// Every detected pattern goes to a fresh service instance, with this form as the
		// VerifyCallback.
		@Override
		public void onPatternDetected(List<LockCell> pattern) {
			new GesturePasswordServiceImpl().verifyPassword(LockScreeView.patternToString(pattern), CheckZRForm.this);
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 clears the pad; it is posted with a delay, so the wrong-pattern display
			// stays on screen for that time.
			switch (msg.what) {
				case 1:
					lockView.clearPattern();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 显示错误提示语
	 *
	 * @param errorMsg 错误提示
	 */
	public void showWrongPattern(String errorMsg) {
		promptView.setVisibility(View.INVISIBLE);
		msgView.setText(errorMsg);
		lockView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
		ShakeFeedback.showShakeError(getZRActivity(), msgView, null);
		// The 200 ms delay lets the wrong-mode pattern show before the handler clears it.
		handler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	public void onSuccess() {
		handleResult("0", "");
	}

	@Override
	public void onError(int code) {
		// Every error code counts as a failure, whatever its value. Trace: failures 1 to 3 give
		// status "1", and the fourth and any later one give status "2".
		failCount++;
		if (failCount < 4) {
			handleResult("1", "密码错误，请重新输入");
		} else {
			handleResult("2", "手势解锁已关闭");
		}
	}

	/**
	 * 处理返回结果
	 * @param status 0=验证通过，1=手势错误，2=连续输错次数过多
	 * @param msg 消息
	 */
	public void handleResult(String status, String msg) {
		// A status other than "0", "1" or "2" is ignored.
		if ("0".equals(status)) {
			GestureManager.getInstance().onMessage("0", "");
		} else if ("1".equals(status)) {
			showWrongPattern(msg);
		} else if ("2".equals(status)) {
			// Same display as a wrong pattern but without the shake; the pad is cleared with no
			// delay before the dialog opens.
			promptView.setVisibility(View.INVISIBLE);
			msgView.setText(msg);
			lockView.setDisplayMode(LockScreeView.DisplayMode.Wrong);
			handler.sendEmptyMessageDelayed(1, 0);
			showDialog("", "您已经连续四次输错手势密码，手势解锁已关闭，请重新登录", "确定");
		}
	}
}
