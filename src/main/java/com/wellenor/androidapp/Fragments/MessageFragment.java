/*
 * Runs the chat screen for one pair of profiles. It finds or creates the conversation through
 * cloud functions, loads its messages with getMessagesNew, and keeps them current through a Parse
 * LiveQuery subscription on Mensajes. The hm field is shared state: it holds both parties' ids and
 * account types plus conversationId, and getMessages sends whatever it holds, so conversationId
 * must be in hm before getMessages runs. With no conversation yet, a send goes to
 * createConversationNew with the message text. Later sends save a Mensajes object directly, then
 * update lastMessage and push a notification to the other participant. Every refresh reloads the
 * whole list and replaces the adapter.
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
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.SubscriptionHandling;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.MessageAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chat with one other profile, taken from GlobalVariables.current_object. The conversation is
 * handed in through GlobalVariables.conversation (set here when found or created, and cleared by the
 * back button, by a profile's chat button and by GlobalVariables.clearAll); once open, the chat works on its own copy in the conversation field.
 */
public class MessageFragment extends Fragment {

    RecyclerView messages;
    MessageAdapter mMessageAdapter;
    ArrayList<ParseObject> mList;
    /**
     * Built anew in each onCreateView from the live_query_url string. It stays null when that
     * string is not a valid URI, which is why onDestroyView checks it.
     */
    ParseLiveQueryClient parseLiveQueryClient;
    Button sendBtn;
    EditText msgInput;
    HomeActivity mHomeActivity;

    public MessageFragment(){
        // Required empty public constructor
    }

    /**
     * Parameters for verifyConversation and getMessagesNew. conversationId is added once the
     * conversation is known, and getMessages reads this map as it stands at call time.
     */
    HashMap<String, Object> hm = new HashMap<>();
    /**
     * Null until the conversation is found, taken from GlobalVariables or created. Whether it is
     * null decides which path a send takes.
     */
    ParseObject conversation;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        mHomeActivity = ((HomeActivity) getActivity());

