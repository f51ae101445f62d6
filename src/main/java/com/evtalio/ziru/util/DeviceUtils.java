/*
 * Static device queries. getTotalStorageSize multiplies the data partition's block count by its
 * block size from StatFs. isNetworkConnected reports whether the ConnectivityManager has an active
 * network that is connected.
 */
package com.evtalio.ziru.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceUtils{

	public static long getTotalStorageSize(){
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long  totalBlocks=0;
		long blockSize=0;
		// API 18 and later use the long getters; older releases fall back to the int ones.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			totalBlocks = stat.getBlockCountLong();
			blockSize = stat.getBlockSizeLong();
		}else{
			totalBlocks = stat.getBlockCount();
			blockSize = stat.getBlockSize();
		}
		// The product is taken in long, for example 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000 bytes, beyond int range.
		return totalBlocks * blockSize;
	}

	@SuppressLint("MissingPermission")
	public static boolean isNetworkConnected(Context mContext){
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network yields false instead of a null dereference.
		return networkInfo !=null ? networkInfo.isConnected():false;
	}
	static DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
}
