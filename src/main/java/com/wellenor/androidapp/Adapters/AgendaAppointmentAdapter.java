/*
 * Lists agenda entries, each a ParseObject whose "type" field marks it as either a tattoo
 * appointment with an artist or a booth booking at a convention. Each row gets a photo, a name, a
 * place line, a date line and a status icon chosen from the "status" string, and some statuses
 * make the row clickable. A "Pending" tattoo row stores the entry in GlobalVariables, raises
 * appointmentUserQuote and opens QuoteFragment. AppointmentCalendarAdapter later reads that flag
 * when a free slot is tapped. setData swaps the list and rebinds every row.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.QuoteFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Agenda appointments adapter, shows the appointments built under the appointments agenda page
 */
public class AgendaAppointmentAdapter extends RecyclerView.Adapter<AgendaAppointmentAdapter.View_Holder> {
    public Context context;
    LayoutInflater mLayoutInflater;
    List<ParseObject> list;
    HomeActivity mHomeActivity;
    /**
     * Both formatters use the device locale, so month names and the AM/PM marker follow the user's
     * language.
     */
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private SimpleDateFormat dateFormatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());

    /**
     * Shared across binds and overwritten by each one; the click handlers read list.get(position)
     * instead of this field.
     */
    ParseObject appointment_item;

    public void setData(List<ParseObject> data) {
        list = data;
        notifyDataSetChanged();
    }

    public List<ParseObject> getData() {
        return list != null ? list : new ArrayList<ParseObject>();
    }

    public AgendaAppointmentAdapter(Context context, List<ParseObject> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity)context;

        this.list = list;
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_item, parent, false);
        return new View_Holder(itemview);

    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        appointment_item = list.get(position);
        String status = appointment_item.getString("status");
        // Any "type" other than "tattoo" is handled by the convention booth branch below.
        if (appointment_item.getString("type").contentEquals("tattoo")) {
            final ParseObject artist = appointment_item.getParseObject("artist");
            if (artist.getParseFile("foto") != null) {
                Picasso.with(context).load(artist.getParseFile("foto").getUrl())
                        .resize(400, 400)
                        .centerCrop()
                        .into(holder.mCircleImageView, new com.squareup.picasso.Callback() {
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
            // The artist's display name comes from ART_name, and the place line shows the
            // appointment's own country in blue (#3499E6).
            holder.name.setText(artist.getString("ART_name"));
            holder.place.setText(appointment_item.getString("country"));
            holder.place.setTextColor(Color.parseColor("#3499E6"));
            if (status.contentEquals("Appointment")) {
                // For a confirmed appointment the day comes only from startDate, and both hours
                // are added, giving "MMM d, yyyy h:mm a - h:mm a".
                String date = dateFormatDate.format(appointment_item.getDate("startDate"));
                String hourStart = dateFormatTime.format(appointment_item.getDate("startDate"));
                String hourEnd = dateFormatTime.format(appointment_item.getDate("endDate"));
                holder.date.setText(date+" "+hourStart+" - "+hourEnd);
                holder.requestedOrConfirmed.setImageResource(R.drawable.confirmed_icon);
                // Confirmed rows clear any listener left by a recycled holder, so tapping them
                // does nothing.
                holder.appointmentLayout.setOnClickListener(null);
            } else if (status.contentEquals("Requested")){
                // Requested rows show the requested icon with an empty date line.
                holder.requestedOrConfirmed.setImageResource(R.drawable.requested_icon);
                holder.date.setText("");
                holder.appointmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (status.contentEquals("Pending")){
                holder.requestedOrConfirmed.setImageResource(R.drawable.requested_icon);
                // Pending rows read "Review Quote". Tapping one sets the three globals before
                // QuoteFragment is pushed onto the back stack, using the index captured when the
                // row was bound. appointmentUserQuote also steers a later tap on a calendar slot
                // toward card payment.
                holder.date.setText("Review Quote");
                holder.appointmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalVariables.appointmentUserQuote = true;
                        GlobalVariables.userInfoObject = list.get(position);
                        GlobalVariables.request = list.get(position);
                        mHomeActivity.loadfragmentBackStack(new QuoteFragment());
                    }
                });
            } else if (status.contentEquals("Canceled")){
                // Canceled rows reuse the confirmed icon, blank the date and drop the click
                // listener.
                holder.requestedOrConfirmed.setImageResource(R.drawable.confirmed_icon);
                holder.date.setText("");
                holder.appointmentLayout.setOnClickListener(null);
            }
        } else {
            // Booth bookings read the convention's picture from CON_foto rather than foto.
            final ParseObject convention = appointment_item.getParseObject("convention");
            if (convention.getParseFile("CON_foto") != null) {
                Picasso.with(context).load(convention.getParseFile("CON_foto").getUrl())
                        .resize(400, 400)
                        .centerCrop()
                        .into(holder.mCircleImageView, new com.squareup.picasso.Callback() {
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
            holder.name.setText(convention.getString("CON_name"));
            // The date line carries the booth type in blue when one is set; otherwise it is
            // blanked.
            String boothType = appointment_item.getString("boothType");
            if (boothType != null) {
                holder.date.setText(boothType);
                holder.date.setTextColor(Color.parseColor("#3499E6"));
            } else  {
                holder.date.setText("");
            }

            holder.appointmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The convention's start and end are stored as strings and shown unformatted, joined
            // by " - ".
            String hourStart = convention.getString("CON_startDate");
            String hourEnd = convention.getString("CON_endDate");
            holder.place.setText(hourStart + " - " + hourEnd);
            // Booth status icons: BoothReview shows pending, BoothCancelled shows declined,
            // BoothRequested shows requested and BoothPaid shows confirmed. BoothAccepted clears
            // the icon with a null bitmap.
            if (status.contentEquals("BoothReview")) {
                holder.requestedOrConfirmed.setImageResource(R.drawable.pending_icon);
            } else if (status.contentEquals("BoothCancelled")){
                holder.requestedOrConfirmed.setImageResource(R.drawable.declined_icon);
            } else if (status.contentEquals("BoothRequested")){
                holder.requestedOrConfirmed.setImageResource(R.drawable.requested_icon);
            } else if (status.contentEquals("BoothAccepted")){
                holder.requestedOrConfirmed.setImageBitmap(null);
            } else if (status.contentEquals("BoothPaid")){
                holder.requestedOrConfirmed.setImageResource(R.drawable.confirmed_icon);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Reports zero rows while no list is set.
        return list == null? 0 : list.size();
    }

    /**
     * Holds the views of one appointment_item row.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        LinearLayout appointmentLayout;
        CircleImageView mCircleImageView;
        ImageView requestedOrConfirmed;
        TextView name;
        TextView place;
        TextView date;
        TextView hour;
        TextView appointmentHeader;

        public View_Holder(View itemView) {

            super(itemView);

            appointmentLayout = (LinearLayout) itemView.findViewById(R.id.appointment_linear);
            requestedOrConfirmed = (ImageView) itemView.findViewById(R.id.confirmed_requested);
            mCircleImageView = (CircleImageView) itemView.findViewById(R.id.artist_appointment_pic);
            name = (TextView) itemView.findViewById(R.id.artist_appointment_name);
            place = (TextView) itemView.findViewById(R.id.artist_appointment_place);
            date = (TextView) itemView.findViewById(R.id.appointment_date);
            hour = (TextView) itemView.findViewById(R.id.appointment_hour);
            appointmentHeader = (TextView) itemView.findViewById(R.id.appointment_text_header);


        }

    }
}
