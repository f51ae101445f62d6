package cn.finalteam.galleryfinal.photo;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the photo picker library's multi-select screen (served by no registry). Only
 * TakePhotoManager.openPhotosMutiles builds it, and nothing calls that, so it shows nothing.
 */
public class PhotoSelectView extends FrameLayout {

    public PhotoSelectView(Activity activity) {
        super(activity);
    }
}
