/*
 * Shows the signed-in user's inbox. When the view is built, it asks the cloud function
 * getConversationsNew for conversations of the current account type, filters the reply in two
 * passes inside the callback, and hands the result to an InboxAdapter that feeds a vertical
 * RecyclerView. The first pass filters by conversation status and the second by each
 * conversation's hidenTo list. The adapter is created before the request and only gets rows once
 * the background callback returns. The toolbar's back button pops this fragment through
 * HomeActivity, and its right button pushes a RequestsFragment onto the back stack.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.wellenor.androidapp.Adapters.InboxAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InboxFragment extends Fragment {

    InboxAdapter mInboxAdapter;
    ArrayList<ParseObject> mList;
    HomeActivity mHomeActivity;

    public InboxFragment(){

    }

    /**
     * Request parameters for getConversationsNew. Because this is a field, the same map is reused
     * each time the view is rebuilt, and only accountType is overwritten.
     */
    HashMap<String, Object> hm = new HashMap<>();
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        // The host must be a HomeActivity, since both toolbar buttons call its back-stack methods;
        // any other host makes this cast throw.
        mHomeActivity = ((HomeActivity) getActivity());

        TextView mText = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        mText.setTypeface(custom_font);
        mText.setText("Inbox");
        ImageButton btn = (ImageButton) view.findViewById(R.id.back_button);
        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHomeActivity.removefragmentBackStack(InboxFragment.this);
                    }
                }
        );

        ImageButton rb = (ImageButton) view.findViewById(R.id.right_button);
        rb.setImageResource(R.drawable.ic_group_white_24dp);
        rb.setVisibility(View.VISIBLE);
        rb.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHomeActivity.loadfragmentBackStack(new RequestsFragment());
                    }
                }
        );

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.inbox_recycler);
        // The adapter is attached empty-handed here and is filled later through setData, so the
        // list shows nothing until the cloud reply arrives.
        mInboxAdapter = new InboxAdapter(getActivity(), mList);
        recycler.setAdapter(mInboxAdapter);

        LinearLayoutManager mLayout = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(mLayout);

        hm.put("accountType", GlobalVariables.accountType);

        ParseCloud.callFunctionInBackground("getConversationsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> convs, ParseException e) {
                // On success the reply is filtered; on failure the error is only logged and the
                // adapter keeps whatever it showed before.
                if(e == null){
                    List<ParseObject> keptByStatus = new ArrayList<>();
                    List<ParseObject> visibleConvs = new ArrayList<>();

                    // First pass: a Pending or Declined conversation is kept only when usersInConv
                    // starts with the current user's object id, and every other status passes. For
                    // example, with current id "u1", a Pending conversation whose usersInConv is
                    // "u1u2" is kept and one with "u2u1" is dropped.
                    for(int j = 0; j < convs.size(); j++){
                        String status = convs.get(j).getString("status");
                        if(status.contentEquals("Pending") || status.contentEquals("Declined")){
                            if(convs.get(j).getString("usersInConv").startsWith(GlobalVariables.current_user.getObjectId()))
                                keptByStatus.add(convs.get(j));
                        } else {
                            keptByStatus.add(convs.get(j));
                        }
                    }

                    // Second pass: a conversation is dropped when its hidenTo list names the
                    // current user. A missing hidenTo counts as hidden from nobody.
                    for(int i = 0; i < keptByStatus.size(); i++){
                        ArrayList<String> hidenTo = (ArrayList<String>) keptByStatus.get(i).get("hidenTo");
                        if(hidenTo==null || !hidenTo.contains(GlobalVariables.current_user.getObjectId())){
                            visibleConvs.add(keptByStatus.get(i));
                        }
                    }

                    // The adapter is given the filtered list only, never the raw reply.
                    mInboxAdapter.setData(visibleConvs);
                }else{
                    Log.wtf("Error", e.getMessage() + "");
                }
            }
        });

        return view;
    }
}
