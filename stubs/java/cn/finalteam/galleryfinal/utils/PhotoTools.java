package cn.finalteam.galleryfinal.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the photo picker library's media scanner (served by no registry): it reads the
 * device's image table and groups the photos by folder.
 */
public class PhotoTools {

    /**
     * Folder 0 holds every photo, newest first; one folder per bucket follows, in the order their
     * newest photo comes. Each cover is the folder's newest photo. A photo already in selected is
     * listed as that same object.
     */
    public static List<PhotoFolderInfo> getAllPhotoFolder(Context context, List<PhotoInfo> selected) {
        List<PhotoFolderInfo> folders = new ArrayList<>();
        PhotoFolderInfo all = new PhotoFolderInfo(context.getString(R.string.all_photo), new ArrayList<PhotoInfo>());
        folders.add(all);
        Map<String, PhotoFolderInfo> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return folders;
        }
        try {
            while (cursor.moveToNext()) {
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                photo.setPhotoPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                for (PhotoInfo chosen : selected) {
                    if (photo.getPhotoPath().equals(chosen.getPhotoPath())) {
                        photo = chosen;
                    }
                }
                add(all, photo);
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                PhotoFolderInfo bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new PhotoFolderInfo(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                            new ArrayList<PhotoInfo>());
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

    private static void add(PhotoFolderInfo folder, PhotoInfo photo) {
        if (folder.getCoverPhoto() == null) {
            folder.setCoverPhoto(photo);
        }
        folder.getPhotoList().add(photo);
    }
}
