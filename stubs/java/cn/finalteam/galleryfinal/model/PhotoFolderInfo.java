package cn.finalteam.galleryfinal.model;

import java.util.List;

/**
 * Stand-in for the photo picker library's photo folder (served by no registry): its name, its
 * photos and the cover shown in the folder list.
 */
public class PhotoFolderInfo {

    private final String folderName;
    private List<PhotoInfo> photoList;
    private PhotoInfo coverPhoto;

    public PhotoFolderInfo(String folderName, List<PhotoInfo> photoList) {
        this.folderName = folderName;
        this.photoList = photoList;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoInfo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }
}
