/*
 * Shows a convention's profile screen: header picture, post, follower and following counts, and a
 * child container that swaps between post, follower and following lists. onCreateView picks one of
 * two setups by comparing the object ids of GlobalVariables.current_object and current_user. When
 * the ids differ it adds back, buy and follow controls, and when they match it adds menu, inbox
 * and info shortcuts. Either way getAmount loads the picture and counts from Parse cloud functions
 * and reads the follow state. The follow button's handler then toggles that state through the
 * search_following and relationId fields it shares with getAmount's ifollow callback.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.SwitchAccountTypeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;

import java.util.ArrayList;
import java.util.HashMap;

public class ConventionProfileFragment extends Fragment {

    /**
     * Cast from getActivity in onCreateView; the click handlers hand new fragments to its
     * loadfragmentBackStack and removefragmentBackStack.
     */
    HomeActivity mHomeActivity;
    TextView postCount, followersCount, followingCount;
    LinearLayout post, followers, following;
    ImageView conventionPicture, conventionPictureBackground;

    ImageButton top_left, top_right;
    Button lineup, buy;
    /**
     * Parameter map sent to getUserProfilePostNew, getFollowersNew and getFollowingsNew; getAmount
     * rewrites its keys each time it runs.
     */
    HashMap<String, Object> hm = new HashMap<>();
    Button follow;
    ParseObject relation;
    /**
     * Id of the follow relation, taken from ifollow or from a successful followNew and sent to
     * unfollow; ifollow resets it to null when not following or on error.
     */
    String relationId;
    /**
     * True while the viewer is taken to follow this profile; set by the ifollow callback and
     * flipped by the follow button before its cloud call answers.
     */
    boolean search_following;
    /**
     * Both maps live across clicks, so each tap overwrites the keys set by the previous one;
     * paramsUnfollow only ever carries relationId.
     */
    HashMap<String, Object> paramsFollow = new HashMap<>();
    HashMap<String, Object> paramsUnfollow = new HashMap<>();

    public ConventionProfileFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_convention_profile, container, false);

        // The host must be a HomeActivity or this cast throws ClassCastException.
        mHomeActivity = (HomeActivity) getActivity();

        postCount = (TextView) view.findViewById(R.id.post_count);
        followersCount = (TextView) view.findViewById(R.id.followers_count);
        followingCount = (TextView) view.findViewById(R.id.following_count);

        post = (LinearLayout) view.findViewById(R.id.post_tab);
        followers = (LinearLayout) view.findViewById(R.id.follower_tab);
        following = (LinearLayout) view.findViewById(R.id.following_tab);

        top_left = (ImageButton) view.findViewById(R.id.left_button);
        top_right = (ImageButton) view.findViewById(R.id.right_button);

        conventionPicture = (ImageView) view.findViewById(R.id.convention_picture);
        conventionPictureBackground = (ImageView) view.findViewById(R.id.background);
        follow = (Button) view.findViewById(R.id.follow_btn);

        // The toolbar becomes the action bar, which needs an AppCompatActivity host.
        final Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        TextView mainTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        mainTitle.setTypeface(custom_font);

        top_left.setVisibility(View.VISIBLE);

        lineup = (Button) view.findViewById(R.id.lineup_btn);
        lineup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new ArtistLineupFragment());
            }
        });

        // Precondition: current_object and current_user must both be set before this view is
        // built. Different ids give the visitor setup below; equal ids give the setup in the else
        // branch.
        if (!GlobalVariables.current_object.getObjectId().equals(GlobalVariables.current_user.getObjectId())) {

            final ParseObject searchedUser = GlobalVariables.current_object;

            mainTitle.setText(searchedUser.getString("CON_name"));
            lineup = (Button) view.findViewById(R.id.lineup_btn);

            buy = (Button) view.findViewById(R.id.buy_btn);
            follow = (Button) view.findViewById(R.id.follow_btn);

            top_left.setImageResource(R.drawable.ic_arrow_back_blue_24dp);
            top_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back removes this very instance from the activity's stack.
                    mHomeActivity.removefragmentBackStack(ConventionProfileFragment.this);
                }
            });

            buy.setVisibility(View.VISIBLE);

            buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewed profile is handed over through GlobalVariables.conventionObject
                    // before BuySelectionFragment is opened.
                    GlobalVariables.conventionObject = GlobalVariables.current_object;
                    mHomeActivity.loadfragmentBackStack(new BuySelectionFragment());
                }
            });

            follow.setVisibility(View.VISIBLE);

            // Visitor setup: counts and picture come from the viewed object, typed by
            // profileAccountType.
            getAmount(GlobalVariables.current_object, GlobalVariables.profileAccountType);

            follow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until the cloud call answers so a second tap cannot start another
                    // request; both the success and the error path re-enable it.
                    follow.setEnabled(false);
                    // The flag and the label flip at once, before the server replies.
                    if (search_following) {
                        search_following = false;
                        follow.setText("Follow");
                        // Uses the relation id last stored by ifollow or followNew.
                        paramsUnfollow.put("relationId", relationId);
                        ParseCloud.callFunctionInBackground("unfollow", paramsUnfollow, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, ParseException e) {
                                follow.setEnabled(true);
                                if (e == null) {
                                    // Adjusts the shown count locally instead of refetching: "12"
                                    // becomes "11". The text must hold an integer for parseInt.
                                    followersCount.setText(String.valueOf(Integer.parseInt(followersCount.getText().toString()) - 1));
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        search_following = true;
                        follow.setText("Unfollow");
                        // Follower is the current user with its accountType; the followed side is
                        // the viewed profile with profileAccountType.
                        paramsFollow.put("followerId", GlobalVariables.current_user.getObjectId());
                        paramsFollow.put("followerType", GlobalVariables.accountType);
                        paramsFollow.put("followingId", searchedUser.getObjectId());
                        paramsFollow.put("followingType", GlobalVariables.profileAccountType);

                        ParseCloud.callFunctionInBackground("followNew", paramsFollow, new FunctionCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject result, ParseException e) {
                                follow.setEnabled(true);
                                if (e == null) {
                                    // Keeps the new relation id so a later tap can unfollow
                                    // without reloading; "12" followers becomes "13".
                                    relationId = result.getObjectId();
                                    followersCount.setText(String.valueOf(Integer.parseInt(followersCount.getText().toString()) + 1));
                                } else {
                                    Log.wtf("Error", "" + e.getMessage());
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Own-profile setup: title and counts come from current_user itself.
            mainTitle.setText(GlobalVariables.current_user.getString("CON_name"));
            top_right.setVisibility(View.VISIBLE);
            top_right.setImageResource(R.drawable.ic_menu_white_24dp);

            top_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SwitchAccountTypeActivity.class);
                    startActivity(intent);
                }
            });

            top_left.setImageResource(R.drawable.chatbtn);
            top_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHomeActivity.loadfragmentBackStack(new InboxFragment());
                }
            });

            conventionPicture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHomeActivity.loadfragmentBackStack(new ConventionInfoFragment());
                }
            });
            // Own profile is typed by GlobalVariables.accountType rather than profileAccountType.
            getAmount(GlobalVariables.current_user, GlobalVariables.accountType);

        }

        // fillViewport stretches the scroll content to at least the viewport height so short tab
        // content still fills the screen.
        NestedScrollView myScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        myScrollView.setFillViewport(true);

        // Each tab replaces the child container; only the Posts tab is created with isPagination
        // set.
        post.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadfragment(new PostFragment(), true);
            }
        });

        followers.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadfragment(new FollowersFragment(), false);

            }
        });

        following.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                loadfragment(new FollowingFragment(), false);

            }
        });


        // Posts is the tab shown first, before any tab is tapped.
        loadfragment(new PostFragment(), true);
        return view;

    }


    /**
     * Replaces whatever is in profile_frag_container using the child fragment manager, without
     * adding to a back stack, so tab switches are not undone by back. With true the fragment gets
     * a bundle with isPagination=true; with false its arguments are left untouched. A null Boolean
     * would throw on unboxing.
     */
    public void loadfragment(Fragment fragment, Boolean isPagination) {
        if (isPagination) {
            Bundle args = new Bundle();
            args.putBoolean("isPagination", isPagination);
            fragment.setArguments(args);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.profile_frag_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Sets the picture at once from the given object, then fires four independent background calls
     * whose callbacks each update their own view in whatever order they finish.
     */
    public void getAmount(ParseObject user, String accountType) {


        hm.put("userId", user.getObjectId());
        hm.put("accountType", accountType);
        // The same type value is sent under both accountType and userType.
        hm.put("userType", accountType);
        hm.put("isPagination", true);

        // Picture field by type: "convention" reads "CON_foto"; "artist" or any other type reads
        // "foto".
        String profile_string = "foto";

        if (accountType.contentEquals("artist")) {
            profile_string = "foto";
        } else if (accountType.contentEquals("convention")) {
            profile_string = "CON_foto";
        }

        // One URL feeds both the picture and the background; with no file both show profilenopic.
        if (user.getParseFile(profile_string) != null) {
            ParseFile imageFile = user.getParseFile(profile_string);
            Glide.with(ConventionProfileFragment.this).load(imageFile.getUrl()).into(conventionPicture);
            Glide.with(ConventionProfileFragment.this).load(imageFile.getUrl()).into(conventionPictureBackground);
        } else {
            conventionPicture.setImageResource(R.drawable.profilenopic);
            conventionPictureBackground.setImageResource(R.drawable.profilenopic);
        }


        ParseCloud.callFunctionInBackground("getUserProfilePostNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap result, ParseException e) {
                if (e == null) {
                    // Post count is the total reported by the Pagination wrapper, not the size of
                    // a returned page.
                    Pagination page = new Pagination(result);
                    postCount.setText("" + page.getCount());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        ParseCloud.callFunctionInBackground("getFollowersNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // Follower count is the size of the returned list: three objects show "3".
                    followersCount.setText(String.valueOf(objects.size()));
                    Log.wtf("Follower Count", "" + objects.size());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        ParseCloud.callFunctionInBackground("getFollowingsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> object, ParseException e) {
                if (e == null) {
                    followingCount.setText(String.valueOf(object.size()));
                    Log.wtf("Following Count", "" + object.size());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        // Separate map for ifollow: type is the viewer's account type; followingId and
        // followingType describe the profile being shown.
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", GlobalVariables.accountType);
        param.put("followingId", user.getObjectId());
        param.put("followingType", accountType);

        ParseCloud.callFunctionInBackground("ifollow", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap result, ParseException e) {
                // Starting values: any error leaves the state as not following with no relation
                // id.
                boolean isfollowing = false;
                relationId = null;
                if (e == null) {
                    boolean follow = (Boolean) result.get("following");
                    if (follow) {
                        // relationId is read only when following is true.
                        relationId = (String) result.get("relationId");
                    }
                    isfollowing = follow;
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
                // result is null when the call failed
                Log.wtf("ifollow data", String.valueOf(result));
                search_following = isfollowing;

                Log.wtf("search_following ", "" + search_following);

                if (!search_following) {
                    // Here follow is the Button field again, since the boolean of the same name is
                    // scoped to the if block above; the label mirrors search_following.
                    follow.setText("Follow");
                } else {
                    follow.setText("Unfollow");
                }
            }
        });

    }

}
