/*
 * Checks and requests Android runtime permissions through one shared instance. Every request
 * method first drops permissions that are already granted or revoked by policy, and only then asks
 * the system, either with a caller-given request code or with the default code 1. The rationale
 * variants may show a PermissionRationaleDialog instead of asking directly. Before Android 6.0,
 * hasPermission is always false and the request helpers do nothing, so the request methods become
 * no-ops, while isPermissionGranted reports true.
 */
package com.evtalio.ziru.device.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 用途:权限请求帮助类
 * Use: 针对6.0请求权限
 */
public class PermissionHelper {
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
	public static PermissionHelper instance = null;
	private final static int DEFAULT_REQUEST_CODE=1;
	/**
	 * Static table giving each listed permission its own code from 1001 to 1010, filled once when
	 * the class loads.
	 */
	public static HashMap<String,Integer> PERMISSION_REQUEST_CODES=new HashMap<String,Integer>();
	static{
		//将权限对应的请求码放入HashMap
		PERMISSION_REQUEST_CODES.put(Manifest.permission.CAMERA, 1001);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.READ_CONTACTS, 1002);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.READ_CALL_LOG, 1003);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.READ_SMS, 1004);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1005);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.READ_EXTERNAL_STORAGE, 1006);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.RECORD_AUDIO, 1007);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.READ_PHONE_STATE, 1008);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.ACCESS_COARSE_LOCATION, 1009);
		PERMISSION_REQUEST_CODES.put(Manifest.permission.ACCESS_FINE_LOCATION, 1010);
	}
	/**
	 * This is static, so it holds the context from whichever call created the instance.
	 */
	private static Context appContext;
	private PermissionHelper(Context context){
		appContext=context;
	}
	public static PermissionHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PermissionHelper(context);
		}
		return instance;
	}
	private boolean isMarshmallowOrLater() {
	    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
	  }
	  /**
	   *按指定请求码授权
	   **/
	  private void requestPermissions(@NonNull Activity activity,int requestCode,String... permissions){
		if(isMarshmallowOrLater()) {
			android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
	  }
	  
	  /**
	   *按默认请求码授权
	   * @param activity,
	   * @param permissions
	   **/
	  private void requestPermissionsDefault(@NonNull Activity activity,String... permissions){
		if(isMarshmallowOrLater()) {
			android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, DEFAULT_REQUEST_CODE);
		}
	  }
	private boolean hasPermission(@NonNull String permission){
	    // The version check comes first, so checkSelfPermission's answer is used only on 6.0 and
	    // later; below that the result is false.
	    return isMarshmallowOrLater() && ContextCompat.checkSelfPermission(appContext,
	      permission)== PackageManager.PERMISSION_GRANTED;
	  }
	@TargetApi(Build.VERSION_CODES.M)
	  private boolean isPermissionRevoked(@NonNull String permission) {
	    // The short-circuit keeps isPermissionRevokedByPolicy, which exists only from API 23, from
	    // being called on older devices.
	    return isMarshmallowOrLater() && appContext.getPackageManager().isPermissionRevokedByPolicy(permission, appContext.getPackageName());
	  }
	/**     
	 * 
	 * 方法描述：过滤掉已授权或被策略撤销的权限，其余的再去授权
	 * @param permissions
	 */
	public void requestPermissionsIfNeeded(@NonNull Activity activity,int requestCode,String... permissions){
		List<String> requestPermissions=new ArrayList<String>();
		// Example: given CAMERA and READ_SMS with CAMERA already granted, only READ_SMS is
		// requested under requestCode.
		for(String permission:permissions){
			if(hasPermission(permission)||isPermissionRevoked(permission)){
				continue;
			}
			requestPermissions.add(permission);
		}
		// With nothing left to ask, no request is made, and so no permission callback will come
		// for this code.
		if(requestPermissions.size()==0){
			return;
		}
		String[] requestPermissionArray=new String[requestPermissions.size()];
		String[] rePermissions=requestPermissions.toArray(requestPermissionArray);
		requestPermissions(
			      activity, requestCode, rePermissions);
	}
	/**     
	 * 
	 * 方法描述：判断是否已经授权，未授权的以默认请求码再去授权
	 * @param permission
	 */
	public void requestPermissionIfNeeded(@NonNull Activity activity, String permission){
		if(hasPermission(permission)||isPermissionRevoked(permission)){
			return;
		}
		requestPermissionsDefault(activity, permission);
	}
	/**     
	 * 
	 * 方法描述：判断是否已经授权，未授权的再去授权
	 * @param permission 请求的权限
	 * @param requestCode requestPermission对应的请求码
	 */
	public void requestPermissionWithCode(@NonNull Activity activity,String permission,int requestCode){
		if(hasPermission(permission)||isPermissionRevoked(permission)){
			return;
		}
		requestPermissions(activity, requestCode, permission);
	}
	/**     
	 * 
	 * 方法描述：判断是否已经授权，并且不需要显示rationale，再去授权
	 * @param permission
	 */
	public void requestPermissionWithRationale(@NonNull Activity activity, String permission, int requestCode,PermissionRationaleDialog permissionRationaleDialog){
		if(hasPermission(permission)||isPermissionRevoked(permission)){
			return;
		}
		// When the system says a rationale should be shown, the dialog is shown instead, and its
		// positive button makes the request with the same code.
		if(showRationaleIfNeeded(activity, requestCode, permission, permissionRationaleDialog)){
			return;
		}
		requestPermissions(activity, requestCode, permission);
	}
	public void requestPermissionWithDialog(@NonNull Activity activity, String permission, PermissionRationaleDialog permissionRationaleDialog){
		if(hasPermission(permission)||isPermissionRevoked(permission)){
			return;
		}
		// Here the dialog's positive button requests with code 0, while the direct path below uses
		// the default code 1.
		if(showRationaleDialog(activity, permission, permissionRationaleDialog)){
			return;
		}
		requestPermissionsDefault(activity, permission);
	}
	/**     
	 * 
	 * 方法描述：判断一组权限是否已经授权，未授权的以默认请求码再去授权
	 * @param permissions
	 */
	public void requestAllPermissionsIfNeeded(@NonNull Activity activity, String... permissions){
		List<String> requestPermissions=new ArrayList<String>();
		for(String permission:permissions){
			if(hasPermission(permission)||isPermissionRevoked(permission)){
				continue;
			}
			requestPermissions.add(permission);
		}
		if(requestPermissions.size()==0){
			return;
		}
		String[] requestPermissionArray=new String[requestPermissions.size()];
		String[] rePermissions=requestPermissions.toArray(requestPermissionArray);
		// This uses the same filtering as requestPermissionsIfNeeded, but the request goes out
		// under the default code 1.
		requestPermissionsDefault(activity,rePermissions);
	}
	/**     
	 * 
	 * 方法描述：需要显示rationale时弹出授权提示框
	 * @param permission
	 */
	public boolean showRationaleIfNeeded(@NonNull Activity activity, int requestCode, String permission, PermissionRationaleDialog permissionRationaleDialog){
		boolean result=false;
		// Returns true only when the dialog was shown, telling callers not to request again
		// themselves.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			result=true;
	        permissionRationaleDialog.showPermissionDialog(permission, requestCode);
	    }
		return result;
	}
	/**     
	 * 
	 * 方法描述：判断是否已经授权
	 */
	public boolean isPermissionGranted(String permission){
		// Below 6.0, permissions are granted at install time, so true is returned without
		// checking.
		if (isMarshmallowOrLater()) {
			return hasPermission(permission);
		}
		return true;
	}
	/**     
	 * 方法描述：需要显示rationale时弹出默认授权提示框
	 * @param permission
	 */
	public boolean showRationaleDialog(@NonNull Activity activity, String permission, PermissionRationaleDialog permissionRationaleDialog){
		boolean result=false;
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			result=true;
	        permissionRationaleDialog.showDefaultPermissionDialog(permission);
	    }
		return result;
	}
}
