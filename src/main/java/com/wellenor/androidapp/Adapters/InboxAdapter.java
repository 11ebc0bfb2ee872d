/*
 * Lists the current user's conversations; each row shows the other participant's photo, the last
 * message and how long ago the conversation was updated. Comparing the current user with the
 * "emisor" decides whose photo to show, and that participant's type picks the photo field and
 * border. Tapping an Active conversation stores it in GlobalVariables and opens MessageFragment.
 * Any other status first asks the user to accept; on acceptance a cloud function sets the status
 * to Active and the returned object replaces the row. dateDif turns the update time into a coarse
 * relative phrase.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.InboxFragment;
import com.wellenor.androidapp.Fragments.MessageFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter para el main de los mensajes.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.View_Holder> {

    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    InboxFragment mInboxFragment;
    List<ParseObject> list;

    /**
     * The context is cast to HomeActivity, so only that activity can host this adapter; a null
     * list shows no rows.
     */
    public InboxAdapter(Context context, List<ParseObject> conversations){
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity) context;
        mInboxFragment = new InboxFragment();
        list = conversations;

    }

    /**
     * Keeps the given list by reference and redraws all rows; the accept callback calls this with
     * the same list after replacing one entry.
     */
    public void setData(List<ParseObject> conversations){
        list = conversations;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View group = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new View_Holder(group);
    }

    /**
     * A single map shared by every accept tap; both keys are overwritten before each cloud call,
     * so it never carries another conversation's values.
     */
    HashMap<String, Object> hm = new HashMap<>();

    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {
        // Each conversation must have emisor, receptor and their types set, as their methods are
        // called without null checks.
        ParseObject conversation = list.get(position);
        final ParseObject emisor = conversation.getParseObject("emisor");
        final String emisorType = conversation.getString("emisorType");
        final ParseObject receptor = conversation.getParseObject("receptor");
        final String receptorType = conversation.getString("receptorType");

        String foto = "foto";

        // Holders are recycled, so the border is cleared before an artist participant sets it
        // again.
        holder.mUserPicture.setBorderWidth(0);

        // Muestra la foto del otro participante de la conversacion
        if (GlobalVariables.current_user.getObjectId().contentEquals(emisor.getObjectId())){
            // With the current user as sender, the receptor is the other side; artist adds a blue
            // border, convention switches the photo key to CON_foto, any other type keeps "foto".
            if (receptorType.contentEquals("artist")){
                foto = "foto";
                holder.mUserPicture.setBorderWidth(4);
                holder.mUserPicture.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
            }else{
                if (receptorType.contentEquals("convention")){
                    foto = "CON_foto";
                }
            }

            if (receptor.getParseFile(foto) != null){
                Glide.with(context).load(receptor.getParseFile(foto).getUrl()).into(holder.mUserPicture);
            }else{
                // Without a photo the placeholder is shown, in both branches.
                holder.mUserPicture.setImageResource(R.drawable.profilenopic);
            }
        }else{
            // Mirror case: the current user is the receptor, so the sender's type and photo are
            // used.
            if (emisorType.contentEquals("artist")){
                foto = "foto";
                holder.mUserPicture.setBorderWidth(4);
                holder.mUserPicture.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
            }else{
                if (emisorType.contentEquals("convention")){
                    foto = "CON_foto";
                }
            }

            if (emisor.getParseFile(foto) != null){
                Glide.with(context).load(emisor.getParseFile(foto).getUrl()).into(holder.mUserPicture);
            }else{
                holder.mUserPicture.setImageResource(R.drawable.profilenopic);
            }
        }

        holder.lastMessage.setVisibility(View.VISIBLE);


        // The row shows the stored lastMessage text and the conversation's updatedAt time,
        // formatted by dateDif.
        holder.lastMessage.setText(list.get(position).getString("lastMessage"));
        holder.sendDate.setText(dateDif(list.get(position).getUpdatedAt()));

        holder.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status must be present, since equals is called on it; only the exact string
                // "Active" opens the chat directly.
                if(list.get(position).getString("status").equals("Active"))
                {
                    GlobalVariables.conversation = list.get(position);
                    mHomeActivity.loadfragmentBackStack(new MessageFragment());
                }
                else
                {
                    // Any status other than Active goes through this accept prompt before the chat
                    // can be opened.
                    new AlertDialog.Builder(context).setTitle("Chat").setMessage("Do you wish to enter the conversation")
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                hm.put("conversationId", list.get(position).getObjectId());
                                hm.put("status", "Active");
                                // Once the server confirms, the row stays with the accepted
                                // (now Active) conversation, so the next tap opens the chat.
                                ParseCloud.callFunctionInBackground("changeConversationStatus", hm, new FunctionCallback<ParseObject>() {
                                    public void done(ParseObject result, ParseException e) {
                                        if (e == null) {
                                            // The server's returned object replaces the entry at
                                            // the position captured when the row was bound.
                                            list.set(position, result);
                                            InboxAdapter.this.setData(list);
                                        } else {
                                            Log.wtf("Error", "" + e.getMessage());
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                            // Declining leaves the conversation as it was; the dialog just closes.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list == null){
            return 0;
        }else{
            return list.size();
        }
    }

    /**
     * Turns the time since the given date into a phrase in the largest fitting unit, with months
     * counted as 30 days and years as 12 such months.
     */
    public String  dateDif(Date date){
        //milliseconds

        try{
            Date d2 = new Date();

            // Elapsed milliseconds between now and the given date.
            long different = d2.getTime() - date.getTime();

            long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(different);
            long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(different);
            long elapsedHours = TimeUnit.MILLISECONDS.toHours(different);
            long elapsedDays = TimeUnit.MILLISECONDS.toDays(different);
            // Months are approximated as whole 30-day blocks, so 59 days gives 1 month.
            long elapsedMonths = TimeUnit.MILLISECONDS.toDays(different) / 30;



            // Worked cases: 45 minutes gives "45 minutes ago"; 90 minutes fails the minute check
            // and gives "1 hour ago"; 45 days gives "1 month ago"; under 2 minutes gives "0 just
            // now" or "1 just now".
            if(elapsedMinutes < 60)
                return elapsedMinutes > 1 ? ""+elapsedMinutes+" minutes ago" : ""+elapsedMinutes+" just now";
            else if(elapsedHours < 24)
                return elapsedHours > 1 ? ""+elapsedHours+" hours ago" : ""+elapsedHours+" hour ago";
            else if(elapsedDays < 30)
                return elapsedDays > 1 ? ""+elapsedDays+" days ago" : ""+elapsedDays+" day ago";
            else if (elapsedMonths < 12)
                return elapsedMonths > 1 ? ""+elapsedMonths+" months ago" : ""+elapsedMonths+" month ago";
            else {
                // 400 days is 13 months and 13 / 12 = 1, so "1 year ago"; 730 days is 24 months,
                // so "2 years ago".
                return (elapsedMonths / 12) > 1 ? "" + (elapsedMonths / 12) + " years ago" : "" + (elapsedMonths / 12) + " year ago";
            }


        }catch (Exception e){
            // Any exception, such as a null date, is printed and the method returns null instead
            // of a phrase.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The row holder reuses the user_list_item layout and adds the last-message and date text
     * views.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        CircleImageView mUserPicture;
        TextView username, lastMessage, sendDate;
        LinearLayout user;

        public View_Holder(View v) {
            super(v);
            user = (LinearLayout) v.findViewById(R.id.user_item_linear);
            mUserPicture = (CircleImageView) v.findViewById(R.id.user_item_picture);
            username = (TextView) v.findViewById(R.id.user_item_name);
            lastMessage = (TextView)v.findViewById(R.id.last_message);
            sendDate = (TextView)v.findViewById(R.id.send_date);
        }
    }
}
