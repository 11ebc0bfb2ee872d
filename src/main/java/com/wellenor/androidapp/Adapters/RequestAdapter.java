/*
 * Lists incoming appointment requests, one row each with the requester's name and photo and a
 * fixed "Requested an appointment" line. A border colour on the photo marks the requester's
 * account type. Tapping a row stores that request in GlobalVariables and opens
 * CreateRequestAppointmentFragment. The host supplies the list at construction or through setData,
 * and the context must be a HomeActivity because the constructor casts it.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.AppointmentRequestFragment;
import com.wellenor.androidapp.Fragments.CreateRequestAppointmentFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.View_Holder> {

    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ParseObject appointment_item;
    AppointmentRequestFragment mAppointmentRequestFragment;
    List<ParseObject> list;

    public RequestAdapter(Context context, List<ParseObject> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity) context;
        this.mAppointmentRequestFragment = new AppointmentRequestFragment();
        this.list = list;
    }

    /**
     * Replaces the whole list and redraws all rows; null yields zero rows.
     */
    public void setData(List<ParseObject> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_item, parent, false);
        return new RequestAdapter.View_Holder(root);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        appointment_item = list.get(position);
        ParseObject user = appointment_item.getParseObject("user");
        String requester_account_type = appointment_item.getString("accountType");
        holder.appointmentHeader.setVisibility(View.VISIBLE);
        holder.appointmentHeader.setText("Requested Appointment By:");
        holder.name.setText(appointment_item.getString("name"));
        holder.mCircleImageView.setBorderWidth(0);

        // Without a "foto" file the placeholder is set explicitly, so a recycled row never keeps
        // another requester's picture.
        if (user.getParseFile("foto") != null){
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

        // Both branches set a border of width 4, and only the colour differs: blue for "artist"
        // and white for every other type.
        if (requester_account_type.contentEquals("artist")){
            holder.mCircleImageView.setBorderWidth(4);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        }
        else {
            holder.mCircleImageView.setBorderWidth(4);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.white));
        }

        // Only the name, picture and this line stay visible, while date, hour, header and status
        // icon end up hidden. Every bind sets them the same way, so recycled rows always match.
        holder.place.setText("Requested an appointment");
        holder.place.setTextColor(Color.parseColor("#FFFFFF"));
        holder.place.setVisibility(View.VISIBLE);
        holder.date.setVisibility(View.GONE);
        holder.hour.setVisibility(View.GONE);
        holder.appointmentHeader.setVisibility(View.GONE);
        holder.requestedOrConfirmed.setVisibility(View.GONE);

        // The tap looks the request up in the current list by the position captured at bind time.
        // It stores that request under both userInfoObject and requestAppointment before opening
        // the fragment.
        holder.appointmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalVariables.userInfoObject = list.get(position);
                GlobalVariables.requestAppointment = list.get(position);
                mHomeActivity.loadfragmentBackStack(new CreateRequestAppointmentFragment());
            }
        });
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
     * Caches the views of one appointment_item row, found once when onCreateViewHolder inflates
     * it.
     */
    public class View_Holder extends RecyclerView.ViewHolder {

        LinearLayout appointmentLayout;
        ImageView requestedOrConfirmed;
        CircleImageView mCircleImageView;
        TextView name;
        TextView place;
        TextView date;
        TextView hour;
        TextView appointmentHeader;



        public View_Holder(View view) {
            super(view);
            appointmentLayout = (LinearLayout) view.findViewById(R.id.appointment_linear);
            requestedOrConfirmed = (ImageView) view.findViewById(R.id.confirmed_requested);
            mCircleImageView = (CircleImageView) view.findViewById(R.id.artist_appointment_pic);
            name = (TextView) view.findViewById(R.id.artist_appointment_name);
            place = (TextView) view.findViewById(R.id.artist_appointment_place);
            date = (TextView) view.findViewById(R.id.appointment_date);
            hour = (TextView) view.findViewById(R.id.appointment_hour);
            appointmentHeader = (TextView) view.findViewById(R.id.appointment_text_header);

        }

    }
}
