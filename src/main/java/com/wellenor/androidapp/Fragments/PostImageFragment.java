/*
 * Shows one feed post as a full-screen dialog: the image, the poster's header, the caption, the
 * like and comment counts, and the action buttons. The post comes from GlobalVariables.feed_item,
 * so it must be set before the dialog is created, because onCreateView reads it right away.
 * onCreateView binds the views and wires the listeners. Like, unlike, delete, report and loading
 * the liked-post list go through Parse Cloud functions, and each one updates the UI in its
 * callback. The liked flag, feed_item and mlikes are shared by the like listener and getLikes.
 * getLikes runs on every onResume, rebuilds the flag from the server list and passes that list to
 * the home activity's feed adapter.
 */
package com.wellenor.androidapp.Fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A platform DialogFragment that assumes its host is HomeActivity. It reads the activity's feed
 * adapter and uses its fragment-loading methods for navigation.
 */
public class PostImageFragment extends DialogFragment {
    ImageButton like, comment, share, report;
    TextView likeCount, commentCount;
    ImageView postImage;
    TextView caption;
    CircleImageView mCircleImageView;
    HashMap<String, Object> params = new HashMap<>();
    TextView feedUserName, feedUserCountry, feedPostDate;
    LinearLayout feedParent, postHeader;
    HomeActivity mHomeActivity;
    /**
     * Decides whether the next tap on like calls the unlike or the like function. It starts from
     * GlobalVariables.liked, is set by the like callbacks and is recomputed by getLikes.
     */
    boolean liked;
    /**
     * The post on screen. After each successful like or unlike it is replaced by the object the
     * server returns, so the like count shown comes from the server's copy.
     */
    ParseObject feed_item;
    HashMap<String, Object> hm = new HashMap<>();
    /**
     * Object ids of the posts the current account has liked. getLikes replaces the whole list and
     * the like callbacks edit it in place; after each change it is handed to the feed adapter so
     * the feed stays in step with this dialog.
     */
    List<String> mlikes = new ArrayList<>();

    /**
     * Takes no arguments, because the post and its like state come in through GlobalVariables, not
     * a Bundle.
     */
    public static PostImageFragment newInstance() {
        return new PostImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_post_image, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.left_button);
        postImage = (ImageView) view.findViewById(R.id.post_open_image);
        TextView mTextviewTitle;
        mTextviewTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        // The font is loaded from the assets folder each time the view is created; if the asset
        // path does not exist, createFromAsset throws.
        Typeface myTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        mTextviewTitle.setTypeface(myTypeFace);
        mTextviewTitle.setText("Post");

        // This cast is where a host that is not HomeActivity would fail. Later callbacks use this
        // reference for colors, toasts, the feed adapter and navigation.
        mHomeActivity = (HomeActivity) getActivity();

        mCircleImageView = (CircleImageView) view.findViewById(R.id.feed_user_pic);
        feedUserName = (TextView) view.findViewById(R.id.feed_user_name);
        feedUserCountry = (TextView) view.findViewById(R.id.feed_user_country);
        feedPostDate = (TextView) view.findViewById(R.id.feed_post_date);
        likeCount = (TextView) view.findViewById(R.id.like_count);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        feedParent = (LinearLayout) view.findViewById(R.id.feed_parent);
        postHeader = (LinearLayout) view.findViewById(R.id.feed_post_header);

        postImage = (ImageView) view.findViewById(R.id.post_open_image);
        caption = (TextView) view.findViewById(R.id.caption);
        like = (ImageButton) view.findViewById(R.id.like_btn);
        comment = (ImageButton) view.findViewById(R.id.comment_btn);
        share = (ImageButton) view.findViewById(R.id.share_btn);
        report = (ImageButton) view.findViewById(R.id.report_btn);

        // Only a first guess: onResume calls getLikes, which overwrites the flag once the server
        // replies.
        liked = GlobalVariables.liked;
        feed_item = GlobalVariables.feed_item;

        // feed_item must be non-null here, since toString is called on it before anything else
        // touches it.
        Log.wtf("feed_item", feed_item.toString());

        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(R.drawable.ic_arrow_back_blue_24dp);

