/*
 * Lists the chat requests that wait for the current user and lets them answer each one.
 * onCreateView wires an InboxAdapter subclass to mList and starts getRequests. Its callback
 * rebuilds mList from the conversations the server returns and hands it to the adapter. A row tap
 * opens answerRequest's dialog, and changeStatus sends the answer. When the server confirms, the
 * conversation is removed from mList and the adapter is refreshed, so mList is the shared state
 * between loading, tapping and answering.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

/**
 * Chat requests waiting for the current user (the Inbox's right button): the "Pending"
 * conversations from getConversationsNew whose usersInConv starts with the current user's id, the
 * id of the person asked (the rows InboxAdapter offers to accept). Tapping a row accepts (status
 * "Active") or declines (status "Declined") it through changeConversationStatus.
 */
public class RequestsFragment extends Fragment {

    InboxAdapter mInboxAdapter;
    /**
     * Rows shown and tapped by position. getRequests replaces this list and changeStatus removes
     * entries from it.
     */
    ArrayList<ParseObject> mList = new ArrayList<>();
    HomeActivity mHomeActivity;
    /**
     * Reused for every getRequests call. It only ever holds accountType, so the value is
     * overwritten rather than added to.
     */
    HashMap<String, Object> hm = new HashMap<>();

    public RequestsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);

        mHomeActivity = ((HomeActivity) getActivity());

        TextView mText = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        mText.setTypeface(custom_font);
        mText.setText("Requests");

        ImageButton btn = (ImageButton) view.findViewById(R.id.back_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.removefragmentBackStack(RequestsFragment.this);
            }
        });

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.inbox_recycler);
        // The Inbox rows, with the row tap answering the request instead of InboxAdapter's own
        // dialog (whose Decline does nothing).
        mInboxAdapter = new InboxAdapter(getActivity(), mList) {
            @Override
            public void onBindViewHolder(final View_Holder holder, int position) {
                // The row is bound by super first. The listener set afterwards on the same view is
                // the one left in place.
                super.onBindViewHolder(holder, position);
                holder.itemView.findViewById(R.id.user_item_linear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the tap happens, not when the row was bound,
                        // so the row still maps to the right conversation after earlier rows have
                        // been removed.
                        answerRequest(mList.get(holder.getAdapterPosition()));
                    }
                });
            }
        };
        recycler.setAdapter(mInboxAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        getRequests();

        return view;
    }

    void getRequests(){
        hm.put("accountType", GlobalVariables.accountType);

        ParseCloud.callFunctionInBackground("getConversationsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            @Override
            public void done(ArrayList<ParseObject> convs, ParseException e) {
                if (e == null) {
                    String myId = GlobalVariables.current_user.getObjectId();
                    // A fresh list each time, so a reload replaces the rows instead of adding to
                    // them.
                    mList = new ArrayList<>();
                    // Pending conversations whose usersInConv starts with my id wait for my
                    // answer; hidden ones are left out as in the Inbox.
                    for (ParseObject conv : convs) {
                        // hidenTo may be absent, so it is null-checked below.
                        ArrayList<String> hidenTo = (ArrayList<String>) conv.get("hidenTo");
                        if ("Pending".equals(conv.getString("status"))
                                && conv.getString("usersInConv").startsWith(myId)
                                && (hidenTo == null || !hidenTo.contains(myId))) {
                            mList.add(conv);
                        }
                    }
                    // The adapter only shows the new rows once it is given the list.
                    mInboxAdapter.setData(mList);
                } else {
                    Log.wtf("Error", e.getMessage() + "");
                }
            }
        });
    }

    void answerRequest(final ParseObject conv){
        new AlertDialog.Builder(mHomeActivity).setTitle("Chat").setMessage("Do you wish to enter the conversation")
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // "Active" opens the conversation for both users.
                        changeStatus(conv, "Active");
                    }
                }).setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // "Declined" is sent through the same cloud call as Accept. Only the
                        // status string differs.
                        changeStatus(conv, "Declined");
                    }
                }).show();
    }

    void changeStatus(final ParseObject conv, String status){
        // Built for each call, unlike hm, so two answers sent quickly do not share a map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("conversationId", conv.getObjectId());
        params.put("status", status);

        // The answered request leaves the list once the server confirms.
        ParseCloud.callFunctionInBackground("changeConversationStatus", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject result, ParseException e) {
                if (e == null) {
                    // conv is the same instance that was taken from mList, so it is found and
                    // removed. If a reload has replaced mList in the meantime, remove finds
                    // nothing and the list stays as it is.
                    mList.remove(conv);
                    mInboxAdapter.setData(mList);
                } else {
                    // On failure the row stays in the list, so the user can tap it and answer
                    // again.
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
