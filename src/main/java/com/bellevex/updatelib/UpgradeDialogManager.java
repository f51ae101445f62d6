/*
 * Builds and shows the update flow's modal dialogs (network errors, upgrade prompts, download
 * progress, a loading spinner and a storage-permission prompt) through one shared instance
 * obtained from getInstance. Each show method first calls hideAllDialog and then stores the new
 * dialog in one of four fields, so the hide methods and isShowDialog can find it later. Most
 * button clicks become integer states that are passed back to ErrorDialogListener or
 * UpgradeDialogListener callbacks from UpgradeVersionController. A few buttons instead quit the
 * engine directly or only dismiss the dialog. The context is static, so every new instance
 * replaces the context that all dialogs are built with.
 */
package com.bellevex.updatelib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.evtalio.dafylib.config.Config;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.bellevex.dialog.LoadingDialog;
import com.bellevex.dialog.MessageDialog;
import com.bellevex.dialog.MessageDialog.ButtonClickListener;
import com.bellevex.dialog.ProgressDialog;
import com.bellevex.dialog.UpgradeDialog;
import com.bellevex.splash.R;
import com.bellevex.update.BaseUpdateInfo;
import com.bellevex.update.UpdateInfo;
import com.bellevex.updatelib.UpgradeVersionController.ErrorDialogListener;
import com.bellevex.updatelib.UpgradeVersionController.UpgradeDialogListener;

import java.util.Map;

public class UpgradeDialogManager {
	/**
	 * The cached instance is returned whenever the context is equal, even if a different engine is
	 * passed. The engine is only taken when a new instance is built.
	 */
	public static UpgradeDialogManager getInstance(Context context, ZiRuEngine clientEngine) {
		// The instance is rebuilt whenever a different context is passed. The old instance's
		// dialog fields are not carried over, so the dialogs it still shows are dismissed first.
		if (upgradeDialogManager == null || !context.equals(mContext)) {
			if (upgradeDialogManager != null) {
				upgradeDialogManager.hideAllDialog();
			}
			upgradeDialogManager = new UpgradeDialogManager(context, clientEngine);
		}
		return upgradeDialogManager;
	}

	/**
	 * Package-visible singleton slot; releaseData sets it back to null so the next getInstance
	 * call builds a fresh instance.
	 */
	static UpgradeDialogManager upgradeDialogManager = null;

	/**
	 * Static, so calling the public constructor directly also changes the context used by the
	 * cached instance.
	 */
	private static Context mContext;
	private MessageDialog mDialog;
	private UpgradeDialog mUpgradeDialog;
	private LoadingDialog loaddialog;
	private com.bellevex.dialog.ProgressDialog dafyPropressDialog;
	private ZiRuEngine clientEngine;

	public UpgradeDialogManager(Context context, ZiRuEngine clientEngine) {
		mContext = context;
		this.clientEngine = clientEngine;
	}

	/**
	 * Cancel either reports DIALOG_STATE_UPGRADE_QUITE (for DOWNLOAD_FRAMEVERSION) or quits the
	 * engine outright. Retry hands queryType back so the caller can repeat that same query.
	 */
	public void showNetErrorDialog(String lefttitle, String content, final int queryType, final ErrorDialogListener mDialogListener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext);
		mDialog.setCancelable(false);