        try {
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient(new URI(getString(R.string.live_query_url)));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        //setup toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView mText = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        mText.setTypeface(custom_font);
        mText.setText("Chat");

        sendBtn = (Button) view.findViewById(R.id.send_btn);
        msgInput = (EditText) view.findViewById(R.id.message_text);

        messages = (RecyclerView) view.findViewById(R.id.message_recycler);

        // Placeholder adapter; getMessages replaces it with a fresh MessageAdapter on every load.
        mMessageAdapter = new MessageAdapter(mHomeActivity, mList);
        messages.setAdapter(mMessageAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        messages.setLayoutManager(manager);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = msgInput.getText().toString();
                // An empty input only shows a toast and sends nothing.
                if(msg==null || msg.isEmpty() || msg=="" || msg.contentEquals("")){
                    Toast.makeText(getActivity(), "Please write something...", Toast.LENGTH_LONG).show();
                }else {
                    // This local map shadows the hm field, so the create callback below reaches
                    // the field explicitly through MessageFragment.this.hm.
                    HashMap<String, Object> hm = new HashMap<>();
                    hm.put("emisorId", GlobalVariables.current_user.getObjectId());
                    hm.put("emisorType", GlobalVariables.accountType);
                    hm.put("receptorId", GlobalVariables.current_object.getObjectId());
                    hm.put("receptorType", GlobalVariables.profileAccountType);
                    hm.put("mensaje", msgInput.getText().toString());

                    // No conversation exists yet, so the server creates one, passing the typed
                    // text as mensaje.
                    if (conversation == null) {
                        ParseCloud.callFunctionInBackground("createConversationNew", hm, new FunctionCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject conv, ParseException e) {
                                if (e == null) {
                                    // The field, the global cache and hm's conversationId are all
                                    // set before getMessages, because getMessagesNew reads
                                    // conversationId from hm.
                                    conversation = conv;
                                    GlobalVariables.conversation = conv;
                                    MessageFragment.this.hm.put("conversationId", conv.getObjectId());

                                    getMessages();
                                    subscribeConversation(conversation);

                                    msgInput.setText("");

                                    String fromUser = "";
                                    ParseUser user = (ParseUser) GlobalVariables.current_user;

                                    // The sender name comes from the current account type:
                                    // CON_name when it is a convention, otherwise the username.
                                    if (GlobalVariables.accountType.contentEquals("convention"))
                                        fromUser = user.getString("CON_name");
                                    else
                                        fromUser = user.getUsername();

                                    // The push goes to the profile being chatted with, named from
                                    // the sender's display name.
                                    Alerts.sendPush(GlobalVariables.current_object.getObjectId(), "Notification", fromUser + " send you a chat request");
                                } else {
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        // The message links to the conversation both as a pointer and by its
                        // object id.
                        ParseObject mensajes = new ParseObject("Mensajes");
                        mensajes.put("user", GlobalVariables.current_user);
                        mensajes.put("accountType", GlobalVariables.accountType);
                        mensajes.put("text", msgInput.getText().toString());
                        mensajes.put("conversation", conversation);
                        mensajes.put("conversationId", conversation.getObjectId());

                        // The text is captured before the background save, so the value written to
                        // lastMessage matches the saved message even if the input changes
                        // meanwhile.
                        final String lastMessage = msgInput.getText().toString();
                        mensajes.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // On failure the input is left as typed so the user can retry.
                                if (e != null) {
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                msgInput.setText("");

                                conversation.put("lastMessage", lastMessage);
                                // lastMessage is saved without a callback, so an error there goes
                                // unreported.
                                conversation.saveInBackground();
                                ParseUser user1 = conversation.getParseUser("receptor");
                                ParseUser user2 = conversation.getParseUser("emisor");
                                String name = "";

                                // In both branches, name ends up as the current user's display
                                // name and user2 as the other participant. If the current user is
                                // the emisor, the else branch reads the emisor's name and then
                                // swaps, so user2 becomes the receptor. If the current user is the
                                // receptor, user2 is already the emisor.
                                if (user1.getObjectId().contentEquals(GlobalVariables.current_user.getObjectId())) {
                                    if (conversation.getString("receptorType").contentEquals("convention"))
                                        name = user1.getString("CON_name");
                                    else
                                        name = user1.getUsername();
                                } else {
                                    if (conversation.getString("emisorType").contentEquals("convention"))
                                        name = user2.getString("CON_name");
                                    else
                                        name = user2.getUsername();

                                    ParseUser usr = user1;
                                    user1 = user2;
                                    user2 = usr;
                                }
                                // Notifies the other participant and then reloads the list to
                                // include the new message.
                                Alerts.sendPush(user2.getObjectId(), "Notification", name + " sent you a message");
                                getMessages();
                            }
                        });
                    }
                }
            }
        });

        // With nothing cached, the server is asked whether a conversation already exists between
        // the two profiles. A null result or an error leaves it unset, so the first send creates it.
        if(GlobalVariables.conversation == null){
            // Fills hm with both parties and their account types, which is what verifyConversation
            // expects.
            Log.wtf("verifyConversation", "get conversation");
            hm.put("emisorId", GlobalVariables.current_user.getObjectId());
            hm.put("emisorType", GlobalVariables.accountType);
            hm.put("receptorId", GlobalVariables.current_object.getObjectId());
            hm.put("receptorType", GlobalVariables.profileAccountType);
            ParseCloud.callFunctionInBackground("verifyConversation", hm, new FunctionCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e == null){
                        if(object == null){
                            Log.wtf("result", "conversation null");
                        } else {
                            Log.wtf("result", "conversation id: " + object.getObjectId());
                            // Same order as after creation: store the conversation, put its id in
                            // hm, then load and subscribe.
                            conversation = object;

                            GlobalVariables.conversation = object;
                            hm.put("conversationId", object.getObjectId());

                            getMessages();
                            subscribeConversation(conversation);
                        }
                    }else{
                        Log.wtf("Error", e.getMessage() + "");
                    }
                }
            });
            // Covers a conversation field already set on this instance, for example from an
            // earlier view of the same fragment.
            if(conversation!=null){
                hm.put("conversationId", conversation.getObjectId());
                subscribeConversation(conversation);
            }
        } else {
            // A cached conversation skips the server lookup; its id goes into hm before
            // getMessages runs.
            conversation = GlobalVariables.conversation;
            hm.put("conversationId", GlobalVariables.conversation.getObjectId());
            subscribeConversation(GlobalVariables.conversation);
            getMessages();
        }

        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHomeActivity.removefragmentBackStack(MessageFragment.this);
                        // Clearing the cache makes the next chat screen look its conversation up
                        // again instead of reusing this one.
                        GlobalVariables.conversation = null;
                    }
                }
        );

        return view;
    }

    /**
     * Fetches every message for hm's conversationId, installs a new adapter over the result and
     * scrolls to the last item. With an empty result, the position passed to scrollToPosition is
     * -1.
     */
    public void getMessages(){
        ParseCloud.callFunctionInBackground("getMessagesNew", hm, new FunctionCallback<ArrayList<ParseObject>>(){
            @Override
            public void done(ArrayList<ParseObject> messages, ParseException e) {
                if(e==null){
                    // mList is kept in step with the list the adapter is showing.
                    mList = messages;
                    mMessageAdapter = new MessageAdapter(mHomeActivity, messages);
                    MessageFragment.this.messages.setAdapter(mMessageAdapter);
                    MessageFragment.this.messages.scrollToPosition(messages.size()-1);
                }else{
                    // On error the current messages stay on screen and a toast shows the server's
                    // message.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /** The live subscriptions end with the view; onCreateView makes a new client and subscribes again. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (parseLiveQueryClient != null) {
            parseLiveQueryClient.disconnect();
        }
    }

    /**
     * Watches Mensajes rows whose conversation pointer is this conversation. Any event, whatever
     * its type, triggers a full getMessages reload instead of applying the single object. Each
     * call adds another subscription on the client, and the disconnect in onDestroyView ends all
     * of them.
     */
    public void subscribeConversation(ParseObject conversation){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Mensajes");
        query.whereEqualTo("conversation", conversation);

        parseLiveQueryClient.subscribe(query).handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
            @Override
            public void onEvents(ParseQuery<ParseObject> query, SubscriptionHandling.Event event, ParseObject object) {
                getMessages();
            }
        });
    }
}
