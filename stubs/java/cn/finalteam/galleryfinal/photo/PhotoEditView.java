package cn.finalteam.galleryfinal.photo;

import android.app.Activity;
import android.widget.FrameLayout;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Stand-in for the photo picker library's edit screen (served by no registry). TakePhotoManager
 * builds it only when editing is on, which nothing turns on, so it shows nothing.
 */
public class PhotoEditView extends FrameLayout {

    public PhotoEditView(Activity activity, List<PhotoInfo> photos) {
        super(activity);
    }
}
