/*
 * Shows Parse user records as rows with a round avatar and a name inside HomeActivity. The list
 * passed to the constructor or to setData is held by reference and read on every bind.
 * onBindViewHolder puts a blue ring on artists, loads the "foto" file through Picasso or falls
 * back to a placeholder, and makes each row open a ProfileFragment. The click passes the chosen
 * record and its account type to that fragment through GlobalVariables.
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
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ClientListAdapter extends RecyclerView.Adapter<ClientListAdapter.View_Holder>{

    List<ParseObject> list;
    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;

    public ClientListAdapter(Context context,List<ParseObject> list){
        this.context=context;
        mLayoutInflater = LayoutInflater.from(context);
        // The cast throws ClassCastException for any other Context, so only a HomeActivity can
        // host this adapter.
        mHomeActivity = (HomeActivity) context;
        this.list = list;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it must also call
     * notifyDataSetChanged. When no list is set, it returns a new empty list that is not attached
     * to the adapter.
     */
    public List<ParseObject> getData() {
        List<ParseObject> data = new ArrayList<>();
        if(list !=null){
            data = list;
        }
        return data;
    }

    public void setData(List<ParseObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void removeAll(){
        if(list !=null){
            // Clears the caller's list in place, so every other holder of that same list object
            // also sees it empty.
            list.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_row,parent,false);
        return new View_Holder(view);
    }


    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        final ParseObject user = list.get(position);
        final Boolean isArtist = user.getBoolean("ARTISTPAYD");

        // The border is reset first because rows are recycled. Without the reset, an ordinary user
        // bound into a row that last showed an artist would keep the 4-pixel blue ring.
        holder.avatar.setBorderWidth(0);

        if(isArtist){
            holder.avatar.setBorderWidth(4);
            holder.avatar.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        }

        holder.username.setText(user.getString("name"));

        // Photos are resized to 400 by 400 and center-cropped before they go into the circle view.
        // The else branch also replaces an image left behind by a recycled row.
        if( user.getParseFile("foto") != null){
            Picasso.with(context)
                    .load(user.getParseFile("foto").getUrl())
                    .resize(400, 400)
                    .centerCrop()
                    .into(holder.avatar, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });


        }else {
            holder.avatar.setImageResource(R.drawable.profilenopic);
        }

        holder.row.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack( new ProfileFragment());

                // The record is looked up again by position when the row is clicked, not captured
                // at bind time. A true isArtist gives "artist", and false gives "user".
                GlobalVariables.current_object = list.get(position);
                GlobalVariables.profileAccountType= isArtist  ? "artist": "user" ;

            }
        });

    }



    @Override
    public int getItemCount() {
        // A null list, as before any data is set, counts as zero rows instead of failing.
        if( list == null){
            return 0;
        }
        return list.size();
    }

    public class View_Holder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        LinearLayout row ;
        TextView username ;

        public View_Holder(View itemView) {
            super(itemView);

            row = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);

        }
    }
}
