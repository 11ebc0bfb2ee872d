/*
 * Lists the accounts that the viewed profile follows. The explore-search layout is reused with its
 * toolbar and search box hidden so only the RecyclerView shows, and the getFollowingsNew cloud
 * function is called once per view creation. Its answer is handed to the FollowingAdapter when it
 * arrives in the background callback.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Adapters.FollowingAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowingFragment extends Fragment {

    ArrayList<ParseObject> mList;
    FollowingAdapter mFollowingAdapter;
    HashMap<String, Object> hm = new HashMap<String, Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_explore_search,
                container, false);
        Toolbar tb = (Toolbar) v.findViewById(R.id.toolbar);
        SearchView sv = (SearchView) v.findViewById(R.id.search);

        tb.setVisibility(View.GONE);
        sv.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.search_recycler);
        mFollowingAdapter = new FollowingAdapter(getActivity(), mList);
        recyclerView.setAdapter(mFollowingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Own profile uses the signed-in account type, otherwise the viewed profile's
        if (TextUtils.equals(GlobalVariables.current_object.getObjectId(), GlobalVariables.current_user.getObjectId())){
            // TextUtils.equals compares the ids without failing on null. On the own profile the
            // signed-in account type is sent alone, without a userId.
            hm.put("accountType",GlobalVariables.accountType);
        }
        else {
            hm.put("accountType",GlobalVariables.profileAccountType);
            // Another user's profile adds its object id as userId next to that profile's account
            // type.
            hm.put("userId",GlobalVariables.current_object.getObjectId());
        }


        ParseCloud.callFunctionInBackground("getFollowingsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> object, ParseException e) {
                if (e == null) {
                    // Success swaps in the returned list; an error is logged and the adapter keeps
                    // its current data.
                    mFollowingAdapter.setData(object);
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
        return v;
    }


}
