/*
 * Fetches data with HTTP GET: it decodes an image into a Bitmap, either on the caller's thread or
 * on a new thread that posts the result to a Handler, and it streams a response body into a file.
 * Both requests use 5-second connect and read timeouts, turn caching off and accept only status
 * 200. Failures come back as null or an empty string instead of as exceptions.
 */
package com.bellevex.updatelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkDownloader {
	/**
	 * 异步下载图片
	 * @param handler 返回handler
	 * @param imageUrl 下载地址
	 * @param what 返回值
	 */
	public static void loadBitmapAsync(final Handler handler, final String imageUrl, final int what) {
	    // Each call starts its own thread, and the Handler receives the message on its Looper's
	    // thread, so a main-thread Handler lets the receiver update views.
	    new Thread(new Runnable() {
	            @Override
	            public void run() {
	                final Message msg = Message.obtain();
	                msg.what = what;
	                // obj is the decoded Bitmap or null on any failure, so the receiver must check
	                // for null and tell requests apart by what.
	                msg.obj = downloadBitmap(imageUrl);
	                handler.sendMessage(msg);
	            }
	        }
	    ).start();
	}
	/**
	 * 获取网络图片bitmap
	 * @param imageUrl 图片网络地址
	 * @return Bitmap 返回位图
	 */
	public static Bitmap downloadBitmap(String imageUrl) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(imageUrl)) {
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setDefaultUseCaches(false);
				conn.setUseCaches(false);
				// Any status other than 200 leaves bitmap null.
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					if(is != null){
						// decodeStream gives null when the bytes are not a decodable image, so a
						// 200 response can still yield null.
						bitmap = BitmapFactory.decodeStream(is);
					}
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
		} 
		return bitmap;
	}

	/**
	 * 下载文件到指定路径
	 * @return 保存文件的绝对路径，失败时返回空字符串
	 */
	public static String downloadFile(String filePath ,String downLoadUrl){

		// The empty string is the failure value on every path: blank arguments, a status other
		// than 200, or any exception.
		String result = "";

		if (TextUtils.isEmpty(downLoadUrl)) {
			return result;
		}
		if (TextUtils.isEmpty(filePath)) {
			return result;
		}

		FileOutputStream fos = null;
		InputStream is = null;

		try {
			URL url = new URL(downLoadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				if(is == null){
					return result;
				}
				File saveFile = new File(filePath);

				// Parent folders are created first so createNewFile works for a new nested path;
				// an existing file is kept, and FileOutputStream then truncates it.
				if (!saveFile.exists()) {
					File saveFileMD = new File(saveFile.getParent());
					if (!saveFileMD.exists()) {
						saveFileMD.mkdirs();
					}
					saveFile.createNewFile();
				}

				fos = new FileOutputStream(saveFile);
				byte[] buffer = new byte[1024];
				int len = -1;
				// read returns -1 at end of stream, and only the first len bytes of the buffer are
				// valid on each pass.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				result = saveFile != null ? saveFile.getAbsolutePath() : "";
			}
		} catch (Exception e) {
			// 下载失败，返回空字符串
		} finally {
			// Both streams are closed in finally, so they are released even when the copy throws;
			// close errors are ignored because result is already decided.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 忽略关闭异常
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// 忽略关闭异常
				}
			}
		}

		return result;
	}
}
