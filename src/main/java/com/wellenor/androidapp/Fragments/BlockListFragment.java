/*
 * Builds a list screen with a back button and a loading dialog, and on each resume fills the list
 * with the objects returned by the cloud call. The dialog is shown once, when the view is created.
 * The callback dismisses it on both the success and the error path, so it closes whether or not
 * the call fails.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.SearchAdapter;
import com.wellenor.androidapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the current user's blocked accounts from the "getUserBlocked" cloud function on every
 * resume and lists them.
 */
public class BlockListFragment  extends Fragment {

    HomeActivity mHomeActivity;
    ArrayList<ParseObject> mList;
    RecyclerView feed;
    ProgressDialog mProgressDialog;
    View view;
    HashMap<String,Object> hm=new HashMap<>();
    HashMap<String, Object> params = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        view= inflater.inflate(R.layout.fragment_feed, container, false);

        TextView title=(TextView)view.findViewById(R.id.toolbar_title_center);
        Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf");
        title.setTypeface(face);
        title.setText("Blocked Accounts");
        ImageButton backButton=(ImageButton)view.findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                mHomeActivity.removefragmentBackStack(BlockListFragment.this);
            }
        });
        feed = (RecyclerView) view.findViewById(R.id.feed_recycler);
        // The layout manager is set once here, while the adapter is replaced on every successful
        // fetch.
        feed.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Assigned after the click listener is set, which is enough because the listener only
        // reads mHomeActivity when the button is tapped.
        mHomeActivity=(HomeActivity)getActivity();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading Data");
        // Shown only when the view is built, but the result of every fetch dismisses it, including
        // fetches from later resumes.
        mProgressDialog.show();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getBlockList();
    }

    private void getBlockList() {

        // An empty parameter map is sent; the call takes no arguments from this screen.
        ParseCloud.callFunctionInBackground("getUserBlocked", new HashMap<String, Object>(), new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    mList=parseObjects;
                    // A fresh SearchAdapter replaces the previous one each time, so the list shows
                    // the latest result instead of adding to the old rows.
                    feed.setAdapter(new SearchAdapter(getActivity(), mList, null));
                    Log.wtf("www--",""+parseObjects.toString());

                    Log.wtf("home feed results",""+mList.size());
                    mProgressDialog.dismiss();

                } else {
                    // The error is only logged, and any adapter set by an earlier fetch stays in
                    // place.
                    Log.wtf("Error", ""+e.getMessage());
                    mProgressDialog.dismiss();
                }
            }
        });

    }

}
