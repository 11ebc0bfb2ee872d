/*
 * Renders comment records as rows with the author's picture, name, the comment text and a relative
 * age. Each comment points to its author through "user". The comment's "accountType" decides which
 * author fields are read. Convention accounts keep name and picture under "CON_name" and
 * "CON_foto", while all other types use "username" and "foto", and artists also get a blue border.
 * dateDif turns the comment's creation time into text such as "5 minutes ago" by comparing it with
 * the device clock. As in the other adapters, the context is cast to HomeActivity.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.CommentFragment;
import com.wellenor.androidapp.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.View_Holder> {

    List<ParseObject> list;
    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ParseObject explore_item;
    private ExploreAdapter.Listener listener;
    CommentFragment mCommentFragment;

    public CommentAdapter(Context context,List<ParseObject> list){
        this.context=context;
        mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity) context;
        mCommentFragment = new CommentFragment();
        this.list = list;
    }

    public void setData(List<ParseObject> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item,parent,false);
        return new View_Holder(view);
    }


    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {
        final ParseObject comment = list.get(position);
        final ParseObject user = comment.getParseObject("user");
        // "accountType" must be present, because contentEquals is called on it right away.
        final String accountType = comment.getString("accountType");

        // These defaults serve every type except "convention". The "artist" branch sets the same
        // keys again and differs only by adding the border.
        String UserKey = "username";
        String PictureKey = "foto";

        // The border is reset because a recycled row may still carry an artist's blue ring.
        holder.picture.setBorderWidth(0);

        if (accountType.contentEquals("artist")) {
            UserKey = "username";
            PictureKey = "foto";
            holder.picture.setBorderWidth(4);
            holder.picture.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        }else if (accountType.contentEquals("convention")) {
            UserKey = "CON_name";
            PictureKey = "CON_foto";
        }

        holder.name.setText( user.getString(UserKey));
        holder.text.setText( comment.getString("comment"));

        // The age is based on the server creation time, so the text is only refreshed when the row
        // is bound again.
        holder.date.setText(dateDif(comment.getCreatedAt()));


        if (user.getParseFile(PictureKey) != null) {
            Picasso.with(context)
                    .load(user.getParseFile(PictureKey).getUrl())
                    .resize(400, 400)
                    .centerCrop()
                    .into(holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.profilenopic);
        }
    }

    @Override
    public int getItemCount() {
        if( list == null){
            return 0;
        }
        return list.size();
    }

    public class View_Holder extends RecyclerView.ViewHolder {

        CircleImageView picture;
        TextView name ;
        TextView date ;
        TextView text ;

        public View_Holder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.comment_user);
            date = (TextView) itemView.findViewById(R.id.comment_date);
            text = (TextView) itemView.findViewById(R.id.comment_txt);
            picture = (CircleImageView) itemView.findViewById(R.id.comment_image);
        }
    }

    /**
     * All units come from one millisecond difference, each truncated toward zero, and a month
     * counts as 30 days. The first matching band wins: minutes under 60, then hours under 24, then
     * days up to 30, then months under 12, then whole years. For example, 400 days is 13 months,
     * and 13 / 12 = 1, so the text is "1 year ago". Any exception, such as a null date, is printed
     * and null is returned.
     */
    public String dateDif(java.util.Date oldDate) {

        String elapsedTime = null;
        try {
            Date currentDate = new Date();
            long differnceInSeconds = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - oldDate.getTime());
            long differnceInMintues = TimeUnit.MILLISECONDS.toMinutes(currentDate.getTime() - oldDate.getTime());
            long differnceInHours = TimeUnit.MILLISECONDS.toHours(currentDate.getTime() - oldDate.getTime());
            long differnceInDays = TimeUnit.MILLISECONDS.toDays(currentDate.getTime() - oldDate.getTime());
            long differnceInMonth = differnceInDays / 30;         // months.


            // For example, 30 seconds truncates to 0 minutes and shows "just now", while 150
            // seconds shows "2 minutes ago".
            if( differnceInMintues < 60 ){
                if(differnceInMintues >= 1) {
                    elapsedTime = differnceInMintues + " minutes ago";
                }else {
                    elapsedTime = "just now";
                }
            }else if( differnceInHours < 24) {
                if( differnceInHours >= 1){
                    elapsedTime = differnceInHours + " hours ago";
                }else {
                    elapsedTime = differnceInHours + " hour ago";
                }

            }else if (differnceInDays <= 30){
                if( differnceInDays >= 1){
                    elapsedTime = differnceInDays + " days ago";
                }else {
                    elapsedTime = differnceInDays + " day ago";
                }
            }else if( differnceInMonth < 12){
                if( differnceInMonth > 1){
                    elapsedTime = differnceInMonth + " months ago";
                }else {
                    elapsedTime = differnceInMonth + " month ago";
                }
            }else {
                if( differnceInMonth / 12 > 1){
                    elapsedTime = (differnceInMonth / 12) + " years ago";
                }else {
                    elapsedTime = (differnceInMonth / 12) + " year ago";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return elapsedTime;
    }
}
