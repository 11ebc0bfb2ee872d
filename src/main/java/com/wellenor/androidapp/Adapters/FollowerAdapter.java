/*
 * Shows a list of follower records as rows, each with an @-name and a round profile picture, and
 * opens the tapped follower's profile. Each record holds the account under "follower" and its kind
 * under "followerType". The kind decides which fields hold the name and photo, and whether the
 * picture gets a blue border. A tap stores the account and its kind in GlobalVariables, then
 * pushes either a convention profile or a regular profile onto HomeActivity's back stack.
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
import com.wellenor.androidapp.Fragments.ConventionProfileFragment;
import com.wellenor.androidapp.Fragments.ExploreSearchFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FollowerAdapter extends RecyclerView.Adapter<FollowerAdapter.View_Holder> {

    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ExploreSearchFragment mSearchFragment;
    List<ParseObject> list;
    /**
     * Holds only the record bound most recently; each call to onBindViewHolder overwrites it.
     */
    ParseObject follower_item;

    /**
     * The context must be a HomeActivity, since it is cast to one here and used to switch
     * fragments on a tap; a null list is accepted and shows no rows.
     */
    public FollowerAdapter(Context context, List<ParseObject> followers){
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity) context;
        mSearchFragment = new ExploreSearchFragment();
        list = followers;
    }

    /**
     * Replaces the whole list by reference, without copying it, and redraws every row.
     */
    public void setData(List<ParseObject> followers){
        list = followers;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View group = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new View_Holder(group);
    }

    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {
        follower_item = list.get(position);

        // followerType must be present on every record, because contentEquals is called on it
        // below; a kind other than artist or convention keeps the default "username"/"foto" keys
        // and no border.
        ParseObject cuenta = follower_item.getParseObject("follower");
        final String accountType = follower_item.getString("followerType");

        String username = "username";
        String foto = "foto";

        // Row views are recycled, so the border is cleared first; without this, a row once bound
        // to an artist would keep the blue ring when it later shows another kind of account.
        holder.mUserPicture.setBorderWidth(0);

        if (accountType.contentEquals("artist")){
            username = "username";
            foto = "foto";
            holder.mUserPicture.setBorderWidth(4);
            holder.mUserPicture.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        }else{
            if (accountType.contentEquals("convention")){
                username = "CON_name";
                foto = "CON_foto";
            }
        }

        // The name is read with the key chosen above, so a convention shows its CON_name field,
        // prefixed with "@".
        holder.username.setText("@"+follower_item.getParseObject("follower").getString(username));

        // When the account has no photo, Picasso is not called and the placeholder is shown.
        if (cuenta.getParseFile(foto) != null){
            // The photo is scaled and center-cropped to 400 by 400 pixels and appears without a
            // fade-in.
            Picasso.with(context)
                    .load(cuenta.getParseFile(foto).getUrl())
                    .resize(400, 400)
                    .centerCrop()
                    .noFade()
                    .into(holder.mUserPicture, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            holder.mUserPicture.setImageResource(R.drawable.profilenopic);
        }

        holder.userItemLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The globals are written before the fragment is loaded, using the position
                // captured when this row was bound.
                GlobalVariables.current_object = list.get(position).getParseObject("follower");
                GlobalVariables.profileAccountType = accountType;
                if (accountType.contentEquals("convention")){
                    mHomeActivity.loadfragmentBackStack(new ConventionProfileFragment());
                }else{
                    mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                }
            }
        });

    }

    //Number of Card to display
    @Override
    public int getItemCount() {
        if (list == null){
            return 0;
        }else{
            return list.size();
        }
    }

    public class View_Holder extends RecyclerView.ViewHolder {
        CircleImageView mUserPicture;
        TextView username;
        LinearLayout userItemLinear;

        public View_Holder(View v) {
            super(v);

            mUserPicture = (CircleImageView) v.findViewById(R.id.user_item_picture);
            username = (TextView) v.findViewById(R.id.user_item_name);
            userItemLinear = (LinearLayout) v.findViewById(R.id.user_item_linear);

        }
    }
}
