/*
 * Shows a list of Parse users as RecyclerView rows, each with an avatar, the username, the country
 * and a line joining name and style. The list comes from the constructor or setData, and
 * onBindViewHolder reads it by position. getData and getItemCount treat a null list as empty.
 * Every bind draws an avatar ring of width 4 whose colour depends on the user's paid flag. The
 * context passed in must be a HomeActivity, because the constructor casts it to one.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.BoothRequestLineupFragment;
import com.wellenor.androidapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BoothRequestLineupAdapter extends RecyclerView.Adapter<BoothRequestLineupAdapter.View_Holder> {
    public Context context;
    LayoutInflater mLayoutInflater;
    List<ParseUser> list;
    /**
     * Holds the row being bound and is overwritten by each onBindViewHolder call, so it only
     * reflects the latest bind.
     */
    ParseObject artist;
    HomeActivity mHomeActivity;
    BoothRequestLineupFragment fragment;


    /**
     * The list is kept by reference. Later changes to the caller's list show up after a
     * notifyDataSetChanged.
     */
    public BoothRequestLineupAdapter(Context context, List<ParseUser> artists, BoothRequestLineupFragment lineupFragment){

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity)context;
        fragment = lineupFragment;
        list = artists;
    }

    /**
     * When a list is set, the adapter's own list is returned, so editing it changes the rows. When
     * none is set, a fresh empty list is returned that is not tied to the adapter.
     */
    public List<ParseUser> getData() {
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the list reference and redraws every row. Passing null makes getItemCount report
     * zero.
     */
    public void setData(List<ParseUser> artists) {
        list = artists;
        notifyDataSetChanged();
    }

    /**
     * Clears the list in place, which also empties any caller list shared by reference, then
     * redraws.
     */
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
        TextView style;
        TextView country;
        LinearLayout boothRequestLayout;

        public View_Holder (View itemView){
            super(itemView);

            //Connect from Java to resources (external XML or layout XML)
            boothRequestLayout = (LinearLayout) itemView.findViewById(R.id.booth_request_linear);
            mCircleImageView = (CircleImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            style = (TextView) itemView.findViewById(R.id.style);
            country = (TextView) itemView.findViewById(R.id.country);
        }
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the booth_request_lineup_item into the View_Holder using the container
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.booth_request_lineup_item,parent,false);
        return new View_Holder(v);
    }

    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {

        // position is within range because getItemCount reported this list's size.
        artist = list.get(position);

        // ARTISTPAYD only decides the ring colour at the end of this method.
        Boolean isPaid = artist.getBoolean("ARTISTPAYD");
        String name = artist.getString("ART_name");
        String style = artist.getString("ART_ta2Style");

        // The row title is the username; the name field goes into the style line instead.
        holder.name.setText(artist.getString("username"));

        holder.country.setText(artist.getString("country"));

        // Joins the two values as "name - style", e.g. "Ana" and "Blackwork" give "Ana -
        // Blackwork". It falls back to whichever one exists, and to empty text so a recycled row
        // drops the previous artist's style.
        if(name != null && style != null){
            holder.style.setText(name + " - " + style);
        } else if (name != null){
            holder.style.setText(name);
        } else if (style != null) {
            holder.style.setText(style);
        } else {
            holder.style.setText("");
        }

        // The border is reset before the image load, and the paid check below then sets it to 4 in
        // both branches.
        holder.mCircleImageView.setBorderWidth(0);

            // Picasso loads the photo asynchronously as a 400x400 centre crop. No placeholder or
            // error image is given, and the callbacks do nothing.
            if(artist.getParseFile("foto") != null) {
                Picasso.with(context).load(artist.getParseFile("foto").getUrl()).resize(400, 400)
                        .centerCrop().into(holder.mCircleImageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });


            } else {
                // Without a photo, the default picture is set explicitly.
                holder.mCircleImageView.setImageResource(R.drawable.profilenopic);
            }

        // Paid users get a blue_toolbar ring and everyone else a white one, both of width 4.
        if(isPaid){

            holder.mCircleImageView.setBorderWidth(4);

            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));

        } else {

            holder.mCircleImageView.setBorderWidth(4);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if(list == null){
            return 0;
        } else {
            return list.size();
        }
    }


}
