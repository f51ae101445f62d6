/*
 * Gives input-error feedback: it shakes a view with the z2_df_view_shake animation, vibrates for
 * 100 ms, refocuses an EditText with the cursor at the end of its text, and shows a long toast
 * when a hint is given. The animation and vibrator live in static fields that each call replaces.
 */
package com.bellevex.gesturepassword.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.bellevex.gesturepassword.R;

public class ShakeFeedback {

	private static Animation shakeAnimation;//抖动动画
	private static Vibrator vibrator;//震动类
	
	/**
	 * 输入错误的抖动反馈动画
	 * 若为输入框，则重新聚焦并将光标移到内容末尾
	 * @param context 上下文
	 * @param triggerItem View类型，触发该动画的对象
	 * @param errorHint 错误提示，不需要直接传null
	 */
	@SuppressLint("MissingPermission")
	public static void showShakeError(Context context, View triggerItem, String errorHint){
		//获取对象
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.z2_df_view_shake);
		
		//开始执行抖动动画
		triggerItem.startAnimation(shakeAnimation);
		//震动
		vibrator.vibrate(100);
		
		//如果是输入框，将其聚焦并把光标移到内容末尾
		if (triggerItem != null && triggerItem.getClass() == EditText.class) {
			//一套聚焦，成套路代码~~
			triggerItem.setFocusable(true);
			// Reached only when the view's class is exactly EditText, because getClass() is
			// compared rather than instanceof, so a subclass is not refocused.
			triggerItem.setEnabled(true);
			triggerItem.setFocusableInTouchMode(true);
			triggerItem.requestFocus();
			
			//光标移到内容末尾
			Editable etb = ((EditText) triggerItem).getText(); 
			// Selecting at length() puts the cursor after the last character.
			Selection.setSelection(etb, etb.length());
		}
		
		// The gesture forms pass null here, so they get the shake and vibration but no toast.
		if (errorHint != null) {
			Toast.makeText(context, errorHint, Toast.LENGTH_LONG).show();
		}
		
	}


	/**
	 * 设置显示隐藏，如果viewAnimation动画不为空则添加动画
	 */
	private static void setVisibilityWithAnimation(View view, int visibility, Animation viewAnimation){
		// A null view is ignored.
		if(view != null){
			//设置显示或隐藏
			view.setVisibility(visibility);
			
			//添加动画
			if(viewAnimation != null){
				view.startAnimation(viewAnimation);
			}
		}
	}
	
}
