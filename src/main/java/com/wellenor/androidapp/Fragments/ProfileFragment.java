/*
 * Shows a user profile: a header with title, photo, country, style and post, follower and
 * following counts, and a child area that switches between post, follower and following lists. The
 * profile shown comes from shared GlobalVariables state, where current_object is the viewed
 * profile and current_user is the signed-in user. On each resume, fetchAndUpdateUI compares their
 * object ids and sets up the buttons either for someone else's profile (back, chat, follow toggle,
 * booking) or for the user's own profile (inbox, logout, account switch, calendar or agenda).
 * getAmount fills the header and starts three Parse cloud calls whose callbacks write the counts.
 * onCreateView must run first, since it binds every view the later steps write to.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.LoginActivity;
import com.wellenor.androidapp.Activities.SwitchAccountTypeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;
import com.wellenor.androidapp.popups.DialogAsk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileFragment extends Fragment {

    /**
     * Header tabs: a click on each one replaces the child container with the matching list and
     * records the choice in segmentOption.
     */
    LinearLayout post, followers, following;
    TextView postCount, followersCount, followingCount,country,style ;
    ImageButton top_left, top_right;
    ImageButton left_profile_btn, right_profile_btn;
    ParseUser currentUser;
    TextView title;
    /**
     * Parameters for getAmount's three count calls; each call overwrites the same four keys, so
     * values from an earlier profile do not remain.
     */
    HashMap<String, Object> hm = new HashMap<>();
    /**
     * Kept for the life of the fragment; each follow or unfollow click puts the same keys again,
     * replacing the values from the previous click.
     */
    HashMap<String, Object> paramsFollow = new HashMap<>();
    HashMap<String, Object> paramsUnfollow = new HashMap<>();
    CircleImageView circleImageView;
    /**
     * Id of the follow record between the signed-in user and the viewed profile. It is set by the
     * ifollow or followNew callback and sent to unfollow, and it is null when the check finds no
     * follow or fails.
     */
    String relationId;
    /**
     * 1 means posts, 2 followers and 3 followings. It lives as long as this fragment instance, so
     * onResume reopens the last tab, and the default 1 shows posts first.
     */
    int segmentOption=1;
    ParseObject relation;
    /**
     * Local follow state that drives the left button's icon; it comes from the ifollow result and
     * is flipped on click before the server answers.
     */
    boolean search_following;
    Boolean reload=false;

    HomeActivity mHomeActivity;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The cast means this fragment can only be hosted by HomeActivity; any other host throws
        // ClassCastException here.
        mHomeActivity = (HomeActivity) getActivity();
        currentUser = ParseUser.getCurrentUser();


        Toolbar toolbar= (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        title = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface fontTitle =  Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(fontTitle);
        try {
            // fetchIfNeeded loads synchronously only when the object has no data yet. The title
            // starts as the signed-in user's username, and fetchAndUpdateUI replaces it when
            // another profile is shown.
            title.setText(GlobalVariables.current_user.fetchIfNeeded().getString("username"));

            // The ART_name check reads the cached data, and only then fetches again. A
            // ParseException leaves whatever title text was already set.
            if (GlobalVariables.current_user.getString("ART_name") !=null) {
                title.setText(GlobalVariables.current_user.fetchIfNeeded().getString("ART_name"));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        postCount = (TextView) view.findViewById(R.id.post_count);
        followersCount = (TextView) view.findViewById(R.id.followers_count);
        followingCount = (TextView) view.findViewById(R.id.following_count);
        post = (LinearLayout) view.findViewById(R.id.post_tab);
        followers = (LinearLayout) view.findViewById(R.id.follower_tab);
        following = (LinearLayout) view.findViewById(R.id.following_tab);
        country = (TextView) view.findViewById(R.id.profile_country);
        style = (TextView) view.findViewById(R.id.profile_artist_style);
        circleImageView = (CircleImageView) view.findViewById(R.id.user_picture);
        top_left = (ImageButton) view.findViewById(R.id.left_button);
        right_profile_btn = (ImageButton) view.findViewById(R.id.profile_image_right_btn);
        top_right = (ImageButton) view.findViewById(R.id.right_button);
        left_profile_btn = (ImageButton) view.findViewById(R.id.profile_image_left_btn);

        // These buttons are visible in both modes; fetchAndUpdateUI assigns their icons and click
        // listeners.
        top_right.setVisibility(View.VISIBLE);
        left_profile_btn.setVisibility(View.VISIBLE);
        // Hidden by default; it is shown for the user's own profile and for an artist's profile
        // (booking) in fetchAndUpdateUI.
        right_profile_btn.setVisibility(View.INVISIBLE);

        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);

        // Makes the content stretch to the scroll view's full height even when it is shorter, so
        // the child list area is not collapsed.
        nestedScrollView.setFillViewport(true);


        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the posts list gets the isPagination argument; the two follow lists are
                // loaded with false, which sets no arguments at all.
                loadfragment(new PostFragment(),true);
                segmentOption = 1;
            }
        });

        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadfragment(new FollowersFragment(),false);
                segmentOption = 2;
            }
        });

        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadfragment(new FollowingFragment(),false);
                segmentOption = 3;
            }
        });


        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        fetchAndUpdateUI();
        // Rebuilds the last chosen tab on every resume with a fresh fragment instance; a
        // segmentOption outside 1 to 3 leaves the container as it is.
        if(segmentOption == 1) {
            loadfragment(new PostFragment(), true);
        }
        else if(segmentOption == 2) {
            loadfragment(new FollowersFragment(), false);
        }
        else if(segmentOption == 3) {
            loadfragment(new FollowingFragment(), false);
        }



    }

    /**
     * Uses the child fragment manager, so the list lives inside this fragment's container, and
     * replace without addToBackStack keeps list switches off the back stack. commit is
     * asynchronous, so the swap happens after this method returns.
     */
    public void loadfragment(Fragment fragment, Boolean isPagination){
        if (isPagination) {
            Bundle args = new Bundle();
            args.putBoolean("isPagination", isPagination);
            fragment.setArguments(args);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.profile_frag_container, fragment);
        transaction.commit();
    }

    private void fetchAndUpdateUI(){

        // With no profile chosen, falls back to the signed-in user, so the comparison below always
        // has an object and the own-profile branch runs.
        if (GlobalVariables.current_object==null) {
            GlobalVariables.current_object = GlobalVariables.current_user;
        }

        // Compares by objectId, so a different object instance for the same user still counts as
        // the own profile.
        if (!GlobalVariables.current_object.getObjectId().equals(GlobalVariables.current_user.getObjectId())){

            final ParseObject profile = GlobalVariables.current_object;
            // Read once here and used for getAmount, the booking button and ifollow's
            // followingType. The follow click instead reads GlobalVariables.profileAccountType
            // again at click time.
            final String accountType = GlobalVariables.profileAccountType;
            String titleColumn = "username";

            // The title uses ART_name when it is set and falls back to username; for example, a
            // profile with ART_name "Ink" and username "ink88" shows "Ink".
            if(profile.getString("ART_name") !=null ) {
                titleColumn = "ART_name";
            }


            // Resets the border; getAmount sets a width of 4 again when the profile is an artist.
            circleImageView.setBorderWidth(0);
            top_left.setImageResource(R.drawable.ic_arrow_back_blue_24dp);
            top_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops this profile through the host, then points current_object back at the
                    // signed-in user, so the next ProfileFragment opens the user's own profile.
                    mHomeActivity.removefragmentBackStack(new ProfileFragment());
                    GlobalVariables.current_object = GlobalVariables.current_user;
                }
            });
            top_right.setImageResource(R.drawable.ic_chat_white_24dp);
            top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat with this profile, not a conversation left open before.
                    GlobalVariables.conversation = null;
                    mHomeActivity.loadfragmentBackStack(new MessageFragment());
                }
            });

            title.setText(profile.getString(titleColumn));
            getAmount(profile, accountType);

            // Booking is offered only on artist profiles; for other types the button is hidden
            // again, in case an earlier resume showed it.
            if (accountType.contentEquals("artist")) {
                right_profile_btn.setImageResource(R.drawable.maquina);
                right_profile_btn.setVisibility(View.VISIBLE);
                right_profile_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads current_object at click time rather than the captured profile, so
                        // the check follows whatever profile is current when the button is
                        // pressed.
                        if (GlobalVariables.current_object.getBoolean("ART_calendarClose")) {
                            // calendario cerrado
                            Alerts.simple(mHomeActivity, "Alert", "Booking Closed", "OK");
                            return;
                        }
                        // The request slot is cleared before the request form opens.
                        GlobalVariables.requestAppointment = null;
                        mHomeActivity.loadfragmentBackStack(new CreateRequestAppointmentFragment());
                    }
                });
            } else {
                right_profile_btn.setVisibility(View.INVISIBLE);
            }

            HashMap<String, Object> param = new HashMap<>();
            param.put("type", GlobalVariables.accountType);
            param.put("followingId", profile.getObjectId());
            param.put("followingType", accountType);


            // Asks whether the signed-in account (with its type) follows this profile. If the call
            // fails, result stays false, so the button shows the unfollow icon and relationId
            // stays null.
            ParseCloud.callFunctionInBackground("ifollow", param, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap object, ParseException e) {
                    boolean result = false;

                    relationId = null;

                    if(e == null) {
                        // Example: a response with following true and relationId "r1" sets
                        // search_following to true, shows the followed icon and stores "r1".
                        result = (Boolean) object.get("following");
                        if(result) {
                            relationId = (String) object.get("relationId");
                        }
                    } else {
                        Log.wtf("Error", "" + e.getMessage());
                    }

                    search_following =  result;

                    if (search_following){
                        left_profile_btn.setImageResource(R.drawable.folowwprofile);
                    } else {
                        left_profile_btn.setImageResource(R.drawable.unfollow);
                    }
                }
            });


            left_profile_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon and state change before the server responds. A failed call is only
                    // logged, so the icon can differ from the server state until the next resume
                    // runs ifollow again.
                    if (search_following) {
                        left_profile_btn.setImageResource(R.drawable.unfollow);
                        search_following = false;

                        // Sends the relation id last recorded by ifollow or by an earlier
                        // followNew in this fragment.
                        paramsUnfollow.put("relationId", relationId);

                        ParseCloud.callFunctionInBackground("unfollow", paramsUnfollow, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, ParseException e) {
                                if(e == null) {
                                    // Adjusts the displayed count in place rather than fetching
                                    // again: "12" becomes "11". Text that is not an integer makes
                                    // parseInt throw.
                                    followersCount.setText(String.valueOf(Integer.parseInt(followersCount.getText().toString())-1));
                                } else {
                                    Log.wtf("Error", "" + e.getMessage());
                                }
                            }
                        });

                    } else {
                        left_profile_btn.setImageResource(R.drawable.folowwprofile);
                        search_following = true;

                        // The follower is the signed-in user with its own account type; the
                        // followed side is this profile.
                        paramsFollow.put("followerId", GlobalVariables.current_user.getObjectId());
                        paramsFollow.put("followerType", GlobalVariables.accountType);
                        paramsFollow.put("followingId", profile.getObjectId());
                        paramsFollow.put("followingType", GlobalVariables.profileAccountType);

                        ParseCloud.callFunctionInBackground("followNew", paramsFollow, new FunctionCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if(e == null) {
                                    // Keeps the new record's id, so a later unfollow click removes
                                    // this exact relation.
                                    relationId = object.getObjectId();
                                    followersCount.setText(String.valueOf(Integer.parseInt(followersCount.getText().toString())+1));
                                } else {
                                    Log.wtf("Error", "" + e.getMessage());
                                }
                            }
                        });
                    }
                }
            });

        } else {

            // Own profile: the header counts and image come from the signed-in user and the user's
            // own account type.
            getAmount(GlobalVariables.current_user, GlobalVariables.accountType);

            top_left.setImageResource(R.drawable.chatbtn);
            top_right.setImageResource(R.drawable.logouticon);

            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An artist account whose artist profile is not paid yet gets the paid artist form.
                    GlobalVariables.createArtist = GlobalVariables.accountType.contentEquals("artist") && !GlobalVariables.current_user.getBoolean("ARTISTPAYD");
                    mHomeActivity.loadfragmentBackStack(new ProfileArtistFragment());
                }
            });

            // The account switcher, as the convention profile's menu button opens it.
            left_profile_btn.setImageResource(R.drawable.ic_menu_white_24dp);
            left_profile_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SwitchAccountTypeActivity.class));
                }
            });

            // On the own profile this button is always shown; where it leads depends on the
            // account type, checked at click time.
            right_profile_btn.setVisibility(View.VISIBLE);
                        right_profile_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An artist's own calendar, whose settings button opens Settings.
                    if (GlobalVariables.accountType.contentEquals("artist")) {
                        // The quote flag is cleared before the artist's calendar opens.
                        GlobalVariables.appointmentUserQuote = false;
                        mHomeActivity.loadfragmentBackStack(new CalendarFragment());
                        return;
                    }
                    // Everyone else's own agenda: requests, quotes and booth requests.
                    GlobalVariables.current_object = GlobalVariables.current_user;
                    mHomeActivity.loadfragmentBackStack(new AgendaFragment());
                }
            });
            top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogAsk ask = new DialogAsk(mHomeActivity,"Alert","Are you sure you want to log out?");
                    ask.setYesOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The logout order is: end the Parse session, clear the shared
                            // globals, then start LoginActivity with NEW_TASK and CLEAR_TASK so
                            // the old task's activities are dropped, and finish HomeActivity.
                            ParseUser.logOut();
                            ParseUser.getCurrentUser();
                            GlobalVariables.clearAll();
                            Intent intent = new Intent(mHomeActivity, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("islogout", true);
                            // Set after clearAll, so that call cannot reset it before
                            // LoginActivity starts.
                            GlobalVariables.isLogout = true;
                            startActivity(intent);
                            mHomeActivity.finish();
                        }
                    });
                    ask.show();
                }
            });

            top_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the own profile, the top-left button opens the inbox instead of going
                    // back.
                    mHomeActivity.loadfragmentBackStack(new InboxFragment());
                }
            });
        }
    }

    /**
     * Loads header data for profile. profileType selects the columns: "convention" reads CON_foto
     * and CON_country, and every other type reads foto and country. The same hm field is sent to
     * all three count calls, with accountType and userType both set to profileType.
     */
    public void getAmount(ParseObject profile,String profileType){
        // The three cloud calls below read hm when they are made, so these puts must come first.
        hm.put("userId", profile.getObjectId());
        hm.put("accountType", profileType);
        hm.put("userType", profileType);
        hm.put("isPagination", true);

        String imageColumn = "foto";
        String countryColumn = "country";
        profile.getBoolean("ARTISTPAYD");

        // Only artists get the blue four-pixel border and the ART_ta2Style text; other types leave
        // style as it was.
        if (profileType.contentEquals("artist")) {
            imageColumn = "foto";
            countryColumn = "country";
            circleImageView.setBorderWidth(4);
            circleImageView.setBorderColor(ContextCompat.getColor(getActivity(),R.color.blue_toolbar));
            style.setText(profile.getString("ART_ta2Style"));
            style.setVisibility(View.VISIBLE);
        } else if (profileType.contentEquals("convention")) {
            imageColumn = "CON_foto";
            countryColumn = "CON_country";
        }

        // A missing country shows " - " so the field never keeps a previous profile's value.
        if (profile.getString(countryColumn)!=null) {
            country.setText(profile.getString(countryColumn));
        }else {
            country.setText(" - ");
        }

        // Loads the file's URL at 400 by 400 with centre crop and no fade. The callbacks are
        // empty, so a load error leaves the view showing whatever it had. Without a file, the
        // built-in no-picture image is shown.
        if(profile.getParseFile(imageColumn)!=null) {
            Picasso.with(getActivity())
                    .load(profile.getParseFile(imageColumn).getUrl())
                    .resize(400, 400)
                    .centerCrop()
                    .noFade()
                    .into(circleImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

        } else {
            circleImageView.setImageResource(R.drawable.profilenopic);
        }

        // The three calls run in parallel and may finish in any order; each callback writes only
        // its own count, and a failure only logs and leaves the old text.
        ParseCloud.callFunctionInBackground("getUserProfilePostNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if(e==null) {
                    Pagination pagination = new Pagination(object);
                    // The post count comes from the Pagination built on the response map, not from
                    // a list size.
                    postCount.setText(""+pagination.getCount());
                }
                else {
                    Log.wtf("Error",""+e.getMessage());
                }
            }
        });

        ParseCloud.callFunctionInBackground("getFollowersNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> object, ParseException e) {
                if(e == null) {
                    // The follower count is the size of the returned list; for example, seven
                    // objects show "7". Follow clicks edit this same text, so whichever write
                    // lands last is what the screen shows.
                    followersCount.setText(String.valueOf(object.size()));
                    Log.wtf("Follower Count", "" + object.size());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        ParseCloud.callFunctionInBackground("getFollowingsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> object, ParseException e) {
                if(e == null) {
                    // The following count is likewise the size of the returned list.
                    followingCount.setText(String.valueOf(object.size()));
                    Log.wtf("Following Count", "" + object.size());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });



        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "artist");


    }


}
