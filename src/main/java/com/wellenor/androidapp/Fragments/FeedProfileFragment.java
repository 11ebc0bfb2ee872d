/*
 * Shows a profile's posts as a feed starting from a chosen post. setAdapter copies the posts from
 * GlobalVariables.feedProfile, beginning at GlobalVariables.feedProfileIndex, into a fresh list
 * for this fragment's own FeedAdapter, then asks getLikedPost for the liked posts to mark them.
 * Unlike the home feed, nothing is fetched on resume; the list comes entirely from those globals,
 * and reloadPost simply rebuilds the adapter from them.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class FeedProfileFragment extends Fragment {

    View view;
    RecyclerView feed;
    HomeActivity mHomeActivity;
    ArrayList<ParseObject> mList;
    HashMap<String, Object> hm = new HashMap<String, Object>();
    HashMap<String, Object> params = new HashMap<>();

    /**
     * This fragment's own adapter, separate from HomeActivity.mFeedAdapter; setAdapter replaces it
     * each time it runs.
     */
    public FeedAdapter mFeedAdapter;
    ProgressDialog mProgressDialog;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The index is not used; the adapter, its posts and its likes are rebuilt from the global
     * profile list.
     */
    public void reloadPost(int index){
        Toast.makeText(mHomeActivity, "reload", Toast.LENGTH_SHORT).show();
        setAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feed,
                container, false);

        mHomeActivity = (HomeActivity) getActivity();

        // Closed in the success callback of getLikes, which setAdapter triggers at its end.
        mProgressDialog= new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading Data");
        mProgressDialog.show();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView tv = ((TextView)view.findViewById(R.id.toolbar_title_center));
        Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        tv.setTypeface(myCustomFont);
        tv.setText("");

        ImageButton ib = ((ImageButton)view.findViewById(R.id.left_button));
        ib.setImageResource(R.drawable.ic_arrow_back_blue_24dp);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.removefragmentBackStack(new FeedProfileFragment());
            }
        });

        setAdapter();

        return view;
    }



    public void setAdapter(){
        feed = (RecyclerView) view.findViewById(R.id.feed_recycler);
        // The adapter is constructed with the previous mList, which is null on the first run; its
        // contents are set explicitly further down.
        mFeedAdapter = new FeedAdapter(mHomeActivity, mList);
        feed.setAdapter(mFeedAdapter);
        feed.setLayoutManager(new LinearLayoutManager(mHomeActivity));
        // A new list on each call, so posts from an earlier call are not carried over.
        mList = new ArrayList<>();

        // Copies from the start index to the end of the list. Example: with feedProfileIndex 2 and
        // five posts, posts 2, 3 and 4 are shown; an index equal to or past the size gives an
        // empty list.
        for (int i = GlobalVariables.feedProfileIndex; i < GlobalVariables.feedProfile.size(); i++){
            mList.add(GlobalVariables.feedProfile.get(i));
        }

        mFeedAdapter.setData(mList);
        // Requested on every rebuild; the callback applies the answer to whatever mFeedAdapter
        // holds when it arrives.
        getLikes();

    }


    /**
     * Fetches the first home-feed page, but writes it to HomeActivity's shared adapter rather than
     * to this fragment's mFeedAdapter.
     */
    public void getFeed(){
        hm.put("accountType",GlobalVariables.accountType);
        hm.put("isPagination", true);

        Log.wtf("params feed", hm.toString());

        ParseCloud.callFunctionInBackground("getFeedNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    Log.wtf("www--", object.toString());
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
        params.put("accountType", GlobalVariables.accountType);
        ParseCloud.callFunctionInBackground("getLikedPost", params, new FunctionCallback<ArrayList<String>>() {
            @Override
            public void done(ArrayList<String> object, ParseException e) {
                if (e == null) {
                    // Liked posts go to this fragment's adapter, and only then is the loading
                    // dialog closed.
                    mFeedAdapter.setLikes(object);
                    mProgressDialog.dismiss();
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }


}
