/*
 * A RecyclerView adapter that shows a list of Parse post objects as feed rows, one feed_item
 * layout per post, and reacts to taps on each row. Each row binds the post author's header,
 * caption, counts and the like state (read from the likes id list), and shows either a picture or
 * a video played by the row's own ExoPlayer, with at most one row started by a tap playing at a
 * time. Near the end of the loaded rows, binding requests the next page, either through getFeed,
 * whose cloud reply goes through setPagination and addData, or through the explore fragment.
 * Likes, reports and deletes go to Parse cloud functions and then update the list and the row in
 * place. Screens opened from a row (post image, comments, profile) receive their data through
 * static fields on GlobalVariables set just before the fragment is loaded.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.CommentFragment;
import com.wellenor.androidapp.Fragments.ConventionProfileFragment;
import com.wellenor.androidapp.Fragments.ExploreFragment;
import com.wellenor.androidapp.Fragments.PostImageFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;
import com.wellenor.androidapp.popups.DialogAsk;
import com.wellenor.androidapp.popups.DialogRating;
import com.wellenor.androidapp.popups.DialogRatingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Rows are bound purely by list position; the adapter has a single view type and never reports
 * stable ids.
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.View_Holder> {


    /**
     * The post being bound by the latest onBindViewHolder call; click handlers read
     * list.get(position) instead, because this field moves on as other rows bind.
     */
    ParseObject feed_item;

    HomeActivity mHomeActivity;
    LayoutInflater mLayoutInflater;
    public Context context;
    /**
     * The shown posts. setData and the constructor keep the caller's list object, so addData and
     * removeItem change that same list.
     */
    public List<ParseObject> list;
    /**
     * Holder of the row last started by a tap, paired with playIndex; both are cleared again only
     * by stopPlayer.
     */
    public View_Holder playingHolder;
    /**
     * Object ids of posts the current user has liked; bound rows compare their post id against it,
     * and the like handlers add and remove ids here as likes succeed.
     */
    public List<String> likes = new ArrayList<>();

    /**
     * When fromExplore is true, the next page is requested through this fragment instead of
     * getFeed; if it is null, no next page is requested.
     */
    public ExploreFragment exploreFragment;

    /**
     * One map reused by every like and unlike call on any row, so each call overwrites its keys; a
     * rating put by a like stays in the map for later calls.
     */
    HashMap<String, Object> hm = new HashMap<>();

    /**
     * Reused by report calls; its three keys are overwritten on each report.
     */
    HashMap<String, Object> params = new HashMap<>();

    public Boolean fromExplore = false;
    /**
     * Last page reply; while it is null, onBindViewHolder never requests more pages.
     */
    Pagination pagination;
    /**
     * count is the number of items loading stops at, and items the number loaded so far; paging
     * goes on only while items < count.
     */
    int count = 0;
    int items = 0;
    /**
     * Size of one page; onBindViewHolder divides by it once pagination is set, so it must be above
     * zero by then.
     */
    int pageSize = 0;
    // True while a page (getFeed's, or the explore fragment's) awaits its answer, so the trigger
    // row asks for it only once.
    public boolean fetching = false;
    
    /**
     * The context must be a HomeActivity, since it is cast to one here and used to open fragments
     * and dialogs.
     */
    public FeedAdapter(Context context, List<ParseObject> list) {

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (HomeActivity) context;
        this.list = list;
    }

    /**
     * Takes count and pageSize from the reply but not the item count, which setData and addData
     * keep.
     */
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;

        count = pagination.getCount();
        pageSize = pagination.getSize();
    }

    /**
     * Replaces the whole list and redraws every row; the paging counters from setPagination stay
     * as they were.
     */
    public void setData(List<ParseObject> list) {
        this.list = list;
        items = list.size();

        notifyDataSetChanged();
    }

    /**
     * Appends a page. If no list is held yet, the passed list itself becomes the adapter's list.
     */
    public void addData(List<ParseObject> list) {


        if(this.list == null){
            this.list = list;
        }
        else {
            this.list.addAll(list);
        }
        items = this.list.size();
        // The new rows start where the old list ended: with 10 rows held and 10 added, the size is
        // 20 and rows 10 to 19 are reported as inserted.
        notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }

    /**
     * Ignores positions at or past the end, so a delete reply for a row already gone changes
     * nothing.
     */
    public void removeItem(int pos) {
        if(list!=null && pos < list.size()){
            list.remove(pos);
            notifyItemRemoved(pos);
            // The rows below move up one place, so they are bound again with their new positions.
            notifyItemRangeChanged(pos, list.size() - pos);
        }

    }

    /**
     * Replaces the liked-id list and rebinds every row so each like icon matches it.
     */
    public void setLikes(List<String> likes) {
        this.likes = likes;
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false);

        return new View_Holder(itemView);
    }

    /**
     * Caches the row's views and gives each row its own player and its own liked and playing
     * flags, which outlive rebinding to other posts.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        CircleImageView mCircleImageView;
        TextView feedUserName;
        TextView feedUserCountry;
        TextView feedPostDate;
        TextView likeCount;
        TextView commentCount;
        LinearLayout feedParent;
        LinearLayout postHeader;
        ImageView postImage;
        TextView caption;
        ImageButton like;
        ImageButton comment;
        ImageButton share;
        ImageButton report;
        LinearLayout postOptions;

        RelativeLayout videoContainer;
        VideoView video;
        ImageView play;

        /**
         * The PlayerView draws the holder's player, which is built once here and reused for every
         * post this holder is bound to.
         */
        PlayerView playerView;

        SimpleExoPlayer player;
        /**
         * Set by the player listener added in onBindViewHolder: true only while the player wants
         * to play and is in STATE_READY.
         */
        boolean isPlaying;
        /**
         * Whether the post shown in this row is liked by the user; the like button uses it to
         * choose between unlike and the rating dialog.
         */
        boolean liked;

        public View_Holder(View itemView) {
            super(itemView);
            mCircleImageView = itemView.findViewById(R.id.feed_user_pic);
            feedUserName = itemView.findViewById(R.id.feed_user_name);
            feedUserCountry = itemView.findViewById(R.id.feed_user_country);
            feedPostDate = itemView.findViewById(R.id.feed_post_date);
            likeCount = itemView.findViewById(R.id.like_count);
            commentCount = itemView.findViewById(R.id.comment_count);
            feedParent = itemView.findViewById(R.id.feed_parent);
            postHeader = itemView.findViewById(R.id.feed_post_header);
            postImage = itemView.findViewById(R.id.post_image);
            caption = itemView.findViewById(R.id.caption);
            like = itemView.findViewById(R.id.like_btn);
            comment = itemView.findViewById(R.id.comment_btn);
            share = itemView.findViewById(R.id.share_btn);
            report = itemView.findViewById(R.id.report_btn);
            postOptions = itemView.findViewById(R.id.post_options);


            videoContainer = itemView.findViewById(R.id.video_container);
            video = itemView.findViewById(R.id.video);
            play = itemView.findViewById(R.id.play);


            playerView = itemView.findViewById(R.id.playerView);

            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(context);
            playerView.setPlayer(player);

            isPlaying = false;
        }

    }


    public void getExplore() {



    }

    /**
     * Asks the getFeedNew cloud function for one page of the user's feed and appends it. fetching
     * stays true until the reply arrives, which keeps the bind-time trigger from asking again.
     */
    public void getFeed(int page) {

        // A local map, separate from the params field used by reports, so a report cannot change
        // this request.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountType", GlobalVariables.accountType);
        params.put("isPagination", true);
        params.put("page", page);

        Log.wtf("params feed", params.toString());
        fetching = true;
        ParseCloud.callFunctionInBackground("getFeedNew", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap resp, ParseException e) {
                // Cleared on success and failure alike; after an error the same row can request
                // the page again when it is bound again.
                fetching = false;
                if (e == null) {
                    Log.wtf("pagination fetch--", "feed pagination fetch");
                    // The reply map becomes the new paging state first, so count and pageSize are
                    // current when addData updates items.
                    Pagination pagination = new Pagination(resp);
                    setPagination(pagination);
                    addData(pagination.getData());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }

    @Override
    public int getItemCount() {

        // A null list shows an empty feed.
        if (list == null) {
            return 0;
        }

        Log.wtf("www---", "getItemCount: " + list.size());


        return list.size();
    }


    /**
     * Each listener set here keeps the position passed to this call. That is why removeItem
     * rebinds the rows after the removed one: otherwise their taps would act on the wrong post.
     */
    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {

        mLayoutInflater.inflate(R.layout.feed_item, null);

        // Load the next page a few items before the end of the current one
        if (pagination != null && items < count) {
            int offset = 4;
            // The trigger fires when the row bound is 4 before the end of the loaded rows and the
            // loaded count is a whole number of pages. For example, with pageSize 10 and 10 items
            // loaded, binding position 6 gives 6 + 4 = 10, which passes both tests and requests
            // page 1.
            if ((position + offset) % pageSize == 0 && (position + offset) == items && !fetching) {
                // The number of full pages already loaded becomes the page number asked for: 20
                // loaded items at size 10 request page 2.
                int nextPage = (position + offset) / pageSize;
                Log.wtf("fecth next page", "fetch next page #" + nextPage);
                if (fromExplore) {
                    if (exploreFragment != null) {
                        // Set here as well as in getFeed so this branch, too, does not request the
                        // same page twice.
                        fetching = true;
                        exploreFragment.fetchPageExplore(nextPage);
                    }
                } else {
                    getFeed(nextPage);
                }
            }
        }

        final ParseObject current_object;

        feed_item = list.get(position);
        Log.wtf("www---", "position: " + position);

        // Reset to not liked before the search, because a recycled holder still shows the icon of
        // the post it was bound to before.
        holder.like.setImageResource(R.drawable.noshamar);
        holder.liked = false;
        if (likes != null) {
            // liked is overwritten on each pass and the loop stops at the first match, so it ends
            // true only when the post is liked. It starts false, so a recycled holder does not
            // keep the previous post's state.
            for (int i = 0; i < likes.size(); i++) {
                holder.liked = (list.get(position).getObjectId().equals(likes.get(i)));
                if (list.get(position).getObjectId().equals(likes.get(i))) {
                    holder.like.setImageResource(R.drawable.sishamar);
                    break;
                }
            }
        }

        // The post's author object; ad rows take their header from the post itself and do not read
        // it.
        current_object = feed_item.getParseObject("user");
        final String profileAccountType;
        // A post without accountType is treated as an artist post.
        if (feed_item.getString("accountType") != null) {
            profileAccountType = feed_item.getString("accountType");
        } else {
            profileAccountType = "artist";
        }

        final Boolean isAd = feed_item.getBoolean("anuncio");
        final String mediaType = feed_item.getString("mediaType");

        // Names of the author fields to read. Artist posts read username, foto and country and get
        // a 4-wide border; convention posts read the CON_ fields. Any other account type keeps the
        // artist field names but no border.
        String username = "username";
        String foto = "foto";
        String country = "country";

        // Cleared first so a recycled row does not keep the artist border.
        holder.mCircleImageView.setBorderWidth(0);

        if (profileAccountType.contentEquals("artist")) {
            username = "username";
            foto = "foto";
            country = "country";
            holder.mCircleImageView.setBorderWidth(4);
            holder.mCircleImageView.setBorderColor(ContextCompat.getColor(context, R.color.blue_toolbar));
        } else if (profileAccountType.contentEquals("convention")) {
            username = "CON_name";
            foto = "CON_foto";
            country = "CON_country";

        }


        // Ads carry their own profilePic file on the post; other posts use the author's photo
        // field. A missing file shows the default picture.
        if (isAd) {
            if (feed_item.getParseFile("profilePic") != null) {
                Picasso.with(context).load(feed_item.getParseFile("profilePic").getUrl()).resize(400, 400).centerCrop()
                        .into(holder.mCircleImageView, new Callback() {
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
        } else {
            if (current_object.getParseFile(foto) != null) {
                Picasso.with(context).load(current_object.getParseFile(foto).getUrl()).resize(400, 400).centerCrop()
                        .into(holder.mCircleImageView, new Callback() {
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
        }


        // Ads show a name from the post under the same field key, no country, their title as
        // caption and an inert header. Counts are written only for normal posts.
        if (isAd) {
            holder.feedUserName.setText(feed_item.getString(username));
            holder.feedUserCountry.setText("");
            holder.feedPostDate.setText(dateDif(feed_item.getCreatedAt()));
            holder.caption.setText(feed_item.getString("title"));
            holder.postHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            holder.feedUserName.setText(current_object.getString(username));
            holder.feedUserCountry.setText(current_object.getString(country));
            holder.feedPostDate.setText(dateDif(feed_item.getCreatedAt()));
            holder.commentCount.setText(String.valueOf(feed_item.getInt("comments")));
            holder.likeCount.setText(String.valueOf(feed_item.getInt("likes")));
            holder.caption.setText(feed_item.getString("caption"));
            holder.postHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the artist or the convention profile of the author, using the type
                    // worked out above.
                    goToProfile(current_object, profileAccountType);
                }
            });
        }


        holder.postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PostImageFragment gets the post, its index, the like state and the whole list
                // with the index through these static fields, which are set before the fragment is
                // loaded.
                GlobalVariables.feed_item = list.get(position);
                GlobalVariables.feed_item_index = position;
                GlobalVariables.liked = holder.liked;
                GlobalVariables.feedProfile = list;
                GlobalVariables.feedProfileIndex = position;
                // The image is disabled for 1000 ms so a double tap cannot push
                // PostImageFragment twice.
                holder.postImage.setEnabled(false);
                mHomeActivity.loadfragmentDialogBackStack(new PostImageFragment());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.postImage.setEnabled(true);
                    }
                }, 1000);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares the post's imagen file. If reading it throws, a toast shows the error and
                // nothing is shared.
                ParseFile parseFile = list.get(position).getParseFile("imagen");
                File imageFile = null;
                try {
                    imageFile = parseFile.getFile();
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Get access to the URI for the file
                Uri bmpUri = FileProvider.getUriForFile(context, "com.wellenor.androidapp", imageFile);
                // FileProvider builds a content URI under the app's provider authority, and the
                // read-permission flag lets the receiving app open it.
                if (bmpUri != null) {
                    // Construct a ShareIntent with link to image
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(bmpUri, context.getContentResolver().getType(bmpUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                    // The MIME type is picked by testing the file name with contains, in the order
                    // jpg, png, gif, mp4. If none matches, the type from the content resolver
                    // stays.
                    if (parseFile.getName().contains(".jpg")) {
                        shareIntent.setType("image/jpg");
                    } else if (parseFile.getName().contains(".png")) {
                        shareIntent.setType("image/png");
                    } else if (parseFile.getName().contains(".gif")) {
                        shareIntent.setType("image/gif");
                    } else if (parseFile.getName().contains(".mp4")) {
                        shareIntent.setType("video/mp4");
                    }

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shamar");
                    // The text carries a web link built from the post's object id.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/webapp/#/PostPage/" + list.get(position).getObjectId());

                    // Launch sharing dialog for image
                    context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));

                }

            }
        });

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a liked post unlikes it at once, with no dialog. The button stays
                // disabled until the reply, so it cannot be sent twice.
                if (holder.liked) {
                    holder.like.setEnabled(false);
                    hm.put("accountType", GlobalVariables.accountType);
                    hm.put("postId", list.get(position).getObjectId());
                    ParseCloud.callFunctionInBackground("unlikePostNew", hm, new FunctionCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {

                            holder.like.setEnabled(true);
                            // On failure only the button comes back; the icon, count and likes
                            // list keep their liked state.
                            if (e != null) {
                                return;
                            }
                            holder.liked = false;
                            holder.like.setImageResource(R.drawable.noshamar);
                            // The returned post replaces the row's object, so the new like count
                            // and later taps use the server's values.
                            list.set(position, object);
                            holder.likeCount.setText(String.valueOf(list.get(position).getInt("likes")));
                            // Removes only the first matching id, which matches the single id the
                            // like path adds.
                            if (likes != null) {
                                for (int i = 0; i < likes.size(); i++) {
                                    if (list.get(position).getObjectId().equals(likes.get(i))) {
                                        likes.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    return;
                }

                // An unliked post first asks for a rating; the like is sent only when onRating
                // fires.
                DialogRating dialog = new DialogRating(mHomeActivity);
                dialog.setOnRatingListener(new DialogRatingListener() {
                    @Override
                    public void onRating(int rating) {
                        holder.like.setEnabled(false);
                        hm.put("accountType", GlobalVariables.accountType);
                        hm.put("postId", list.get(position).getObjectId());
                        hm.put("rating", rating);
                        // The filled icon shows before the reply and is put back to empty if the
                        // call fails.
                        holder.like.setImageResource(R.drawable.sishamar);
                        ParseCloud.callFunctionInBackground("likePostNew", hm, new FunctionCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {

                                holder.like.setEnabled(true);
                                if (e != null) {
                                    holder.like.setImageResource(R.drawable.noshamar);
                                    return;
                                }
                                holder.liked = true;
                                holder.like.setImageResource(R.drawable.sishamar);
                                list.set(position, object);
                                holder.likeCount.setText(String.valueOf(list.get(position).getInt("likes")));
                                // The id comes from the returned post, so it matches the ids the
                                // bind loop compares.
                                likes.add(object.getObjectId());
                                ParseUser postUser = object.getParseUser("user");
                                ParseUser currentUser = ParseUser.getCurrentUser();
                                // No push is sent when users rate their own posts.
                                if(postUser.getObjectId().contentEquals(currentUser.getObjectId())){
                                    return;
                                }
                                Alerts.sendPush(postUser.getObjectId(), "Notification", currentUser.getUsername() + " rated your video");
                            }
                        });
                    }
                });
                dialog.show();


            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The same 1000 ms lock as the post image guards against opening two comment
                // fragments.
                holder.comment.setEnabled(false);
                mHomeActivity.loadfragmentDialogBackStack(new CommentFragment());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.comment.setEnabled(true);
                    }
                }, 1000);
                GlobalVariables.postId = list.get(position).getObjectId();
                GlobalVariables.post = list.get(position);
            }
        });

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author of the post gets a delete prompt; anyone else gets a report prompt.
                if (current_object.getObjectId().equals(GlobalVariables.current_user.getObjectId())) {
                    Toast.makeText(mHomeActivity, "My POST", Toast.LENGTH_LONG).show();
                    final HashMap<String, Object> hm = new HashMap<>();
                    hm.put("postId", list.get(position).getObjectId());
                    final DialogAsk dialog = new DialogAsk(mHomeActivity, "Alert", "Do you really want to delete this post?");
                    dialog.setYesOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ParseCloud.callFunctionInBackground("deletePost", hm, new FunctionCallback<Boolean>() {
                                @Override
                                public void done(Boolean resp, ParseException e) {
                                    if (e == null) {
                                        // The row leaves the list only after the server confirms
                                        // the delete.
                                        removeItem(position);
                                    }

                                }
                            });

                        }
                    });
                    dialog.show();

                } else {
                    final DialogAsk dialog = new DialogAsk(mHomeActivity, "Alert", "Do you really want to report this post?");
                    dialog.setYesOnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A second dialog holds four reason radio buttons with its own report
                            // and cancel buttons.
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.report_dialog, null);
                            dialogBuilder.setView(dialogView);

                            final RadioButton racism = dialogView.findViewById(R.id.racism);
                            final RadioButton explicit = dialogView.findViewById(R.id.explicit_content);
                            final RadioButton hate = dialogView.findViewById(R.id.hate_speech);
                            final RadioButton spam = dialogView.findViewById(R.id.spam);
                            Button report_btn = dialogView.findViewById(R.id.report_btn);
                            Button cancel_btn = dialogView.findViewById(R.id.cancel_btn);
                            final AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();

                            cancel_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });

                            report_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The first checked reason in the order racism, explicit,
                                    // hate, spam is sent. With none checked, a toast shows and no
                                    // call is made.
                                    String reason = "";
                                    if (racism.isChecked()) {
                                        reason = "Racism";
                                    } else if (explicit.isChecked()) {
                                        reason = "Explicit Content";
                                    } else if (hate.isChecked()) {
                                        reason = "Hate Speech";
                                    } else if (spam.isChecked()) {
                                        reason = "Spam";
                                    } else {
                                        Toast.makeText(context, "No reason selected", Toast.LENGTH_SHORT).show();
                                    }

                                    if (!reason.equals("")) {
                                        params.put("postId", list.get(position).getObjectId());
                                        // ownerId is the id of the post's user, sent with the post
                                        // id and the reason.
                                        params.put("ownerId", list.get(position).getParseUser("user").getObjectId());
                                        params.put("message", reason);
                                        // reportPost answers true for a new report and false when
                                        // this user had already reported the post.
                                        ParseCloud.callFunctionInBackground("reportPost", params, new FunctionCallback<Boolean>() {
                                            @Override
                                            public void done(Boolean reported, ParseException e) {

                                                alertDialog.dismiss();

                                                // Anything but a true reply counts as not submitted:
                                                // the error message shows if there is one, otherwise
                                                // the already-reported text.
                                                AlertDialog d = new AlertDialog.Builder(mHomeActivity)
                                                        .setTitle(Boolean.TRUE.equals(reported) ? "Report submitted" : "Report not Submitted")
                                                        .setMessage(Boolean.TRUE.equals(reported) ? "Your report was received we will review it to determine is violates our terms and conditions"
                                                                : e != null ? e.getMessage() : "You have previously submitted a report for this post.")
                                                        // Specifying a listener allows you to take an action before dismissing the dialog.
                                                        // The dialog is automatically dismissed when a dialog button is clicked.
                                                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();

                                            }
                                        });

                                    }

                                }
                            });

                        }
                    });
                    dialog.show();

                }
            }
        });


        // Read for every post, pictures included, so each post needs a media file here.
        Uri uri = Uri.parse(feed_item.getParseFile("media").getUrl());

        holder.videoContainer.setOnClickListener(null);

        holder.videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ParseObject video = list.get(position);
                // This toggle tests getPlayWhenReady, so a tap pauses a video that is still
                // buffering as well as one that is playing.
                if (holder.player.getPlayWhenReady()) {
                    holder.player.setPlayWhenReady(false);
                    holder.play.setVisibility(View.VISIBLE);
                } else {
                    // playingHolder and playIndex hold the one holder allowed to play. The previous
                    // one is paused before this one starts, so only one video plays at a time.
                    if (playingHolder != null && playIndex != position) {
                        playingHolder.player.setPlayWhenReady(false);
                        playingHolder.play.setVisibility(View.VISIBLE);
                    }
                    holder.player.setPlayWhenReady(true);
                    holder.play.setVisibility(View.GONE);
                    playingHolder = holder;
                    playIndex = position;
                }
            }
        });

        holder.playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mHomeActivity, "playerView onclick...", Toast.LENGTH_LONG).show();
                ParseObject video = list.get(position);
                // Unlike the container tap, this tests isPlaying, which is false while buffering;
                // a tap then starts playback again instead of pausing.
                if (holder.isPlaying) {
                    holder.player.setPlayWhenReady(false);
                    holder.play.setVisibility(View.VISIBLE);
                } else {
                    if (playingHolder != null && playIndex != position) {
                        playingHolder.player.setPlayWhenReady(false);
                        playingHolder.play.setVisibility(View.VISIBLE);
                    }

                    holder.player.setPlayWhenReady(true);
                    holder.play.setVisibility(View.GONE);
                    playingHolder = holder;
                    playIndex = position;
                }
            }
        });

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory
                (context, Util.getUserAgent(context, "com.wellenor.androidapp"));
        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        // Preparing only loads the source; playback waits until a tap sets playWhenReady.
        holder.player.prepare(videoSource);


        holder.player.addListener(new Player.DefaultEventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    // media actually playing
                    holder.isPlaying = true;
                } else if (playWhenReady) {
                    // might be idle (plays after prepare()),
                    // buffering (plays when data available)
                    // or ended (plays when seek away from end)
                    holder.isPlaying = false;
                } else {
                    // player paused in any state
                    holder.isPlaying = false;
                }
            }
        });

        // FILL stretches the view to its frame, and the cropping scale mode fills the surface
        // without letterboxing.
        holder.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);


