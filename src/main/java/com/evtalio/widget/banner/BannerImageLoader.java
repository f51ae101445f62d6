package com.evtalio.widget.banner;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts the image of one banner item into its ImageView.
 */
public interface BannerImageLoader {
    void displayImage(Context context, Object path, ImageView imageView);
}
