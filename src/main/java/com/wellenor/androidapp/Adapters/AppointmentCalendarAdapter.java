/*
 * Fills a calendar day from a mixed list. Booked appointments are ParseObjects, and free slots are
 * HashMaps holding startDate, endDate, time and an optional id. A free slot shows its time range,
 * plus a "closed" label when it carries an id. Tapping a free slot acts on one of two global
 * modes. GlobalVariables.reschedule moves GlobalVariables.appointmentReschedule to the slot and
 * saves it. appointmentUserQuote, raised by AgendaAppointmentAdapter for a pending quote, stores
 * the slot as appointmentDate and opens CreditCardsFragment. Reschedule is tested first, so it
 * wins when both flags are set. Booked rows show the booker's photo, name and hours and do nothing
 * on tap.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.CalendarFragment;
import com.wellenor.androidapp.Fragments.CalendarRescheduleFragment;
import com.wellenor.androidapp.Fragments.CreditCardsFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Artist calendar adapter, shows the slots of the calendar under the schedule artist calendar page
 */
public class AppointmentCalendarAdapter extends RecyclerView.Adapter<AppointmentCalendarAdapter.View_Holder> {
    public Context context;
    LayoutInflater mLayoutInflater;

    /**
     * The element type is Object because the list holds both ParseObject bookings and HashMap free
     * slots.
     */
    List<Object> list;
    HomeActivity mHomeActivity;
    CalendarFragment mCalendarFragment;
    ParseObject appointmentCalendarItem;
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private SimpleDateFormat dateFormatHour = new SimpleDateFormat("h:mm a", Locale.getDefault());


    public AppointmentCalendarAdapter(Context context, List<Object> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity)context;
        mCalendarFragment = new CalendarFragment();

