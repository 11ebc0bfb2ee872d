/*
 * Returns a new resizable three-entry option list.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class ArtistsPerBooth {

    public static ArrayList<String> initArtistsPerBooth() {
        ArrayList<String> list = new ArrayList<>();
        // An empty string sits at index 0, so "1" is at index 1 and "2" is at index 2.
        list.addAll(Arrays.asList(
                "",
                "1",
                "2"));

        return list;
    }

}
