package cn.finalteam.galleryfinal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Stand-in for the photo picker library's photo grid adapter (served by no registry): square
 * thumbnails three to a row, with a tick on each chosen photo.
 */
public class PhotoListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<PhotoInfo> photos;
    private final List<PhotoInfo> selected;
    private final int cellSize;

    public PhotoListAdapter(Activity activity, List<PhotoInfo> photos, List<PhotoInfo> selected,
             int screenWidth) {
        this.activity = activity;
        this.photos = photos;
        this.selected = selected;
        this.cellSize = screenWidth / 3;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public PhotoInfo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = activity.getLayoutInflater().inflate(R.layout.gf_adapter_photo_list_item, parent, false);
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        PhotoInfo photo = photos.get(position);
        GalleryFinal.getCoreConfig().getImageLoader().displayImage(photo.getPhotoPath(), (ImageView) cell.findViewById(R.id.iv_thumb), cellSize, cellSize);
        cell.findViewById(R.id.iv_check).setVisibility(selected.contains(photo) ? View.VISIBLE : View.GONE);
        return cell;
    }
}
