package cn.finalteam.galleryfinal;

import android.content.Context;
import android.os.Environment;
import android.widget.AbsListView;

import java.io.File;

/**
 * Stand-in for the photo picker library's core configuration (served by no registry): the image
 * loader, the theme, the function configuration, the grid's scroll listener and the folder the
 * camera saves into (DCIM/GalleryFinal on external storage).
 */
public class b_2 {

    public static class a {
        private final ImageLoader imageLoader;
        private final e theme;
        private c_2 functionConfig;
        private AbsListView.OnScrollListener scrollListener;

        public a(Context context, ImageLoader imageLoader, e theme) {
            this.imageLoader = imageLoader;
            this.theme = theme;
        }

        public a a(c_2 functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        /** The screen animation flag: the forms here open through the engine, which animates them. */
        public a a(boolean noAnimation) {
            return this;
        }

        public a a(PauseOnScrollListener scrollListener) {
            this.scrollListener = scrollListener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }

    private final ImageLoader imageLoader;
    private final e theme;
    private final c_2 functionConfig;
    private final AbsListView.OnScrollListener scrollListener;
    private final File takePhotoFolder;

    private b_2(a builder) {
        imageLoader = builder.imageLoader;
        theme = builder.theme;
        functionConfig = builder.functionConfig;
        scrollListener = builder.scrollListener;
        takePhotoFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/GalleryFinal");
    }

    public c_2 a() {
        return functionConfig;
    }

    public ImageLoader b() {
        return imageLoader;
    }

    public File c() {
        return takePhotoFolder;
    }

    public e f() {
        return theme;
    }

    public AbsListView.OnScrollListener h() {
        return scrollListener;
    }
}
