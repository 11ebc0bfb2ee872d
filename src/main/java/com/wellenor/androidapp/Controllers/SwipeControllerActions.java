package com.wellenor.androidapp.Controllers;

// Receives the taps on the buttons that SwipeController shows under a row swiped to the left.
public interface SwipeControllerActions {

    /**
     * position is the row's adapter position; buttonIndex is the tapped button's index in the list
     * that SwipeControllerItem.onItemButtons returned for that row.
     */
    void onRightClicked(int position, int buttonIndex);
}
