/*
 * Shows user search results as rows with an "@" handle and photo, and outlines paid artists in
 * blue. What a tap does depends on GlobalVariables flags. With fromBooths set, rows get no tap
 * handler. With isBoothLineup clear, a tap opens the user's profile. With isBoothLineup set, the
 * tapped user is added to the shared artists list and the search screen is removed. The context
 * must be a HomeActivity, and the AddArtistFragment passed in is only stored.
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
import com.wellenor.androidapp.Fragments.AddArtistFragment;
import com.wellenor.androidapp.Fragments.ExploreSearchFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.View_Holder> {

    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ParseObject search_item;
    ExploreSearchFragment mSearchFragment;
    List<ParseObject> list;
    AddArtistFragment fragment;

    public SearchAdapter(Context context, List<ParseObject> list, AddArtistFragment addArtistFragment) {
        this.context = context;
        this.fragment = addArtistFragment;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity) context;
        this.mSearchFragment = new ExploreSearchFragment();
        this.list = list;
    }

    /**
     * Replaces the results and redraws all rows; null yields zero rows.
     */
    public void setData(List<ParseObject> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new View_Holder(root);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        search_item = list.get(position);
        search_item.getString("accountType");
        final boolean artistPaid = search_item.getBoolean("ARTISTPAYD");
        // The border is reset to zero first because only the paid branch sets one; without the
        // reset a recycled row from a paid artist would keep its blue ring.
        holder.mUserPicture.setBorderWidth(0);

        if (artistPaid) {
            holder.mUserPicture.setBorderWidth(4);
            holder.mUserPicture.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        }

        holder.username.setText("@" + search_item.getString("username"));

        // A result without a "foto" file gets the placeholder, which also clears a picture left by
        // a recycled row.
        if (search_item.getParseFile("foto") != null) {
            Picasso.with(context).load(search_item.getParseFile("foto").getUrl()).resize(400, 400).centerCrop().into(holder.mUserPicture, new Callback() {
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

        if (!GlobalVariables.fromBooths) {
            holder.user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Profile mode: the tapped object becomes current_object. The account type
                    // passed on is "artist" for paid accounts and "user" otherwise, matching the
                    // border rule above.
                    if (!GlobalVariables.isBoothLineup) {
                        GlobalVariables.current_object = list.get(position);
                        if (artistPaid) {
                            GlobalVariables.profileAccountType = "artist";
                        } else {
                            GlobalVariables.profileAccountType = "user";
                        }

                        mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                    } else {
                        // Lineup mode: the item must be a ParseUser or the cast throws. When
                        // isReviewLineup is set, isReviewLineupChange is also set to true before
                        // the search screen is removed.
                        GlobalVariables.artists.add((ParseUser)list.get(position));
                        if(GlobalVariables.isReviewLineup) GlobalVariables.isReviewLineupChange = true;
                        mHomeActivity.removefragmentBackStack(new ExploreSearchFragment());
                    }
                }
            });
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

    public class View_Holder extends RecyclerView.ViewHolder {

        LinearLayout user;
        CircleImageView mUserPicture;
        TextView username;


        public View_Holder(View view) {
            super(view);
            user = (LinearLayout) view.findViewById(R.id.user_item_linear);
            mUserPicture = (CircleImageView) view.findViewById(R.id.user_item_picture);
            username = (TextView) view.findViewById(R.id.user_item_name);


        }

    }
}
