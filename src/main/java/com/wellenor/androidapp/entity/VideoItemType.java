/*
 * Marks a list item as either a video or a content entry.
 */
package com.wellenor.androidapp.entity;

public enum VideoItemType {

    VIDEO,
    CONTENT
}