		if (!TextUtils.isEmpty(content)) {
			try {
				if (content.contains("(") && content.contains(")")) {
					// 缩小括号内的文字
					SpannableString spanStr = new SpannableString(content);
					// Example: for "Timeout(1001)", '(' is at 7, so start is 8; ')' is at 12, so
					// the span 8–12 covers "1001" and draws it at 80% size.
					int start = content.indexOf("(") + 1;
					int end = content.indexOf(")");
					spanStr.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mDialog.setSpannableMessage(spanStr, content);
				} else {
					mDialog.setMessage(content);
				}
			} catch (Exception ex) {
				// If ')' comes before '(', end is below start and setSpan throws. Here the message
				// falls back to plain, unstyled text.
				ex.printStackTrace();
				mDialog.setMessage(content);
			}
		}
		mDialog.setDialogTitle("提示").setCancelButton(lefttitle, new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
				// Only the frame-version download query leaves the quit decision to the listener;
				// every other query type ends the client engine immediately.
				if(queryType == UpgradeVersionController.DOWNLOAD_FRAMEVERSION){
					mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_UPGRADE_QUITE);
				}else{
					clientEngine.quit();
				}
			}
		}).setConfirmButton("重试", new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
				mDialogListener.onclick(queryType);
			}
		});
		mDialog.show();
	}
	
	/**
	 * Same retry behaviour as showNetErrorDialog, but the message is never styled and cancel
	 * always reports DIALOG_STATE_UPGRADE_QUITE instead of quitting the engine.
	 */
	public void showInnerNetErrorDialog(String lefttitle, String content, final int queryType, final ErrorDialogListener mDialogListener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setDialogTitle("提示").setMessage(content).setCancelButton(lefttitle, new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_UPGRADE_QUITE);
			}
		}).setConfirmButton("重试", new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
				mDialogListener.onclick(queryType);
			}
		});
		mDialog.show();
	}

	/**
	 * Built on the passed context rather than the stored one; setProgress values are measured
	 * against maxProgress.
	 */
	public void showDownloadProgressDialog(Context context,int maxProgress) {
		hideAllDialog();
		dafyPropressDialog = new ProgressDialog(context);
		dafyPropressDialog.setMessageText("下载中...");
		dafyPropressDialog.setMax(maxProgress);
		dafyPropressDialog.setCancelable(false);
		dafyPropressDialog.show();
	}
	
	/**
	 * Progress updates are dropped silently when no progress dialog is currently showing.
	 */
	public void updateProgressDialog(int progress){
		if(dafyPropressDialog!= null && dafyPropressDialog.isShowing()){
			dafyPropressDialog.setProgress(progress);
		}
	}

	public void hideProgressDialog() {
		if (dafyPropressDialog != null && dafyPropressDialog.isShowing()) {
			dafyPropressDialog.dismiss();
			dafyPropressDialog = null;
		}
	}

	/**
	 * Each hide method clears its field only while the dialog is showing. A dialog that closed
	 * itself through its own button keeps its reference until the next show replaces it.
	 */
	public void hideMyDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void hideUpgradeDialog() {
		if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
			mUpgradeDialog.dismiss();
			mUpgradeDialog = null;
		}
	}

	public void hideLoadDialog() {
		// Unlike the other hide methods, the loading dialog is dismissed without checking
		// isShowing, and its field is always cleared.
		if (loaddialog != null) {
			loaddialog.dismiss();
			loaddialog = null;
		}
	}

	/**
	 * Dismisses all four tracked dialogs; show methods rely on this so a new dialog never stacks
	 * on a tracked one.
	 */
	public void hideAllDialog() {
		hideLoadDialog();
		hideUpgradeDialog();
		hideMyDialog();
		hideProgressDialog();
	}

	/**
	 * Dialogs are hidden before the slot is cleared, because the dropped instance would otherwise
	 * keep its dialogs on screen with no way to reach them.
	 */
	public void releaseData() {
		hideAllDialog();
		upgradeDialogManager = null;
	}

	/**
	 * One confirm button that forwards whatever state the caller supplied; there is no way out
	 * other than that button.
	 */
	public void showUpgradeRemindDialog(final int state, String lefttitle, String title, String content, final UpgradeDialogListener mDialogListener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setMessage(content);
		mDialog.setDialogTitle(title).setConfirmButton(lefttitle, new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				mDialog.dismiss();
				mDialogListener.onclick(state);
			}
		});
		mDialog.show();
	}

	public void showFrameUpgradeRemindDialog(final int state, String lefttitle, String content, final UpgradeDialogListener mDialogListener) {
		hideAllDialog();
		mUpgradeDialog = new UpgradeDialog(mContext);
		// The cancel button is hidden, so the only action is confirm, which reports the caller's
		// state.
		mUpgradeDialog.setCancelVisible(false);
		mUpgradeDialog.setButtonContent(content);
		mUpgradeDialog.setUpgradeTitle("发现新版本");
		mUpgradeDialog.setConfirmButton(lefttitle, new UpgradeDialog.UpgradeButtonListener() {
			@Override
			public void onClick(UpgradeDialog dialog) {
				mUpgradeDialog.dismiss();
				mDialogListener.onclick(state);
			}
		});
		mUpgradeDialog.show();
	}

	/**
	 * Confirm always reports DIALOG_STATE_ZIP_DOWNLOAD and cancel DIALOG_STATE_ZIP_QUITE; sizeText
	 * fills the dialog's size field.
	 */
	public void showZipUpgradeRemindDialog(final int state, String lefttitle, String righttitle, String sizeText, String content, final UpgradeDialogListener mDialogListener) {
		hideAllDialog();
		mUpgradeDialog = new UpgradeDialog(mContext);
		mUpgradeDialog.setSizeValue(sizeText);
		mUpgradeDialog.setCancelable(false);
		mUpgradeDialog.setButtonContent(content);
		mUpgradeDialog.setConfirmButton(lefttitle, new UpgradeDialog.UpgradeButtonListener() {
			@Override
			public void onClick(UpgradeDialog dialog) {
				mUpgradeDialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_ZIP_DOWNLOAD);
			}
		});
		mUpgradeDialog.setCancelButton(righttitle, new UpgradeDialog.UpgradeButtonListener() {
			@Override
			public void onClick(UpgradeDialog dialog) {
				mUpgradeDialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_ZIP_QUITE);
			}
		});
		mUpgradeDialog.show();
	}

	/**
	 * Plain MessageDialog version of the frame-upgrade choice: confirm reports
	 * DIALOG_STATE_FRAME_DOWNLOAD and cancel reports DIALOG_STATE_FRAME_QUITE.
	 */
	public void showUpgradeSelectRemindDialog(String lefttitle, String righttitle, String title, String content, final UpgradeDialogListener mDialogListener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setMessage(content);
		mDialog.setDialogTitle(title).setConfirmButton(lefttitle, new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				mDialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_DOWNLOAD);
			}
		}).setCancelButton(righttitle, new MessageDialog.ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				mDialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_QUITE);
			}
		});
		mDialog.show();
	}

	/**
	 * UpgradeDialog version of the same choice with a fixed title. Unlike the other dialogs,
	 * setCancelable(false) is not called here.
	 */
	public void showUpgradeSelectRemindDialogNew(String lefttitle, String righttitle, String content, final UpgradeDialogListener mDialogListener) {
		hideAllDialog();
		mUpgradeDialog = new UpgradeDialog(mContext);
		mUpgradeDialog.setUpgradeTitle("发现新版本");
		mUpgradeDialog.setButtonContent(content);
		mUpgradeDialog.setConfirmButton(lefttitle, new UpgradeDialog.UpgradeButtonListener() {
			@Override
			public void onClick(UpgradeDialog dialog) {
				mUpgradeDialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_DOWNLOAD);
			}
		}).setCancelButton(righttitle, new UpgradeDialog.UpgradeButtonListener() {
			@Override
			public void onClick(UpgradeDialog dialog) {
				mUpgradeDialog.dismiss();
				mDialogListener.onclick(UpgradeVersionController.DIALOG_STATE_FRAME_QUITE);
			}
		});
		mUpgradeDialog.show();
	}

	/**
	 * Built on Config.currentActivity instead of the stored context. memoryType 1 is the first
	 * step of a two-step prompt; any other value only dismisses.
	 */
	private void showDialog(String lefttitle, String content, final int memoryType) {
		hideAllDialog();
		mDialog = new MessageDialog(Config.currentActivity);
		mDialog.setCancelable(false);
		mDialog.setDialogTitle("提示").setMessage(content).setConfirmButton(lefttitle, new ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
				switch (memoryType) {
				case 1:
					openApplicationMangerSettings(Config.currentActivity);
					// After opening the settings screen, a second prompt of type 2 is shown at
					// once; its button only closes it.
					showDialog("继续检测", "如果内存不足，还需手动清理内存！", 2);
					break;
				default:
					break;
				}
			}
		});
		mDialog.show();
	}

	private void openApplicationMangerSettings(Context context) {
		Intent intent ;
		// API levels above GINGERBREAD_MR1 (11 and up) get the all-applications settings screen;
		// older ones target an explicit settings component.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
		} else {	
			intent = new Intent();
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
			intent.setAction("android.intent.action.VIEW");
		}
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			// When the chosen screen cannot be started, the general settings screen is opened
			// instead.
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
	
	/**
	 * hideAllDialog has just cleared loaddialog, so the null check passes and a new spinner is
	 * built with its message hidden.
	 */
	public void showLoadingDialog( ) {
		hideAllDialog();
		if(loaddialog==null){
			loaddialog = new LoadingDialog(mContext, "", R.style.loadingDialogimp);
			loaddialog.setAlpha(1f);
			loaddialog.setBackgroundRes(R.drawable.df_loading_tra_bg);
			loaddialog.hideMessage();
			
			loaddialog.show();
		}
		
		
	}

	/**
	 * Produces one "{Name:n,Code:c,URL:/file}====" entry per upgrade task; for a URL ending
	 * "a/b/pkg.zip", the URL part is "/pkg.zip", slash included. Every task value is cast to
	 * DownLoadTaskInfo.
	 */
	public String getUpdateInfos() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, BaseUpdateInfo> entry : UpgradeTasksManager.getUpgradeTasks().getTasks().entrySet()) {
			String key = entry.getKey();
			UpdateInfo info = ((DownLoadTaskInfo) entry.getValue()).getInfo();
			builder.append("{Name:");
			builder.append(info.getStrHVersionName() + ",");
			builder.append("Code:");
			builder.append(info.getStrHVersionCode() + ",");
			builder.append("URL:");
			builder.append(info.getStrHTMLURL().substring(info.getStrHTMLURL().lastIndexOf("/")) + "}").append("====");
		}
		return builder.toString();
	}

	/**
	 * Error code 20004 is appended to the shared network-error message; reDownloadFrame below is
	 * identical except that it uses 20005.
	 */
	public void reDownloadZips(ButtonClickListener listener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext, "提示信息", UpgradeVersionController.strNetErrorMessage + "(20004)");
		mDialog.setCancelable(false);
		mDialog.setCancelButton("退出", new ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
			}
		});
		// Without a listener, the dialog has only the exit button. A supplied listener receives
		// the dialog and has to dismiss it itself.
		if (listener != null) {
			mDialog.setConfirmButton("重试", listener);
		}
		mDialog.show();
	}
	
	public void reDownloadFrame(ButtonClickListener listener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext, "提示信息", UpgradeVersionController.strNetErrorMessage + "(20005)");
		mDialog.setCancelable(false);
		mDialog.setCancelButton("退出", new ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				dialog.dismiss();
			}
		});
		if (listener != null) {
			mDialog.setConfirmButton("重试", listener);
		}
		mDialog.show();
	}
	
	/**
	 * 显示存储权限对话框
	 * 
	 * @param permissionType
	 *            ：0显示退出按钮，其它显示取消按钮
	 * @param confirmText
	 *            :确认按钮文字
	 * @param errcode
	 *            errcode : 错误码
	 * @param mErrorDialogListener
	 *            :监听事件
	 */
	public void showPermissionDialog(final int permissionType, String confirmText, final int errcode, final ErrorDialogListener mErrorDialogListener) {
		hideAllDialog();
		mDialog = new MessageDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setMessage("请开启手机存储权限，否则应用将无法正常下载安装！");
		mDialog.setDialogTitle("提示").setConfirmButton(confirmText, new ButtonClickListener() {
			@Override
			public void onClick(MessageDialog dialog) {
				// Confirm only forwards errcode to the listener; only the cancel button dismisses
				// the dialog here.
				mErrorDialogListener.onclick(errcode);
			}
		});
		if (permissionType == 0) {
			mDialog.setCancelButton("退出", new ButtonClickListener() {
				@Override
				public void onClick(MessageDialog dialog) {
					mDialog.dismiss();
				}
			});
		} else {
			mDialog.setCancelButton("取消", new ButtonClickListener() {
				@Override
				public void onClick(MessageDialog dialog) {
					mDialog.dismiss();
				}
			});
		}
		mDialog.show();
	}

	
	/**
	 * True when any of the four tracked dialogs is currently showing; dialogs that were never
	 * stored in these fields are not counted.
	 */
	public boolean isShowDialog(){
		if((mDialog != null && mDialog.isShowing()) ||
				(mUpgradeDialog != null && mUpgradeDialog.isShowing()) ||
				(loaddialog != null && loaddialog.isShowing()) ||
				(dafyPropressDialog != null && dafyPropressDialog.isShowing())
			){
			return true;
		}
		return false;
	}
}
