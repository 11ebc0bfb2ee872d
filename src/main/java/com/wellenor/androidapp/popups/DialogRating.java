/*
 * Asks for a five-step rating. Each of five images on popup_rating sets the rating to its
 * position, and shamarRateChange repaints the row and stores the value. The yes button passes the
 * rating to ratingListener and then closes the dialog, but it is refused while the rating is still
 * 0. The no button closes without reporting.
 */
package com.wellenor.androidapp.popups;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenor.androidapp.R;

public class DialogRating extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button yes, no;
    public TextView title;
    public TextView message;
    public ImageView shamar1, shamar2, shamar3, shamar4, shamar5;
    private ImageView[] shamars;
    public String titleString;
    public String messageString;
    public View.OnClickListener yesOnClickListener, noOnClickListener;

    /**
     * use this to save the rating.
     */
    private int rating = 0;
    /**
     * A new MediaPlayer is created each time the rating changes to 5; this field keeps only the
     * latest one.
     */
    private MediaPlayer player;
    public DialogRatingListener ratingListener;

    public DialogRating(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_rating);
        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

        title = (TextView) findViewById(R.id.text_title);
        message = (TextView) findViewById(R.id.txt_message);

        shamar1 = (ImageView) findViewById(R.id.shamar1);
        shamar2 = (ImageView) findViewById(R.id.shamar2);
        shamar3 = (ImageView) findViewById(R.id.shamar3);
        shamar4 = (ImageView) findViewById(R.id.shamar4);
        shamar5 = (ImageView) findViewById(R.id.shamar5);

        // Each image's tag holds its 1-based position, which its click handler reads back as the
        // new rating.
        shamar1.setTag(1);
        shamar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shamarRateChange((int) view.getTag());
            }
        });

        shamar2.setTag(2);
        shamar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shamarRateChange((int) view.getTag());
            }
        });

        shamar3.setTag(3);
        shamar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shamarRateChange((int) view.getTag());
            }
        });

        shamar4.setTag(4);
        shamar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shamarRateChange((int) view.getTag());
            }
        });

        shamar5.setTag(5);
        shamar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shamarRateChange((int) view.getTag());
            }
        });

        // Index i holds the image tagged i + 1. shamarRateChange depends on this order and reads
        // this array, so it can only run after onCreate.
        shamars = new ImageView[]{shamar1, shamar2, shamar3, shamar4, shamar5};

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_yes: {

                // With no rating chosen, this return skips the dismiss calls below, so the dialog
                // stays open and no callback runs.
                if (rating == 0)
                    return;

                // Callbacks run in this order: the yes view listener first, then onRating with the
                // chosen value, then dismissal.
                if (yesOnClickListener != null)
                    yesOnClickListener.onClick(v);

                if (ratingListener != null)
                    ratingListener.onRating(rating);

                dismiss();
            }
            break;

            case R.id.btn_no: {
                if (noOnClickListener != null)
                    noOnClickListener.onClick(v);

                dismiss();
            }
            break;
        }
        dismiss();
    }

    public void setYesOnClick(View.OnClickListener yesOnClickListener) {
        this.yesOnClickListener = yesOnClickListener;
    }

    public void setNoOnClick(View.OnClickListener noOnClickListener) {
        this.noOnClickListener = noOnClickListener;
    }

    public void setOnRatingListener(DialogRatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    /**
     * Accepts any int: 0 or below clears every image, values above 5 fill all five, and the value
     * is stored as given.
     */
    public void shamarRateChange(int newShamarRate) {
        //when it changes
        if (newShamarRate != rating) {
            //when 5 shamars selected
            if (newShamarRate == 5) {
                // The sound plays only on a change to 5, so tapping the fifth image again while
                // already at 5 stays silent.
                player = MediaPlayer.create(activity, R.raw.shamar_in_audio);
                player.start();
            }
        }

        // Fills positions up to the new rating and clears the rest. For a rating of 3, indices 0
        // to 2 get sishamar and indices 3 to 4 get noshamar.
        for (int i = 1; i <= 5; i++) {
            if (newShamarRate >= i) {
                shamars[i - 1].setBackgroundResource(R.drawable.sishamar);
            } else {
                shamars[i - 1].setBackgroundResource(R.drawable.noshamar);
            }
        }

        // The rating is stored last, so the change check above compares against the previous
        // value.
        rating = newShamarRate;
    }
}
