/*
 * Wraps the avatar upload data; this class never assigns it itself.
 */
package com.wellenor.androidapp.entity;

public class UploadAvatarResponse {

    private UploadAvatarResponseData data;

    public UploadAvatarResponseData getData() {
        return data;
    }
}
