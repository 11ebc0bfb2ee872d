/*
 * Returns a new list of gender choices whose first entry is empty.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;

public class Genders {

    public static ArrayList<String> initGenders() {
        ArrayList<String>gender = new ArrayList<>();

        gender.add(0, "");
        gender.add("Male");
        gender.add("Female");

        return gender;
    }
}
