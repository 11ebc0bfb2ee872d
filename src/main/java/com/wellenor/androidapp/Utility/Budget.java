/*
 * Supplies the budget range labels as a new mutable list, led by an empty entry.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class Budget {
    public static ArrayList<String>initBudget(){
        ArrayList<String> budget = new ArrayList<>();
        budget.addAll(Arrays.asList("", "No budget", "Under $100", "$100-$200", "$200-$300", "$300-$400", "$400-$500", "$500-$1000"));
        return budget;
    }
}
