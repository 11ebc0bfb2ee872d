/*
 * Callback with one method that reports a completion flag plus a video ParseFile and a thumbnail
 * ParseFile.
 */
package com.wellenor.androidapp.Interfaces;

import com.parse.ParseFile;

public interface SendVideoListener {
    void videoFinish(Boolean completed, ParseFile parseFile, ParseFile thumbnail);
}
