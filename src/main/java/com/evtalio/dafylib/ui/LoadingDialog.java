/*
 * Shows a modal loading dialog: a message line above an image whose background is a frame
 * animation, inflated once in initView. Each constructor sets the message before calling initView,
 * because initView copies it into the text view only at that point. show() sets the window alpha
 * and then starts the animation. hide(), dismiss() and cancel() stop the animation before closing
 * the dialog.
 */
package com.evtalio.dafylib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalio.dafylib.R;

/**
 * 加载动画对话框模块
 */
public class LoadingDialog extends Dialog {
	
	// 消息内容
	TextView messageView = null;		
	
	// 帧动画
	private AnimationDrawable frameAnimation;
	
	// 内容填充
	private View contentView;
	
	// 显示消息内容
	private String message = "拼命加载中...";
	
	// 窗口透明度
	private float alpha = 0.8f;
	
	public LoadingDialog(Context context) {
		// Uses the library's loadingDialog style. The three-argument constructor takes any theme
		// instead.
		super(context, R.style.loadingDialog);
		initView(context);
	}
	
	public LoadingDialog(Context context, String message) {
		super(context, R.style.loadingDialog);
		this.message = message;
		initView(context);
	}
	
	public LoadingDialog(Context context, String message, int themeResId) {
		super(context, themeResId);
		this.message = message;
		initView(context);
	}

	/**
	 * The dialog cannot be cancelled by the user, so only code can close it. setMessage later
	 * changes only the field, not the text on screen.
	 */
	private void initView(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		
		messageView = (TextView) contentView.findViewById(R.id.df_loading_message);
		ImageView imgView = (ImageView) contentView.findViewById(R.id.df_loading_image);
		
		messageView.setText(this.message);
		imgView.setBackgroundResource(R.drawable.load_frame);
		// The cast needs load_frame to be a frame animation resource, since getBackground returns
		// whatever that resource inflates to.
		frameAnimation = (AnimationDrawable) imgView.getBackground();

		setContentView(contentView);
		setCancelable(false);
	}
	
	/**
	 * 启动帧动画
	 */
	private void startAnimation() {
		// The isRunning checks let show and hide be called repeatedly without restarting or
		// double-stopping the animation.
		if (!frameAnimation.isRunning()) {
			frameAnimation.start();
		}
	}
	
	/**
	 * 停止帧动画
	 */
	private void stopAnimation() {
		if (frameAnimation.isRunning()) {
			frameAnimation.stop();
			contentView.clearAnimation();
		}
	}
	
	/**
	 * 设置窗口透明度	
	 */
	private void applyWindowAlpha() {
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// alpha is read on every show, so setAlpha while hidden takes effect on the next show. The
		// default is 0.8.
		lp.alpha = alpha;
		window.setAttributes(lp);
	}

	// 设置内容视图背景
	public void setFrameBackground(int drawableId) {
		contentView.setBackgroundResource(drawableId);
	}

	// MODULE - Setter and Getter
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public float getAlpha() {
		return alpha;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void hideMessage() {
		messageView.setVisibility(View.GONE);
	}
	
	public void showMessage() {
		messageView.setVisibility(View.VISIBLE);
	}

	// MODULE - Override Method
	
	@Override
	public void show() {
		super.show();
		applyWindowAlpha();
		startAnimation();
	}
	
	@Override
	public void hide() {
		stopAnimation();
		super.hide();
	}

	@Override
	public void dismiss() {
		stopAnimation();
		super.dismiss();
	}
	
	@Override
	public void cancel() {
		stopAnimation();
		super.cancel();
	}
}
