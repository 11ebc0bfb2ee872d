/*
 * Holds the read-only signedRequest string returned for an avatar upload.
 */
package com.wellenor.androidapp.entity;

public class UploadAvatarResponseData {

    private String signedRequest;

    public String getSignedRequest() {
        return signedRequest;
    }
}
