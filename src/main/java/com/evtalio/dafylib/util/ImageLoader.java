/*
 * Thin static wrappers over Glide that load a URL string, a resource id or a File into an
 * ImageView, some with a placeholder resource shown while loading. The overloads differ in what
 * Glide is bound to, a Context, an Activity or a support Fragment, which ties each request to that
 * component's lifecycle.
 */
package com.evtalio.dafylib.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoader {
    // 通过图片路径获取图片
    public static void loadUrlInto(Context context,String url, ImageView imageView) {
        // Glide loads asynchronously, so this returns before the image appears in the view.
        Glide.with(context).load(url).into(imageView);
    }
    // 通过图片ID获取图片
    public static void loadResourceInto(Context context,int resourceId, ImageView imageView) {
        Glide.with(context).load(resourceId).into(imageView);
    }

    // 通过图片ID获取图片
    public static void loadFragmentResourceInto(Fragment fragment, int resourceId, ImageView imageView) {
        // Binding to the fragment pauses or clears the request along with that fragment's
        // lifecycle.
        Glide.with(fragment).load(resourceId).into(imageView);
    }

    // 通过图片路径获取图片，指定默认图
    public static void loadUrlWithPlaceholder(Context context,String url, int placeHolder, ImageView imageView) {
        // placeHolder is a drawable resource id that Glide shows in the view until the URL
        // finishes loading.
        Glide.with(context).load(url).placeholder(placeHolder).into(imageView);
    }

    public static void loadActivityUrlInto(Activity activity,String url, ImageView imageView) {
        Glide.with(activity).load(url).into(imageView);
    }

    public static void loadActivityUrlWithPlaceholder(Activity activity, String url, int placeHolder, ImageView imageView) {
        Glide.with(activity).load(url).placeholder(placeHolder).into(imageView);
    }

    public static void loadActivityFileWithPlaceholder(Activity activity,File file, int placeHolder, ImageView imageView) {
        Glide.with(activity).load(file).placeholder(placeHolder).into(imageView);
    }

    public static void loadFragmentUrlWithPlaceholder(Fragment fragment, String url, int placeHolder, ImageView imageView) {
        Glide.with(fragment).load(url).placeholder(placeHolder).into(imageView);
    }

    public static void loadFragmentUrlInto(Fragment fragment, String url,ImageView imageView) {
        Glide.with(fragment).load(url).into(imageView);
    }
}
