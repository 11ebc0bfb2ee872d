package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

// Month names for the convention filter.
public class Months {
    /**
     * "All" at index 0, then the twelve English month names that ConventionTabFragment maps to
     * month numbers.
     */
    public static ArrayList<String> initMonths2() {
        ArrayList<String> months = new ArrayList<>();
        months.addAll(Arrays.asList("All", "January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"));
        return months;
    }
}
