/*
 * Turns a file into a Uri that other apps can open, via FileProvider from API 24 and a plain file
 * Uri below that, and makes time-based photo names.
 */
package com.android.ziru;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {



    public static Uri getUri(Context context, File file) {

        Uri imageUri;

        if (Build.VERSION.SDK_INT >= 24) {

            imageUri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".fileprovider", file);

        } else {

            imageUri = Uri.fromFile(file);

        }
        return imageUri;
    }


    public static String createPhotoFileName() {

        // Millisecond count plus .png, so two calls within the same millisecond return the same
        // name.
        return new StringBuffer().append(System.currentTimeMillis()).append(".png").toString();

    }

}
