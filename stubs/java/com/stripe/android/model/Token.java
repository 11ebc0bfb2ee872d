// Part of the billing stand-in for the Stripe Android SDK (com.stripe.android.model): the card service cannot be
// reached from here. A token made locally by Stripe.createToken for a valid card.
package com.stripe.android.model;

public class Token {

    private final String id;
    private final Card card;

    public Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    /** The card the token stands for (its brand and last 4 digits). */
    public Card getCard() {
        return card;
    }
}
