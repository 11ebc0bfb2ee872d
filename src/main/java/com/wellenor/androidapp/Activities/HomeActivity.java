/*
 * The home screen keeps one content frame and swaps fragments into it as the user moves between
 * five positions: feed, explore, post, conventions and profile. The AHBottomNavigation listener
 * and tabClick map those positions to the same screens. The tab buttons and the fab carry the
 * position as an integer tag for tabClick. Position 2 starts the upload activity for artist users
 * and otherwise shows an alert. State is shared through static GlobalVariables fields: the
 * activity registers itself there and reads accountType, convention and current_user. The fragment
 * helpers replace content with or without a back stack entry, pop entries, or add an animated
 * overlay into a second container.
 */
package com.wellenor.androidapp.Activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.parse.ParseUser;
import com.wellenor.androidapp.Adapters.FeedAdapter;
import com.wellenor.androidapp.Fragments.ConventionFragment;
import com.wellenor.androidapp.Fragments.ConventionProfileFragment;
import com.wellenor.androidapp.Fragments.ExploreFragment;
import com.wellenor.androidapp.Fragments.FeedFragment;
import com.wellenor.androidapp.Fragments.NotificationsFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.AccountType;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.popups.DialogAlert;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class HomeActivity extends AppCompatActivity {

    FrameLayout homeFrameLayout;
    Button tab1, tab2, tab3, tab4, tab5;
/**
 * Holds this activity so the anonymous tab listener can pass it to DialogAlert, where a bare this
 * would mean the listener.
 */
AppCompatActivity app;
    AHBottomNavigation bottomNavigation;

public FeedAdapter mFeedAdapter;


    // for account type
AccountType mAccountType;

/**
 * Position of the screen last opened by either tab handler, 0 for feed through 4 for profile; the
 * post case changes it only when the upload activity actually starts.
 */
int currentItem = 0;
/**
 * Starts at -1 and is set to 1 in onCreate, matching the explore screen shown first.
 */
int tabSelectedIndex = -1;

    Button fab;

    RelativeLayout parentView;
    LinearLayout tabMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Publishes this instance in a static field so code outside the activity can reach it, for
        // example to load fragments into its frame.
        GlobalVariables.homeActivity = this;
        app = this;
        mAccountType = new AccountType();

        {
            homeFrameLayout = (FrameLayout)findViewById(R.id.homeFrameLayout);
            // Explore is the first screen, which is why the bar below selects position 1 rather
            // than 0.
            Fragment f = new ExploreFragment();
            loadfragment(f);


            bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

            parentView = (RelativeLayout) findViewById(R.id.parentView);

            fab = (Button) findViewById(R.id.fab);

            // Below API level 21 the fab's bottom margin is forced to 2 pixels; the cast needs the
            // fab's parent to be a FrameLayout, or it throws ClassCastException.
            if (Build.VERSION.SDK_INT < 21) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fab.getLayoutParams();
                params.setMargins(0, 0, 0, 2);
                fab.setLayoutParams(params);
            }

            tabMenu = (LinearLayout) findViewById(R.id.tab_menu);

            tab1 = (Button)findViewById(R.id.tab_home);
            tab2 = (Button)findViewById(R.id.tab_explore);
            tab3 = (Button)findViewById(R.id.tab_post);
            tab4 = (Button)findViewById(R.id.tab_notifications);
            tab5 = (Button)findViewById(R.id.tab_profile);


            // The tags are the positions tabClick switches on; the fab shares tag 2 with the post
            // tab, so both go down the post path.
            tab1.setTag(0);
            tab2.setTag(1);
            tab3.setTag(2);
            tab4.setTag(3);
            tab5.setTag(4);
            fab.setTag(2);

            // Set to 1 to match the explore screen loaded above.
            tabSelectedIndex=1;

            AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_1, R.drawable.feed, R.color.black);
            AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_2, R.drawable.explorticon, R.color.black);
            AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.camera, R.drawable.camarabtn, R.color.black);
            AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_4, R.drawable.convention, R.color.black);
            AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.user, R.color.black);

            // Defaulting null to "user" lets contentEquals below, and later in updateTabBar, run
            // without a null check; updateTabBar depends on onCreate having done this first.
            if(GlobalVariables.accountType == null){
                GlobalVariables.accountType = "user";
            }
            // All three branches build the same item, so every account type gets the
            // profileiconshamar icon here; only updateTabBar picks an icon per account type.
            if(GlobalVariables.accountType.contentEquals("convention")){
                item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.profileiconshamar, R.color.black);
            }else if(GlobalVariables.accountType.contentEquals("artist")){
                item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.profileiconshamar, R.color.black);
            }else{
                item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.profileiconshamar, R.color.black);
            }

            bottomNavigation.addItem(item1);
            bottomNavigation.addItem(item2);
            bottomNavigation.addItem(item3);
            bottomNavigation.addItem(item4);
            bottomNavigation.addItem(item5);
            bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));



            // With translation off, the bar does not slide away while content scrolls.
            bottomNavigation.setBehaviorTranslationEnabled(false);

            bottomNavigation.setAccentColor(Color.parseColor("#e0e0e0"));
            // The inactive colour is the accent's RGB with an alpha byte added, so unselected
            // icons draw as a paler form of the selected one.
            bottomNavigation.setInactiveColor(Color.parseColor("#CCe0e0e0"));




            bottomNavigation.setForceTint(true);
            bottomNavigation.setTranslucentNavigationEnabled(true);

            // Titles are always hidden, so only the icons show.
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
            bottomNavigation.setColored(true);

            // Selecting position 1 happens before the listener below is registered, so no tab
            // callback fires and explore is not loaded a second time.
            bottomNavigation.setCurrentItem(1);

            // Each screen case replaces the frame without a back stack entry, so Back does not
            // return to the previous tab. The method returns true for every position, even when
            // the post tap only showed the alert.
            bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
                @Override
                public boolean onTabSelected(int position, boolean wasSelected) {
                    Fragment f;
                    switch (position){
                        case 0:
                            f = new FeedFragment();
                            loadfragment(f);
                            currentItem = 0;
                            break;

                        case 1:
                            f = new ExploreFragment();
                            loadfragment(f);
                            currentItem = 1;

                            break;

                        case 2:

                            //+++++++++++++ Post trigger ++++++++++++
                            {
                            // Assumes a Parse user is logged in; a missing "isArtist" value reads
                            // as false, so such users get the alert instead of the upload screen.
                            if(ParseUser.getCurrentUser().getBoolean("isArtist")){

                                Intent intent = new Intent(HomeActivity.this,UploadVideoActivity.class);

                                startActivity(intent);

                                currentItem = 2;

                            }else{
                                // The OK listener is empty, so tapping OK only does whatever
                                // DialogAlert does by itself.
                                final DialogAlert alert = new DialogAlert(app,"Post","Only artist can post. Complete registration in your profile first.");


                                alert.setOkOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                                alert.show();
                            }

                            }


                            break;

                        case 3:
                            f = new ConventionFragment();
                            loadfragment(f);
                            currentItem = 3;

                            break;

                        case 4:
                            // check what kind of object is selected
                            if(GlobalVariables.convention){
                                f = new ConventionProfileFragment();
                            }else {
                                f = new ProfileFragment();
                            }
                            loadfragment(f);
                            GlobalVariables.current_object = GlobalVariables.current_user;
                            currentItem = 4;

                            break;
                    }

                    return true;
                }
            });



            // Any position change makes the bar visible again, undoing the GONE set while the
            // keyboard was open.
            bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
                @Override
                public void onPositionChange(int position) {

                    bottomNavigation.setVisibility(View.VISIBLE);
                }
            });

            // check is keyboard is open or not!
            KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
                @Override
                public void onVisibilityChanged(boolean isOpen) {
                    // Opening the keyboard hides the bar, the fab and the tab menu. Closing it
                    // restores only the fab and the menu; the bar stays gone until a position
                    // change makes it visible.
                    if(isOpen){
                        bottomNavigation.setVisibility(View.GONE);
                        fab.setVisibility(View.GONE);
                        tabMenu.setVisibility(View.GONE);
                    }else{
                        fab.setVisibility(View.VISIBLE);

                        tabMenu.setVisibility(View.VISIBLE);

                    }
                }
            });


            if (bottomNavigation.isHidden()) {
                bottomNavigation.hideBottomNavigation(false);
            }
        }


    }// oncreate

    /**
     * The view's tag must be an Integer, or the cast throws. The switch mirrors the bar listener
     * but does not move the bar's selection, and a tag outside 0 to 4 does nothing.
     */
    public void tabClick(View v){
        Log.wtf("tab selected","click");
        int id = (int)v.getTag();

        Log.wtf("tab selected","click #"+id);

        Fragment f;
        switch (id){
            case 0:
                f = new FeedFragment();
                loadfragment(f);
                currentItem = 0;
                break;

            case 1:
                f = new ExploreFragment();
                loadfragment(f);
                currentItem = 1;

                break;

            case 2:

                //+++++++++++++ Post trigger ++++++++++++
            {
                // Same logged-in-user and missing-flag rule as the bar listener: no "isArtist"
                // value means the alert.
                if(ParseUser.getCurrentUser().getBoolean("isArtist")){

                    Intent intent = new Intent(this,UploadVideoActivity.class);

                    startActivity(intent);

                    currentItem = 2;

                }else{
                    final DialogAlert alert = new DialogAlert(app,"Post","Only artist can post. Complete registration in your profile first.");


                    alert.setOkOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    alert.show();
                }

            }


                break;

            case 3:
                f = new ConventionFragment();
                loadfragment(f);
                currentItem = 3;

                break;

            case 4:
                // check what kind of object is selected
                if(GlobalVariables.convention){
                    f = new ConventionProfileFragment();
                }else {
                    f = new ProfileFragment();
                }
                loadfragment(f);
                GlobalVariables.current_object = GlobalVariables.current_user;
                currentItem = 4;

                break;


        }


    }

    /**
     * Replaces whatever is in the home frame without recording a back stack entry. commit() throws
     * IllegalStateException if called after the activity state has been saved.
     */
    public void loadfragment(Fragment fragment) {
        FragmentTransaction ft =
                getFragmentManager().beginTransaction();

        ft.replace(R.id.homeFrameLayout, fragment);

        ft.commit();


    }
    /**
     * Same replacement, but recorded on the back stack, so Back restores the previous fragment.
     */
    public void loadfragmentBackStack(Fragment fragment) {
        FragmentTransaction ft =
                getFragmentManager().beginTransaction();

        ft.replace(R.id.homeFrameLayout, fragment);
        ft.addToBackStack(null);

        ft.commit();
    }

    /**
     * Removes the given fragment and pops the top back stack entry. Both run asynchronously after
     * this method returns, the remove first and then the pop.
     */
    public void removefragmentBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft =
                fragmentManager.beginTransaction();



        ft.remove(fragment);
        ft.commit();
        fragmentManager.popBackStack();

    }

    /**
     * The first call pops immediately. The loop then pops one entry at a time until the count
     * reaches zero, so the stack is empty on return whatever the first call matched.
     */
    public void removeAllFragmentBackStack(){

        FragmentManager fragmentManager = getFragmentManager();

        fragmentManager.popBackStackImmediate(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        while (fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStackImmediate();
            Log.wtf("removeall","remove all fragment (clear all)");


        }
    }// remove all






    /**
     * Adds the dialog fragment into fragment_container with slide animations instead of replacing
     * anything, so the content beneath stays. The back stack entry lets Back remove it.
     */
    public void loadfragmentDialogBackStack(DialogFragment fragment) {
        FragmentTransaction ft =
                getFragmentManager().beginTransaction();


        ft.setCustomAnimations(R.animator.slide_from_bottom, R.animator.slide_to_top);

        ft.add(R.id.fragment_container, fragment);
        ft.addToBackStack(null);

        ft.commit();
    }// load fragment dialog

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Rebuilds all five items and then selects id. Convention and artist accounts get their own
     * profile icon, and any other type gets the default user icon. Example: for "artist" and id 4,
     * item5 uses artist_icon and position 4 is selected. This reads accountType without a null
     * check, so it needs onCreate's default to have run first.
     */
    public void updateTabBar(int id){

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_1, R.drawable.feed, R.color.black);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_2, R.drawable.explore, R.color.black);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.camera, R.drawable.camarabtn, R.color.black);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_4, R.drawable.convention, R.color.black);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.user, R.color.black);


        if(GlobalVariables.accountType.contentEquals("convention")){
            item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.convention_icon_profile, R.color.black);
        }else if(GlobalVariables.accountType.contentEquals("artist")){
            item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.artist_icon, R.color.black);
        }

        bottomNavigation.removeAllItems();

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);

        bottomNavigation.setCurrentItem(id);





    }// update tab bar
    @Override
    public void onBackPressed() {

        // The returned position is discarded; Back always falls through to the default handling.
        bottomNavigation.getCurrentItem();


        super.onBackPressed();

    }// on back pressed



    public void open(String url) {
        String link = url;
        if(!url.startsWith("http://") && !url.startsWith("https://")){
            link = "http://"+url;
        }
        Uri uri = Uri.parse(link); // missing 'http://' will cause crashed
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setData(Uri.parse(url));

        }

        startActivity(intent);

    }// open url link

}
