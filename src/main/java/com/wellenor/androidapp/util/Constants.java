package com.wellenor.androidapp.util;

/**
 * Class to save all the system constants
 */
public class Constants {

    /**
     * Neither base address ends with a slash.
     */
    public static final String SERVER_URL = "http://api-dev.example";
    public static final String VIDEO_URL = "https://s3.amazonaws.com/example-videos";

}
