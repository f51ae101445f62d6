/*
 * Converts images between byte arrays, streams, Bitmaps and Drawables, and loads Bitmaps from a
 * content Uri, a file path or an HTTP URL. Bitmaps are written as PNG. The Drawable paths go
 * through drawableToBitmap, which draws the drawable onto a new ARGB_8888 bitmap of its intrinsic
 * size, and through bitmapToDrawable. Several decoding methods catch exceptions and return null.
 * Instance methods are used through one eagerly created shared instance; the file, URL and
 * byte-reading loaders are static.
 */
package com.evtalio.dafylib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图像转换工具类
 *
 */
public class ImageConverter {
    private static final String ioTag = "IOFormat";
    private static ImageConverter instance = new ImageConverter();

    public static ImageConverter getInstance() {
        if (instance == null) {
            instance = new ImageConverter();
        }
        return instance;
    }

    public InputStream toInputStream(byte[] byteArray) {
        return new ByteArrayInputStream(byteArray);
    }

    /**
     * Reads the stream to its end in 1 KB chunks and prints the trace and returns null on a read
     * error; the stream stays open, so the caller must close it.
     */
    public byte[] readBytes(InputStream stream) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        byte[] byteArray = null;

        try {
            int len;
            while ((len = stream.read(bytes, 0, bytes.length)) != -1) {
                result.write(bytes, 0, len);
            }

            byteArray = result.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    public InputStream bitmapToPngStream(Bitmap bitmap) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        return new ByteArrayInputStream(outStream.toByteArray());
    }

    public InputStream bitmapToStream(Bitmap bitmap, int compress) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // PNG ignores the compress quality, so this produces the same bytes as bitmapToPngStream
        // whatever value compress has.
        bitmap.compress(Bitmap.CompressFormat.PNG, compress, outStream);

        return new ByteArrayInputStream(outStream.toByteArray());
    }

    public Bitmap decodeBitmap(InputStream stream) {
        Bitmap bitmap = null;
        if (stream != null) {
            try {
                // decodeStream returns null for data it cannot decode, and any exception is
                // swallowed, so both cases give null.
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    public InputStream drawableToStream(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            return bitmapToPngStream(drawableToBitmap(drawable));
        }
    }

    public Drawable streamToDrawable(InputStream stream) {
        if (stream == null) {
            return null;
        } else {
            return bitmapToDrawable(decodeBitmap(stream));
        }
    }

    public byte[] drawableToBytes(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            return bitmapToBytes(drawableToBitmap(drawable));
        }
    }

    public Drawable bytesToDrawable(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        } else {
            return bitmapToDrawable(bytesToBitmap(byteArray));
        }
    }

    public byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

        return outStream.toByteArray();
    }

    public Bitmap bytesToBitmap(byte[] byteArray) {
        // An empty array returns null; a null array would throw, which is why bytesToDrawable
        // checks for null first.
        return byteArray.length != 0 ? BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length) : null;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic size must be positive: drawables that report -1, such as plain color
        // drawables, make createBitmap throw IllegalArgumentException.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    public Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * 根据Uri 加载图片
     * 先直接解码，失败时以byte方式再读取一次
     */
    public Bitmap loadBitmapFromUri(Context context, Uri selectedImageUri) {
        // First tries decodeStream. If that gives null, it reads whatever remains of the same
        // stream and decodes those bytes. It returns null if both attempts fail or the Uri is not
        // found. The finally block hands the stream to FileUtil.closeInputStreams on every exit
        // path, including the early returns.
        InputStream mInputStream = null;
        try {
            //读取图片的输入流
            mInputStream = context.getContentResolver().openInputStream(selectedImageUri);
            if (mInputStream != null) {
                final byte[] readAllBytes;
                Bitmap sourceBitmap = BitmapFactory.decodeStream(mInputStream);
                //如果一次性读取失败，尝试读取byte
                if (sourceBitmap == null) {
                    try {
                        readAllBytes = readAllBytes(mInputStream);
                        if (readAllBytes != null && readAllBytes.length > 0) {
                            sourceBitmap = BitmapFactory.decodeByteArray(readAllBytes, 0, readAllBytes.length);
                            if (sourceBitmap != null) {
                                return sourceBitmap;
                            }
                        }


                    } catch (Exception e) {
                        // 读取失败时返回null
                    }
                } else {
                    return sourceBitmap;
                }

            }

        } catch (FileNotFoundException e1) {
            // 文件不存在时返回null
        } finally {
            FileUtil.closeInputStreams(mInputStream);
        }
        return null;
    }

    public static Bitmap decodeFileToBitmap(final String filePath) {
        Bitmap bitmap = null;
        // A null or empty path returns null, and decodeFile returns null for files it cannot
        // decode.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    /**
     * Reads until end of stream and then closes inputStream as well, so the caller must not use
     * the stream afterwards.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = inputStream.read(buffer)) != -1; ) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inputStream.close();
        return bos.toByteArray();
    }

    public static Bitmap downloadBitmap(final String url) {
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection httpUrlConnection = null;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect timeout is set, 6 * 1000 = 6000 ms. On the Android main thread the
            // network call throws NetworkOnMainThreadException, which is caught here, so callers
            // get null; call this from a background thread. An HTTP error status makes
            // getInputStream throw, which also results in null.
            httpUrlConnection.setConnectTimeout(6 * 1000);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);
            InputStream inputStream = httpUrlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception ignored) {
        }

        return bitmap;
    }


}
