// Part of the billing stand-in for the Stripe Android SDK (com.stripe.android): the card service cannot be reached
// from here, so cards are checked and tokens made locally. Told, on the main thread, the token or why there is none.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
