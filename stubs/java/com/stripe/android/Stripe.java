// The billing stand-in for the Stripe Android SDK (com.stripe.android.Stripe): the card service cannot be reached
// from here, so createToken makes no network call. It checks the card for real (number by Luhn and brand, expiry,
// CVC) and makes a token locally, whose id carries the brand and last 4 digits for the stand-in server to read:
// "tok_<brand, lower case, spaces as '-'>_<last4>_<24 random letters/digits>", e.g. tok_visa_4242_x8Jq...,
// tok_american-express_0005_....
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;
import java.util.Locale;

public class Stripe {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The publishable key is not used: nothing is sent anywhere. */
    public Stripe(Context context, String publishableKey) {
    }

    /** Calls back later on the main thread: onError for an invalid card, else onSuccess with a new token. */
    public void createToken(final Card card, final TokenCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!card.validateNumber()) {
                    callback.onError(new Exception("Your card's number is invalid."));
                } else if (!card.validateExpiryDate()) {
                    callback.onError(new Exception("Your card's expiration date is invalid."));
                } else if (!card.validateCVC()) {
                    callback.onError(new Exception("Your card's security code is invalid."));
                } else {
                    callback.onSuccess(new Token(newTokenId(card), card));
                }
            }
        });
    }

    private static String newTokenId(Card card) {
        StringBuilder id = new StringBuilder("tok_")
                .append(card.getBrand().toLowerCase(Locale.US).replace(' ', '-'))
                .append('_').append(card.getLast4()).append('_');
        for (int i = 0; i < 24; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }
}
