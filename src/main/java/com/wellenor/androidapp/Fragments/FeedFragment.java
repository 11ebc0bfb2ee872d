/*
 * Shows the home feed: posts from the getFeedNew cloud function in a RecyclerView, marked with the
 * posts the user has liked from getLikedPost. The FeedAdapter is stored on HomeActivity as
 * mFeedAdapter, so the scroll listeners, onPause and both fetch callbacks all work on that one
 * instance; setAdapter therefore runs in onCreateView before onResume starts the fetches. Every
 * resume fetches the first page and the likes again, and the loading dialog shown at view creation
 * closes only once the likes answer arrives without error.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.FeedAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedFragment extends Fragment {

    View view;
    RecyclerView feed;
    HomeActivity mHomeActivity;
    /**
     * Replaced by the page data on each successful feed answer; still null when the adapter is
     * first built.
     */
    ArrayList<ParseObject> mList ;
    ProgressDialog mProgressDialog;
    /**
     * Parameters for getFeedNew; params below serves getLikedPost. Both are refilled with the
     * current account type before each call.
     */
    HashMap<String, Object> hm = new HashMap<String, Object>();
    HashMap<String, Object> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The index is not used. The first page and the likes are fetched again, so the counts shown
     * are the server's.
     */
    public void reloadPost(int index){
        Toast.makeText(mHomeActivity, "reload", Toast.LENGTH_SHORT).show();
        getFeed();
        getLikes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feed,
                container, false);

        mHomeActivity = (HomeActivity) getActivity();
        // CommentFragment reloads the feed through this after a comment is posted.
        GlobalVariables.feedFragment = this;

        // Dismissed only in the success branch of getLikes, not by the feed answer.
        mProgressDialog= new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);


        TextView tv = ((TextView)view.findViewById(R.id.toolbar_title_center));
        Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        tv.setTypeface(myCustomFont);
        tv.setText("Feed");

        ImageButton ib = ((ImageButton)view.findViewById(R.id.right_button));
        ib.setImageResource(R.drawable.bell);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.loadfragmentBackStack(new NotificationsFragment());
            }
        });

        // Builds the adapter before onResume fetches data, since the callbacks and onPause reach
        // it through mHomeActivity.mFeedAdapter.
        setAdapter();

        return view;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes both the posts and the like state each
        // time the fragment resumes.
        getFeed();
        getLikes();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped whenever the fragment leaves the foreground so the player does not
        // keep running off screen.
        mHomeActivity.mFeedAdapter.stopPlayer();
    }

    public void setAdapter(){
        feed = (RecyclerView) view.findViewById(R.id.feed_recycler);
        mHomeActivity.mFeedAdapter = new FeedAdapter(getActivity(), mList);
        feed.setAdapter(mHomeActivity.mFeedAdapter);
        feed.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Stop playback while the playing item is scrolled
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            feed.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Only attached child views are checked, so any scroll while the playing item
                    // is at least partly on screen stops the player; once that item is no longer
                    // attached, no child matches playIndex.
                    int childCount = feed.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        View child = feed.getChildAt(j);
                        if (feed.getChildAdapterPosition(child) == mHomeActivity.mFeedAdapter.playIndex) {
                            mHomeActivity.mFeedAdapter.stopPlayer();
                        }
                    }
                }
            });
        }else {
            feed.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int childCount = feed.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = feed.getChildAt(i);
                        if (feed.getChildAdapterPosition(child) == mHomeActivity.mFeedAdapter.playIndex) {
                            mHomeActivity.mFeedAdapter.stopPlayer();
                        }
                    }
                }
            });
        }

    }


    public void getFeed(){
        hm.put("accountType",GlobalVariables.accountType);
        hm.put("isPagination", true);

        Log.wtf("params feed", hm.toString());

        ParseCloud.callFunctionInBackground("getFeedNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    Log.wtf("www--", object.toString());
                    // The raw HashMap answer is wrapped in Pagination, the adapter receives that
                    // pagination object and then its page of posts, and mList keeps the same page.
                    Pagination pagination = new Pagination(object);
                    mList = pagination.getData();

                    mHomeActivity.mFeedAdapter.setPagination(pagination);
                    mHomeActivity.mFeedAdapter.setData(mList);
                    Log.wtf("home feed results", "" + mList.size());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }

    void getLikes(){
        params.put("accountType",GlobalVariables.accountType);
        ParseCloud.callFunctionInBackground("getLikedPost", params, new FunctionCallback<ArrayList<String>>() {
            @Override
            public void done(ArrayList<String> object, ParseException e) {
                if (e == null) {
                    // The liked post list goes to the adapter so it can mark liked items; only
                    // after that is the loading dialog closed.
                    mHomeActivity.mFeedAdapter.setLikes(object);
                    mProgressDialog.dismiss();
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }


}
