/*
 * Extracts every file entry of a zip archive into an output directory, creating the directory and
 * any needed subfolders, then deletes the archive. Entries whose resolved path falls outside the
 * output directory are skipped. The boolean result reports whether the archive opened, was
 * non-empty and was read through without an exception.
 */
package com.bellevex.updatelib;

import android.content.Context;

import com.evtalio.dafylib.util.FileUtil;
import com.evtalio.ziru.util.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractorUtils {

	private static final String TAG = "ZipExtractorUtil";

	/**
	 * 功能：开始工作
	 */
	public static boolean doZipExtractorWork(final String file,
			final String outPath, Context context) {

		boolean isZip = false;
		File zipFile = new File(file);
		File desDir = new File(outPath);

		if (desDir.exists()) {
			// 如果已存在 不处理
		} else {
			// 先创建目录
			desDir.mkdirs();
		}

		File outDir = new File(outPath);
		if (!outDir.exists()) {
			desDir.mkdirs();
			if (!outDir.mkdirs()) {
				// 创建失败
			}
		}

		isZip = unzip(context, file, zipFile, outDir);
		return isZip;
	}

	/**
	 * Returns false when zipFile cannot be opened, has zero available bytes or fails on any entry,
	 * and true otherwise. Once the archive is found non-empty, zipPath is deleted in finally
	 * whether or not extraction succeeded.
	 */
	private static boolean unzip(Context context, String zipPath,
			File zipFile, File outDir) {
		boolean isZip = true;

		if (zipFile == null) {
			AppLogger.logError("erro", "没有压缩文件");
			isZip = false;
		} else {

			FileInputStream fis = null;
			int file_size = 0;
			try {
				fis = new FileInputStream(zipFile);
				// available() here serves only as an emptiness check, and an empty or unopenable
				// file returns false without being deleted.
				file_size = fis.available(); // 获得文件的总字节数
			} catch (Exception e) {
				e.printStackTrace();
				isZip = false;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (file_size == 0) {
				isZip = false;
				AppLogger.logError("erro", "没有压缩文件");
			} else {

				ZipFile zip = null;
				try {
					long currentSize = 0l;
					zip = new ZipFile(zipFile);

					getOriginalSize(zip);

					for (Enumeration<? extends ZipEntry> entries = zip
							.entries(); entries.hasMoreElements();) {
						ZipEntry entry = entries.nextElement();

						if (entry.isDirectory()) {
							// 文件夹
						} else {

							InputStream is;
							FileOutputStream fos;

							// Backslashes become forward slashes, so entry names with Windows
							// separators still create subfolders.
							String new_name = entry.getName().replace("\\", "/");
							// The canonical path must lie under outDir plus a separator. An entry
							// like ../x resolves elsewhere and is skipped, and the separator keeps
							// a sibling such as out2 from passing for out.
							final File f = new File(outDir, new_name);
							// 跳过解压路径超出目标目录的条目
							if (!f.getCanonicalPath().startsWith(
									outDir.getCanonicalPath() + File.separator)) {
								continue;
							}
							// Parent folders are created for each file, so it does not matter
							// whether directory entries come first or exist at all.
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							fos = new FileOutputStream(f);
							is = zip.getInputStream(entry);

							// copy closes both streams, and fos is closed through its buffered
							// wrapper.
							int ct = copy(is, fos);

							currentSize += ct;

							fos.close();

						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					isZip = false;
				} finally {
					// 删除 压缩文件
					if (null != zipPath) {
						if (FileUtil.deleteFileByPath(zipPath)) {
							AppLogger.logError(TAG, "删除解压完的压缩包成功 + "
									+ zipPath);
						} else {
							AppLogger.logError(TAG, "删除解压完的压缩包失败 + "
									+ zipPath);
						}
					}
					// 关闭压缩文件
					if (zip != null) {
						try {
							zip.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return isZip;
	}

	/**
	 * Adds up the uncompressed sizes of all entries, skipping any whose size is unknown, where
	 * getSize returns -1.
	 */
	private static long getOriginalSize(ZipFile file) {
		Enumeration<? extends ZipEntry> entries = file.entries();
		long originalSize = 0l;
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			originalSize = (entry.getSize() >= 0) ? originalSize
					+ entry.getSize() : originalSize;
		}
		return originalSize;
	}

	/**
	 * Copies input to output through 8192-byte buffers and returns the number of bytes copied.
	 * Both streams are closed in every case and an IOException is passed on; count is an int, so
	 * it wraps above Integer.MAX_VALUE bytes.
	 */
	private static int copy(InputStream input, OutputStream output) throws IOException {
		final byte[] buffer = new byte[8192];
		int count = 0;
		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				input, 8192);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
				output, 8192);
		int n = 0;
		try {
			while ((n = bufferedInputStream.read(buffer, 0, 8192)) != -1) {
				bufferedOutputStream.write(buffer, 0, n);
				count += n;
			}
			bufferedOutputStream.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				bufferedOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return count;
	}
}
