/*
 * Shows the posts of the category chosen in CategoryFragment, in the feed layout with a back
 * arrow. onCreateView reads the category name through GlobalVariables.catId, builds an empty
 * CategoryItemAdapter, and starts two separate cloud calls. getPosts delivers the posts through
 * setData, and getLikes delivers the liked ids through setLikes. Both calls run at the same time,
 * so either callback may arrive first, and each one updates the same adapter.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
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

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.CategoryItemAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.CatergoryItem;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts of one category, opened from CategoryFragment: GlobalVariables.catId is the index into
 * CatergoryItem.sCatergoryItems, and the posts of that category's name come from the
 * getCategoryPosts cloud function, shown by CategoryItemAdapter in the feed layout.
 */
public class SpecificCategoryFragment extends Fragment {

    View view;
    RecyclerView feed;
    HomeActivity mHomeActivity;
    CategoryItemAdapter mCategoryItemAdapter;
    /**
     * Stays unset until getPosts returns, and is then replaced by the server's list.
     */
    ArrayList<ParseObject> mList;
    /**
     * Reused by getPosts. Its "category" key is overwritten on each call.
     */
    HashMap<String, Object> hm = new HashMap<String, Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feed, container, false);

        mHomeActivity = (HomeActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // catId must be a valid index into sCatergoryItems, or this line throws
        // ArrayIndexOutOfBoundsException. The name read here is both the title and the query
        // value.
        String category = CatergoryItem.sCatergoryItems[GlobalVariables.catId].getName();

        TextView tv = ((TextView) view.findViewById(R.id.toolbar_title_center));
        Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        tv.setTypeface(myCustomFont);
        tv.setText(category);

        // The feed layout has no back button, so its left button is shown with a back arrow and
        // used as one.
        ImageButton ib = ((ImageButton) view.findViewById(R.id.left_button));
        ib.setImageResource(R.drawable.ic_arrow_back_blue_24dp);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.removefragmentBackStack(SpecificCategoryFragment.this);
            }
        });

        feed = (RecyclerView) view.findViewById(R.id.feed_recycler);
        // The posts are not loaded yet, so the adapter starts without them and gets them later
        // through setData.
        mCategoryItemAdapter = new CategoryItemAdapter(getActivity(), mList);
        feed.setAdapter(mCategoryItemAdapter);
        feed.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both requests are started before the view is returned, and neither waits for the other.
        getPosts(category);
        getLikes();

        return view;
    }

    /**
     * The ids of the posts the user liked, so the adapter shows them liked (as FeedFragment does).
     */
    void getLikes() {
        HashMap<String, Object> params = new HashMap<>();
        // The liked ids are asked for by account type. The reply is a plain list of post ids, not
        // posts.
        params.put("accountType", GlobalVariables.accountType);
        ParseCloud.callFunctionInBackground("getLikedPost", params, new FunctionCallback<ArrayList<String>>() {
            @Override
            public void done(ArrayList<String> ids, ParseException e) {
                if (e == null) {
                    // Only the like state is given to the adapter. The posts themselves come from
                    // getPosts.
                    mCategoryItemAdapter.setLikes(ids);
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }

    void getPosts(String category){
        // The category name, as shown in the title, is the only filter sent.
        hm.put("category", category);

        ParseCloud.callFunctionInBackground("getCategoryPosts", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> list, ParseException e) {
                if (e == null) {
                    // The list from the server replaces mList entirely, then goes to the adapter.
                    mList = list;
                    mCategoryItemAdapter.setData(mList);
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
