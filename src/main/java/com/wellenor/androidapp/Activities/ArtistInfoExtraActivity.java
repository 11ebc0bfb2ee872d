/*
 * Edits the Instagram and Facebook links of a shared artist record, using either model or
 * collector keys depending on a shared flag. onCreate reads the ParseObject and the flag from
 * GlobalVariables, which must be set before this screen opens, and fills the two fields from the
 * matching keys. applyClick writes the links to both the role-specific keys and the common
 * instagramLink/facebookLink keys, then sets a request flag for that role. It then saves in the
 * background and, on success, makes the object the current user and closes the screen.
 */
package com.wellenor.androidapp.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

public class ArtistInfoExtraActivity extends AppCompatActivity {
    Context context;
    AppCompatActivity activity = this;
    EditText editFacebook, editIntagram;
    ParseObject artist;
    String alertTitle;
    /**
     * Copied from GlobalVariables.isModel in onCreate; both onCreate and applyClick use it to
     * choose the model-prefixed or collector-prefixed keys.
     */
    boolean isModel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist_extra);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tv = (TextView) findViewById(R.id.toolbar_title_center);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        tv.setTypeface(font);
        tv.setText("Link");

        editIntagram = (EditText) findViewById(R.id.instagram_link);
        editFacebook = (EditText) findViewById(R.id.facebook_link);

        // artist is used below with no null check, so GlobalVariables.artistModel must already
        // hold a ParseObject.
        artist = GlobalVariables.artistModel;
        isModel = GlobalVariables.isModel;

        if (isModel){
            alertTitle = "Model";

            String modelIntagram = artist.getString("modelIntagramUrl");
            // Only a non-empty stored value is written into the field; otherwise the field keeps
            // whatever the layout gives it.
            if (null != modelIntagram && !modelIntagram.isEmpty()){
                editIntagram.setText(modelIntagram);
            }

            String modelFacebook = artist.getString("modelFacebookUrl");
            if (null != modelFacebook && !modelFacebook.isEmpty()){
                editFacebook.setText(modelFacebook);
            }

        }
        else {
            alertTitle = "Collector";

            String collectorIntagram = artist.getString("collectorIntagramUrl");
            if (null != collectorIntagram && !collectorIntagram.isEmpty()){
                editIntagram.setText(collectorIntagram);
            }

            String collectorFacebook = artist.getString("collectorFacebookUrl");
            if (null != collectorFacebook && !collectorFacebook.isEmpty()){
                editFacebook.setText(collectorFacebook);
            }
        }
    }

    public void applyClick(View view) {
        String instagramLink = editIntagram.getText().toString();
        String faebookLink = editFacebook.getText().toString();

        // Returns without saving only when both fields are empty. If only one is filled, the other
        // is stored as an empty string and replaces any older value.
        if ((faebookLink == null || faebookLink.isEmpty()) && (instagramLink == null || instagramLink.isEmpty())){
            return;
        }

        if (isModel){
            artist.put("modelIntagramUrl", instagramLink);
            artist.put("modelFacebookUrl", faebookLink);
            // Each branch sets only its own request flag, while the shared instagramLink and
            // facebookLink keys get the same values in both branches.
            artist.put("requestedTa2Model", true);

            artist.put("instagramLink", instagramLink);
            artist.put("facebookLink", faebookLink);
        }
        else {
            artist.put("collectorIntagramUrl", instagramLink);
            artist.put("collectorFacebookUrl", faebookLink);
            artist.put("requestedTa2collector", true);

            artist.put("instagramLink", instagramLink);
            artist.put("facebookLink", faebookLink);
        }

        // The save is asynchronous. The activity finishes only when e is null, so after a failed
        // save it stays open with the typed links.
        artist.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null) {
                    // Other screens reading current_user now see this updated artist object.
                    GlobalVariables.current_user = artist;
                    finish();
                }
            }
        });
    }

    /**
     * Shows a dialog whose single OK button only closes it.
     */
    private void alertDisplayer(String title,String message){

        context = getBaseContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Like alertDisplayer, but OK also finishes this activity through the activity field.
     */
    private void okDisplayer(String title,String message){

        context = getBaseContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        activity.finish();
                    }
                }).create().show();
    }

}
