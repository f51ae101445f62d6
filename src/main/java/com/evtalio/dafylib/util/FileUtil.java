package com.evtalio.dafylib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import com.evtalio.dafylib.ui.ToastUtils;

/**
 * 常用文件操作的工具类。
 */
public class FileUtil {

	/**
	 * These statics are shared by every call. lastOpResult holds the outcome of the latest
	 * writeAppFile, writeFile or copyAsset. copyOk is set by copyAssetFile and copyAssetDir.
	 * lastCopiedFile is the top-level target directory of the latest non-recursive copyAssetDir.
	 */
	private static boolean copyOk;
	private static boolean lastOpResult;
	private static StringBuilder pathBuilder;
	private static File lastCopiedFile;

	private static String TAG = "StreamUtil";
	/**
	 * 获取应用的内部路径下的所有文件名称。返回值类型为String数组
	 * @param context 上下文
	 * @return 文件名列表
	 */
	public static String[] listFiles (Context context) {
		return context.fileList();
	}
	
	/**
	 * 删除指定的应用内部文件。
	 * 
	 * @param context 上下文
	 * @param name 文件名
	 * @return 是否删除成功
	 */
	public static boolean deleteAppFile(Context context, String name){
		return context.deleteFile(name);
	}
	
	/**
	 * 向应用内部指定文件写入文本。
	 * 
	 * @param context 上下文
	 * @param name 文件名
	 * @param content 内容文本
	 * @return 是否成功
	 */
	public static boolean writeAppFile(Context context, String name, String content) {
		lastOpResult = false;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing content rather than appending. Text is encoded
			// with the platform default charset.
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.close();
			lastOpResult = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			lastOpResult = false;
		} catch (IOException e) {
			e.printStackTrace();
			lastOpResult = false;
		} finally {
			closeOutputStreams(fos);
		}
		
