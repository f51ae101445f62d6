/*
 * Shows an application upgrade prompt with a title, an optional download-size line, and
 * cancel/confirm buttons. It is not cancelable, so it closes only through its buttons or caller
 * code. Each button calls its UpgradeButtonListener, or dismisses the dialog when the listener is
 * null. For a forced upgrade, setCancelVisible(false) hides the cancel button together with its
 * divider, and showDivider can bring the divider back. show() needs an Activity context and does
 * nothing while that activity is finishing.
 */
package com.bellevex.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevex.splash.R;

public class UpgradeDialog extends Dialog implements DialogInterface{

	private Button cancelButton,confirmButton;						//取消按钮、确定按钮
	private TextView sizeView,titleView;				//大小、升级标题
	private TextView buttonContentView;				
	private LinearLayout sizeLayout;				//大小信息布局
	private LayoutInflater inflater;
	private View rootView ,divider;
	
	private String cancelText; //取消按钮
	private String confirmText;// 确定按钮
	private String sizeValue;   //升级大小
	private Context context;

	public UpgradeDialog(Context context) {
		super(context, R.style.loadingDialog);
		this.context=context;	
		initView();
	}
	public UpgradeDialog(Context context,String value) {
		super(context, R.style.loadingDialog);
		this.context=context;	
		// The value is only stored here; the size line appears only after a setSizeValue call.
		sizeValue=value;
		initView();
	}
	
	@SuppressLint("InflateParams")
	private void initView(){
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.dafy_dialog_upgrade, null);
		sizeView = (TextView) rootView.findViewById(R.id.df_dialog_msgSize);
		titleView=(TextView)rootView.findViewById(R.id.tv_upgrade_title);
		buttonContentView=(TextView)rootView.findViewById(R.id.tv_df_dialog_button_content);
		sizeLayout = (LinearLayout) rootView.findViewById(R.id.ll_upgrade_size);
		divider=rootView.findViewById(R.id.df_dialog_view);
		
		confirmButton=(Button)rootView.findViewById(R.id.df_dialog_button_confirm);
		cancelButton = (Button) rootView.findViewById(R.id.df_dialog_button_cancel);
		setContentView(rootView);
		// Back and outside touches are ignored, so the user has to pick a button.
		setCancelable(false);
	}
	
	public UpgradeDialog setCancelButton(String text, final UpgradeButtonListener listener) {
		cancelText = text;
		if (cancelText != null || cancelText != "") {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a listener, the click just dismisses the dialog.
					if (listener != null) {
						listener.onClick(UpgradeDialog.this);
					} else {
						dismiss();
					}
				}
			});
		}
		return this;
	}
	/**
	 * 	设置升级标题
	 * @param title
	 */
	public void setUpgradeTitle(String title) {
		titleView.setText(title);
		// The title is made bold on every call, whatever style the layout gave it.
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}
	/**
	 * 设置确定按钮
	 */
	public UpgradeDialog setConfirmButton(String text, final UpgradeButtonListener listener) {		
		confirmText = text;
		// A null or empty text leaves the confirm button hidden, with no handler attached.
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(confirmText);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(UpgradeDialog.this);
					} else {
						dismiss();
					}
				}
			});
		}
		return this;
	}
	/**
	 * 设置下载大小提示语
	 */
	public UpgradeDialog setSizeValue(String value) {
		// A null value is ignored. An empty string still makes the size layout visible, with blank
		// text.
		if (value != null) {
			this.sizeValue = value;
			sizeView.setText(sizeValue);
			sizeLayout.setVisibility(View.VISIBLE);
		}
		return this;
	}
	@Override
	public void show() {		
		// The cast throws unless the context is an Activity; while the activity is finishing, the
		// dialog is not shown.
		if (!((Activity) context).isFinishing()) {
			super.show();
		}
	}
	// 按钮事件监听抽象类
	public static abstract class UpgradeButtonListener {
		/**
		 * The dialog is passed in so the handler can dismiss it or keep it open, for example
		 * during a forced upgrade.
		 */
		public abstract void onClick(UpgradeDialog dialog);
	}
	/**
	 * 取消按钮是否可见(强制升级的时候取消按钮不可见)
	 * @param visible
	 */
	public UpgradeDialog setCancelVisible(boolean visible){
		// Passing true changes nothing, so the cancel button cannot be brought back this way once
		// it is hidden.
		if(!visible){
			cancelButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		return this;
	}
	/**
	 * 显示分割线。
	 */
	public void showDivider(){
		// Only the divider is shown; a cancel button hidden earlier stays hidden.
		divider.setVisibility(View.VISIBLE);
	}
	/**
	 * 	设置按钮上的文字内容
	 * @param content
	 */
	public void setButtonContent(String content){
		// This sets the text of the separate content view, not the label of either button.
		buttonContentView.setText(content);
	}

}
