/*
 * Shows a modal, non-cancelable loading dialog with a message, a frame-by-frame image animation
 * and a 500 ms fade-in. Every constructor builds the view through initView. show starts the fade,
 * applies the stored window alpha and starts the frame animation. hide, dismiss and cancel each
 * stop the frame animation before closing the window.
 */
package com.bellevex.gesturepassword.view;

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

import com.bellevex.gesturepassword.R;

/**
 * 自定义实现有点击无效果的loading对话框
 */
public class LoadingDialog extends Dialog {


    /**
     * 动画播放View
     */
    private View loadingView;
    /**
     * 透明度动画效果
     */
    private AlphaAnimation fadeAnimation;
    /**
     * 逐帧动画效果
     */
    private AnimationDrawable frameAnimation;

    /**
     * 提示消息
     */
    private String message = "拼命加载中...";
    /**
     * Found in initView; hideMessage and showMessage switch it between GONE and VISIBLE.
     */
    TextView messageView = null;
    /**
     * 提示的背景透明度
     */
    private float alpha = 0.8f;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        initView(context);
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.loadingDialog);
        this.message = message;
        initView(context);
    }

    public LoadingDialog(Context context, String message, int theme) {
        super(context, theme);
        this.message = message;
        initView(context);
    }

    private void initView(Context context) {
        loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = (TextView) loadingView.findViewById(R.id.df_loading_message);
        ImageView frameView = (ImageView) loadingView.findViewById(R.id.df_loading_image);
        messageView.setText(message);
        //设置递增动画
        frameView.setBackgroundResource(R.drawable.load_frame);
        // The load_frame drawable must be an animation list, since the background is cast to
        // AnimationDrawable here; that drawable is what the start and stop helpers act on.
        frameAnimation = (AnimationDrawable) frameView.getBackground();
        fadeAnimation = new AlphaAnimation(0f, 1f);
        fadeAnimation.setDuration(500);
        setContentView(loadingView);
        // The back key cannot close the dialog; it closes only through dismiss, hide or cancel
        // called from code.
        setCancelable(false);
    }

    /**
     * 开始播放动画
     */
    private void startFrameAnimation() {
        // The running check keeps a second show from restarting the frame sequence mid-play.
        if (!frameAnimation.isRunning()) {
            frameAnimation.start();
        }
    }

    /**
     * 停止播放动画并清空动画效果
     */
    private void stopFrameAnimation() {
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
            // Also clears the fade animation left on the root view, but only when the frame
            // animation was running.
            loadingView.clearAnimation();
        }
    }

    /**
     * 调整弹出窗口的背景透明度
     */
    private void applyWindowAlpha() {
        Window dialogWindow = getWindow();
        //取得窗体属性
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置窗口的透明度
        params.alpha = alpha;
        //使透明度生效
        dialogWindow.setAttributes(params);
    }

    /**
     * 设置弹出窗口的背景
     */
    public void setBackgroundRes(int resId) {
        loadingView.setBackgroundResource(resId);
    }

    /**
     * 设置弹出窗口的透明度
     */
    public void setAlpha(float alpha) {
        // The window alpha ranges from 0 (transparent) to 1 (opaque), defaulting to 0.8.
        // applyWindowAlpha reads it only during show, so a change made here appears at the next
        // show.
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

    @Override
    public void show() {
        // The dialog is shown before the fade starts and before the window alpha is set, so each
        // show replays the 500 ms fade at the current alpha.
        super.show();
        //播放透明度动画
        loadingView.startAnimation(fadeAnimation);
        //调整透明度
        applyWindowAlpha();
        //播放动画
        startFrameAnimation();
    }

    @Override
    public void hide() {
        //停止播放动画
        stopFrameAnimation();
        // The frames are stopped before the window hides so they do not keep running while
        // invisible; the next show starts them again.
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
