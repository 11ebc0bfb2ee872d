/*
 * Shows the user's notifications as rows with the sender's photo and message, each opening the
 * sender's profile when tapped, and loads more pages on demand. The host sets the first page with
 * setData and its totals with setPagination. While fewer rows are held than the reported count,
 * binding the row four places before the end of a full page calls getNotifications. The callback
 * of that call stores the new totals through setPagination and appends the rows through addData.
 * The fetching flag stops a second request from starting while one is outstanding.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.ConventionProfileFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.View_Holder> {

    public Context context;
    ParseObject notification_item;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    HashMap<String, Object> hm = new HashMap<>();
    HashMap<String, Object> params = new HashMap<>();
    public List<String> likes;
    public List<ParseObject> list;
    Pagination pagination;
    /**
     * count is the total the server reports, items is the number of rows held now, and pageSize is
     * the number of rows per page. count and pageSize stay 0 until setPagination runs, which keeps
     * the paging check in onBindViewHolder switched off.
     */
    int count = 0;
    int items = 0;
    int pageSize = 0;
    /**
     * True while a page request is awaiting its answer, so the trigger row asks for it only once.
     */
    boolean fetching = false;

    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MM/dd/yyyy 00:00:00 'GMT'Z", Locale.getDefault());

    public NotificationAdapter(Context context, List<ParseObject> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity) context;
        this.list = list;
    }

    /**
     * Copies the totals out of pag. The size must be nonzero whenever count exceeds the rows held,
     * because the paging check takes a remainder by pageSize.
     */
    public void setPagination(Pagination pag) {
        pagination = pag;
        count = pagination.getCount();
        pageSize = pagination.getSize();
    }

    /**
     * Replaces the rows and resets items to match; data must not be null because its size is read.
     */
    public void setData(List<ParseObject> data) {
        this.list = data;
        items = data.size();
        notifyDataSetChanged();
    }

    /**
     * Appends a page and tells RecyclerView only about the new block, which starts at the old
     * size: 20 rows held plus 20 new gives start 40 - 20 = 20 and count 20. A list handed in
     * earlier is extended in place by addAll, so the caller's list grows too.
     */
    public void addData(List<ParseObject> data) {
        if (list == null) {
            list = data;
        } else {
            list.addAll(data);
        }

        items = list.size();
        notifyItemRangeInserted(list.size() - data.size(), data.size());
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new NotificationAdapter.View_Holder(root);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.View_Holder holder, int position) {

        mLayoutInflater.inflate(R.layout.notification_item, null);

        // Paging trigger: checkEnd is this position plus four, and it fires only when checkEnd
        // lands on a page boundary equal to the rows held. With pageSize 20 and items 20, binding
        // position 16 gives 20 % 20 == 0 and 20 == items, so page 20 / 20 = 1 is requested. Once
        // that page arrives, items is 40 and position 36 asks for page 2.
        if (items < count) {
            //check if we get to the end
            int checkEnd = position + 4;
            if (checkEnd % pageSize == 0) {
                if (checkEnd == items && !fetching) {
                    int page = checkEnd / pageSize;
                    Log.wtf("fecth next page", "fetch next page #" + page);
                    getNotifications(page);
                }
            }
        }

        // The row is read into a shared field that the next bind overwrites, so the click listener
        // captures its own final copies of the sender and account type instead.
        notification_item = list.get(position);
        Log.wtf("www---", "position: " + position);
        final ParseUser user = notification_item.getParseUser("from");
        final String fromType = notification_item.getString("fromAccountType");
        // A row's tap opens its sender's profile.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfile(user, fromType);
            }
        });
        holder.message.setText(notification_item.getString("message"));
        // A sender without a "foto" file gets the placeholder, which also replaces any picture
        // left in a recycled row.
        if (user.getParseFile("foto") != null) {
            Picasso.with(context).load(user.getParseFile("foto").getUrl()).resize(400, 400).centerCrop().into(holder.mCircleImageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }


            });
        } else {
            holder.mCircleImageView.setImageResource(R.drawable.profilenopic);
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            Log.wtf("www---", "getItemCount: " + list.size());
            return list.size();
        }
    }

    /**
     * Holds the avatar, message and date views of one row; onBindViewHolder fills only the avatar
     * and message.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        CircleImageView mCircleImageView;
        TextView date;
        TextView message;

        public View_Holder(View view) {
            super(view);

            mCircleImageView = (CircleImageView) view.findViewById(R.id.avatar);
            message = (TextView) view.findViewById(R.id.message);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    /**
     * Uses the same labelling as the message list: 30-day months, 12-month years, and null if
     * anything throws. For example, 45 days gives months 1 and "1 month ago".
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


    /**
     * Stores the target user and account type in GlobalVariables before loading the fragment.
     * "convention" opens ConventionProfileFragment and any other value opens ProfileFragment; a
     * null type throws on contentEquals.
     */
    public void goToProfile(ParseObject user, String type) {
        GlobalVariables.current_object = user;
        GlobalVariables.profileAccountType = type;

        if (type.contentEquals("convention")){
            mHomeActivity.loadfragmentBackStack(new ConventionProfileFragment());
        }
        else {
            mHomeActivity.loadfragmentBackStack(new ProfileFragment());
        }
    }

    /**
     * Asks the "getNotifications" cloud function for one page for the current account type.
     * fetching is raised before the call and lowered in the callback whether the call succeeds or
     * fails, so a failed page is asked for again the next time the trigger row is bound. On
     * success the totals are applied before the rows are appended, so count and items agree before
     * the next bind checks them.
     */
    public void getNotifications(int page) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("accountType", GlobalVariables.accountType);
        params.put("isPagination", true);
        params.put("page", page);

        Log.wtf("params feed", params.toString());
        fetching = true;
        ParseCloud.callFunctionInBackground("getNotifications", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                fetching = false;
                if (e == null) {
                    Log.wtf("pagination fetch--", "feed pagination fetch");
                    Pagination pag = new Pagination(map);
                    setPagination(pag);
                    addData(pag.getData());
                }
                else {
                   Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
