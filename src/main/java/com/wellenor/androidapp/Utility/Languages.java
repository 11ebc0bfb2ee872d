/*
 * Returns a new list of language choices whose first entry is a "-" placeholder.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class Languages {
    public static ArrayList<String>initLanguages(){
        ArrayList<String> language = new ArrayList<>();
        language.addAll(Arrays.asList("-", "English", "Spanish", "Mandarin", "Hindi", "Arabic", "Malay/Indonesian",
                "French", "Bengali", "Portuguese", "Russian", "German", "Japanese", "Lahnda/Punjabi", "Javanese", "Telegu", "Korean"));
        return language;
    }
}
