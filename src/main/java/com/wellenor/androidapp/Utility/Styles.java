/*
 * Returns a new list of tattoo style choices whose first entry is empty.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class Styles {
    public static ArrayList<String>initStyles(){
        ArrayList<String> style = new ArrayList<>();
        // The empty first entry stands for no choice, ahead of the named styles.
        style.addAll(Arrays.asList("",  "Traditional",  "B&G Realism",
                "Biomechanic",  "Black & Grey",  "Color Realism",  "Blackwork",  "Full Color",  "Geometric",
                "Illustrative",  "Lettering",  "Micro",  "Neo. Traditional",  "New School",  "Cover up",
                "Tribal",  "Portrait",  "Sketch Work",  "Surrealism",  "Trad. Japanese",  "Neo. Japanese",
                "Trash Polka",  "Watercolor"));
        return style;
    }
}
