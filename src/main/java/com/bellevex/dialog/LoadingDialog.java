/*
 * Shows a loading dialog with a message line and a frame-by-frame image animation, which the user
 * cannot dismiss. The constructors store the message and call initView, which inflates the layout,
 * finds the views and builds a 500 ms fade-in. show() runs the fade, applies the window alpha and
 * starts the frame animation. hide(), dismiss() and cancel() each stop the frame animation before
 * handing off to Dialog, so the animation stops whichever way the dialog closes.
 */
package com.bellevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevex.splash.R;

public class LoadingDialog extends Dialog {

	private View rootView;// 定义Dialog布局和参数对象

	TextView messageView = null;
	private String message = "拼命加载中...";
	/**
	 * Only show() reads this value, through applyWindowAlpha, so calling setAlpha on a dialog that
	 * is already showing has no effect until the next show().
	 */
	private float alpha = 0.8f;// 设置整个布局的透明度，可用方法：setAlpha(float)设置
	private AnimationDrawable frameAnimation;
	private AlphaAnimation fadeInAnimation;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialog);
		initView(context);
	}

	public LoadingDialog(Context context, String message) {
		super(context, R.style.loadingDialog);
		this.message = message;
		initView(context);
	}

	/**
	 * Here layout is passed to Dialog as the theme resource. The content view is still the
	 * dialog_loading layout that initView inflates.
	 */
	public LoadingDialog(Context context, String message, int layout) {
		super(context, layout);
		this.message = message;
		initView(context);
	}

	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		messageView = (TextView) rootView.findViewById(R.id.df_loading_message);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.df_loading_image);

		messageView.setText(message);
		imageView.setBackgroundResource(R.drawable.load_frame);
		// The cast needs load_frame to be an animation-list drawable, because getBackground
		// returns the drawable that setBackgroundResource just installed.
		frameAnimation = (AnimationDrawable) imageView.getBackground();

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(500);

		setContentView(rootView);
		// Back and outside touches do not close this dialog, so the caller has to call dismiss(),
		// hide() or cancel().
		setCancelable(false);
	}

	private void startFrameAnimation() {
		// This guard stops a second show() from restarting the animation from its first frame.
		if (!frameAnimation.isRunning()) {
			frameAnimation.start();
		}
	}

	private void stopFrameAnimation() {
		// The view's fade animation is cleared only in this branch, which runs when the frame
		// animation was running.
		if (frameAnimation.isRunning()) {
			frameAnimation.stop();
			rootView.clearAnimation();
		}
	}

	private void applyWindowAlpha() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// This alpha applies to the whole dialog window, background included, not just the content
		// views.
		params.alpha = alpha;
		window.setAttributes(params);
	}

	/**
	 * 设置对话框的背景图片
	 */
	public void setBackgroundRes(int resId) {
		rootView.setBackgroundResource(resId);
	}

	/**
	 * 设置整个布局的透明度
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public float getAlpha() {
		return this.alpha;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		// The message view is updated at once, unlike alpha.
		messageView.setText(message);
	}

	public void hideMessage() {
		messageView.setVisibility(View.GONE);
	}

	public void showMessage() {
		messageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs first so the window is attached before the root view fades from 0 to
		// 1.
		rootView.startAnimation(fadeInAnimation);
		applyWindowAlpha();
		startFrameAnimation();
	}

	@Override
	public void hide() {
		// The animation stops before the window goes away, so it is not left running on a hidden
		// view.
		stopFrameAnimation();
		super.hide();
	}

	@Override
	public void dismiss() {
		stopFrameAnimation();
		super.dismiss();
	}

	@Override
	public void cancel() {
		stopFrameAnimation();
		super.cancel();
	}
}
