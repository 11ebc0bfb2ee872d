/*
 * Receives the rating chosen when the rating dialog is confirmed.
 */
package com.wellenor.androidapp.popups;

public interface DialogRatingListener {
    void onRating(int rate);
}
