/*
 * Shows booth requests, held as Parse objects, as RecyclerView rows. Each row has the requesting
 * user's avatar and name, the booth type, the business name and a status icon. The list comes from
 * the constructor or setData; getData and getItemCount treat null as empty, and removeAll clears
 * the list in place. Each bind follows the request's user pointer, so that pointer must be
 * non-null. The constructor casts the context to HomeActivity.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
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
import com.wellenor.androidapp.Fragments.BoothsRequestFragment;
import com.wellenor.androidapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BoothRequestsAdapter extends RecyclerView.Adapter<BoothRequestsAdapter.View_Holder> {
    public Context context;
    LayoutInflater mLayoutInflater;
    ArrayList<ParseObject> list = null;
    /**
     * Overwritten on every bind, so it only reflects the most recently bound request.
     */
    ParseObject boothRequestItem;
    HomeActivity mHomeActivity;
    BoothsRequestFragment fragment;


    /**
     * The requests list is stored by reference, so removeAll also empties the caller's list.
     */
    public BoothRequestsAdapter(Context context, ArrayList<ParseObject> requests, BoothsRequestFragment requestsFragment){

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity)context;
        fragment = requestsFragment;
        list = requests;
    }

    public ArrayList<ParseObject> getData() {
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public void setData(ArrayList<ParseObject> requests) {
        list = requests;
        notifyDataSetChanged();
    }

    public void removeAll() {
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }

    //Create viewHolder in order to manage each item
    public class View_Holder extends RecyclerView.ViewHolder{

        //Variables
        CircleImageView mCircleImageView;
        TextView name;
        TextView hour;
        TextView date;
        TextView boothType;
        TextView businessName;
        LinearLayout boothRequestLayout;
        ImageView statusIcon;

        public View_Holder (View itemView){
            super(itemView);

            //Connect from Java to resources (external XML or layout XML)
            boothRequestLayout = (LinearLayout) itemView.findViewById(R.id.booth_request_linear);
            statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
            mCircleImageView = (CircleImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            boothType = (TextView) itemView.findViewById(R.id.boothType);
            businessName = (TextView) itemView.findViewById(R.id.businessName);
        }
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the booth_request_item into the View_Holder using the container
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.booth_request_item,parent,false);
        return new View_Holder(v);
    }

    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {

        boothRequestItem = list.get(position);
        List artists = (List) boothRequestItem.get("artists");
        // The request's user pointer supplies the avatar, the displayed name and the paid flag
        // behind the ring colour.
        ParseObject user = boothRequestItem.getParseObject("user");
        String accountType = boothRequestItem.getString("accountType");
        Boolean isPaid = user.getBoolean("ARTISTPAYD");

        holder.name.setText(user.getString("name"));

        // The border is reset before the image load; the paid check below then sets width 4 on
        // both paths.
        holder.mCircleImageView.setBorderWidth(0);
        if(user.getParseFile("foto") != null) {
            // Loads a 400x400 centre crop without a placeholder or error image, so a failed load
            // falls back to nothing set here.
            Picasso.with(context).load(user.getParseFile("foto").getUrl()).resize(400, 400)
                    .centerCrop().into(holder.mCircleImageView, new Callback() {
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

        // Paid users get a blue_toolbar ring and others a white one.
        if(isPaid){

            holder.mCircleImageView.setBorderWidth(4);

            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));

        } else {

            holder.mCircleImageView.setBorderWidth(4);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.white));
        }

        // Both fields are optional strings, and each null case sets an explicit state so a
        // recycled row shows no stale value.
        String boothType = boothRequestItem.getString("boothType");
        String businessName = boothRequestItem.getString("businessName");

        // A missing boothType also hides businessName, but the next check shows it again when a
        // business name exists. For example, a null type with "Ink Co" shows an empty type and
        // "Ink Co".
        if(boothType != null){
            holder.boothType.setText(boothType);
        } else {
            holder.boothType.setText("");
            holder.businessName.setVisibility(View.INVISIBLE);
        }

        // This check runs last, so it alone decides the final visibility of businessName.
        if(businessName != null){
            holder.businessName.setText(businessName);
            holder.businessName.setVisibility(View.VISIBLE);
        } else {
            holder.businessName.setVisibility(View.INVISIBLE);
        }

        // status must be non-null, since contentEquals is called on it. Review, Cancelled and
        // Requested each get their own icon, Accepted gets none, and any other value shows the
        // confirmed icon.
        String status = boothRequestItem.getString("status");
        if(status.contentEquals("BoothReview")){
            holder.statusIcon.setImageResource(R.drawable.pending_icon);
        } else if (status.contentEquals("BoothCancelled")){
            holder.statusIcon.setImageResource(R.drawable.declined_icon);
        } else if (status.contentEquals("BoothRequested")){
            holder.statusIcon.setImageResource(R.drawable.requested_icon);
        } else if (status.contentEquals("BoothAccepted")){
            // Passing a null bitmap clears the icon, so accepted requests show no status image.
            holder.statusIcon.setImageBitmap(null);
        } else{
            holder.statusIcon.setImageResource(R.drawable.confirmed_icon);
        }

    }

    @Override
    public int getItemCount() {
        // No list means zero rows.
        if(list == null){
            return 0;
        } else {
            return list.size();
        }
    }


}
