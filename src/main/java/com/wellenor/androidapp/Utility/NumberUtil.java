/*
 * Formats numbers as US currency or as plain text, rounds to cents, and reads cents back out of
 * formatted strings. textWatcherCurrency joins the last two: on each edit it turns the field's
 * digits into cents and writes the text back through currencyUS.
 */
package com.wellenor.androidapp.Utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtil {
    /**
     * One shared currency formatter for all calls.
     */
    private static NumberFormat formatUS = NumberFormat.getCurrencyInstance(Locale.US);

    public static String currencyUS(Double number) {
        return formatUS.format(number).trim();
    }
    public static String currencyUS(Number number) {
        // Only this overload maps null to "$0.00"; the Double and String overloads have no such
        // check.
        if (number == null) {
            return "$0.00";
        }
        return formatUS.format(number).trim();
    }
    public static String currencyUS(String number) {
        // The string must be a plain number that Double.parseDouble accepts, so "$5.00" is not
        // valid input here.
        Double convert = Double.parseDouble(number);
        return formatUS.format(convert).trim();
    }
    public static String integer(int number) {
        return ("" + number).trim();
    }
    public static String integer(Double number) {
        return ("" + number).trim();
    }
    public static String integer(Number number) {
        return ("" + number).trim();
    }

    public static Double roundTwoDecimal(Double number) {
        // 1.236 times 100 gives 123.6, which rounds to 124, and 124 / 100 gives 1.24.
        return Math.round(number * 100) / 100D;
    }
    public static Double roundTwoDecimal(Number number) {
        return Math.round(number.doubleValue() * 100) / 100D;
    }
    public static Double getDoubleFromString(String number){
        // Keeps digits only and reads them as cents: "$12.34" gives "1234", and 1234.0 / 100 gives
        // 12.34. The digits have to fit an int.
        String digits = number.replaceAll("\\D+","");
        Integer cents = Integer.valueOf(digits);
        String centsText = cents +".00";
        return Double.valueOf(centsText)/100;
    }

    public static TextWatcher textWatcherCurrency() {
        return new TextWatcher() {
            // Set while the text is rewritten below, whose clear and append call this watcher again.
            boolean rewriting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if (rewriting || s.length() == 0) return;
                Log.e("TextWatcherTest", "afterTextChanged:\t" + s.toString());
                // Each keystroke shifts the amount one digit: typing 5 after "$12.34" gives digits
                // 12345, so "$123.45".
                String currencyUS = NumberUtil.currencyUS(getDoubleFromString(s.toString()));
                rewriting = true;
                s.clear();
                s.append(currencyUS);
                rewriting = false;
            }
        };
    }
}
