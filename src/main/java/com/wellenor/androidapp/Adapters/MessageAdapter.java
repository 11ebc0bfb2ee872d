/*
 * Shows a chat as a scrolling list of message rows. Messages whose "user" id matches
 * GlobalVariables.current_user go on the right, and all others go on the left. The host supplies
 * the message list at construction or replaces it through setData. RecyclerView then sizes the
 * list from getItemCount and fills recycled rows in onBindViewHolder. The context must be a
 * HomeActivity, because the constructor casts it.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.MessageFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.View_Holder> {

    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ParseObject message_item;
    String user;
    MessageFragment mMessageFragment;

    List<ParseObject> list;

    /**
     * Any Context other than a HomeActivity makes the cast throw ClassCastException. The list
     * reference is stored as given, so later changes to it show only after a notify call.
     */
    public MessageAdapter(Context context, List<ParseObject> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity) context;
        this.mMessageFragment = new MessageFragment();
        this.list = list;
    }

    /**
     * Swaps in a new list and redraws every row; passing null leaves the adapter with zero rows,
     * since getItemCount checks for it.
     */
    public void setData(List<ParseObject> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_item, parent, false);
        return new View_Holder(root);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        ParseObject message = list.get(position);
        ParseObject user = message.getParseObject("user");
        message.getString("accountType");
        if (GlobalVariables.current_user.getObjectId().contentEquals(user.getObjectId())) {
            holder.outgoing.setVisibility(View.VISIBLE);
            holder.incoming.setVisibility(View.GONE);
            holder.chat_outgoing.setText(message.getString("text"));
        } else {
            holder.incoming.setVisibility(View.VISIBLE);
            holder.outgoing.setVisibility(View.GONE);
            holder.chat_income.setText(message.getString("text"));
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * Caches the paired left and right layouts, texts and time views of one row, looked up once at
     * inflation so binding does no searches.
     */
    public class View_Holder extends RecyclerView.ViewHolder {

        LinearLayout incoming;
        LinearLayout outgoing;
        TextView chat_outgoing;
        TextView chat_income;
        TextView time_income;
        TextView time_outgoing;


        public View_Holder(View view) {
            super(view);
            incoming = (LinearLayout) view.findViewById(R.id.chat_left_msg_layout);
            outgoing = (LinearLayout) view.findViewById(R.id.chat_right_msg_layout);
            chat_income = (TextView) view.findViewById(R.id.chat_left_msg_text_view);
            chat_outgoing = (TextView) view.findViewById(R.id.chat_right_msg_text_view);
            time_income = (TextView) view.findViewById(R.id.chat_left_message_time_view);
            time_outgoing = (TextView) view.findViewById(R.id.chat_right_message_time_view);

        }

    }

    /**
     * Labels the age of publish_date with the largest unit under its limit: under 60 minutes,
     * under 24 hours, under 30 days, under 12 thirty-day months, else years. For example, 90
     * minutes gives hours 1 and "1 hour ago", and 400 days gives months 13 and 13 / 12 = 1, so "1
     * year ago". Any exception, such as a null date, is printed and null is returned.
     */
    public String dateDif(Date publish_date) {
        try {
            Date date = new Date();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(date.getTime() - publish_date.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(date.getTime() - publish_date.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(date.getTime() - publish_date.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(date.getTime() - publish_date.getTime());
            long months = days / 30;

            if (minutes < 60) {
                if (minutes > 1) {
                    return minutes + " minutes ago";
                } else {
                    return minutes + " just now";
                }
            } else if (hours < 24) {
                if (hours > 1) {
                    return hours + " hours ago";
                } else {
                    return hours + " hour ago";
                }
            } else if (days < 30) {
                if (days > 1) {
                    return days + " days ago";
                } else {
                    return days + " day ago";
                }
            } else if (months < 12) {
                if (months > 1) {
                    return months + " months ago";
                } else {
                    return months + " month ago";
                }
            } else if (months / 12 > 1) {
                return (months / 12) + " years ago";
            } else {
                return (months / 12) + " year ago";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
