/*
 * Holds static, process-wide state shared across screens: selected Parse objects, feed and
 * convention data, booth and appointment flags, and references to the home activity and feed
 * fragment. Screens pass data by setting these fields before starting the next screen, and the
 * receiver reads them back. clearAll resets a subset of the fields; the rest keep their values
 * until something assigns them again.
 */
package com.wellenor.androidapp.Utility;

import android.graphics.Bitmap;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.FeedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalVariables {
    //artist - artist
    public static ParseObject artist1SelectedForBooth;
    /**
     * Six fixed slots for the artists picked for a booth, separate from the artists list below.
     */
    public static ParseObject artist2SelectedForBooth;
    public static ParseObject artist3SelectedForBooth;
    public static ParseObject artist4SelectedForBooth;
    public static ParseObject artist5SelectedForBooth;
    public static ParseObject artist6SelectedForBooth;

    //artist - model
    public static ParseObject artistModel;

    public static boolean fromBooths = false;
    public static ArrayList<ParseObject> explore;
    /**
     * Untyped map, so readers must know which keys and value types were stored.
     */
    public static HashMap<String, Object> selectedBooth;

    public static ParseFile parseFile;

    public static String artistLocation;
    public static ParseObject current_object;

    public static ParseObject conversation;

    //request
    public static ParseObject request;
    public static ParseObject requestAppointment;
    public static ParseObject requestFulfilled;
    public static boolean fromAppointment = false;
    public static boolean appointmentUserQuote = false;

    //artist quantity
    public static int artistQuantityBooth;
    //artist number
    public static int artistsCount;
    //holds the artists selected.
    public static List<ParseUser> artists;

    public static String userInfoId;
    public static ParseObject userInfoObject;

    /**
     * Boolean wrappers given initial values start as false; the primitive booleans without one
     * start false by default.
     */
    public static Boolean payBooth = false;
    public static String profileAccountType;

    public static Boolean isBoothLineup = false;
    public static Boolean isReviewLineup = false;
    public static Boolean isReviewLineupChange = false;

    public static boolean isLogout;

    /**
     * Starts at -1, which differs from any real count of zero or more.
     */
    public static int comments = -1;
    public static boolean liked;
    public static ParseObject reference;

    public static String postId;
    public static int postPosition;


    //agenda
    public static String agendaTab = "references";
    public static String catName;
    public static int catId;
    public static String type;

    //feed
    public static ArrayList<ParseObject> feed;
    public static ParseObject post;
    public static Bitmap bitmap;
    public static ParseObject feed_item;
    public static int feed_item_index;

    //convention
    public static boolean convention;
    public static ParseObject conventionObject;
    public static ArrayList<ParseObject> conventions;
    public static ArrayList<ParseObject> feedConvention;
    public static Boolean conventionClients = false;
    public static ParseObject category_item;

    //card & date
    public static HashMap<String, Object> appointmentDate;
    /**
     * Raw HashMap with no type parameters; clearAll sets it to null.
     */
    public static HashMap card;

    public static Boolean requestConfirmed = false;

    public static Boolean createArtist                  = false;
    public static Boolean createConvention              = false;

    public static Boolean reschedule                = false;

    public static ParseObject appointmentReschedule;

    public static boolean fullScreen;

    public static List<ParseObject> feedProfile;

    /**
     * Reset to 0 by clearAll together with feedProfile.
     */
    public static int feedProfileIndex              = 0;

    public static String accountType;
    public static boolean artist;
    public static ParseObject current_user;
    /**
     * Starts as true, and clearAll does not reset it.
     */
    public static boolean isModel                   = true;

    /**
     * Static references to a fragment and an activity stay reachable for as long as the process
     * lives unless they are set back to null.
     */
    public static FeedFragment feedFragment;

    public static HomeActivity homeActivity;

    /**
     * Starts as null; it has to be assigned before any code reads from it.
     */
    public static HashMap cacheStorage;

    /**
     * Resets only the request, booth, appointment, card, current-user, account-type, creation,
     * feed-profile and open-conversation state. Fields such as artists, feed, conventions, bitmap, homeActivity and
     * cacheStorage keep their values.
     */
    public static void clearAll() {
        fromBooths                      = false;
        fromAppointment                 = false;
        appointmentUserQuote            = false;
        isBoothLineup                   = false;
        isReviewLineup                  = false;
        isReviewLineupChange            = false;
        requestConfirmed                = false;
        request                         = null;
        requestAppointment              = null;
        requestFulfilled                = null;
        agendaTab                       = "references";
        payBooth                        = false;
        card                            = null;
        current_user                    = null;
        accountType                     = null;
        current_object                  = null;
        profileAccountType              = null;
        createArtist                    = false;
        createConvention                = false;
        feedProfile                     = null;
        feedProfileIndex                = 0;
        conversation                    = null;
    }
}