        this.list = list;
    }

    public List<Object> getData() {
        return list != null ? list : new ArrayList<Object>();
    }

    public void setData(List<Object> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    public void removeAll() {
        // Clears the stored list in place, so any other holder of that same list sees it emptied
        // too.
        if (this.list != null) {
            this.list.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_appointment_item, parent, false);
        return new View_Holder(itemview);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        ParseObject appointment = null;
        HashMap appointmentMap = null;

        // Items are either booked appointments (ParseObject) or free slots (HashMap)
        try {
            // Each cast is tried on its own, and a failed cast just leaves its variable null. For
            // a ParseObject element only appointment is set, and for a HashMap only appointmentMap
            // is set.
            appointment = (ParseObject) list.get(position);
        } catch (ClassCastException e){
        }

        try {
            appointmentMap = (HashMap) list.get(position);
        } catch (ClassCastException e){
        }


        // Free slot branch; any element that is not a HashMap falls to the else branch and is
        // treated as a booked ParseObject.
        if (appointmentMap != null) {

            Date startTime = (Date) appointmentMap.get("startDate");
            Date endTime = (Date) appointmentMap.get("endDate");
            String hours = timeValue(startTime, endTime);
            holder.calendarAppointmentHour.setText(hours);


            // Free slots hide the avatar and the booked branch shows it again, so a recycled
            // holder switches cleanly between the two kinds.
            holder.avatar.setVisibility(View.GONE);
            String id = (String) appointmentMap.get("id");

            // The "closed" label shows only for a non-null, non-empty id; a missing or "" id hides
            // it.
            if (id != null && !id.isEmpty()) {
                holder.closed.setVisibility(View.VISIBLE);
            } else {
                holder.closed.setVisibility(View.GONE);
            }

            // Copied into a final local so the anonymous listeners below can reach the slot.
            final HashMap finalAppointmentMap = appointmentMap;
            holder.calendarAppointmentLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalVariables.reschedule) {

                        SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                        SimpleDateFormat dateFormatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
                        Date startTime = (Date) finalAppointmentMap.get("startDate");
                        String date = dateFormatDate.format(startTime);
                        String time = dateFormatTime.format(startTime);
                        Alerts.simple(mHomeActivity, "Alert", "Are you sure you want to reschedule your appointment "+date+" at "+time+"?", "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The slot's startDate is written to both startDate and
                                        // appointmentDate, along with endDate and time, before a
                                        // single background save.
                                        GlobalVariables.appointmentReschedule.put("startDate", finalAppointmentMap.get("startDate"));
                                        GlobalVariables.appointmentReschedule.put("appointmentDate", finalAppointmentMap.get("startDate"));
                                        GlobalVariables.appointmentReschedule.put("endDate", finalAppointmentMap.get("endDate"));
                                        GlobalVariables.appointmentReschedule.put("time", finalAppointmentMap.get("time"));
                                        GlobalVariables.appointmentReschedule.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                // Only a successful save clears the global
                                                // appointment and the reschedule flag and leaves the
                                                // reschedule screen. On an error both stay set, so
                                                // the next tap on a slot enters this branch again.
                                                if (e == null) {
                                                    GlobalVariables.appointmentReschedule = null;
                                                    GlobalVariables.reschedule = false;
                                                    mHomeActivity.removefragmentBackStack(new CalendarRescheduleFragment());
                                                }
                                            }
                                        });
                                    }
                                }, "Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                    } else if (GlobalVariables.appointmentUserQuote) {
                        // Quote mode reads the slot again from the list at the bind-time position
                        // and names GlobalVariables.artistLocation in the confirmation.
                        Date startTime = (Date) ((HashMap) list.get(position)).get("startDate");
                        String date = dateFormatDate.format(startTime);
                        String time = dateFormatHour.format(startTime);
                        Alerts.simple(mHomeActivity, "Alert", "Are you sure you want to schedule your appointmnet "+date+" at "+time+" at "+GlobalVariables.artistLocation+"?", "OK",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The whole slot map becomes GlobalVariables.appointmentDate
                                // before CreditCardsFragment is pushed.
                                GlobalVariables.appointmentDate = (HashMap) list.get(position);
                                mHomeActivity.loadfragmentBackStack(new CreditCardsFragment());

                            }
                        }, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                }
            });
            GlobalVariables.reschedule.booleanValue();
        } else {


            // Booked rows format their own startDate and endDate through timeValue and never show
            // the closed label.
            String hours = timeValue((Date)appointment.get("startDate"), (Date)appointment.get("endDate"));
            holder.closed.setVisibility(View.GONE);


            ParseObject user = appointment.getParseObject("user");

            String accountType = appointment.getString("accountType");
            String field = "foto";
            // The border is reset to 0 first so a recycled holder keeps none. accountType then
            // picks both the photo field and the border: "artist" reads foto with a blue width-4
            // border, "convention" reads CON_foto with no border, and any other value keeps foto
            // with no border.
            holder.avatar.setBorderWidth(0);
            if (accountType.contentEquals("artist")) {
                field = "foto";
                holder.avatar.setBorderWidth(4);
                holder.avatar.setBorderColor(ContextCompat.getColor(this.context, R.color.blue_toolbar));
            } else if (accountType.contentEquals("convention")){
                field = "CON_foto";
            }



            // The booker's name and the hours share one text view on two lines, such as the name
            // followed by "9:00 AM - 10:00 AM".
            holder.calendarAppointmentHour.setText(user.getString("name")+"\n"+hours);


            if (user.getParseFile(field) != null) {
                // Picasso loads the chosen field's file, scaled to 400x400 and centre-cropped into
                // the avatar.
                Picasso.with(context).load(user.getParseFile(field).getUrl())
                        .resize(400, 400).centerCrop()
                        .into(holder.avatar, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {

                            }
                        });
            } else {
                holder.avatar.setImageResource(R.drawable.profilenopic);
            }

            holder.avatar.setVisibility(View.VISIBLE);

            // Booked rows get a listener with an empty body. It replaces any slot listener from a
            // recycled holder, so tapping a booking triggers neither reschedule nor payment.
            holder.calendarAppointmentLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list == null? 0 : list.size();
    }

    /**
     * Formats both ends with the h:mm a pattern, so a 09:00 start and a 10:30 end give "9:00 AM -
     * 10:30 AM" in an English locale.
     */
    private String timeValue(Date startDate, Date endDate) {
        String hourStart = dateFormatHour.format(startDate);
        String hourEnd = dateFormatHour.format(endDate);

        return hourStart + " - " + hourEnd;
    }

    /**
     * Holds one calendar_appointment_item row: its container, the hours text, the closed label and
     * the avatar.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        LinearLayout calendarAppointmentLinear;
        TextView calendarAppointmentHour;
        TextView closed;
        CircleImageView avatar;

        public View_Holder(View itemView) {
            super(itemView);

            calendarAppointmentHour = (TextView) itemView.findViewById(R.id.calendar_appointment_hour);
            closed = (TextView) itemView.findViewById(R.id.closed);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            calendarAppointmentLinear = (LinearLayout) itemView.findViewById(R.id.calendar_appointment_linear);

        }
    }
}
