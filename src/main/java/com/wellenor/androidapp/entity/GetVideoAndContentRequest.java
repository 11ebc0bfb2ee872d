/*
 * Bundles a video request and a content request so both travel together; each stays null until its
 * setter is called.
 */
package com.wellenor.androidapp.entity;

public class GetVideoAndContentRequest {

    private GetVideoRequest getVideoRequest;
    private GetContentRequest getContentRequest;

    public GetVideoRequest getGetVideoRequest() {
        return getVideoRequest;
    }

    public void setGetVideoRequest(GetVideoRequest getVideoRequest) {
        this.getVideoRequest = getVideoRequest;
    }

    public GetContentRequest getGetContentRequest() {
        return getContentRequest;
    }

    public void setGetContentRequest(GetContentRequest getContentRequest) {
        this.getContentRequest = getContentRequest;
    }
}
