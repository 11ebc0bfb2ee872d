/*
 * Searches accounts from a search box and lists the results. Each keystroke and each submit of the
 * SearchView calls search, which refills the shared parameter map from GlobalVariables and asks
 * the exploreSearch cloud function in the background. The answer replaces the adapter's data only
 * if it belongs to the latest text typed. The back button and the toolbar title both lead to
 * goBack, which hides the keyboard and pops this fragment from HomeActivity's back stack.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.SearchAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.AccountType;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExploreSearchFragment extends Fragment {

    SearchAdapter mSearchAdapter;
    ArrayList<ParseObject> mList;
    HomeActivity mHomeActivity;
    AccountType mAccountType;
    /**
     * Parameter map kept for the fragment's lifetime and reused by every search; each call puts
     * its keys again before the request is sent.
     */
    HashMap<String, Object> hm = new HashMap<String, Object>();
    /** The text of the latest search; an older search's answer is dropped. */
    String lastText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_explore_search,
                container, false);

        mHomeActivity = (HomeActivity) getActivity();
        SearchView sv = (SearchView) v.findViewById(R.id.search);
        // The hint is wrapped in a font tag so Html.fromHtml renders it in grey.
        sv.setQueryHint(Html.fromHtml("<font color = #9e9e9e>" + getResources().getString(R.string.searchquery) + "</font>"));
        ((TextView) v.findViewById(R.id.back_toolbar_title)).setText("Explore");
        mAccountType = new AccountType();
        mAccountType.accountType = "Search";

        ((ImageButton) v.findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        ((TextView) v.findViewById(R.id.back_toolbar_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.search_recycler);
        mSearchAdapter = new SearchAdapter(getActivity(), mList,null);
        recyclerView.setAdapter(mSearchAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searching on every change gives live results. Pressing submit then sends the
                // same text again, and both answers pass the check in the callback because the
                // text still matches lastText.
                search(newText);

                return true;
            }
        });
        return v;
    }



    public void search(final String text) {
        // Recorded before the request so the callback can tell whether a newer search has started.
        // Example: typing "ab" then "abc" sends two requests; if the "ab" answer comes back last,
        // lastText is already "abc" and that answer is dropped.
        lastText = text;

        // In booth lineup mode includeMe and isLineUp are true and artistLineup carries the object
        // id of every entry in GlobalVariables.artists, in list order; otherwise both flags are
        // false and no artist list is added.
        if (GlobalVariables.isBoothLineup){
            hm.put("texto",text);
            hm.put("includeMe",true);
            hm.put("isLineUp",true);
            hm.put("type", GlobalVariables.accountType);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < GlobalVariables.artists.size(); i++)list.add(GlobalVariables.artists.get(i).getObjectId());
            hm.put("artistLineup",list);

        }
        else {
            hm.put("texto",text);
            hm.put("includeMe",false);
            hm.put("isLineUp",false);
            hm.put("type", GlobalVariables.accountType);
        }
        ParseCloud.callFunctionInBackground("exploreSearch", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> object, ParseException e) {
                // An error for an outdated search is dropped here as well, before it would be
                // logged.
                if (!text.equals(lastText)) {
                    return;
                }
                if (e == null) {
                    Log.wtf("Size", "" + object.size());
                    // A successful answer replaces the adapter's whole list; a failure only logs
                    // and leaves the previous results on screen.
                    mSearchAdapter.setData(object);
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }

    public void goBack(){
        // Any exception while hiding the keyboard, for example when no view has focus and
        // getCurrentFocus returns null, is swallowed so the fragment is still removed below.
        try{
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e){
        }
        mHomeActivity.removefragmentBackStack(this);
    }

}
