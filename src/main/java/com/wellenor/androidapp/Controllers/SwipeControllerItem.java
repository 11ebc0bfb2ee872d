package com.wellenor.androidapp.Controllers;

import java.util.List;

// Tells SwipeController which buttons a row shows when swiped and how wide (in pixels) they are.
public interface SwipeControllerItem {

    /**
     * Buttons of the row at position, from left to right. Their order gives the buttonIndex passed
     * to SwipeControllerActions.onRightClicked.
     */
    List<SwipeControllerButton> onItemButtons(int position);

    /**
     * Width in pixels the row opens to. 0 (or no buttons) means the row cannot be swiped.
     */
    float onSwipingWidthSpace(int position);
}
