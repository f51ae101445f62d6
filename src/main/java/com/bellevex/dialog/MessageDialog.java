/*
 * Builds a configurable prompt dialog from a single inflated layout in which every optional part
 * starts hidden. Each setter reveals its part only when given a usable value, and the setters
 * return this so calls can be chained. Button clicks go to a ButtonClickListener if one was given;
 * otherwise the click dismisses the dialog. The cancelable field mirrors setCancelable and also
 * decides, in onKeyDown, whether the back key cancels. show() casts the constructor context to
 * Activity and skips showing while that activity is finishing.
 */
package com.bellevex.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevex.splash.R;
import com.bellevex.updatelib.Utils;

/**
 * 信息提示对话框
 */
public class MessageDialog extends Dialog implements DialogInterface {

	public static enum ButtonStyle {
		BLUE, GRAY
	}// 按钮边框样式

	private RelativeLayout titleLayout;// 标题布局
	private LinearLayout bodyLayout;// 问题主体内容布局，用户可以添加自定义问题
									// View//df_dialog_body_user_layout
	private View topLine;// 头部分隔线
	private Button backButton, cancelButton, confirmButton;// 返回按钮、取消按钮、确定按钮
	private TextView titleView, messageView;// 标题、信息
	private EditText inputView;// 输入框
	private LayoutInflater inflater;
	private View rootView;

	/** 带有提示勾选的布局 */
	private LinearLayout checkLayout;
	/** 提示框 */
	private CheckBox checkBox;
	/** 是否显示勾选布局 */
	private boolean checkShown;
	/** 是否显示返回按钮 */
	private boolean showBack;
	/** 是否显示输入框 */
	private boolean inputVisible;

	private String title;
	private String message;
	private String confirmText;
	private String cancelText;
	
	private Context context;

	/**
	 * onKeyDown reads this field. It stays in step with Dialog's own flag because the
	 * setCancelable override writes both.
	 */
	private boolean cancelable = true;// 是否可取消

	// 按钮事件监听抽象类
	public static abstract class ButtonClickListener {
		/**
		 * The handler receives the dialog so it can read getInputText or isCheckBoxChecked and
		 * then decide whether to dismiss. The dialog does not close itself when a listener is
		 * given.
		 */
		public abstract void onClick(MessageDialog dialog);
	}

	public MessageDialog(Context context) {
		super(context, R.style.loadingDialog);
		this.context=context;
		initView();
	}

	public MessageDialog(Context context, String dialogTitle) {
		super(context, R.style.loadingDialog);
		this.context=context;
		title=dialogTitle;
		initView();
	}

	public MessageDialog(Context context, String dialogTitle, String dialogMessage) {
		super(context, R.style.loadingDialog);
		this.context=context;
		title=dialogTitle;
		message=dialogMessage;
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.z2_dialog_layout, null);

		titleLayout = (RelativeLayout) rootView.findViewById(R.id.df_dialog_title_layout);
		bodyLayout = (LinearLayout) rootView.findViewById(R.id.df_dialog_body_user_layout);
		topLine = rootView.findViewById(R.id.dialog_top_line);
		backButton = (Button) rootView.findViewById(R.id.dialog_top_back);
		titleView = (TextView) rootView.findViewById(R.id.dialog_top_title);
		messageView = (TextView) rootView.findViewById(R.id.df_dialog_message);
		inputView = (EditText) rootView.findViewById(R.id.df_dialog_message_input);
		// 勾选提示框
		checkLayout = (LinearLayout) rootView.findViewById(R.id.ll_checked);
		checkBox = (CheckBox) rootView.findViewById(R.id.cb_checked);

		confirmButton = (Button) rootView.findViewById(R.id.df_dialog_button_confirm);
		cancelButton = (Button) rootView.findViewById(R.id.df_dialog_button_cancel);

		// Everything starts hidden, so only the parts configured later appear. The check row is
		// left in whatever state the layout defines.
		bodyLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		inputView.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		// With the shorter constructors, title and message are still null here, so these calls
		// change nothing and those views stay hidden.
		setDialogTitle(title);
		setMessage(message);

