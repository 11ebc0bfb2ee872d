/*
 * Lists convention records as cards with the organiser picture, name, country, date range and
 * banner. Each card also lets the user mark attendance or open a ticket link. Attendance comes
 * from a separate list of convention ids given through setGoing, and each bind compares the row's
 * id against that list to label the button. The button calls the Parse cloud function "going" or
 * "ungoing", then updates the holder and that same list so later binds agree. Clicking the name
 * stores the record in GlobalVariables and opens ConventionProfileFragment. The context must be a
 * HomeActivity.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.ConventionFragment;
import com.wellenor.androidapp.Fragments.ConventionProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class ConventionAdapter extends RecyclerView.Adapter<ConventionAdapter.View_Holder>{

    List<ParseObject> list;
    /**
     * Holds the object ids of conventions the user attends; when it is null, every row shows
     * "Going". It is held by reference and changed in place by the attendance callbacks.
     */
    List<String> goings;
    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ConventionFragment mConventionFragment;
    /**
     * Overwritten on every bind with the row being bound. The click listeners do not read it; they
     * look the record up again through list and position.
     */
    ParseObject convention_item;
    HashMap<String, Object> hm = new HashMap<>();

    public ConventionAdapter(Context context,List<ParseObject> list){
        this.context=context;
        mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity) context;
        mConventionFragment = new ConventionFragment();
        this.list = list;
    }

    public void setData(List<ParseObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setGoing(List<String> goings) {
        this.goings = goings;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convention_item,parent,false);
        return new View_Holder(view);
    }


    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {
        convention_item  = list.get(position);
        // Because the type is fixed, the "convention" branch below is the one taken, and the keys
        // become the CON_ fields.
        final String accountType = "convention";

        String UserKey = "username";
        String PictureKey = "foto";
        String CountryKey = "country";

        holder.mCircleImageView.setBorderWidth(0);

        if (accountType.contentEquals("artist")) {
            UserKey = "username";
            PictureKey = "foto";
            CountryKey = "country";
            holder.mCircleImageView.setBorderWidth(4);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        }
        else if (accountType.contentEquals("convention")) {
            UserKey = "CON_name";
            PictureKey = "CON_foto";
            CountryKey = "CON_country";
        }

        // The same picture file feeds both the round header image and the banner. Without the
        // file, the header gets the placeholder and the banner is cleared, so a recycled row does
        // not keep another convention's image.
        if( convention_item.getParseFile(PictureKey)!= null){
            Glide.with(context)
                    .load(convention_item.getParseFile(PictureKey).getUrl())
                    .into(holder.mCircleImageView);

        }else {
            holder.mCircleImageView.setImageResource(R.drawable.profilenopic);
        }

        holder.conventionUserName.setText(convention_item.getString(UserKey));
        holder.conventionUserCountry.setText(convention_item.getString(CountryKey));

        // Builds the date text from whichever ends exist. Both ends give "start - end", one end
        // gives that date alone, and neither leaves the text empty.
        String dates = "";

        if (convention_item.getString("CON_startDate") != null)	{
            dates = convention_item.getString("CON_startDate");
        }
        if (convention_item.getString("CON_endDate") != null)	{
            if (dates.isEmpty()) {
                dates = convention_item.getString("CON_endDate");
            } else {
                dates   = dates + " - " + convention_item.getString("CON_endDate");
            }
        }

        holder.startAndEndDates.setText(dates);
        if( convention_item.getParseFile(PictureKey)!= null){
            Glide.with(context)
                    .load(convention_item.getParseFile(PictureKey).getUrl())
                    .into(holder.conventionImage);
        } else {
            holder.conventionImage.setImageDrawable(null);
        }



        holder.conventionUserName.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The globals are written before the fragment is requested, so they already hold
                // this record and the "convention" type at that point.
                GlobalVariables.current_object = list.get(position);
                GlobalVariables.profileAccountType= accountType;
                mHomeActivity.loadfragmentBackStack( new ConventionProfileFragment());
            }
        });


        holder.reportFeed.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog names the convention by its "CON_name", and Cancel only dismisses it.
                new AlertDialog.Builder(context)
                        .setTitle("Report")
                        .setMessage("Report "+ list.get(position).getString("CON_name") +"?")
                        .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });


        // The loop stops at the first matching id and leaves isGoing true. A recycled row starts
        // from "Going".
        holder.isGoing = false;
        holder.going.setBackgroundResource(R.drawable.right_round_corner_gray);
        holder.going.setText("Going");
        if(goings != null){
            for (int i = 0; i < goings.size(); i++) {
                holder.isGoing = list.get(position).getObjectId().equals( goings.get(i));
                if(list.get(position).getObjectId().equals( goings.get(i))){
                    holder.going.setBackgroundResource( R.drawable.round_corner_btn_blue);
                    holder.going.setText("Ungoing");

                    break;
                }
            }
        }

        holder.going.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new map is built on each click and carries only the convention id to the cloud
                // function.
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put( "conventionId", list.get(position).getObjectId());

                // isGoing, set while binding and flipped by the callbacks below, decides which
                // cloud function this click calls.
                if( holder.isGoing){
                    // The call runs in the background. The button, isGoing and goings are
                    // updated only when it returns without a ParseException.
                    ParseCloud.callFunctionInBackground("ungoing", hm, new FunctionCallback<Object>() {
                        public void done(Object result, ParseException e) {
                            if (e != null) {
                                e.printStackTrace();
                                return;
                            }

                            holder.isGoing = false;
                            holder.going.setBackgroundResource(R.drawable.right_round_corner_gray);
                            holder.going.setText("Going");

                            // Removing the id from goings keeps a later rebind of this row on
                            // "Going". The loop stops after the first matching id.
                            if(goings != null){
                                for (int i = 0; i < goings.size(); i++) {
                                    if(list.get(position).getObjectId().equals( goings.get(i))){
                                        goings.remove(i);
                                        break;
                                    }
                                }
                            }

                            // The record is saved in the background after a successful cloud call.
                            // No callback is attached, so the outcome of the save is not observed
                            // here.
                            list.get(position).saveInBackground();
                        }
                    });
                }else {
                    ParseCloud.callFunctionInBackground("going", hm, new FunctionCallback<Object>() {
                        public void done(Object result, ParseException e) {
                            if (e != null) {
                                e.printStackTrace();
                                return;
                            }

                            holder.isGoing = true;
                            holder.going.setBackgroundResource( R.drawable.round_corner_btn_blue);
                            holder.going.setText("Ungoing");

                            // Adding the id keeps a later rebind on "Ungoing". When goings is
                            // null, the new state lives only in this holder and is lost on the
                            // next bind.
                            if(goings != null){
                                goings.add(list.get(position).getObjectId());
                            }

                            list.get(position).saveInBackground();
                        }
                    });
                }
            }
        });

        holder.buyTicket.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ticketUrl =  list.get(position).getString("CON_ticketUrl");

                Log.wtf("convetion buyticket url",ticketUrl);

                // A missing or empty "CON_ticketUrl" shows an alert saying tickets are sold at the
                // event. Otherwise HomeActivity opens the address.
                if( ticketUrl != null &&  !ticketUrl.isEmpty()){
                    mHomeActivity.open(ticketUrl);
                }else {
                    Alerts.simple(mHomeActivity, "Tickets",
                            "Tickets available at the event.","OK");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list, as before setData is called, gives zero rows.
        if( list == null){
            return 0;
        }
        return list.size();
    }

    public class View_Holder extends RecyclerView.ViewHolder {

        CircleImageView mCircleImageView;
        TextView conventionUserName ;
        TextView conventionUserCountry ;
        TextView startAndEndDates;
        ImageView conventionImage;
        LinearLayout convHeader ;
        RelativeLayout convItem ;
        ImageButton reportFeed ;
        /**
         * Holds the attendance state of the row currently bound. It is reset on every bind before
         * the goings lookup.
         */
        boolean isGoing;
        Button going, buyTicket;


        public View_Holder(View itemView) {
            super(itemView);

            mCircleImageView = (CircleImageView) itemView.findViewById(R.id.convention_user_pic);
            conventionUserName = (TextView) itemView.findViewById(R.id.convention_user_name);
            conventionUserCountry = (TextView) itemView.findViewById(R.id.convention_user_location);
            startAndEndDates = (TextView) itemView.findViewById(R.id.start_end_dates);
            conventionImage = (ImageView) itemView.findViewById(R.id.convention_image);
            convHeader = (LinearLayout) itemView.findViewById(R.id.convention_post_header);
            convItem = (RelativeLayout) itemView.findViewById(R.id.convention_item_relative);
            reportFeed = (ImageButton) itemView.findViewById(R.id.report_or_feed);
            going = (Button) itemView.findViewById(R.id.going);
            buyTicket = (Button) itemView.findViewById(R.id.buy_tickets);
        }
    }
}
