/*
 * Toast helpers built on two cached static Toasts. The first is created from z2_toast_layout on
 * the first showLayoutToast call, centred and long. Later showToast, showToastIn and
 * showLayoutToast calls only swap its text, and cancelToast cancels it. The second is used by
 * showCustomToast, which reuses it while the same context is passed and maps the enum duration and
 * position onto it. dpToPx converts density-independent units to pixels for the position offsets.
 */
package com.evtalio.dafylib.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evtalio.dafylib.R;

/**
 * Toast工具类
 * 
 */
public class ToastUtils {
	
	/**
	 * Built once and kept for the life of the process. Later calls reuse the view from the context
	 * of the first call, even when they pass another context.
	 */
	private static Toast toast;
	private static TextView messageView;
	
	private static Toast customToast = null;
	private static Context toastContext = null;
	
	/**
	 * Toast 显示时间
	 */
	public enum ToastDuration {
		LENGTH_SHORT, LENGTH_LONG
	}
	
	/**
	 * Toast 显示位置
	 */
	public enum ToastPosition {
		TOP, CENTER, BOTTOM
	}

	/**
	 * 显示一般化Toast消息(不指定上下文，需已创建过Toast)
	 * 
	 * @param message
	 *            要显示的消息
	 */
	public static void showToast(String message) {
		showLayoutToast(null, message);
	}

	/**
	 * 显示一般化Toast消息（指定上下文）
	 * 
	 * @param message
	 *            要显示的消息
	 */
	public static void showToastIn(Context context, String message) {
		showLayoutToast(context, message);
	}

	/**
	 * 取消Toast显示
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 以长时长显示指定样式的Toast消息（指定上下文）
	 * 
	 * @param message
	 *            要显示的消息 
	 */
	@SuppressLint("InflateParams")
	public static void showLayoutToast(Context context, String message) {
		// Built only when missing. This is why showToast, which passes a null context, works only
		// after one call with a real context.
		if (toast == null || messageView == null) {
			View toastView = getLayoutInflater(context).inflate(R.layout.z2_toast_layout, null);
			messageView = (TextView) toastView.findViewById(R.id.df_mytoast_text);
			// The text argument is null because setView below replaces the standard view. Every
			// message is written into messageView instead.
			toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(toastView);
		}
		messageView.setText(message);
		toast.show();
	}

	private static LayoutInflater getLayoutInflater(Context context) {
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, float dp) {
		// Scales by the display density and truncates. For example, 15.5 dp at density 1.5 gives
		// 23.25, which becomes 23 px, and 30 dp at density 2 gives 60 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}
	
	/**
	 * 以显示指定（布局/位置）样式Toast消息
	 * 
	 * @param context  --需传入当前界面的Activity
	 * @param toastView--封装好的Toast UI布局视图
	 * @param position --设置Toast显示的位置(ToastPosition.CENTER,ToastPosition.BOTTOM,ToastPosition.TOP)
	 * @param duration --设置Toast显示的时长(ToastDuration.LENGTH_SHORT，ToastDuration.LENGTH_LONG)
	 */
	public static void showCustomToast(Context context, View toastView, ToastPosition position, ToastDuration duration) {
		
		//判断参数，防止显示时候出错
		if (context == null || ((Activity) context).isFinishing() || toastView == null) {
			// 防止context对象传null、防止悬浮窗显示时候关闭页面程序异常、防止toastView布局传null
			return;
		}
		
		// The toast is kept while the caller passes the very same context object. Any other
		// context builds a new Toast bound to it.
		if(customToast == null || toastContext == null || toastContext != context){
			customToast = new Toast(context);
			toastContext = context;
		}
		
		// 获取时间
		switch (duration) {
			// Only the duration, gravity and view are reset per call, so the cached Toast carries
			// no other settings between calls.
			case LENGTH_SHORT:
				customToast.setDuration(Toast.LENGTH_SHORT);
				break;
			case LENGTH_LONG:
				customToast.setDuration(Toast.LENGTH_LONG);
				break;
		}
		// 获取显示位置
		switch (position) {
			case TOP:
				// TOP and BOTTOM keep a 30 dp gap from the screen edge, converted to pixels for
				// the current display. CENTER has no offset.
				customToast.setGravity(Gravity.TOP, 0, dpToPx(context, 30f));
				break;
			case CENTER:
				customToast.setGravity(Gravity.CENTER, 0, 0);
				break;
			case BOTTOM:
				customToast.setGravity(Gravity.BOTTOM, 0, dpToPx(context, 30f));
				break;
		}
		customToast.setView(toastView);
		customToast.show();
	}
	
}