        // The arrow in the toolbar closes the dialog.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                params.put("accountType", GlobalVariables.accountType);
            }
        });

        // The poster's object. The header text, the avatar and the own-post check in the report
        // handler all read it, so it must be non-null.
        final ParseObject user = feed_item.getParseObject("user");
        // accountType must be present on the post, because contentEquals is called on it directly
        // and a null value would throw.
        String accountType = feed_item.getString("accountType");
        feed_item.getString("mediaType");

        // These hold the key names used to read the poster's fields, and they default to the
        // artist keys. A convention poster stores them under CON_-prefixed keys; for example,
        // "convention" makes the header read user.getString("CON_name"). Any other account type
        // keeps the defaults.
        String username = "username";
        String foto = "foto";
        String country = "country";


        if(accountType.contentEquals("artist")) {
            username = "username";
            foto = "foto";
            country = "country";

        } else if (accountType.contentEquals("convention")) {
            username = "CON_name";
            foto = "CON_foto";
            country = "CON_country";
        }

        // The post must carry an "imagen" file, because getUrl is called on it directly. A poster
        // without a picture keeps the placeholder.
        Glide.with(getActivity()).load(feed_item.getParseFile("imagen").getUrl()).into(postImage);

        // The avatar is loaded only when the poster has a picture file. It is resized to 400x400
        // and center-cropped for the circular view. Both callbacks are empty, so a failed load
        // leaves the view's default image as it is.
        if (user.getParseFile(foto) != null) Picasso.with(getActivity())
                .load(user.getParseFile(foto).getUrl())
                .resize(400, 400)
                .centerCrop()
                .into(mCircleImageView, new Callback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError() {

                    }
                });

        feedUserName.setText(user.getString(username));
        feedUserCountry.setText(user.getString(country));
        // dateDif turns the creation time into relative text such as "3 days ago".
        feedPostDate.setText(dateDif(feed_item.getCreatedAt()));
        // The counts come from the post's cached fields. They change only when a like call returns
        // a fresh object; the comment count is not refreshed in this dialog.
        commentCount.setText(String.valueOf(feed_item.getInt("comments")));
        likeCount.setText(String.valueOf(feed_item.getInt("likes")));
        caption.setText(feed_item.getString("caption"));

        // Tapping the header opens the poster's profile; goToProfile also dismisses this dialog.
        postHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProfile(feed_item);
            }
        });

        // Share sends a fixed plain-text subject and body through the system chooser; the post's
        // image and id are not included.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Check this tattoo out";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "¡Ta2Nation!");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                view.getContext().startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // Colors the button from the snapshot flag so the state shows before getLikes answers.
        if (liked) {
            like.setColorFilter(ContextCompat.getColor(mHomeActivity, R.color.blue_toolbar));
        }

        // Toggles the like on the server. The tint, count, flag and shared list are changed only
        // after the cloud call succeeds.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button stays disabled until the callback runs, so a double tap cannot send
                // two requests. Both the success path and the error path enable it again as their
                // first step.
                like.setEnabled(false);
                HashMap<String, Object> hm = new HashMap<String, Object>();
                hm.put("accountType", GlobalVariables.accountType);
                hm.put("postId", feed_item.getObjectId());

                // Both functions receive accountType and postId in hm; the flag chooses which one
                // is called.
                if (liked) {
                    // On error, a toast is shown and the flag, tint and count are left unchanged.
                    // On success, the returned post replaces both the local and the global copy,
                    // and the count is redrawn from it.
                    ParseCloud.callFunctionInBackground("unlikePostNew", hm, new FunctionCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            like.setEnabled(true);
                            if (e != null) {
                                Toast.makeText(mHomeActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }
                            liked = false;
                            like.setColorFilter(ContextCompat.getColor(mHomeActivity, R.color.white));
                            GlobalVariables.feed_item = object;
                            feed_item = object;
                            likeCount.setText(String.valueOf(feed_item.getInt("likes")));
                            // Removes the first entry equal to this post's id. The break stops the
                            // loop right after removal, so the shifted indices are never read.
                            if(mlikes != null) {
                                for(int a = 0; a < mlikes.size(); a++) {
                                    if(feed_item.getObjectId().equals(mlikes.get(a))) {
                                        mlikes.remove(a);
                                        break;
                                    }
                                }
                            }
                            // The adapter may not exist yet, for example before the feed has been
                            // built; then only this dialog reflects the change.
                            if(mHomeActivity.mFeedAdapter != null) {
                                mHomeActivity.mFeedAdapter.setLikes(mlikes);
                            }
                        }
                    });
                } else {
                    // Mirrors the unlike path: on success it sets the flag, colors the button
                    // blue, stores the returned post and appends its id to mlikes before passing
                    // the list to the adapter.
                    ParseCloud.callFunctionInBackground("likePostNew", hm, new FunctionCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject object, ParseException e) {
                            like.setEnabled(true);
                            if (e != null) {
                                Toast.makeText(mHomeActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }
                            liked = true;
                            like.setColorFilter(ContextCompat.getColor(mHomeActivity, R.color.blue_toolbar));
                            GlobalVariables.feed_item = object;
                            feed_item = object;
                            likeCount.setText(String.valueOf(feed_item.getInt("likes")));
                            mlikes.add(object.getObjectId());
                            if(mHomeActivity.mFeedAdapter != null) {
                                mHomeActivity.mFeedAdapter.setLikes(mlikes);
                            }
                        }
                    });
                }
            }
        });



        // The button is disabled for one second to absorb repeated taps while CommentFragment is
        // loading. The post is handed to the comment screen through GlobalVariables.postId and
        // GlobalVariables.post.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment.setEnabled(false);
                mHomeActivity.loadfragmentDialogBackStack(new CommentFragment());

                // The Handler is created on the main thread, so the re-enable runs on the UI
                // thread 1000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Re-enable the button after one second
                        comment.setEnabled(true);
                    }
                }, 1000);

                GlobalVariables.postId = feed_item.getObjectId();
                GlobalVariables.post = feed_item;
            }
        });

        // The same button deletes or reports, depending on who posted. It compares the poster's
        // object id with that of GlobalVariables.current_user, which must be non-null.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(user.getObjectId().equals(GlobalVariables.current_user.getObjectId())== true) {
                    Toast.makeText(getActivity(), "My POST", Toast.LENGTH_LONG).show();
                    // This local map shadows the field and carries only postId to deletePost.
                    final HashMap<String, Object> params = new HashMap<>();

                    params.put("postId", feed_item.getObjectId());

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Delete")
                            .setMessage("Do you wish to delete this post?")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {

                                    // The callback dismisses the prompt and backs out only once
                                    // the delete succeeded; an error is shown instead.
                                    ParseCloud.callFunctionInBackground("deletePost", params, new FunctionCallback<Boolean>() {
                                        @Override
                                        public void done(Boolean object, ParseException e) {
                                            dialog.dismiss();
                                            if (e != null) {
                                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            getActivity().onBackPressed();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                } else {
                    // what message are you reporting the post for
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Report")
                            .setMessage("Do you wish to report this post?")
                            .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                                // After the first confirmation, a second dialog built from
                                // report_dialog collects the reason. Its own buttons are wired by
                                // hand, because this builder defines no buttons of its own.
                                public void onClick(final DialogInterface dialog2, int which) {


                                    // Displays reason menu


                                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                                    LayoutInflater inflater = (LayoutInflater) getActivity()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);



                                    // The root is null because the AlertDialog supplies the parent
                                    // once the view is set on the builder.
                                    View dialogView = inflater.inflate(R.layout.report_dialog, null);

                                    dialogBuilder.setView(dialogView);

                                    final RadioButton racism      = (RadioButton) dialogView.findViewById(R.id.racism);
                                    final RadioButton explicit    = (RadioButton) dialogView.findViewById(R.id.explicit_content);
                                    final RadioButton hate_speech = (RadioButton) dialogView.findViewById(R.id.hate_speech);
                                    final RadioButton spam        = (RadioButton) dialogView.findViewById(R.id.spam);
                                    final Button report_btn       = (Button)dialogView.findViewById(R.id.report_btn);
                                    final Button cancel_btn       = (Button)dialogView.findViewById(R.id.cancel_btn);

                                    // The dialog is created before the listeners are attached
                                    // because both of them need this reference to dismiss it.
                                    final AlertDialog alertDialog = dialogBuilder.create();
                                    alertDialog.show();

                                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    report_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            String message;

                                            // The first checked reason wins, tested in the order
                                            // racism, explicit content, hate speech, spam; for
                                            // example, only spam checked gives "Spam". With
                                            // nothing checked, a toast and an alert are shown and
                                            // the reason dialog stays open so a reason can still
                                            // be picked.
                                            if(racism.isChecked()) {
                                                message = "Racism";
                                            } else if (explicit.isChecked()) {
                                                message = "Explicit Content";
                                            } else if (hate_speech.isChecked()) {
                                                message = "Hate Speech";
                                            } else if (spam.isChecked()) {
                                                message = "Spam";
                                            } else {
                                                Toast.makeText(getActivity(), "No reason selected", Toast.LENGTH_SHORT).show();
                                                Alerts.simple(mHomeActivity, "Alert", "No reason selected", "OK");
                                                return;
                                            }

                                            if(!message.equals("")) {
                                                // This is the fragment's params field, not the local
                                                // map from the delete branch, so any key already put
                                                // in it (the back button adds accountType) is sent
                                                // to reportPost as well.
                                                params.put("postId", feed_item.getObjectId());
                                                // ownerId is the poster's object id, read through
                                                // the post's "user" pointer as a ParseUser.
                                                params.put("ownerId", feed_item.getParseUser("user").getObjectId());
                                                params.put("message", message);

                                                // The reason dialog closes whatever the outcome. A
                                                // result equal to false means this account had
                                                // already reported the post; any other result is
                                                // handled as a new report.
                                                ParseCloud.callFunctionInBackground("reportPost", params, new FunctionCallback<Object>() {
                                                    @Override
                                                    public void done(Object result, ParseException e) {
                                                        alertDialog.dismiss();
                                                        if (e == null) {
                                                            // success this is how you will know if they've reported before.

                                                            if(result.equals(false)) {

                                                                // Shown when the server reports a duplicate; its
                                                                // only button just closes it.
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                                        .setTitle("Report not Submitted")
                                                                        .setMessage("You have previously submitted a report for this post." )
                                                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                builder.show();

                                                            } else {

                                                                // For a new report two notices are built and shown
                                                                // one after the other, so the later one appears on
                                                                // top.
                                                                new AlertDialog.Builder(getActivity())
                                                                        .setTitle("Report submitted")
                                                                        .setMessage("Your report was received we will review it to determine is violates our terms and conditions")
                                                                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        })
                                                                        .show();

                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                                        .setTitle("Report Submitted")
                                                                        .setMessage("Your report was received we will review it to determine is violates our terms and conditions." )
                                                                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });

                                                                builder.show();

                                                            }


                                                        } else {


                                                            // The error branch shows the same pair of notices as
                                                            // a successful report; the exception itself is not
                                                            // displayed.
                                                            new AlertDialog.Builder(getActivity())
                                                                    .setTitle("Report submitted")
                                                                    .setMessage("Your report was received we will review it to determine is violates our terms and conditions")
                                                                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                                    .show();

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                                    .setTitle("Report Submitted")
                                                                    .setMessage("Your report was received we will review it to determine is violates our terms and conditions." )
                                                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });

                                                            builder.show();

                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });

        return view;
    }

    /**
     * The like state is refreshed each time the dialog comes back to the front, for example on
     * returning from the comment screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLikes();
    }



    /**
     * Asks the server for the ids of every post liked by the current account type. On success it
     * replaces mlikes, pushes the list to the feed adapter and recomputes liked by looking for
     * this post's id.
     */
    void getLikes() {

        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("accountType", GlobalVariables.accountType);


        ParseCloud.callFunctionInBackground("getLikedPost", hm, new FunctionCallback<ArrayList<String>>() {

            @Override
            public void done(ArrayList<String> likes, ParseException e) {
                if (e == null) {
                    // mlikes now refers to the server's list itself, so later like and unlike
                    // edits change the same list object that was given to the adapter here.
                    mlikes = likes;
                    Log.wtf("my likes", "likes #" + likes.size());

                    if(mHomeActivity.mFeedAdapter != null) {
                        mHomeActivity.mFeedAdapter.setLikes(likes);
                    }

                    // The flag is cleared first and then set on each element, and the loop stops
                    // at a match. For example, with likes [a, X, b] and this post X, it stops at
                    // index 1 with liked true; with no match it ends false.
                    liked = false;
                    if(likes != null) {
                        for (int a = 0; a < likes.size(); a++) {
                            liked = feed_item.getObjectId().equals(likes.get(a));
                            if(feed_item.getObjectId().equals(likes.get(a))) {
                                like.setColorFilter(ContextCompat.getColor(mHomeActivity, R.color.blue_toolbar));
                                break;
                            }
                        }
                    }

                    if (liked) {
                        like.setColorFilter(ContextCompat.getColor(mHomeActivity, R.color.blue_toolbar));
                    }



                } else {
                    // On error the failure is only logged, and the flag and tint keep their
                    // earlier values.
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Opens a fresh instance under the tag "dialog". It reads the same GlobalVariables, so it
     * shows whatever post is current at that moment.
     */
    void showDialog() {
        DialogFragment newFragment = PostImageFragment.newInstance();
        newFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Takes the time from the given date to now and chooses the largest fitting unit, with 30-day
     * months and 12-month years. For example, 90 minutes gives "1 hour ago", 45 days gives "1
     * month ago" and 400 days (13 months) gives "1 year ago". Any exception, such as a null date,
     * prints the stack trace and returns null.
     */
    public String dateDif(Date date) {
        try {
            Date todayData = new Date();

            TimeUnit.MILLISECONDS.toSeconds(todayData.getTime() - (date.getTime()));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(todayData.getTime() - (date.getTime()));
            long hours = TimeUnit.MILLISECONDS.toHours(todayData.getTime() - (date.getTime()));
            long days = TimeUnit.MILLISECONDS.toDays(todayData.getTime() - (date.getTime()));
            long months = days / 30;

            // Below 60 minutes, 2 to 59 gives "N minutes ago", while 0 or 1 gives the number
            // followed by "just now", such as "0 just now". A date in the future gives a negative
            // difference and also lands here.
            if (minutes < 60) {
                if (minutes > 1) {
                    return minutes + " minutes ago";
                } else
                    return minutes + " just now";
            } else if (hours < 24) {
                if (hours > 1) {
                    return hours + " hours ago";
                } else
                    return hours + " hour ago";
            } else if (days < 30) {
                if (days > 1) {
                    return days + " days ago";
                } else
                    return days + " day ago";
            } else if (months < 12) {
                if (months > 1) {
                    return months + " months ago";
                } else {
                    return months + " month ago";
                }
            } else {
                if (months / 12 > 1) {
                    return months / 12 + " years ago";
                } else {
                    return months / 12 + " year ago";
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the poster's profile: a convention post goes to the convention profile, any other to
     * the user profile. The poster ("user") and its type reach that fragment through
     * GlobalVariables.current_object and profileAccountType, as the feed's header does it.
     */
    public void goToProfile(ParseObject post) {

        // The profile type is stored first so that both branches, and the profile screens, can
        // read it.
        GlobalVariables.profileAccountType = post.getString("accountType");
        if ("convention".equals(GlobalVariables.profileAccountType)) {

            GlobalVariables.current_object = post.getParseObject("user");
            mHomeActivity.loadfragmentBackStack(new ConventionProfileFragment());

        } else {

            mHomeActivity.loadfragmentBackStack(new ProfileFragment());
            GlobalVariables.current_object = post.getParseObject("user");

        }

        // The dialog is dismissed after the profile fragment has been loaded onto the back stack.
        dismiss();
    }

}
