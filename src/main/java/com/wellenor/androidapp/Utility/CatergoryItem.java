/*
 * Pairs a category label with a drawable resource id, and holds two fixed arrays of such items.
 * The filter array repeats the main array with an extra "All" entry in front. As a result, index i
 * in the filter matches index i - 1 in the main array.
 */
package com.wellenor.androidapp.Utility;

import com.wellenor.androidapp.R;

public class CatergoryItem {
    private String name;
    /**
     * A drawable resource id from R, not a bitmap.
     */
    private int    image;

    public CatergoryItem(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    /**
     * The order here sets the order shown; any change must be mirrored in sCatergoryItemsFilter to
     * keep the one-position offset.
     */
    public static final CatergoryItem[] sCatergoryItems = {
            new CatergoryItem("Trap", R.drawable.trapiconcat),
            new CatergoryItem("Pop / Ballad", R.drawable.popcat),
            new CatergoryItem("Rock", R.drawable.rockcat),
            new CatergoryItem("Freestyle", R.drawable.dancescat),
            new CatergoryItem("Tropical", R.drawable.tropicalcat),
            new CatergoryItem("R&B", R.drawable.randbcat),
            new CatergoryItem("Gospel", R.drawable.gospalcat),
            new CatergoryItem("Model", R.drawable.modelcat),
            new CatergoryItem("Dance", R.drawable.salsacat),
            new CatergoryItem("Comedy", R.drawable.comedy),
            new CatergoryItem("Shamar Awards", R.drawable.trofeo),
            new CatergoryItem("Senior Prom 1", R.drawable.seniorprom1),
            new CatergoryItem("Senior Prom 2", R.drawable.eladio)
    };

    /**
     * Entry 0 is "All", and each later entry equals sCatergoryItems at one index lower.
     */
    public static final CatergoryItem[] sCatergoryItemsFilter = {
            new CatergoryItem("All", R.drawable.all),
            new CatergoryItem("Trap", R.drawable.trapiconcat),
            new CatergoryItem("Pop / Ballad", R.drawable.popcat),
            new CatergoryItem("Rock", R.drawable.rockcat),
            new CatergoryItem("Freestyle", R.drawable.dancescat),
            new CatergoryItem("Tropical", R.drawable.tropicalcat),
            new CatergoryItem("R&B", R.drawable.randbcat),
            new CatergoryItem("Gospel", R.drawable.gospalcat),
            new CatergoryItem("Model", R.drawable.modelcat),
            new CatergoryItem("Dance", R.drawable.salsacat),
            new CatergoryItem("Comedy", R.drawable.comedy),
            new CatergoryItem("Shamar Awards", R.drawable.trofeo),
            new CatergoryItem("Senior Prom 1", R.drawable.seniorprom1),
            new CatergoryItem("Senior Prom 2", R.drawable.eladio)
    };
}
