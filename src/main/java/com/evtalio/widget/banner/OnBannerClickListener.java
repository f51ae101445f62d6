package com.evtalio.widget.banner;

/**
 * position is the 0-based index of the tapped item in the list given to setImages.
 */
public interface OnBannerClickListener {
    void onBannerClick(int position);
}
