/*
 * Returns new lists of tattoo amount choices: one of named ranges, and one of counts.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class Tattoos {
    public static ArrayList<String>initTattoos(){
        ArrayList<String> tattoo = new ArrayList<>();
        tattoo.addAll(Arrays.asList("1 - 10",  "Over 10",  "25% Body Suit",
                "50% Body Suit",  "75% Body Suit", "Full Body Suit"));
        return tattoo;
    }

    public static ArrayList<String>initTattoos2(){
        ArrayList<String> amount = new ArrayList<>();

        // The list holds an empty entry, then "-", then "1" to "100", for 102 entries in all.
        amount.add("");
        amount.add("-");
        for (int i = 1; i <= 100; i++) {
            amount.add("" + i);
        }

        return amount;
    }
}
