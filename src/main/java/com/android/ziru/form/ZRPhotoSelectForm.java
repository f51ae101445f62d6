/*
 * Shows a photo picker form. A background thread loads every photo folder, then the handler fills
 * the grid with the first folder and re-enables the controls. Tapping a folder in the slide-in
 * panel switches the grid to that folder's .jpg and .png photos and sets the capture target
 * folder. In single-select mode, tapping a photo replaces the selection and sends image files to
 * the system crop screen, whose output file is reported through the GalleryFinal callback.
 * mSelectPhotoList, mAllPhotoFolderList and mCurPhotoList are the same list objects the adapters
 * hold, so they are changed in place and never reassigned after initView.
 */
package com.android.ziru.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.adapter.FolderListAdapter;
import cn.finalteam.galleryfinal.adapter.PhotoListAdapter;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.PhotoTools;
import cn.finalteam.galleryfinal.utils.Utils;
import cn.finalteam.galleryfinal.widget.FloatingActionButton;
import cn.finalteam.toolsfinal.DeviceUtils;
import cn.finalteam.toolsfinal.StringUtils;
import cn.finalteam.toolsfinal.io.FilenameUtils;

import com.android.ziru.FileUtil;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles its own buttons and both lists; onClick and onItemClick tell the sources apart by view
 * id.
 */