		return lastOpResult;
	}
	
	/**
	 * 向指定文件写入文本。
	 * 
	 * @param context 上下文
	 * @param file 目标文件
	 * @param content 内容文本
	 * @return 是否成功
	 */
	public static boolean writeFile(Context context, File file, String content) {
		lastOpResult = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
			lastOpResult = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			lastOpResult = false;
		} catch (IOException e) {
			e.printStackTrace();
			lastOpResult = false;
		} finally {
			closeOutputStreams(fos);
		}
		
		return lastOpResult;
	}

	public static String readFile(String path){
		StringBuilder builder =new StringBuilder();
		BufferedReader reader =null;
		try {
			reader =new BufferedReader(new FileReader(new File(path)));
			String line=null;
			// readLine strips line terminators, so "a\nb" comes back as "ab". A missing file or
			// read error yields whatever was read so far, which may be "".
			while((line=reader.readLine()) !=null){
				builder.append(line);
			}
		} catch (Exception e){

		} finally {
			try {
				if(reader !=null){reader.close();}
			} catch (IOException i){

			}
		}
		return builder.toString();
	}
	public static String readFileIfExists(String path){
		String text =null;
		File file =new File(path);
		// A missing file gives null rather than "", which lets callers tell absence from an empty
		// file.
		if(file.exists()){
			StringBuilder builder =new StringBuilder();
			BufferedReader reader =null;
			try {
				reader =new BufferedReader(new FileReader(file));
				String line=null;
				while((line=reader.readLine()) !=null){
					builder.append(line);
				}
			} catch (Exception e){

			} finally {
				try {
					if(reader !=null){reader.close();}
				} catch (IOException i){

				}
			}
			text =builder.toString();
		}
		return text;
	}
	
	/**
	 * 读取应用内部指定文件的文本。
	 * 
	 * @param context 上下文
	 * @param name 文件名称
	 * @return 文件的文本内容
	 */
	public static String readAppFile(Context context, String name){
		FileInputStream in;     
		String res  = "";
		try {
			in = context.openFileInput(name);
			int length = in.available();
			byte[] buffer  = new byte [length];
			in.read(buffer);
			// Failures return "" rather than null.
			res = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {

		}
		return res;
	}
	/**
	 * 获取当前类对应的应用程序的名称
	 */
	public static String getAppName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	/**
	 * 读取应用Asset目录下指定文件的文本。
	 * 
	 * @param context 上下文
	 * @param name 文件名称
	 * @return 文件的文本内容
	 */
	public static String readAssetText(Context context, String name){
		InputStream in;
		int length;
		byte[] buffer;
		String res  = "";
		try {
			in = context.getResources().getAssets().open(name);
			length = in.available();
			buffer  = new byte [length];
			in.read(buffer);
			in.close();
			// Any failure returns "", the same as an empty asset.
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 复制Asset目录下的指定文件至另一目录。
	 * 
	 * @param context 上下文
	 * @param fileName Asset下的文件名
	 * @param destPath 目标目录
	 * @return 是否复制成功。
	 */
	public static boolean copyAsset(Context context, String fileName, String destPath) {
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = new byte[1024];
		int bytes = 0;
		try {
			if (is == null && destPath == null) {
				return false;
			}
			
			bis = new BufferedInputStream(is);
			// destPath names the output file itself, not a directory. An existing file is
			// replaced.
			File destFile = new File(destPath);
			if (destFile.exists()) {
				destFile.delete();
			}
			destFile.createNewFile();
			
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((bytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytes);
			}
			bos.flush();
			lastOpResult = true;
		} catch (IOException e) {
			lastOpResult = false;
			e.printStackTrace();
		} finally {
			closeInputStreams(bis, is);
			closeOutputStreams(bos);
		}
		
		return lastOpResult;
	}

	/**
	 * @return the directory under SD.
	 */
	public static File getExternalDir(){
		return Environment.getExternalStorageDirectory();
	}
	
	/**
	 * The data dir for this app is "cloudLoanCGB/..." on the SD card; it is created if absent.
	 * @param subDirPathUnderData the sub directory path under "cloudLoanCGB"
	 * @return the file storage directory of application for data.
	 */
	public static File getAppDir(String subDirPathUnderData){
		// For example, "img" gives <external storage>/cloudLoanCGB/img. The directory is returned
		// whether or not mkdirs succeeded.
		pathBuilder =new StringBuilder("cloudLoanCGB");
		pathBuilder.append(File.separator).append(subDirPathUnderData);
		File dataDir =new File(FileUtil.getExternalDir(), pathBuilder.toString());
		if(!dataDir.exists()){
			dataDir.mkdirs();
		}
		return dataDir;
	}
	
	/**
	 * Write bytes from stream to file.
	 * 写入本地，或下载使用方法 。
	 * @param from the source stream
	 * @param destFile the target file
	 * @throw NullPointerException if destFile == null
	 */
	public static void copyStreamToFile(InputStream from, File destFile){
		if(from == null && destFile == null){ return;}
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = new byte[1024];
		int bytes = 0;
		try {
			bis = new BufferedInputStream(from);
			// Missing parent directories are created only when the target does not exist yet.
			// FileOutputStream then truncates any existing content.
			if(!destFile.exists()){
				File parentDir =destFile.getParentFile();
				if(parentDir !=null && !parentDir.exists()){
					parentDir.mkdirs();
				}
			}
			
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((bytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeInputStreams(bis, from);
			closeOutputStreams(bos);
		}
	}
	
	/**
	 * Write bytes from stream to file of SD card.
	 * 
	 * @param stream the source stream
	 * @param desFilePath the target path under the SD card
	 * @throw NullPointerException if desFilePath == null
	 */
	public static void copyStreamToSdFile(InputStream stream, String desFilePath){
		if(stream == null && desFilePath == null){ return;}
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		byte[] buffer = new byte[1024];
		int bytes = 0;
		try {
			bis = new BufferedInputStream(stream);
			// desFilePath is taken relative to the external storage root.
			File destFile = new File(getExternalDir(), desFilePath);
			if (destFile.exists()) {
				destFile.delete();
			}
			destFile.createNewFile();
			
			bos = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((bytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, bytes);
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeInputStreams(bis, stream);
			closeOutputStreams(bos);
		}
	}
	
	/**
	 * Copy assets asynchronously if it is absent in application's files dir;
	 * 
	 * @param assetName the asset file name
	 */
	public static void copyAssetIfAbsent(final Context context, final String assetName){
		AsyncTask<Void, Void, Void> copyAssetTask =new AsyncTask<Void, Void, Void>(){
			private InputStream input;
			@Override
			protected Void doInBackground(Void... params) {
				File targetFile =new File(context.getFilesDir(), assetName);
				// Only a non-empty regular file counts as present. A zero-length file is copied
				// again.
				if(targetFile.isFile() && targetFile.length() > 0){
					return null;
				}
				
				try{
					input =context.getAssets().open(assetName);
					if(input != null){
						copyStreamToFile(input, targetFile);
					}
				} catch (IOException ioe){
					ToastUtils.showToastIn(context, "打开Assets目录异常");
					ioe.printStackTrace();
				} finally {
					closeInputStreams(input);
				}
				
				return null;
			}
			
		};
		copyAssetTask.execute();
	}
	
	/**
	 * Copy single asset to the target path with the same file name.
	 */
	public static boolean copyAssetFile(Context context, String filename, String destination)
	{
		InputStream in = null;
		FileOutputStream fos = null;
		try
		{
			in = context.getAssets().open(filename);
			// filename may contain sub-directories, and those must already exist under
			// destination.
			fos = new FileOutputStream(destination + File.separator + filename);
			int count;
			// The buffer is sized by available(). For an empty asset the buffer has length 0 and
			// read returns 0, so the loop ends and leaves an empty output file.
			byte[] buffer = new byte[in.available()];
			while ((count = in.read(buffer)) > 0)
			{
				fos.write(buffer, 0, count);
			}
			copyOk = true;
		}
		catch (IOException e)
		{
			copyOk = false;
		}
		finally
		{
			closeInputStreams(in);
			closeOutputStreams(fos);
		}
		return copyOk;
	}
	
	/**
	 * Recursively copy assets with the same directory path, asynchronously.
	 * 
	 * @param context current application's context
	 * @param fromPath the asset directory
	 * @param toPath the target root directory
	 */
	public static boolean copyAssetDir(final Context context,final String fromPath,final String toPath,final boolean isRecursive){
		AsyncTask<Void, Void, Void> copyTask =new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try {
					File targetDir =new File(toPath + File.separator + fromPath);
					// Nested calls pass isRecursive true, so lastCopiedFile keeps only the
					// top-level target directory.
					if(!isRecursive){
						lastCopiedFile =targetDir;
					}
					
					// The target directory is created before its entries are copied, because
					// copyAssetFile writes into it and does not create parent directories.
					if(!targetDir.exists()) {
						targetDir.mkdirs();
					}

					for(String subFilePath:context.getAssets().list(fromPath)) {
						String fullPath =fromPath + File.separator + subFilePath;
						// An entry that can be opened is a file, otherwise a directory.
						try {
							context.getAssets().open(fullPath).close();
							// The output path is toPath plus the full asset path, so the asset
							// tree is mirrored under toPath. For example, "a/b.txt" lands at
							// toPath/a/b.txt.
							copyAssetFile(context, fullPath, toPath);
						} catch (Exception e){
							// Each nested directory starts its own background task, so sibling
							// directories may be copied in any order.
							copyAssetDir(context, fullPath,toPath, true);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					copyOk =false;
				}
				return null;
			}
		};
		// The copy runs on a background thread, so the copyOk returned below is whatever earlier
		// calls left, not the outcome of this copy.
		copyTask.execute();
		return copyOk;
	}

	/**
	 * File(or directory) operations
	 */

	/**
	 * Delete the directory with its sub directories and files.
	 * 
	 * @param fullPath
	 * @return true if success
	 */
	public static boolean deletePath(String fullPath){
		if(fullPath == null) return false;

		File rootPath =new File(fullPath);
		// Only an existing directory is removed. A plain file or a missing path returns false and
		// nothing is deleted.
		if(rootPath.exists()){
			return deleteDirectory(rootPath);
		} else {
			return false;
		}
	}

	/**
	 * Delete the directory with its sub directories and files.
	 * 
	 * @param rootPath
	 * @return true if success
	 */
	public static boolean deleteDirectory(File rootPath){
		// true means the directory existed and its delete was called. It does not carry the result
		// of File.delete.
		boolean success =false;
		if(rootPath !=null && rootPath.exists() && rootPath.isDirectory()){
			// Sub-directories go through deletePath, which calls back into this method, so the
			// walk recurses depth-first.
			for(File subFile:rootPath.listFiles()){
				if(subFile.isDirectory()){
					deletePath(subFile.getPath());
				} else {
					subFile.delete();
				}
			}
			try {
				rootPath.delete();
				success =true;
			} catch (Exception e){

			}
		}
		return success;
	}
	
	/**
	 * Delete the directory with its sub directories and files.
	 * 
	 * @param fileOrDirectory The root path to be deleted.
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		// Children are removed before their directory because File.delete does not remove a
		// non-empty directory. A path that does not exist is left alone.
		if(fileOrDirectory.isFile()){
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {
			File[] files =fileOrDirectory.listFiles();
			if (files != null && files.length != 0) {
				for (File subFile : files) {
					deleteRecursively(subFile);
				}
				fileOrDirectory.delete();
			}
			else {
				fileOrDirectory.delete();
			}
		}
	}

	/**
	 * Delete the file specified by the path
	 * @param path
	 * @return true if success
     */
	public static boolean deleteFileByPath(String path) {
		File file =new File(path);
		if ( file.exists()) {
			// Directories are not deleted here and return false.
			if (file.isFile() ) {
				boolean delete = deleteFileOnly(file);
				Log.i("",delete+"");
				return delete;
			}
		}
		return false;
	}
	/**
	 * Delete the file
	 */
	public static boolean deleteFileOnly(File file){
		boolean success =false;
		if(file !=null && file.exists() && file.isFile()){
			try {
				// success requires both a true from delete and the file being gone afterwards.
				if(file.delete()){
					if(!file.exists()){

					}
					if(!file.exists()){
						success =true;
					}
				}
			} catch (Exception e){

			}
		}
		return success;
	}
	
	/**
	 * Write text to file.
	 * 
	 * @param text the original input text.
	 * @param filePath
	 * @param decrypt should be true if the input text is encrypted.
	 */
	@SuppressWarnings("resource")
	public static void writeTextToFile(String text, String filePath, boolean decrypt){
		BufferedWriter bw =null;
		BufferedReader br =null;
		try {
			if(decrypt){
				text = CryptoUtils.decryptWithDefaultKey(text);
			}
			// readLine drops each line terminator and newLine writes the platform separator, so
			// line endings are normalized and a trailing newline is always added. For example,
			// "a\r\nb" is written as "a\nb\n".
			br =new BufferedReader(new StringReader(text));
			String line =null;
			bw =new BufferedWriter(new FileWriter(filePath));
			while((line =br.readLine()) !=null){
				bw.write(line);
				bw.newLine();
				bw.flush();
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			closeReaders(br);
			closeWriters(bw);
		}
	}
	
	/**
	 * Read text from file.
	 * 
	 * @param filePath
	 * @param decrypt should be true if the text stored in file is encrypted.
	 * 
	 * @return the content converted to string, or null if an IO exception occurs.
	 */
	public static String readTextFile(String filePath, boolean decrypt){
		String text =null;
		BufferedReader br =null;
		try {
			br =new BufferedReader(new FileReader(filePath));
			String line =null;
			StringBuffer stringBuffer =new StringBuffer();
			// Line breaks are dropped before decryption, so a multi-line text written by
			// writeTextToFile comes back as one joined line.
			while((line =br.readLine()) !=null){
				stringBuffer.append(line);
			}
			text =stringBuffer.toString();
			if(decrypt){
				text =CryptoUtils.decryptWithDefaultKey(text);
			}
		} catch (FileNotFoundException fe){
		} catch (IOException ie){
		} finally {
			closeReaders(br);
		}
		
		return text;
	}
	
	/**
	 * Close readers if they are not null.
	 */
	public static void closeReaders(Reader... readers){
		try {
			// Entries are closed in argument order, so a wrapper passed before its inner stream is
			// closed first. The first IOException stops the loop and leaves later entries open.
			for(int i =0; i < readers.length; i++){
				if(readers[i] !=null){
					readers[i].close();
					// Nulling changes only the varargs array and leaves the caller's variables
					// unchanged.
					readers[i] =null;
				}
			}
		} catch (IOException ie){
		}
	}
	/**
	 * Close writers if they are not null.
	 */
	public static void closeWriters(Writer... writers){
		try {
			for(int i =0; i < writers.length; i++){
				if(writers[i] !=null){
					writers[i].close();
					writers[i] =null;
				}
			}
		} catch (IOException ie){
		}
	}
	
	public static void closeInputStreams(InputStream... is){
		try {
			for(int i =0; i < is.length; i++){
				if(is[i] !=null){
					is[i].close();
					is[i] =null;
				}
			}
		} catch (IOException ie){
			
		}
	}
	
	public static void closeOutputStreams(OutputStream... os){
		try {
			for(int i =0; i < os.length; i++){
				if(os[i] !=null){
					os[i].close();
					os[i] =null;
				}
			}
		} catch (IOException ie){
			
		}
	}
	
	/**
	 * 读取应用内部文件为文本，可选解密。
	 * @param context 上下文
	 * @param fileName 文件名称
	 * @param decrypt 文件内容是否加密
	 * @return 文件的文本内容，有异常就返回null
	 */
	public static String readEncryptedFile(Context context, String fileName, boolean decrypt){
		InputStream stream =null;
		String text =null;
		try {
			stream =context.openFileInput(fileName);
			// The buffer is sized by available(). An empty file gives a 0-length buffer, and read
			// returns 0, which ends the loop.
			byte[] byteArray =new byte[stream.available()];
			while (stream.read(byteArray) > 0){

			}
			text =new String(byteArray, "utf-8");
			if(decrypt){
				text =CryptoUtils.decryptWithKey(text, "YOUR_DECRYPTION_KEY");
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any exception, including one from decryption, returns null instead of partial text.
			return null;
		} finally {
			closeInputStreams(stream);
		}
		
		return text;
	}

	public static Bitmap decodeBitmapFile(String filepath){
		Bitmap bitmap =null;
		if(filepath !=null){
			try {
				// Returns null for a null path, a missing file, or data that BitmapFactory cannot
				// decode.
				bitmap = BitmapFactory.decodeStream(new FileInputStream(filepath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static Bitmap decodeBitmapStream(InputStream inputStream){
		Bitmap bitmap =null;
		if(inputStream !=null){
			bitmap =BitmapFactory.decodeStream(inputStream);
		}
		return bitmap;
	}
	
	/**
	 * @return a name built from the current time, ending with ".png"
	 */
	public static String generateTimestampPngName(){
		// '-' and ':' are removed and spaces become '_', so a time text like "x-y z:w" becomes
		// "xy_zw.png".
		StringBuffer nameBuffer =new StringBuffer(TimeUtil.now().replaceAll("-", "").replace(":", "").replaceAll(" ", "_"));
		nameBuffer.append(".png");
		return nameBuffer.toString();
	}
	
	/**
	 * @param extension
	 * @return a name built from the current time, ending with "." + extension
	 */
	public static String generateTimestampName(String extension){
		StringBuffer nameBuffer =new StringBuffer(TimeUtil.now().replaceAll("-", "").replace(":", "").replaceAll(" ", "_"));
		nameBuffer.append("." + extension);
		return nameBuffer.toString();
	}
	
	@SuppressLint("NewApi")

    public static int getBitmapSize(Bitmap bitmap) {
    	if (null == bitmap) {
			return 0;
		}
    	
    	// getByteCount exists from API 12. Before that, the size is row bytes times height. For
    	// example, 100 px wide ARGB_8888 gives 400 row bytes, and 400 × 50 rows = 20000.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {// API 12
    		return bitmap.getByteCount();
    	} else {
    		return bitmap.getRowBytes() * bitmap.getHeight();
    	}
	}
	
	public static Drawable loadDrawable(String fileName){
		Drawable drawable =null;
		if(fileName !=null){
			File pic =new File(getExternalDir(), fileName);
			FileInputStream fis =null;
			try {
				fis =new FileInputStream(pic);
				if(fis !=null){
					drawable =ImageConverter.getInstance().streamToDrawable(fis);
				}
			} catch (FileNotFoundException e) {
			} finally {
				closeInputStreams(fis);
			}
		} 
		return drawable;
	}

    public static Bitmap loadBitmap(String fileName){
        Bitmap bitmap =null;
        if(fileName !=null){
            File pic =new File(getExternalDir(), fileName);
            FileInputStream fis =null;
            try {
                fis =new FileInputStream(pic);
                if(fis !=null){
                    bitmap =ImageConverter.getInstance().decodeBitmap(fis);
                }
            } catch (Exception e) {
                 e.printStackTrace();
            } finally {
                closeInputStreams(fis);
            }
        }
        return bitmap;
    }

    public static Bitmap toRoundedCorners(Bitmap bitmap, int pixels){
        // ARGB_4444 stores 2 bytes per pixel, which is half of ARGB_8888, at lower colour depth.
        Bitmap output =Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas =new Canvas(output);
        Paint paint =new Paint();
        final Rect originRect =new Rect(0,0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF =new RectF(originRect);
        final float roundedPixels =pixels;
        paint.setAntiAlias(true);
        // Clearing to transparent keeps the area outside the rounded mask see-through.
        canvas.drawARGB(0,0,0,0);
        paint.setColor(Color.WHITE);
        // pixels is the corner radius on both axes, and the white shape acts only as an alpha
        // mask.
        canvas.drawRoundRect(rectF, roundedPixels, roundedPixels,paint);
        // SRC_IN keeps bitmap pixels only where the mask already drew, which cuts the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, originRect, originRect, paint);
        return output;
    }

    /**
     * Serializes the specified object to a file.
     *
     * @param object
     * @param fileName
     * @return true if serialization succeeds, otherwise return false.
     */
    public static boolean serializeObject(Object object, String fileName){
        OutputStream fos =null;
        ObjectOutputStream oos =null;
        boolean succeeds =false;
        try {
            fos =new FileOutputStream(fileName);
            oos =new ObjectOutputStream(fos);
            oos.writeObject(object);
            succeeds =true;
        } catch (Exception ex){
            ex.printStackTrace();
            succeeds =false;
        } finally {
            // oos is closed before fos so the object stream flushes its buffered bytes into fos
            // first. An object that is not Serializable makes writeObject throw, and the method
            // returns false.
            closeOutputStreams(oos, fos);
        }
        return succeeds;
    }

    /**
     * Deserializes an object from a file.
     *
     * @param fileName
     * @return the object which is restored from file.
     */
    public static Object deserializeObject(String fileName){
        ObjectInputStream ois =null;
        Object object =null;
        FileInputStream fis =null;
        try {
            fis =new FileInputStream(fileName);
            ois =new ObjectInputStream(fis);
            object =ois.readObject();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            closeInputStreams(ois, fis);
        }
        return object;
    }

    /**
     * Save Parcelable objects to file.
     * @param context The application context.
     * @param fileName The saved file name.
     * @param parcelables The parcelables.
     * @return true If success, otherwise false.
     */
    @SuppressLint("Recycle")
    public static boolean saveParcelableList(Context context, String fileName, List<Parcelable> parcelables){
        boolean succeeds =false;
        FileOutputStream fos =null;
        try {
            // This check is false only for a null list. In that case nothing is written and false
            // is returned.
            if(parcelables instanceof List<?>){
                fos =context.openFileOutput(fileName, Context.MODE_PRIVATE);
                final Parcel parcel =Parcel.obtain();

                // Items are written with writeList and read back with readArrayList in
                // loadParcelableList, and the two must stay paired.
                parcel.writeList(parcelables);
                fos.write(parcel.marshall());

                succeeds =true;
            }
        } catch (FileNotFoundException fe){
            fe.printStackTrace();
        } catch (IOException ie){
            ie.printStackTrace();
        } finally{
            closeOutputStreams(fos);
        }
        return succeeds;
    }

    /**
     * Load a list of Parcelable objects from file.
     * @param context The application context.
     * @param fileName
     * @param classLoader
     * @return The list that contains parcelables.
     */
    @SuppressLint("Recycle")
    public static List<Parcelable> loadParcelableList(Context context, String fileName, ClassLoader classLoader){
        List<Parcelable> parcelables =null;
        FileInputStream inputStream =null;
        ByteArrayOutputStream baos =null;
        try {
            inputStream =context.openFileInput(fileName);
            if(inputStream !=null){
                baos =new ByteArrayOutputStream();
                int nread =0;
                byte[] buffer =new byte[4096];
                while((nread =inputStream.read(buffer)) != -1){
                    baos.write(buffer, 0, nread);
                }

                final byte[] rawData =baos.toByteArray();
                final Parcel parcel =Parcel.obtain();

                parcel.unmarshall(rawData, 0, rawData.length);
                // unmarshall leaves the data position at the end. Without rewinding to 0,
                // readArrayList would read nothing.
                parcel.setDataPosition(0);
                // classLoader is used to find the Parcelable classes stored in the list.
                parcelables =parcel.readArrayList(classLoader);
            }
        } catch (FileNotFoundException fe){
            fe.printStackTrace();
        } catch (IOException ie){
            ie.printStackTrace();
        } finally {
            closeInputStreams(inputStream);
            closeOutputStreams(baos);
        }
        return parcelables;
    }


	/**
	 * 将String字符串写入指定文件。
	 * 
	 * @param str 字符串
	 * @param file 指定文件
	 * @return 成功返回true；失败返回false
	 */
	public static boolean writeStringToFile(String str,File file){
		FileOutputStream fos =null;
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			// Encoding uses the platform default charset, which matches readFileToString.
			fos.write(str.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally{
			closeOutputStreams(fos);
		}
		return true;
	}
	
	/**
	 * 将指定文件内容读取出来并以String类型进行返回。
	 * 
	 * @param file 指定文件
	 * @return 指定文件对应的字符串，有异常就返回null
	 */
	public static String readFileToString(File file){
		FileInputStream fis =null;
		String str = null;
		try {
			// A null or missing file returns null, and an empty file returns "". Bytes are decoded
			// with the platform default charset.
			if(file !=null && file.exists()){
				fis = new FileInputStream(file);
				if(fis !=null){
					byte[] bytes = new byte[1024];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int lenth = 0;
					while((lenth = fis.read(bytes)) != -1){
						baos.write(bytes, 0, lenth);
					}
					fis.close();
					baos.close();
					str = new String(baos.toByteArray());
				}
			}
			return str;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			closeInputStreams(fis);
		}
	}

}
