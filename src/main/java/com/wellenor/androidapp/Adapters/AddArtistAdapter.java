/*
 * Binds the booth request line-up, one row per artist slot. The row count comes from the shared
 * GlobalVariables.artistsCount rather than from the list, so slots past the list's length show an
 * empty "Artist" placeholder. Filled rows show a ParseUser's username, country, a combined
 * name/style line and a round photo whose border colour marks whether the artist has paid. Callers
 * replace the users with setData or empty them with removeAll, and both trigger a full rebind.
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
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * AddArtist Adapter to create the add artist items of the booth request line-up
 */
public class AddArtistAdapter extends RecyclerView.Adapter<AddArtistAdapter.View_Holder> {
    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    List<ParseUser> list;
    ParseObject artist;

    public AddArtistAdapter(Context context, List<ParseUser> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // The context must be a HomeActivity, because this cast throws ClassCastException when the
        // adapter is built with any other context.
        this.mHomeActivity = (HomeActivity)context;
        this.list = list;
    }

    public List<ParseUser> getData() {
        // Returns a fresh empty list when none is set, so callers can iterate without a null
        // check; items added to that empty list never reach the adapter.
        return list != null ? list : new ArrayList<ParseUser>();
    }

    public void setData(List<ParseUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void removeAll() {
        if (this.list != null) {
            // The list handed to the constructor or setData is stored as is, so clearing it here
            // empties it for every other holder of the same reference.
            this.list.clear();
        }

        notifyDataSetChanged();
    }


    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.booth_request_lineup_item, parent, false);
        return new View_Holder(itemview);
    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        /** Checks if position is less than the amount of artists in the list
        * If it is the item is filled with the artist information
        * Otherwise it will create an empty artist item with the same layout */
        if (position >= list.size()){
            // Placeholder branch: with artistsCount 3 and two users in the list, position 2 lands
            // here. Every view is reset because the holder may be recycled from a filled row.
            holder.mCircleImageView.setBorderWidth(0);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.white));
            holder.mCircleImageView.setImageResource(R.drawable.artist_icon);
            holder.name.setText("Artist                                 ");
            holder.country.setText("");
            holder.style.setText("");
        } else {
            // artist is an adapter field that each bind overwrites, so it only ever holds the most
            // recently bound user.
            artist = list.get(position);
            Boolean artistPaid = artist.getBoolean("ARTISTPAYD");
            String artistName = artist.getString("ART_name");
            String artistStyle = artist.getString("ART_ta2Style");
            holder.name.setText(artist.getString("username"));
            holder.country.setText(artist.getString("country"));
            // Joins name and style, so name "Ink" and style "Realism" become "Ink - Realism". If
            // only one is present it is shown alone, and if neither is present the line is blank.
            if (artistName != null && artistStyle != null) {
                holder.style.setText(artistName + " - " + artistStyle);
            } else if (artistName != null) {
                holder.style.setText(artistName);
            } else if (artistStyle != null) {
                holder.style.setText(artistStyle);
            } else {
                holder.style.setText("");
            }
            holder.mCircleImageView.setBorderWidth(0);
            if (artist.getParseFile("foto") != null) {
                // Picasso fetches the Parse file's URL, scales it to 400x400 and crops the centre
                // to fill the round avatar.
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
                // Users without a photo get the default no-picture drawable, which also replaces
                // any image left by a recycled holder.
                holder.mCircleImageView.setImageResource(R.drawable.profilenopic);
            }
            // Both outcomes use border width 4, so only the colour separates paid (blue_toolbar)
            // from unpaid (white). Placeholder rows use width 0.
            if (artistPaid) {
                holder.mCircleImageView.setBorderWidth(4);
                holder.mCircleImageView.setBorderColor(ContextCompat.getColor(this.context, R.color.blue_toolbar));
            } else {
                holder.mCircleImageView.setBorderWidth(4);
                holder.mCircleImageView.setBorderColor(ContextCompat.getColor(this.context, R.color.white));
            }
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the global slot count, not the list size, and this is what makes
        // the placeholder branch reachable.
        return GlobalVariables.artistsCount;
    }

    /**
     * Holds the views of one booth_request_lineup_item row, looked up once for each inflated view.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        LinearLayout boothRequestLayout;
        CircleImageView mCircleImageView;
        TextView style;
        TextView name;
        TextView country;
        public View_Holder(View itemView) {
            super(itemView);

            boothRequestLayout = (LinearLayout) itemView.findViewById(R.id.booth_request_linear);
            mCircleImageView = (CircleImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            style = (TextView) itemView.findViewById(R.id.style);
            country = (TextView) itemView.findViewById(R.id.country);
        }
    }
}
