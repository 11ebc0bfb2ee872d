/*
 * Shows the comments on the post held in GlobalVariables as a dialog, and lets the user add one.
 * On view creation it fetches the full list through the "getCommentsPost" cloud function. It also
 * subscribes a live query on "Comments" rows for that post, so any server-side change triggers
 * another full fetch. Sending calls "createCommentPost" and, on success, refetches; from then on
 * each fetch stores the comment count in GlobalVariables.comments. The back button hands that
 * count to the feed fragment's reloadPost before dismissing, but only when a comment was posted in
 * this dialog.
 */
package com.wellenor.androidapp.Fragments;

import android.app.DialogFragment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.CommentAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class CommentFragment extends DialogFragment {


    ParseLiveQueryClient parseLiveQueryClient ;
    /**
     * Request parameters for every getCommentsPost call; it holds only postId, which onCreateView
     * puts in before the first fetch.
     */
    HashMap<String,Object> hm=new HashMap<String, Object>();
    public CommentFragment() {
    }
    CommentAdapter mCommentAdapter;
    /**
     * Handed to the adapter as its starting list; fetched comments arrive later through setData.
     */
    ArrayList<ParseObject> mList;
    HomeActivity mHomeActivity;

    Button sendBtn;
    EditText msgInput;
    /**
     * Set by the first successful send. It gates both storing the count in getComments and the
     * feed reload on back.
     */
    boolean commented=false;
    /**
     * Blocks a second send while one request is in flight. It is cleared on empty input and after
     * the cloud callback, whether the call failed or not.
     */
    Boolean isSending =false;
    /**
     * Takes no arguments; the post to show is read from GlobalVariables when the view is created.
     */
    public static CommentFragment newInstance() {
        return new CommentFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_comment, container, false);
        // The casts below require the host activity to be an AppCompatActivity.
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);

        TextView textView = (TextView) view.findViewById(R.id.toolbar_title_center);

        // The font is loaded from assets on every view creation.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Quicksand-Regular.ttf");

        textView.setTypeface(typeface);
        textView.setText("Comments");

        ImageButton left = (ImageButton) view.findViewById(R.id.left_button);
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.left_arrow);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The count passed is the one stored by getComments, which is -1 until a fetch
                // after posting succeeds. For example, posting a comment and then fetching 5
                // comments leads to reloadPost(5).
                if (commented) {
                    if (GlobalVariables.feedFragment != null) {
                        GlobalVariables.feedFragment.reloadPost(GlobalVariables.comments);
                    }
                }
                dismiss();
            }
        });
        // Throws ClassCastException if the host is any other activity.
        mHomeActivity=(HomeActivity) getActivity();
        try {
            // Each view creation makes its own client, disconnected in onDestroyView. subscribeComments relies on it being set.
            parseLiveQueryClient=ParseLiveQueryClient.Factory.getClient(new URI(getString(R.string.live_query_url)));

        } catch (URISyntaxException e) {

            // On a malformed URL only the stack trace is printed and the client stays null.
            e.printStackTrace();
        }

        sendBtn = (Button) view.findViewById(R.id.send_btn);
        msgInput = (EditText) view.findViewById(R.id.message_text);


        // -1 marks "no new count" until a fetch after a successful send overwrites it.
        GlobalVariables.comments = -1;
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops taps while a send is still pending.
                if(isSending) return ;

                isSending=true;

                String txt=msgInput.getText().toString();

                // Whitespace-only text passes this check, because isEmpty does not trim.
                if (txt == null || txt.isEmpty() || txt=="" || txt.contentEquals("")){
                    Toast.makeText(getActivity(), "Please write something...", Toast.LENGTH_LONG).show();
                    isSending =false;
                    return;
                }

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("accountType", GlobalVariables.accountType);
                params.put("postId", GlobalVariables.postId);
                params.put("comment", msgInput.getText().toString());


                // On failure the server's message is shown and the input text is kept, so the user
                // can retry.
                ParseCloud.callFunctionInBackground("createCommentPost", params, new FunctionCallback<ParseObject>() {
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            msgInput.setText("");

                            commented = true;

                            // Refetches the whole list so the new comment shows up; the live query
                            // event for the same insert can trigger another fetch.
                            getComments();
                        } else {

                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                        // Reset after both branches so the next tap can send.
                        isSending =false;
                    }
                });
            }
        });


        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.comment_recycler);
        // The adapter is created before any data exists and is filled later by getComments.
        mCommentAdapter=new CommentAdapter(getActivity(),mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set CommentAdapter as the adapter for RecyclerView.

        mRecyclerView.setAdapter(mCommentAdapter);

        // Must be set before the first getComments call, which reads hm.
        hm.put("postId", GlobalVariables.postId);
        getComments();
        // The subscription filters on the post object, not on the postId string used by the fetch.
        subscribeComments(GlobalVariables.post);
        return view;
    }


    /**
     * Fetches the full comment list each time and replaces the adapter's data. On error it only
     * logs, so the shown list stays as it was. Called on creation, after each successful send and
     * on each live-query event.
     */
    public void getComments() {

        ParseCloud.callFunctionInBackground("getCommentsPost", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> comments, ParseException e) {
                if (e == null) {

                    Log.wtf("object size", "" + comments.size());

                    mCommentAdapter.setData(comments);

                    // Not stored when the user only reads, so GlobalVariables.comments stays -1.
                    if (commented) {
                        GlobalVariables.comments = comments.size();
                    }

                } else {

                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }
    public void subscribeComments(ParseObject post) {

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("Comments");
        parseQuery.whereEqualTo("post",post);

        SubscriptionHandling<ParseObject> subscriptionHandling=parseLiveQueryClient.subscribe(parseQuery);

        // Every event type triggers a full refetch; the single changed object passed in is not
        // used.
        subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {

            @Override
            public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
               getComments();
            }
        });

    }

    @Override
    public void onDestroyView() {
        // The client made in onCreateView goes with its view, so no reload outlives the dialog.
        parseLiveQueryClient.disconnect();
        super.onDestroyView();
    }

    /**
     * Opens a fresh instance through this fragment's manager under the tag "dialog".
     */
    void showDialog() {

        CommentFragment.newInstance().show(getFragmentManager(), "dialog");
    }


}
