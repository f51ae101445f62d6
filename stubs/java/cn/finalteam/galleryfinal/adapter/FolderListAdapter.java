package cn.finalteam.galleryfinal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;

import java.util.List;

/**
 * Stand-in for the photo picker library's folder list adapter (served by no registry): one row a
 * folder with its cover, name and photo count, and a tick on the chosen folder (the first one
 * until another is chosen).
 */
public class FolderListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<PhotoFolderInfo> folders;
    private PhotoFolderInfo selected;

    public FolderListAdapter(Activity activity, List<PhotoFolderInfo> folders, FunctionConfig config) {
        this.activity = activity;
        this.folders = folders;
    }

    public PhotoFolderInfo getSelectFolder() {
        return selected;
    }

    public void setSelectFolder(PhotoFolderInfo folder) {
        selected = folder;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public PhotoFolderInfo getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.gf_adapter_folder_list_item, parent, false);
        PhotoFolderInfo folder = folders.get(position);
        int count = folder.getPhotoList() == null ? 0 : folder.getPhotoList().size();
        ((TextView) row.findViewById(R.id.tv_folder_name)).setText(folder.getFolderName());
        ((TextView) row.findViewById(R.id.tv_photo_count)).setText(activity.getString(R.string.folder_photo_size, count));
        ImageView cover = (ImageView) row.findViewById(R.id.iv_cover);
        if (folder.getCoverPhoto() == null) {
            cover.setImageResource(R.drawable.ic_gf_default_photo);
        } else {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.gf_folder_cover_size);
            GalleryFinal.getCoreConfig().getImageLoader().displayImage(folder.getCoverPhoto().getPhotoPath(), cover, size, size);
        }
        boolean chosen = selected == null ? position == 0 : folder == selected;
        row.findViewById(R.id.iv_folder_check).setVisibility(chosen ? View.VISIBLE : View.GONE);
        return row;
    }
}
