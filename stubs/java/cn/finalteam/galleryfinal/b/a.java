package cn.finalteam.galleryfinal.b;

import java.util.List;

/**
 * Stand-in for the photo picker library's photo folder (served by no registry): its name, its
 * photos and the cover shown in the folder list.
 */
public class a {

    private final String folderName;
    private List<b> photoList;
    private b coverPhoto;

    public a(String folderName, List<b> photoList) {
        this.folderName = folderName;
        this.photoList = photoList;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<b> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<b> photoList) {
        this.photoList = photoList;
    }

    public b getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(b coverPhoto) {
        this.coverPhoto = coverPhoto;
    }
}
