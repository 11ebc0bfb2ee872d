/*
 * Computes whole years of age from a birth date against the current time in the default calendar.
 */
package com.wellenor.androidapp.Utility;

import java.util.Calendar;
import java.util.Date;

public class DateAge {
    public static int getAge(Date dateOfBirth) {
        int age = 0;
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(dateOfBirth);
        // A birth instant later than now throws IllegalArgumentException.
        if (born.after(now)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }
        age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One is subtracted while this year's birthday is still ahead. Born in month 5 on day 20
        // and checked in month 5 on day 10, the year difference drops by one.
        if (born.get(Calendar.MONTH) > now.get(Calendar.MONTH)) {
            age--;
        } else if (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && born.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }
}