		setContentView(rootView);
		// This goes through the override below, so the field and the Dialog flag start out in
		// agreement (true).
		setCancelable(cancelable);
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            按钮事件监听类
	 */
	public MessageDialog setCancelButton(String text, final ButtonClickListener listener) {
		cancelText = text;
		// If the text is null or empty, the button stays hidden and no click handler is attached;
		// only the text is recorded.
		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a listener, a click simply dismisses the dialog.
					if (listener != null) {
						listener.onClick(MessageDialog.this);
					} else {
						dismiss();
					}
				}
			});
		}
		return this;
	}
	/**
	 * 设置确定按钮
	 * 
	 * @param text
	 *            按钮文字
	 * @param listener
	 *            按钮事件监听类
	 */
	public MessageDialog setConfirmButton(String text, final ButtonClickListener listener) {
		confirmText = text;
		// This follows the same rule as the cancel button: an empty text leaves the confirm button
		// hidden.
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(confirmText);
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(MessageDialog.this);
					} else {
						dismiss();
					}
				}
			});
		}
		return this;
	}
	/**
	 * 设置标题
	 */
	public MessageDialog setDialogTitle(String value) {
		// A null value leaves the previous title untouched. An empty string still shows the title
		// bar, with blank text.
		if (value != null) {
			this.title = value;
			titleView.setText(title);
			titleLayout.setVisibility(View.VISIBLE);
			// The back button appears here only if setShowBack(true) came first; setShowBack also
			// shows it directly, so either call order works.
			if (showBack) {
				backButton.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	public MessageDialog setSpannableMessage(SpannableString value, String message) {
		// Both arguments must be non-null. The styled text is what is displayed, while the plain
		// string is what gets stored in message.
		if (message != null && value != null) {
			this.message = message;
			messageView.setText(value);
			messageView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	public MessageDialog setMessage(String value) {
		if (value != null) {
			this.message = value;
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	/**
	 * 设置信息内容位置
	 */
	public MessageDialog setMessageGravity(int gravity) {
		this.messageView.setGravity(gravity);
		return this;
	}
	/**
	 * 设置信息内容，用户可以自定义View
	 */
	public MessageDialog setBodyView(View view) {
		if (view != null) {
			bodyLayout.removeAllViews();
			bodyLayout.addView(view);
			bodyLayout.setVisibility(View.VISIBLE);
		}
		return this;
	}
	/**
	 * 设置Dialog内容边距
	 */
	public void setContentPadding(int paddingPx) {
		if(rootView!=null){
			// Negative padding is clamped, so -8 becomes 0, and the same value is used for all
			// four sides.
			if(paddingPx<0){
				paddingPx=0;
			}
			rootView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		}
	}
	/**
	 * 设置头部分隔线颜色
	 */
	public MessageDialog setTopLineColor(int color) {
		if (topLine != null) {
			topLine.setBackgroundColor(color);
		}
		return this;
	}
	/**
	 * 设置头部分隔线是否可见
	 */
	public MessageDialog setTopLineVisibility(int visibility) {
		if (topLine != null) {
			topLine.setVisibility(visibility);
		}
		return this;
	}
	/**
	 * 设置标题文字颜色
	 */
	public MessageDialog setTitleColor(int color) {
		if (titleView != null) {
			titleView.setTextColor(color);
		}
		return this;
	}
	/**
	 * 设置标题文字大小
	 */
	public MessageDialog setTitleSize(float size) {
		if (titleView != null) {
			titleView.setTextSize(size);
		}
		return this;
	}
	/**
	 * 设置信息的文字大小
	 */
	public MessageDialog setMessageSize(float size) {
		if (messageView != null) {
			messageView.setTextSize(size);
		}
		return this;
	}
	/**
	 * 设置信息的文字颜色
	 */
	public MessageDialog setMessageColor(int color) {
		if (messageView != null) {
			messageView.setTextColor(color);
		}
		return this;
	}
	/**
	 * 设置显示返回按钮
	 */
	public MessageDialog setShowBack(boolean visible) {
		this.showBack = visible;
		if (showBack && backButton != null) {
			backButton.setVisibility(View.VISIBLE);
		}
		return this;
	}
	/**
	 * 设置按钮显示样式。
	 */
	public MessageDialog setButtonStyle(ButtonStyle style) {
		// Only the cancel button is restyled; the confirm button keeps its layout styling. A null
		// style changes nothing.
		if (style == ButtonStyle.BLUE) {
			cancelButton.setBackgroundResource(R.drawable.z2_df_button_blue);
			cancelButton.setTextColor(context.getResources().getColorStateList(R.drawable.z2_df_color_button_blue));	
		} else if (style == ButtonStyle.GRAY) {		
			cancelButton.setBackgroundResource(R.drawable.z2_df_button_gray);
			cancelButton.setTextColor(context.getResources().getColorStateList(R.drawable.z2_df_color_button_gray));
		}
		return this;
	}
	/**
	 * 设置对话框是否可点击背部取消
	 */
	@Override
	public void setCancelable(boolean flag) {
		cancelable = flag;
		super.setCancelable(flag);
	}
	@Override
	public void show() {
		// context must be an Activity or this cast throws. When the activity is finishing, the
		// call silently does nothing.
		if (!((Activity) context).isFinishing()) {
			super.show();
		}
	}
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When Utils.isBackKey accepts the key and the dialog is cancelable, it cancels; the event
		// is then still passed on to Dialog's handler.
		if (Utils.isBackKey(keyCode, event) && cancelable) {
			this.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 设置checkBox的显示
	 */
	public MessageDialog setCheckBoxShown(boolean shown) {
		// checkShown records only whether the row is shown, not whether the box is ticked.
		if (checkLayout != null) {
			if (shown) {
				checkLayout.setVisibility(View.VISIBLE);
				checkShown = true;
			} else {
				checkLayout.setVisibility(View.GONE);
				checkShown = false;
			}
		}
		return this;
	}
	
	public boolean isCheckShown(){
		return this.checkShown;
	}

	/**
	 * 判断CheckBox是否选中
	 */
	public boolean isCheckBoxChecked() {
		// The result is false whenever the check row is hidden, even if the box underneath is
		// ticked.
		return checkShown && checkBox != null ? checkBox.isChecked() : false;
	}
	public boolean isInputVisible() {
		return inputVisible;
	}
	/**
	 * 设置输入框是否显示
	 */
	public void setInputVisible(boolean inputVisible) {
		this.inputVisible = inputVisible;
		// inputVisible is kept in step with the view so that isInputVisible reports the last
		// setting.
		if (inputVisible) {
			inputView.setVisibility(View.VISIBLE);
		} else {
			inputView.setVisibility(View.GONE);
		}
	}
	/**
	 * 返回输入框的值
	 */
	public String getInputText() {
		// The text is trimmed, so input made only of spaces comes back as "".
		return inputView.getText().toString().trim();
	}
	/**
	 * 清除父布局的背景图片
	 */
	public void clearRootBackground(){
		rootView.setBackgroundDrawable(null);
	}

}
