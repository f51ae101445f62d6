package com.evtalio.bean;

import java.io.Serializable;

/**
 * One banner of the home page: the image address, the page it links to and its title. toString
 * covers every field, so two lists compare equal as text only when nothing shown has changed.
 */
public class IndexBanner implements Serializable {

    private String imageUrl;
    private String linkUrl;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "IndexBanner{imageUrl=" + imageUrl + ", linkUrl=" + linkUrl + ", title=" + title + "}";
    }
}
