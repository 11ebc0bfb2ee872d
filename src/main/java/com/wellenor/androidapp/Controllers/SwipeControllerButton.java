package com.wellenor.androidapp.Controllers;

// One button drawn by SwipeController under a swiped row: its label and the label's colour.
public class SwipeControllerButton {

    public String title;
    public int textColor;
}
