/*
 * Builds a new list of body-area labels on each call, so callers can change the returned list
 * without affecting any other caller.
 */
package com.wellenor.androidapp.Utility;

import java.util.ArrayList;
import java.util.Arrays;

public class Area {
    public static ArrayList<String> initArea() {
        // Copying into a new ArrayList makes the result resizable, unlike the fixed-size list that
        // Arrays.asList returns.
        ArrayList<String> area = new ArrayList<>();
        // There are 75 labels, ordered from head and face down through the neck and torso, then
        // the arms and legs, with right listed before left. Each label uses an en dash as its
        // separator, and the spacing around it varies. Any code that matches stored values against
        // these labels must therefore compare the exact strings.
        area.addAll(Arrays.asList(
                "Head – Top",
                "Head – Right",
                "Head – Left",
                "Head – Back",
                "Forehead – Center",
                "Forehead – Right",
                "Forehead – Left",
                "Ear – Right",
                "Ear – Left",
                "Eyebrow – Both",
                "Eyebrow – Right",
                "Eyebrow – Left",
                "Eyelid – Both",
                "Eyelid – Right",
                "Eyelid – Left",
                "Nose",
                "Lips",
                "Cheek – Right",
                "Cheek – Left",
                "Chin",
                "Neck – Full",
                "Neck – Front",
                "Neck –  Right",
                "Neck – Left",
                "Neck – Back",
                "Shoulder – Right",
                "Shoulder – Left",
                "Back – Full",
                "Back – Upper",
                "Back – Right",
                "Back – Left",
                "Back – Center",
                "Back – Lower",
                "Chest – Full",
                "Chest – Center",
                "Chest – Right",
                "Chest – Left",
                "Stomach  – Full",
                "Stomach  – Center",
                "Stomach  – Right",
                "Stomach  – Left",
                "Stomach  – Lower",
                "Buttock – Both",
                "Buttock – Right",
                "Buttock – Left",
                "Right Arm – Sleeve",
                "Right Arm – Armpit",
                "Right Arm – Bicep",
                "Right Arm – Forearm",
                "Right Arm – Elbow",
                "Right Arm – Wrist",
                "Right Arm – Hand",
                "Left Arm – Sleeve",
                "Left Arm – Armpit",
                "Left Arm – Bicep",
                "Left Arm – Forearm",
                "Left Arm – Elbow",
                "Left Arm – Wrist",
                "Left Arm – Hand",
                "Right Leg – Sleeve",
                "Right Leg – Hip",
                "Right Leg – Thigh",
                "Right Leg – Knee",
                "Right Leg – Calf",
                "Right Leg – Shin",
                "Right Leg – Ankle",
                "Right Leg – Foot",
                "Left Leg – Sleeve",
                "Left Leg – Hip",
                "Left Leg – Thigh",
                "Left Leg – Knee",
                "Left Leg – Calf",
                "Left Leg – Shin",
                "Left Leg – Ankle",
                "Left Leg – Foot"
        ));

        // Indexes follow the order above, so index 0 is "Head – Top" and index 74 is "Left Leg –
        // Foot".
        return area;
    }
}