public class ZRPhotoSelectForm extends ZiRuForm implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity mActivity;
	/**
	 * Static, so it is shared by every instance. initView and onDestroy reset it to null;
	 * folderItemClick sets it to the parent directory of the chosen folder's cover photo, or null
	 * for the first folder.
	 */
	protected static String mPhotoTargetFolder;// 照片目标文件夹
	/**
	 * Handed as the same object to PhotoListAdapter and PhotoTools.getAllPhotoFolder, so adding or
	 * clearing here is seen by them on their next use.
	 */
	private ArrayList<PhotoInfo> mSelectPhotoList = new ArrayList<PhotoInfo>();

	private GridView mGvPhotoList;// 照片列表
	private ListView mLvFolderList;// 文件夹列表
	private TextView mTvSubTitle;// 子标题（显示当前文件夹）
	private ImageView mIvBack;// 返回按钮
	private LinearLayout mLlFolderPanel;// 底部菜单
	private ImageView mIvTakePhoto;// 拍照按钮
	private TextView mTvChooseCount;// 选择照片数量
	private PhotoListAdapter mPhotoListAdapter;// 照片列表适配器
	private FolderListAdapter mFolderListAdapter;// 文件夹列表适配器
	private List<PhotoFolderInfo> mAllPhotoFolderList;// 所有的照片文件夹列表
	private List<PhotoInfo> mCurPhotoList;// 当前文件夹照片列表
	private FloatingActionButton mFabOk;// 完成按钮
	private TextView mTvEmptyView;// 空界面
	private LinearLayout mLlTitle;// title
	private ImageView mIvClear;// 清空
	private RelativeLayout mTitlebar;
	private TextView mTvTitle;

	/**
	 * Message codes for mHanlder; the two values only need to differ from each other.
	 */
	private final int HANLDER_TAKE_PHOTO_EVENT = 1000;// 拍照
	private final int HANDLER_REFRESH_LIST_EVENT = 1002;// 刷新界面
	private ImageView mIvFolderArrow;
	private ImageView mIvPreView;

	/**
	 * Defaults used until initView reads the real display metrics; the width is passed to the
	 * photo adapter.
	 */
	protected int mScreenWidth = 720;
	protected int mScreenHeight = 1280;

	/**
	 * Bound to the looper of the thread that constructs the form, so both events update views and
	 * adapter lists on that thread.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.obj is the PhotoInfo queued by the public takeRefreshGallery overload, which is
			// inserted into the lists here.
			if (msg.what == HANLDER_TAKE_PHOTO_EVENT) {
				PhotoInfo photoInfo = (PhotoInfo) msg.obj;
				takeRefreshGallery(photoInfo);
				refreshSelectCount();
			} else if (msg.what == HANDLER_REFRESH_LIST_EVENT) {
				refreshSelectCount();
				mPhotoListAdapter.notifyDataSetChanged();
				mFolderListAdapter.notifyDataSetChanged();
				// Reads folder 0, the one the grid starts with, so at least one folder must be
				// loaded; an empty one replaces the waiting text with the no-photo message.
				if (mAllPhotoFolderList.get(0).getPhotoList() == null || mAllPhotoFolderList.get(0).getPhotoList().size() == 0) {
					mTvEmptyView.setText(R.string.no_photo);
				}
				mGvPhotoList.setEnabled(true);
				mLlTitle.setEnabled(true);
				mIvTakePhoto.setEnabled(true);
			}
		};
	};

	/**
	 * Matched in onActivityResult to recognise the crop screen's result.
	 */
	public static final int REQUEST_CROP = 17;
	public static final String AVATAR = "avatar";
	/**
	 * Output file of the current crop. toPhotoEdit sets it and onActivityResult reads it back, so
	 * a crop result must follow the toPhotoEdit that started it.
	 */
	private File mIconPathTemp;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching; the caller attaches the returned view.
		LinearLayout form = (LinearLayout) inflater.inflate(R.layout.gf_activity_photo_select, container, false);
		initView(form);
		return form;
	}

	/**
	 * findViews must run before setListener and setTheme, which use the found views. The adapters
	 * start over empty lists that getPhotos fills in place, and getPhotos runs last because it
	 * disables views and starts the load.
	 */
	private void initView(LinearLayout form) {
		mActivity = getZRActivity();

		// 获取屏幕宽度
		DisplayMetrics displayMetrics = DeviceUtils.getScreenPix(mActivity);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;

		// Clears a capture target left behind by an earlier form.
		mPhotoTargetFolder = null;
		findViews(form);
		setListener();

		mAllPhotoFolderList = new ArrayList<PhotoFolderInfo>();
		mFolderListAdapter = new FolderListAdapter(mActivity,
				mAllPhotoFolderList, GalleryFinal.getFunctionConfig());
		mLvFolderList.setAdapter(mFolderListAdapter);

		mCurPhotoList = new ArrayList<PhotoInfo>();
		mPhotoListAdapter = new PhotoListAdapter(mActivity,
				mCurPhotoList, mSelectPhotoList, mScreenWidth);
		mGvPhotoList.setAdapter(mPhotoListAdapter);

		// The selection count and the done button appear only when several photos may be chosen.
		if (GalleryFinal.getFunctionConfig().isMutiSelect()) {
			mTvChooseCount.setVisibility(View.VISIBLE);
			mFabOk.setVisibility(View.VISIBLE);
		}
		setTheme();

		mGvPhotoList.setEmptyView(mTvEmptyView);
		if (GalleryFinal.getFunctionConfig().isEnableCamera()) {
			mIvTakePhoto.setVisibility(View.VISIBLE);
		} else {
			mIvTakePhoto.setVisibility(View.GONE);
		}

		refreshSelectCount();
		mGvPhotoList.setOnScrollListener(GalleryFinal.getCoreConfig().getPauseOnScrollListener());
		getPhotos();
	}

	/**
	 * Each icon is tinted with the title bar colour only when it is the default drawable, so a
	 * custom icon keeps its own colours. Example: a getIconBack of z2_df_top_goback gets the
	 * filter, and any other resource is left untinted.
	 */
	private void setTheme() {
		// 初始化头部按钮事件 icon, color
		mIvBack.setImageResource(GalleryFinal.getGalleryTheme().getIconBack());
		if (GalleryFinal.getGalleryTheme().getIconBack() == R.drawable.z2_df_top_goback) {
			mIvBack.setColorFilter(GalleryFinal.getGalleryTheme()
					.getTitleBarIconColor());
		}

		mIvFolderArrow.setImageResource(GalleryFinal.getGalleryTheme()
				.getIconFolderArrow());
		if (GalleryFinal.getGalleryTheme().getIconFolderArrow() == R.drawable.ic_gf_triangle_arrow) {
			mIvFolderArrow.setColorFilter(GalleryFinal
					.getGalleryTheme()
					.getTitleBarIconColor());
		}

		mIvClear.setImageResource(GalleryFinal.getGalleryTheme().getIconClear());
		if (GalleryFinal.getGalleryTheme().getIconClear() == R.drawable.ic_gf_clear) {
			mIvClear.setColorFilter(GalleryFinal.getGalleryTheme()
					.getTitleBarIconColor());
		}


		mIvPreView.setImageResource(GalleryFinal.getGalleryTheme().getIconPreview());
		if (GalleryFinal.getGalleryTheme().getIconPreview() == R.drawable.ic_gf_preview) {
			mIvPreView.setColorFilter(GalleryFinal.getGalleryTheme()
					.getTitleBarIconColor());
		}


		mIvTakePhoto.setImageResource(GalleryFinal.getGalleryTheme().getIconCamera());
		if (GalleryFinal.getGalleryTheme().getIconCamera() == R.drawable.ic_gf_camera) {
			mIvTakePhoto.setColorFilter(GalleryFinal.getGalleryTheme()
					.getTitleBarIconColor());
		}

		mFabOk.setIcon(GalleryFinal.getGalleryTheme().getIconFab());

		mTitlebar.setBackgroundColor(GalleryFinal.getGalleryTheme().getTitleBarBgColor());
		mTvSubTitle.setTextColor(GalleryFinal.getGalleryTheme().getTitleBarTextColor());
		mTvTitle.setTextColor(GalleryFinal.getGalleryTheme().getTitleBarTextColor());
		mTvChooseCount.setTextColor(GalleryFinal.getGalleryTheme()
				.getTitleBarTextColor());

		mFabOk.setColorPressed(GalleryFinal.getGalleryTheme().getFabPressedColor());
		mFabOk.setColorNormal(GalleryFinal.getGalleryTheme().getFabNornalColor());
	}


	private void findViews(LinearLayout form) {
		// A black spacer as tall as AppConfig.statusBarHeight is inserted at index 0, so the title
		// bar sits below it.
		TextView tv = new TextView(getZRActivity());
		tv.setBackgroundResource(R.color.black);
		form.addView(tv, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConfig.statusBarHeight));

		mGvPhotoList = (GridView) form
				.findViewById(R.id.gv_photo_list);
		mLvFolderList = (ListView) form.findViewById(R.id.lv_folder_list);
		mTvSubTitle = (TextView) form.findViewById(R.id.tv_sub_title);
		mLlFolderPanel = (LinearLayout) form
				.findViewById(R.id.ll_folder_panel);
		mIvTakePhoto = (ImageView) form.findViewById(R.id.iv_take_photo);
		mTvChooseCount = (TextView) form
				.findViewById(R.id.tv_choose_count);
		mIvBack = (ImageView) form.findViewById(R.id.iv_back);
		mFabOk = (FloatingActionButton) form.findViewById(R.id.fab_ok);
		mTvEmptyView = (TextView) form.findViewById(R.id.tv_empty_view);
		mLlTitle = (LinearLayout) form.findViewById(R.id.ll_title);
		mIvClear = (ImageView) form.findViewById(R.id.iv_clear);
		mTitlebar = (RelativeLayout) form.findViewById(R.id.titlebar);
		mTvTitle = (TextView) form.findViewById(R.id.tv_title);
		mIvFolderArrow = (ImageView) form.findViewById(R.id.iv_folder_arrow);
		mIvPreView = (ImageView) form.findViewById(R.id.iv_preview);
	}

	/**
	 * Every listener is this form; the callbacks branch on view id.
	 */
	private void setListener() {
		mLlTitle.setOnClickListener(this);
		mIvTakePhoto.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mIvFolderArrow.setOnClickListener(this);
		mLvFolderList.setOnItemClickListener(this);
		mGvPhotoList.setOnItemClickListener(this);
		mFabOk.setOnClickListener(this);
		mIvClear.setOnClickListener(this);
		mIvPreView.setOnClickListener(this);
	}

	/**
	 * Removes at most one entry, the first with the given id, because the loop breaks after the
	 * removal; null entries are skipped. An exception during the scan is ignored, and the delayed
	 * refresh is still queued.
	 */
	protected void deleteSelect(int photoId) {
		try {
			Iterator<PhotoInfo> iterator = mSelectPhotoList.iterator();
			while (iterator.hasNext()) {
				PhotoInfo info = iterator.next();
				if (info != null && info.getPhotoId() == photoId) {
					iterator.remove();
					break;
				}
			}
		} catch (Exception e) {
		}

		refreshAdapter();
	}

	/**
	 * 刷新数据
	 */
	private void refreshAdapter() {
		// Each call queues its own message 100 ms later; earlier pending refreshes are not removed
		// first.
		mHanlder.sendEmptyMessageDelayed(HANDLER_REFRESH_LIST_EVENT, 100);
	}

	/**
	 * Adds the photo to the selection at once, while the list insertion runs 100 ms later on the
	 * handler's thread through the private overload.
	 */
	protected void takeRefreshGallery(PhotoInfo photoInfo, boolean multiSelect) {
		Message message = mHanlder.obtainMessage();
		message.obj = photoInfo;
		message.what = HANLDER_TAKE_PHOTO_EVENT;
		mSelectPhotoList.add(photoInfo);
		mHanlder.sendMessageDelayed(message, 100);
	}

	/**
	 * Inserts a new photo at the head of the current grid list, of folder 0, and of the target
	 * folder. The target is the folder selected in the adapter if there is one; otherwise it is
	 * any folder from index 1 whose cover photo shares the new photo's parent directory.
	 */
	private void takeRefreshGallery(PhotoInfo photoInfo) {
		// 刷新当前文件夹照片列表
		mCurPhotoList.add(0, photoInfo);
		mPhotoListAdapter.notifyDataSetChanged();

		// 刷新所有文件夹照片列表
		List<PhotoInfo> photoList = mAllPhotoFolderList.get(0)
				.getPhotoList();
		// getPhotoList may return null; a new list is then built and stored back with
		// setPhotoList.
		if (photoList == null) {
			photoList = new ArrayList<PhotoInfo>();
		}
		photoList.add(0, photoInfo);
		mAllPhotoFolderList.get(0).setPhotoList(photoList);

		// 拍摄的目标文件夹
		if (mFolderListAdapter.getSelectFolder() != null) {
			PhotoFolderInfo targetFolderInfo = mFolderListAdapter.getSelectFolder();
			List<PhotoInfo> targetPhotoList = targetFolderInfo.getPhotoList();
			if (targetPhotoList == null) {
				targetPhotoList = new ArrayList<PhotoInfo>();
			}
			targetPhotoList.add(0, photoInfo);
			// A size of 1 after the insertion means the folder was empty, so the new photo becomes
			// its cover.
			if (targetPhotoList.size() == 1) {
				// 把首次拍摄图片设置为封面
				targetFolderInfo.setCoverPhoto(photoInfo);
			}
			mFolderListAdapter.getSelectFolder().setPhotoList(targetPhotoList);
		} else {
			String takePhotoFolderPath = new File(photoInfo.getPhotoPath())
					.getParent();
			// 其他指定文件夹
			for (int i = 1; i < mAllPhotoFolderList.size(); i++) {
				PhotoFolderInfo photoFolderInfo = mAllPhotoFolderList.get(i);
				String dirPath = null;

				PhotoInfo coverPhoto = photoFolderInfo.getCoverPhoto();
				if (coverPhoto != null && !StringUtils.isEmpty(coverPhoto.getPhotoPath())) {
					dirPath = new File(coverPhoto.getPhotoPath()).getParent();
				}

				if (TextUtils.equals(takePhotoFolderPath, dirPath)) {
					List<PhotoInfo> targetPhotoList = photoFolderInfo
							.getPhotoList();
					if (targetPhotoList == null) {
						targetPhotoList = new ArrayList<PhotoInfo>();
					}
					targetPhotoList.add(0, photoInfo);
					photoFolderInfo.setPhotoList(targetPhotoList);
					if (targetPhotoList.size() == 1) {
						// 把首次拍摄图片设置为封面
						photoFolderInfo.setCoverPhoto(photoInfo);
					}
				}
			}
		}

		// Redraws the folder panel so that new counts and covers show.
		mFolderListAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the system crop screen with a 1:1 aspect and 800x800 PNG output, written to a new temp
	 * file. The result comes back in onActivityResult under REQUEST_CROP. When the temp file cannot
	 * be created, a failure is reported instead.
	 */
	protected void toPhotoEdit(PhotoInfo photoInfo) {
		String mPath = photoInfo.getPhotoPath();//获取传递过来的路径
		File mImage = new File(mPath);
		Uri imgUri = FileUtil.getUri(mActivity, mImage);
		// Creates the empty output file before launching, so the crop screen has a target; a null
		// result means creation failed.
		mIconPathTemp = this.createIconPathTemp(false);
		if (mIconPathTemp == null) {
			GalleryFinal.getCallback().onHanlderFailure(GalleryFinal.getRequestCode(), "保存图片失败,请重试！");
			return;
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imgUri,"image/png");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mIconPathTemp));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		// From API 24 on, grants the crop activity read and write access to the passed uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra("noFaceDetection", true);// face detection
		startActivityForResult(intent, REQUEST_CROP);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for REQUEST_CROP is handled, so a cancelled crop produces no
		// callback.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CROP) {
			ArrayList<PhotoInfo> resultList = new ArrayList<>();
			PhotoInfo photoInfo = new PhotoInfo();
			String path = mIconPathTemp.getPath();
			File file = new File(path);
			AppLogger.logError("zhangsan1", file.exists() + "----" + file.getAbsolutePath());

			// The result is a new PhotoInfo pointing at the crop output, with an id from
			// Utils.getRandom(10000, 99999).
			photoInfo.setPhotoPath(mIconPathTemp.getPath());
			photoInfo.setPhotoId(Utils.getRandom(10000, 99999));
			AppLogger.logError("zhangsan2", file.exists() + "----" + file.getAbsolutePath());
			resultList.add(photoInfo);
			resultData(resultList);
		}
	}

	/**
	 * 返回数据
	 *
	 */
	protected void resultData(ArrayList<PhotoInfo> resultList) {
		// With no callback registered nothing happens. Otherwise a non-empty list is a success,
		// and a null or empty list is a failure with the photo_list_empty text.
		GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.getCallback();
		int requestCode = GalleryFinal.getRequestCode();
		if (callback != null) {
			if (resultList != null && resultList.size() > 0) {
				callback.onHanlderSuccess(requestCode, resultList);
			} else {
				callback.onHanlderFailure(requestCode,
						mActivity.getString(R.string.photo_list_empty));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The title and the arrow both toggle the folder panel; the animation is set after hiding
		// it and before showing it.
		if (id == R.id.ll_title || id == R.id.iv_folder_arrow) {
			if (mLlFolderPanel.getVisibility() == View.VISIBLE) {
				mLlFolderPanel.setVisibility(View.GONE);
				mLlFolderPanel.setAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.gf_flip_horizontal_out));
			} else {
				mLlFolderPanel.setAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.gf_flip_horizontal_in));
				mLlFolderPanel.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.iv_back) {
			// Back closes an open panel by simulating a title click; otherwise it reports a cancel
			// with an empty message.
			if (mLlFolderPanel.getVisibility() == View.VISIBLE) {
				mLlTitle.performClick();
			} else {
				GalleryFinal.getCallback().onHandlerCancle(
						GalleryFinal.getRequestCode(), "");
			}
		} else if (id == R.id.fab_ok) {
			// 完成按钮
			if (mSelectPhotoList.size() > 0) {
				// Passes mSelectPhotoList itself, not a copy; a tap with nothing selected does
				// nothing.
				resultData(mSelectPhotoList);
			}
		} else if (id == R.id.iv_clear) {
			// 清空
			mSelectPhotoList.clear();
			// Clearing redraws the grid and the buttons directly, without going through the
			// handler.
			mPhotoListAdapter.notifyDataSetChanged();
			refreshSelectCount();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any source other than the folder list is the photo grid.
		if (parent.getId() == R.id.lv_folder_list) {
			folderItemClick(position);
		} else {
			photoItemClick(view, position);
		}
	}

	/**
	 * 文件夹Item点击
	 * 
	 * @param position
	 */
	private void folderItemClick(int position) {
		// position indexes mAllPhotoFolderList, the list the folder adapter shows.
		mLlFolderPanel.setVisibility(View.GONE);

		// 刷新选择列表
		mCurPhotoList.clear();
		PhotoFolderInfo photoFolderInfo = mAllPhotoFolderList
				.get(position);
		if (photoFolderInfo.getPhotoList() != null) {
			List<PhotoInfo> phontInfoList = photoFolderInfo
					.getPhotoList();
			// 只保留jpg和png文件
			for (int i = 0; i < phontInfoList.size(); i++) {
				// The suffix match is case-sensitive: "a.jpg" and "a.png" are kept, while "a.JPG"
				// and "a.jpeg" are left out of the grid.
				if(phontInfoList.get(i).getPhotoPath().endsWith(".jpg")||phontInfoList.get(i).getPhotoPath().endsWith(".png")) {
					mCurPhotoList.add(phontInfoList.get(i));
				}
			}
		}
		mPhotoListAdapter.notifyDataSetChanged();

		// 指定拍照目标文件夹
		if (position == 0) {
			mPhotoTargetFolder = null;
		} else {
			PhotoInfo coverPhoto = photoFolderInfo.getCoverPhoto();
			if (coverPhoto != null) {
				if (!StringUtils.isEmpty(coverPhoto.getPhotoPath())) {
					mPhotoTargetFolder = new File(coverPhoto.getPhotoPath())
							.getParent();
				} else {
					mPhotoTargetFolder = null;
				}
			} else {
				mPhotoTargetFolder = null;
			}
		}

		mTvSubTitle.setText(photoFolderInfo.getFolderName());
		// Marking the folder as selected also sends later captured photos into it in
		// takeRefreshGallery.
		mFolderListAdapter.setSelectFolder(photoFolderInfo);
		mFolderListAdapter.notifyDataSetChanged();

		if (mCurPhotoList.size() == 0) {
			mTvEmptyView.setText(R.string.no_photo);
		}
	}

	/**
	 * 相片Item点击事件
	 * 
	 * @param view
	 * @param position
	 */
	private void photoItemClick(View view, int position) {
		// itme 点击事件
		PhotoInfo photoInfo = mCurPhotoList.get(position);
		// Taps act only when a single photo is chosen. The tap replaces the whole selection with this
		// one photo.
		if (!GalleryFinal.getFunctionConfig().isMutiSelect()) {
			mSelectPhotoList.clear();
			mSelectPhotoList.add(photoInfo);
			String photoPath = photoInfo.getPhotoPath();
			// The extension check ignores case. png, jpg and jpeg go to the crop screen, and any
			// other file is returned at once as a one-item result.
			String extension = FilenameUtils.getExtension(photoPath);
			if (extension.equalsIgnoreCase("png")
					|| extension.equalsIgnoreCase("jpg")
					|| extension.equalsIgnoreCase("jpeg")) {
				toPhotoEdit(photoInfo);
			} else {
				ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
				photoList.add(photoInfo);
				resultData(photoList);
			}

		}
	}

	/**
	 * 刷新选择数量
	 * 
	 */
	public void refreshSelectCount() {
		// The clear button shows only when something is selected and several photos may be chosen.
		if (mSelectPhotoList.size() > 0) {
			if (GalleryFinal.getFunctionConfig().isMutiSelect()) {
				mIvClear.setVisibility(View.VISIBLE);
			} else {
				mIvClear.setVisibility(View.GONE);
			}

		} else {
			mIvClear.setVisibility(View.GONE);

		}

		// The preview button follows the config alone, whatever is selected.
		if (GalleryFinal.getFunctionConfig().isEnablePreview()) {
			mIvPreView.setVisibility(View.VISIBLE);
		} else {
			mIvPreView.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取图片列表
	 */
	private void getPhotos() {
		// The grid, the title and the camera button stay disabled until the refresh event
		// re-enables them.
		mTvEmptyView.setText(R.string.waiting);
		mGvPhotoList.setEnabled(false);
		mLlTitle.setEnabled(false);
		mIvTakePhoto.setEnabled(false);
		new Thread() {
			public void run() {
				super.run();
				try {
					// Runs on a plain background thread; only the resulting list is passed back to
					// the handler's thread.
					final List<PhotoFolderInfo> folderList = PhotoTools
							.getAllPhotoFolder(mActivity, mSelectPhotoList);
					// The lists are the adapters' own, so they change on the form's thread, and
					// the adapters are told in the same turn.
					mHanlder.post(new Runnable() {
						public void run() {
							mAllPhotoFolderList.clear();
							mAllPhotoFolderList.addAll(folderList);
							mCurPhotoList.clear();
							// Folder 0's photos become the grid's contents when it exists and has
							// a list.
							if (folderList.size() > 0
									&& folderList.get(0).getPhotoList() != null) {
								mCurPhotoList.addAll(folderList.get(0).getPhotoList());
							}
							mPhotoListAdapter.notifyDataSetChanged();
							mFolderListAdapter.notifyDataSetChanged();

							// Queues the refresh event that re-enables the controls.
							refreshAdapter();
						}
					});
				} catch (Exception e) {
					// On an exception only the stack trace is printed: no refresh is queued, so
					// the controls stay disabled and the waiting text remains.
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static target so the next form starts without one, then empties the image
		// loader's memory cache.
		mPhotoTargetFolder = null;
		GalleryFinal.getCoreConfig().getImageLoader().clearMemoryCache();
		System.gc();
	}

	/**
	 * Returns null only when an IOException is thrown. If the file already exists, createNewFile
	 * returns false and the existing file is still returned.
	 */
	private File createIconPathTemp(boolean needCrop) {
		File iconPathTemp = null;
		try {
			iconPathTemp = new File(initDir(),
					getUserIconRelativePath(createTmpIconName(needCrop)));
			iconPathTemp.createNewFile();

		} catch (IOException e1) {
			iconPathTemp = null;
		}
		return iconPathTemp;

	}

	private String createTmpIconName(boolean needCrop) {
		if (needCrop) {
			// String.replace swaps every ".png" in the name for "_temp.png".
			return FileUtil.createPhotoFileName().replace(".png",
					"_temp.png");
		}
		return FileUtil.createPhotoFileName();
	}

	private File initDir() {
		// External storage root against which the relative icon path is resolved.
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * As a side effect, creates the ziruImage directory under external storage when it is missing,
	 * then returns "ziruImage/" followed by the given name.
	 */
	private String getUserIconRelativePath(String tmpName) {
		StringBuffer relatedPath = new StringBuffer("ziruImage");
		relatedPath.append(File.separator);
		File f = new File(initDir(), relatedPath.toString());
		if (!f.exists())
			f.mkdirs();

		relatedPath.append(tmpName);
		return relatedPath.toString();

	}
}
