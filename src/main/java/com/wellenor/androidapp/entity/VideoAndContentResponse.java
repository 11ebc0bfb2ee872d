/*
 * Reports whether more videos and more contents remain to load; both flags are false until set.
 */
package com.wellenor.androidapp.entity;

public class VideoAndContentResponse {

    private boolean hasMoreVideos;
    private boolean hasMoreContents;

    public boolean hasMoreContents() {
        return hasMoreContents;
    }

    public void setHasMoreContents(boolean hasMoreContents) {
        this.hasMoreContents = hasMoreContents;
    }

    public boolean hasMoreVideos() {
        return hasMoreVideos;
    }

    public void setHasMoreVideos(boolean hasMoreVideos) {
        this.hasMoreVideos = hasMoreVideos;
    }
}
