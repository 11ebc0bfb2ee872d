/*
 * Wraps the video upload data; this class never assigns it itself.
 */
package com.wellenor.androidapp.entity;

public class UploadVideoResponse {

    private UploadVideoResponseData data;

    public UploadVideoResponseData getData() {
        return data;
    }
}
