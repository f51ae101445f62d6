/*
 * Keeps downloaded images as files in a private cache folder, one file per url, and fills it in
 * the background. getInstance shares one cache; isCached and openStream read only what is already
 * on disk, while cacheImage queues a download on a single worker thread. The set of urls in
 * flight, locked on itself, keeps a url from being queued twice and is cleared when its download
 * ends, whether it worked or not.
 */
package com.evtalio.ziru.clientengine.form.cache;

import android.content.Context;

import com.evtalio.dafylib.util.HashUtil;
import com.evtalio.ziru.util.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File cache of the images that web pages load: one file per url under the app's cache folder.
 * A url that is not cached yet is downloaded in the background, so the page gets it from the
 * cache the next time.
 */
public class ImageCache {

    private static ImageCache instance;
    private final File dir;
    /**
     * One worker thread, so downloads run one after another in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Urls queued or downloading now; every access locks on this set, since callers and the worker
     * thread both touch it.
     */
    private final Set<String> loading = new HashSet<>();

    private ImageCache(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "ziruimage");
        dir.mkdirs();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    private File fileOf(String url) {
        return new File(dir, HashUtil.md5(url));
    }

    public boolean isCached(String url) {
        return fileOf(url).isFile();
    }

    /**
     * Null when the image is not in the cache.
     */
    public InputStream openStream(String url) {
        try {
            return new FileInputStream(fileOf(url));
        } catch (Exception e) {
            return null;
        }
    }

    public void cacheImage(final String url) {
        synchronized (loading) {
            // add returns false when the url is already in flight, so a second request while the
            // first is pending does nothing.
            if (!loading.add(url)) {
                return;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = fileOf(url);
                // The body goes to a .part file that is renamed only when complete, so isCached
                // and openStream never see a half-written image.
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    // Any other status stores nothing; the url can be asked for again later.
                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                        out.close();
                        in.close();
                        part.renameTo(file);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    AppLogger.logError("ImageCache", e.toString());
                    part.delete();
                } finally {
                    synchronized (loading) {
                        // Removed in finally, so a failed download can be retried by a later
                        // cacheImage call.
                        loading.remove(url);
                    }
                }
            }
        });
    }
}
