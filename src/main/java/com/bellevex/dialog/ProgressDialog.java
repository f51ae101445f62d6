/*
 * Shows download-style progress as a bar, a percentage, and a "current M/total M" counter. setMax
 * must come before setProgress, because setProgress compares against and formats from maxProgress;
 * while that is still 0, every call takes the 100% branch. Progress and max are treated as bytes
 * and divided by 1024*1024 for the megabyte figures.
 */
package com.bellevex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellevex.splash.R;
import com.bellevex.updatelib.Utils;

public class ProgressDialog extends Dialog {

	/**
	 * Because this field is static, all instances share it, and each constructed dialog overwrites
	 * it with its own inflated view.
	 */
	private static View rootView;// 定义Dialog布局和参数对象
	private LayoutInflater inflater;
	
	private TextView titleView;
	private TextView messageView;
	private TextView rightText;
	private TextView leftText;
	private ProgressBar progressBar;

	private String tag = "DafyPropressDialog";
	private Context context;
	private int maxProgress;
	public ProgressDialog(Context context) {
		super(context, R.style.loadingDialog);
		this.context = context;
		initView();
	}

	public void initView() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.z2_dialog_dafy_propress_new, null);

		titleView = (TextView) rootView.findViewById(R.id.dialog_top_title);
		messageView = (TextView) rootView.findViewById(R.id.tv_message);
		rightText = (TextView) rootView.findViewById(R.id.tv_right);
		leftText = (TextView) rootView.findViewById(R.id.tv_left);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_propress_bar);
		
		setContentView(rootView);
	}

	public ProgressDialog setDialogTitle(String title) {
		// A null or empty title leaves whatever text the layout provides.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		return this;
	}
	public ProgressDialog setMessageText(String message) {
		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
		return this;
	}

	public ProgressDialog setMax(int max) {
		// The value is kept here as well as on the bar, because setProgress needs it for the
		// percentage and the megabyte text.
		maxProgress=max;
		progressBar.setMax(max);
		return this;
	}

	public int getMax() {
		return maxProgress;
	}

	public int getProgress() {
		return progressBar.getProgress();
	}

	public ProgressDialog setProgress(int num) {
		progressBar.setProgress(num);
		// For example, with max 10485760 and num 5242880, fmtPercent receives (5242880, 10485760),
		// and formatOne receives "5.0" and "10.0" for the "M/" counter.
		if (num < maxProgress) {
			rightText.setText(Utils.fmtPercent(num, maxProgress)+"%");// 百分比语句
			leftText.setText(Utils.formatOne(String.valueOf(num/(1024*1024.0)))+"M/"+Utils.formatOne(String.valueOf(maxProgress/(1024*1024.0)))+"M");
		} else if (num >= maxProgress) {
			rightText.setText("100%");
			
			leftText.setText(Utils.formatOne(String.valueOf(maxProgress/(1024*1024.0)))+"M/"+Utils.formatOne(String.valueOf(maxProgress/(1024*1024.0)))+"M");
		}
		return this;
	}
	/**
	 * 设置进度条的 Drawable
	 */
	public ProgressDialog setProgressDrawable(Drawable drawable) {
		progressBar.setProgressDrawable(drawable);
		return this;
	}
}