//set scale type

        holder.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        holder.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    // At the end the video is set back to 10 ms, paused and the play icon shown,
                    // so the next tap plays it from the start.
                    case Player.STATE_ENDED:
                        //end player
                        holder.player.seekTo(10);
                        holder.player.setPlayWhenReady(false);
                        holder.play.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        if (isAd) {
            // Ads whose mediaType is "imagen" show the image. The video container is made
            // INVISIBLE, not GONE, so it keeps its space in the layout. The image is also disabled
            // so tapping it does not open PostImageFragment.
            if (feed_item.getString("mediaType").contentEquals("imagen")) {
                Picasso.with(context).load(feed_item.getParseFile("media").getUrl()).into(holder.postImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
                holder.videoContainer.setVisibility(View.INVISIBLE);
                holder.postImage.setVisibility(View.VISIBLE);
                holder.postImage.setEnabled(false);

            } else {
                // Ads of any other mediaType show the video and hide the image.
                holder.videoContainer.setVisibility(View.VISIBLE);
                holder.postImage.setVisibility(View.INVISIBLE);
            }
            // Ads get no like, comment, share or report controls.
            holder.postOptions.setVisibility(View.GONE);
            holder.report.setVisibility(View.INVISIBLE);
        } else {
            // Picture posts ("imagen") show their picture, whose tap opens the post.
            boolean picture = "imagen".equals(mediaType);
            // The picture comes from the imagen file, while ads use media.
            if (picture) {
                Picasso.with(context).load(feed_item.getParseFile("imagen").getUrl()).into(holder.postImage);
            }
            // A null or non-imagen mediaType counts as video here.
            holder.videoContainer.setVisibility(picture ? View.INVISIBLE : View.VISIBLE);
            holder.report.setVisibility(View.VISIBLE);
            holder.postOptions.setVisibility(View.VISIBLE);
            holder.postImage.setVisibility(picture ? View.VISIBLE : View.INVISIBLE);
            // Only picture rows enable the image, so a video row's hidden image cannot open
            // PostImageFragment.
            holder.postImage.setEnabled(picture);
        }

    }


    /**
     * Pauses the row last started by a tap and forgets it. If it is already paused, the row is
     * left as it is and stays recorded.
     */
    public void stopPlayer() {
        // playIndex is -1 and playingHolder is null whenever no video has been started or the last
        // one was stopped here.
        if (playIndex == -1 || playingHolder == null) {
            return;
        }
        // Either flag counts, so a video still buffering after a tap is stopped too.
        if (playingHolder.isPlaying || playingHolder.player.getPlayWhenReady()) {
            playingHolder.player.setPlayWhenReady(false);
            playingHolder.play.setVisibility(View.VISIBLE);
            playingHolder = null;
            playIndex = -1;
        }
    }

    /**
     * Position of the row held in playingHolder, or -1 when none is.
     */
    public int playIndex = -1;

    /**
     * Turns the time since startDate into a short relative text: minutes under an hour, then
     * hours, days, 30-day months and 12-month years.
     */
    public String dateDif(Date startDate) {

        try {
            Date endDate = new Date();

            long difference = endDate.getTime() - startDate.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
            long minuts = TimeUnit.MILLISECONDS.toMinutes(difference);
            long hours = TimeUnit.MILLISECONDS.toHours(difference);
            long days = TimeUnit.MILLISECONDS.toDays(difference);
            // A month is counted as 30 days, so 45 days gives 1 month and 400 days gives 13
            // months.
            long months = days / 30;


            // Under two minutes the text is "N just now": 90 seconds gives "1 just now". A date in
            // the future gives a negative difference and also lands here.
            if (minuts < 60) {
                if (minuts > 1) {
                    return minuts + " minutes ago";
                } else {
                    return minuts + " just now";
                }

            } else if (hours < 24) {
                // Exactly 1 takes the singular word: 1 hour gives "1 hour ago", 3 hours "3 hours
                // ago".
                if (hours > 1) {
                    return hours + " hours ago";
                } else {
                    return hours + " hour ago";
                }

            } else if (days < 30) {
                if (days > 1) {
                    return days + " days ago";
                } else {
                    return days + " day ago";
                }

            } else {
                if (months < 12) {
                    if (months > 1) {
                        return months + " months ago";
                    } else {
                        return months + " month ago";
                    }

                } else {
                    // Years are whole 12-month blocks: 13 months gives "1 year ago" and 26 months
                    // "2 years ago".
                    if (months / 12 > 1) {
                        return (months / 12) + " years ago";
                    } else {
                        return (months / 12) + " year ago";
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the block throws, such as for a null startDate; the caller then shows
        // null.
        return null;
    }


    /**
     * Stores the profile object and type for the profile screen, then opens the convention profile
     * for "convention" and the artist profile for any other type.
     */
    public void goToProfile(ParseObject parseObject, String type) {
        GlobalVariables.current_object = parseObject;
        GlobalVariables.profileAccountType = type;
        if (type.contentEquals("convention")) {
            mHomeActivity.loadfragmentBackStack(new ConventionProfileFragment());
        } else {
            mHomeActivity.loadfragmentBackStack(new ProfileFragment());
        }
    }

}
