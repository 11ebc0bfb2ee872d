/*
 * Fills a list of convention posts and marks which ones the current account has liked. When the
 * view is created it fires two independent cloud calls: "getConventionsPostsNew" for the posts and
 * "getLikedPost" for the liked entries. Each result goes to the same FeedAdapter, through setData
 * and setLikes respectively. Errors are only logged.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Adapters.FeedAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class ConventionFeedFragment extends Fragment {


    FeedAdapter mFeedAdapter;
    /**
     * Handed to the adapter as its starting list; posts arrive later through setData.
     */
    ArrayList<ParseObject> mList;

    /**
     * Parameters for the posts request; filled in onCreateView.
     */
    HashMap<String,Object> hm=new HashMap<String, Object>();

    public ConventionFeedFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_convention_feed, container, false);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.convention_feed_recycler);
        // The adapter exists before either response, so both callbacks can push into it.
        mFeedAdapter=new FeedAdapter(getActivity(),mList);
        mRecyclerView.setAdapter(mFeedAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        hm.put("conventionId","");


        // With nested scrolling off, the RecyclerView does not pass its scrolls to an enclosing
        // nested-scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);

        // Replaces the adapter's posts on success; on failure the adapter keeps its starting list.
        ParseCloud.callFunctionInBackground("getConventionsPostsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> posts, ParseException e) {
                if (e == null) {

                         Log.wtf("object size", "" + posts.size());

                     mFeedAdapter.setData(posts);

                } else {

                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        // The liked-posts request carries only accountType.
        // Either response may arrive first, because the adapter receives posts and likes
        // separately.
        HashMap<String,Object> likedParams = new HashMap<String, Object>();
        likedParams.put("accountType", GlobalVariables.accountType);

        // Liked entries arrive as a list of strings and are handed to the adapter unchanged.
        ParseCloud.callFunctionInBackground("getLikedPost", likedParams, new FunctionCallback<ArrayList<String>>() {
            public void done(ArrayList<String> likes, ParseException e) {
                if (e == null) {

                    mFeedAdapter.setLikes(likes);

                } else {

                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        return view;
    }



}
