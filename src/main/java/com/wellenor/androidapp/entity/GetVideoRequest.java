package com.wellenor.androidapp.entity;

/**
 * Video half of GetVideoAndContentRequest. Declares no fields, so an instance carries no request
 * data.
 */
public class GetVideoRequest {
}
