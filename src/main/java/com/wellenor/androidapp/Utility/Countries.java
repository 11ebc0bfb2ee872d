/*
 * Builds sorted, de-duplicated lists of country display names from the locales the runtime
 * reports. The names are given in the language of the default locale.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Countries {

    public static ArrayList<String> initCountries() {
        ArrayList<String> countriesName = new ArrayList<>();

        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();

            // Many locales carry no country and give a blank name. Several locales share a country
            // (English and Spanish in the United States, say), so blanks and repeats are skipped;
            // contains makes the loop quadratic in the number of locales.
            if (country.trim().length() > 0 && !countriesName.contains(country)) {
                countriesName.add(country);
            }
        }
        Collections.sort(countriesName);
        return countriesName;
    }

    public static ArrayList<String> initCountries2() {
        ArrayList<String> countriesName = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();

            if (country.trim().length() > 0 && !countriesName.contains(country)) {
                countriesName.add(country);
            }
        }
        Collections.sort(countriesName);
        // "All" is inserted after sorting so it stays at index 0.
        countriesName.add(0, "All");
        return countriesName;
    }
}
