/*
 * Shows Parse post objects as feed rows with the poster's avatar, name and country, the post
 * image, a relative age, comment and like counts, and the caption. setData swaps the posts and
 * setLikes supplies the ids of posts the current user has liked. Each bind compares the post
 * against those ids to set the hand icon and the holder's liked flag. A like tap calls the
 * likePost or unlikePost cloud function with the shared hm map, then adjusts and saves the post's
 * like count. A comment tap opens CommentFragment and stores the post in GlobalVariables. The
 * context must be a HomeActivity.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.CommentFragment;
import com.wellenor.androidapp.Fragments.FeedFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CategoryItemAdapter extends RecyclerView.Adapter<CategoryItemAdapter.View_Holder> {
    public Context context;
    LayoutInflater mLayoutInflater;
    FeedFragment mFeedFragment;
    List<ParseObject> list;
    /**
     * Overwritten on every bind; the click handlers use list.get(position) instead.
     */
    ParseObject feed_item;
    /**
     * Object ids of posts the current user has liked; while null, no row shows as liked.
     */
    List<String> likes;
    HomeActivity mHomeActivity;
    /**
     * One map shared by every like tap. Its three keys are overwritten before each cloud call.
     */
    HashMap<String, Object> hm = new HashMap<>();

    public CategoryItemAdapter(Context context, List<ParseObject> posts){

        this.context = context;

        mLayoutInflater = LayoutInflater.from(context);
        mFeedFragment = new FeedFragment();
        list = posts;
        mHomeActivity = (HomeActivity) context;
    }

    //Create viewHolder in order to manage each item
    public class View_Holder extends RecyclerView.ViewHolder{

        //Variables
        CircleImageView mCircleImageView;
        TextView feedUserName;
        TextView feedUserCountry;
        TextView feedPostDate;
        TextView likeCount;
        TextView commentCount;
        LinearLayout feedParent;
        ImageView postImage;
        TextView caption;
        ImageButton like;
        ImageButton comment;
        ImageButton share;
        /**
         * Mirrors the hand icon and decides whether the next tap likes or unlikes.
         */
        boolean liked;

        public View_Holder (View itemView){
            super(itemView);

            //Connect from Java to resources (external XML or layout XML)
            mCircleImageView = (CircleImageView) itemView.findViewById(R.id.feed_user_pic);
            feedUserName = (TextView) itemView.findViewById(R.id.feed_user_name);
            feedUserCountry = (TextView) itemView.findViewById(R.id.feed_user_country);
            feedPostDate = (TextView) itemView.findViewById(R.id.feed_post_date);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            feedParent = (LinearLayout) itemView.findViewById(R.id.feed_parent);
            postImage = (ImageView) itemView.findViewById(R.id.post_image);
            caption = (TextView) itemView.findViewById(R.id.caption);
            like = (ImageButton) itemView.findViewById(R.id.like_btn);
            comment = (ImageButton) itemView.findViewById(R.id.comment_btn);
            share = (ImageButton) itemView.findViewById(R.id.share_btn);

        }
    }

    public void setData(List<ParseObject> posts) {
        list = posts;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the hand icons follow the new ids.
     */
    public void setLikes(List<String> likedIds) {
        likes = likedIds;

        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the feed_item into the View_Holder using the container
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item,parent,false);
        return new View_Holder(v);
    }

    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {

        feed_item = list.get(position);

        // A recycled holder starts unliked, with the blank hand.
        holder.liked = false;
        holder.like.setImageResource(R.drawable.handblank);
        if(likes != null) {
            for (int j = 0; j < likes.size(); j++) {
                // liked is assigned on every pass, but the loop stops at the first match, so it
                // ends true only when some id matches. For example, likes [a, b] with post b gives
                // false, then true, then a break.
                holder.liked = list.get(position).getObjectId().equals(likes.get(j));
                if (list.get(position).getObjectId().equals(likes.get(j))) {
                    holder.like.setImageResource(R.drawable.handblue);
                    break;
                }
            }
        }

        // The poster comes from one of three pointers. With neither USER nor EVENTCREATOR set,
        // ARTIST is read and must exist. With neither ARTIST nor EVENTCREATOR set, USER is read.
        // In every other case EVENTCREATOR is read.
        if(feed_item.getParseObject("USER") == null && feed_item.getParseObject("EVENTCREATOR") == null){

        // Logs the post id at the assert level each time the artist branch runs.
        Log.wtf("id", feed_item.getObjectId());
        holder.feedUserName.setText(feed_item.getParseObject("ARTIST").getString("username"));


        // Only the artist branch sets a ring width of 2.
        holder.mCircleImageView.setBorderWidth(2);

        // Avatars load as 600x600 centre crops with no placeholder or error image.
        if(feed_item.getParseObject("ARTIST").getParseFile("foto") != null) {
            Picasso.with(context).load(feed_item.getParseObject("ARTIST").getParseFile("foto").getUrl()).resize(600, 600)
                    .centerCrop().into(holder.mCircleImageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {

                }
            });
        }

        // The country text is set only when the pointed-to account has one.
        if(feed_item.getParseObject("ARTIST").getString("country") != null){
            holder.feedUserCountry.setText(feed_item.getParseObject("ARTIST").getString("country"));
        }

    } else if(feed_item.getParseObject("ARTIST") == null && feed_item.getParseObject("EVENTCREATOR") == null){
        holder.feedUserName.setText(feed_item.getParseObject("USER").getString("username"));

            if(feed_item.getParseObject("USER").getParseFile("foto") != null) {
                Picasso.with(context).load(feed_item.getParseObject("USER").getParseFile("foto").getUrl()).resize(600, 600)
                        .centerCrop().into(holder.mCircleImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        if(feed_item.getParseObject("USER").getString("country") != null){
            holder.feedUserCountry.setText(feed_item.getParseObject("USER").getString("country"));
        }

    } else {
        holder.feedUserName.setText(feed_item.getParseObject("EVENTCREATOR").getString("username"));

            if(feed_item.getParseObject("EVENTCREATOR").getParseFile("foto") != null) {
                Picasso.with(context).load(feed_item.getParseObject("EVENTCREATOR").getParseFile("foto").getUrl()).resize(600, 600)
                        .centerCrop().into(holder.mCircleImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        if(feed_item.getParseObject("EVENTCREATOR").getString("country") != null){
            holder.feedUserCountry.setText(feed_item.getParseObject("EVENTCREATOR").getString("country"));
        }

    }




        // The imagen file must be present, since its URL is read without a check.
        Picasso.with(context).load(feed_item.getParseFile("imagen").getUrl()).resize(600, 600)
                .centerCrop().into(holder.postImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });

        //calculate date-time
        holder.feedPostDate.setText(dateDif(feed_item.getCreatedAt()));
        // Both counts are shown from the ints stored on the post.
        holder.commentCount.setText(String.valueOf(feed_item.getInt("comments")));
        holder.likeCount.setText(String.valueOf(feed_item.getInt("likes")));
        holder.caption.setText(feed_item.getString("caption"));

        holder.postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Shares a fixed subject and text through the system chooser; nothing from this post is
        // added.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "¡Ta2Nation!");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check this tattoo out");
                view.getContext().startActivity(Intent.createChooser(shareIntent, "Share via"));

            }
        });

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The values come from ParseUser.getCurrentUser(), so a user must be signed in.
                hm.put("usuarioID", ParseUser.getCurrentUser().getObjectId());
                hm.put("userType", ParseUser.getCurrentUser().getString("type"));
                hm.put("postID", list.get(position).getObjectId());

                // callFunction blocks until the cloud function answers. Only if it returns without
                // a ParseException do the flag, icon and count change.
                if (holder.liked) {

                    try {
                        ParseCloud.callFunction("unlikePost", hm);
                        holder.liked = false;
                        holder.like.setImageResource(R.drawable.handblank);
                        // The local count drops by one and is saved in the background, and the
                        // label shows the new value, so 5 becomes 4.
                        list.get(position).increment("likes", -1);
                        list.get(position).saveInBackground();
                        holder.likeCount.setText(String.valueOf(list.get(position).getInt("likes")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        ParseCloud.callFunction("likePost", hm);
                        holder.liked = true;
                        holder.like.setImageResource(R.drawable.handblue);
                        // Here the count rises by one, so 4 becomes 5 on screen and in the saved
                        // object.
                        list.get(position).increment("likes");
                        list.get(position).saveInBackground();
                        holder.likeCount.setText(String.valueOf(list.get(position).getInt("likes")));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The post and its id are stored in GlobalVariables right after the fragment is
                // requested.
                mHomeActivity.loadfragmentBackStack(new CommentFragment());
                GlobalVariables.postId = list.get(position).getObjectId();
                GlobalVariables.post = list.get(position);

            }
        });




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

    /**
     * Turns the time since postDate into coarse English text using truncated whole units. It uses
     * minutes under an hour, hours under a day, days under 30, 30-day months under 12, and then
     * years of 12 such months. For example, 90 minutes gives "1 hour ago", 45 days gives "1 month
     * ago", and 400 days gives 13 months, which becomes "1 year ago".
     */
    public String dateDif(final Date postDate){
        String convTime = null;

        String suffix = " ago";
        try {

            Date nowDate = new Date();

            long dateDiff = nowDate.getTime() - postDate.getTime();

            long second = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
            long minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff);
            long hour   = TimeUnit.MILLISECONDS.toHours(dateDiff);
            long day  = TimeUnit.MILLISECONDS.toDays(dateDiff);
            long month = day/30;

            // Anything under two whole minutes reads "just now"; 90 seconds gives minute 1. A
            // future postDate lands here too, because its negative difference is below 60.
            if (minute < 60) {
                if(minute > 1){
                    convTime = minute + " minutes"+suffix;
                } else {
                    convTime = "just now";
                }
            } else if (hour < 24) {
                if (hour > 1){
                    convTime = hour + " hours"+suffix;
                } else {
                    convTime = hour + " hour"+suffix;
                }
            } else if (day < 30) {
                if(day > 1){
                    convTime = day + " days"+suffix;
                } else {
                    convTime = day + " day"+suffix;
                }
            } else if (month < 12) {
                if(month > 1){
                    convTime = month + " months"+suffix;
                } else{
                    convTime = month + " month"+suffix;
                }
            } else if (month/12 > 1) {
                convTime = month/12 + " years"+suffix;
            } else{
                convTime = month/12 + " year"+suffix;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convTime;
    }

}
