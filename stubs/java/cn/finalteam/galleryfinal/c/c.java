package cn.finalteam.galleryfinal.c;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.b.a;
import cn.finalteam.galleryfinal.b.b;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the photo picker library's media scanner (served by no registry): it reads the
 * device's image table and groups the photos by folder.
 */
public class c {

    /**
     * Folder 0 holds every photo, newest first; one folder per bucket follows, in the order their
     * newest photo comes. Each cover is the folder's newest photo. A photo already in selected is
     * listed as that same object.
     */
    public static List<a> a(Context context, List<b> selected) {
        List<a> folders = new ArrayList<>();
        a all = new a(context.getString(R.string.all_photo), new ArrayList<b>());
        folders.add(all);
        Map<String, a> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return folders;
        }
        try {
            while (cursor.moveToNext()) {
                b photo = new b();
                photo.setPhotoId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                photo.setPhotoPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                for (b chosen : selected) {
                    if (photo.getPhotoPath().equals(chosen.getPhotoPath())) {
                        photo = chosen;
                    }
                }
                add(all, photo);
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                a bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new a(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                            new ArrayList<b>());
                    buckets.put(bucketId, bucket);
                }
                add(bucket, photo);
            }
        } finally {
            cursor.close();
        }
        folders.addAll(buckets.values());
        return folders;
    }

    private static void add(a folder, b photo) {
        if (folder.getCoverPhoto() == null) {
            folder.setCoverPhoto(photo);
        }
        folder.getPhotoList().add(photo);
    }
}
