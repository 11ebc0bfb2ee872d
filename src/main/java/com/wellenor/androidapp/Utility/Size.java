package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

// Tattoo sizes offered by the reference and request forms.
public class Size {
    /**
     * Index 0 is blank, like Budget and Styles, so real sizes start at index 1.
     */
    public static ArrayList<String> initSize() {
        ArrayList<String> size = new ArrayList<>();
        size.addAll(Arrays.asList("", "Tiny (under 1 in)", "Small (1-3 in)", "Medium (3-6 in)",
                "Large (6-10 in)", "Extra large (over 10 in)"));
        return size;
    }
}
