// Part of the billing stand-in for the Stripe Android SDK (com.stripe.android.model): the card service cannot be
// reached from here, so the card is checked locally: the number by the Luhn checksum and a known brand's prefix and
// length (Visa, MasterCard, American Express, Discover), the expiry month 1-12 and not past (a 2-digit year is
// 20YY; a card is good through its expiry month), the CVC 3 digits (4 for American Express).
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DISCOVER = "Discover";

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    /** Spaces and dashes in the number are ignored. */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    /** The brand the number's prefix names, or null for none of the known ones. */
    public String getBrand() {
        if (!isDigits(number)) {
            return null;
        }
        if (number.startsWith("4")) {
            return VISA;
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return AMERICAN_EXPRESS;
        }
        int prefix2 = prefix(2);
        int prefix4 = prefix(4);
        if ((prefix2 >= 51 && prefix2 <= 55) || (prefix4 >= 2221 && prefix4 <= 2720)) {
            return MASTERCARD;
        }
        int prefix3 = prefix(3);
        if (prefix4 == 6011 || (prefix3 >= 644 && prefix3 <= 649) || prefix2 == 65) {
            return DISCOVER;
        }
        return null;
    }

    public String getLast4() {
        return number.length() >= 4 ? number.substring(number.length() - 4) : number;
    }

    /** A known brand, a length that brand uses, and a good Luhn checksum. */
    public boolean validateNumber() {
        String brand = getBrand();
        if (brand == null) {
            return false;
        }
        int length = number.length();
        boolean lengthOk;
        switch (brand) {
            case VISA:
                lengthOk = length == 13 || length == 16 || length == 19;
                break;
            case AMERICAN_EXPRESS:
                lengthOk = length == 15;
                break;
            case MASTERCARD:
                lengthOk = length == 16;
                break;
            default: // Discover
                lengthOk = length >= 16 && length <= 19;
                break;
        }
        return lengthOk && luhn(number);
    }

    /** Month 1-12 and the expiry month not before the current one. */
    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12 || expYear < 0) {
            return false;
        }
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    /** 3 digits, or 4 for American Express. */
    public boolean validateCVC() {
        int wanted = AMERICAN_EXPRESS.equals(getBrand()) ? 4 : 3;
        return cvc.length() == wanted && isDigits(cvc);
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    private int prefix(int digits) {
        return number.length() >= digits ? Integer.parseInt(number.substring(0, digits)) : -1;
    }

    private static boolean isDigits(String s) {
        if (s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** From the right, every second digit is doubled (less 9 when over 9); the sum must end in 0. */
    private static boolean luhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
