/*
 * Supplies the booth type and booth size choices as new mutable lists, each starting with an empty
 * entry.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class Booths {
    public static ArrayList<String>initBoothTypes(){
        ArrayList<String> boothTypes = new ArrayList<>();
        boothTypes.addAll(Arrays.asList("",  "Artist",  "Vendor"));
        return boothTypes;
    }

    public static ArrayList<String>initBoothSizes(){
        ArrayList<String> boothSizes = new ArrayList<>();
        boothSizes.addAll(Arrays.asList("",  "Single",  "Double", "Triple"));
        return boothSizes;
    }
}
