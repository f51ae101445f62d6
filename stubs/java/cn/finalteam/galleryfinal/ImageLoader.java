package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Stand-in for the photo picker library's image loader (served by no registry): it decodes a
 * thumbnail no larger than about the asked size and keeps the thumbnails in memory until
 * clearMemoryCache().
 */
public class ImageLoader {

    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    public void displayImage(String path, ImageView imageView, int width, int height) {
        String key = path + "@" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        if (bitmap == null) {
            imageView.setImageResource(R.drawable.ic_gf_default_photo);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void clearMemoryCache() {
        cache.evictAll();
    }
}
