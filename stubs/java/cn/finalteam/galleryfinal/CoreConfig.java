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
public class CoreConfig {

    public static class Builder {
        private final ImageLoader imageLoader;
        private final ThemeConfig theme;
        private FunctionConfig functionConfig;
        private AbsListView.OnScrollListener scrollListener;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            this.imageLoader = imageLoader;
            this.theme = theme;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        /** The screen animation flag: the forms here open through the engine, which animates them. */
        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener scrollListener) {
            this.scrollListener = scrollListener;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }

    private final ImageLoader imageLoader;
    private final ThemeConfig theme;
    private final FunctionConfig functionConfig;
    private final AbsListView.OnScrollListener scrollListener;
    private final File takePhotoFolder;

    private CoreConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        theme = builder.theme;
        functionConfig = builder.functionConfig;
        scrollListener = builder.scrollListener;
        takePhotoFolder = new File(Environment.getExternalStorageDirectory(), "DCIM/GalleryFinal");
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public File getTakePhotoFolder() {
        return takePhotoFolder;
    }

    public ThemeConfig getThemeConfig() {
        return theme;
    }

    public AbsListView.OnScrollListener getPauseOnScrollListener() {
        return scrollListener;
    }
}
