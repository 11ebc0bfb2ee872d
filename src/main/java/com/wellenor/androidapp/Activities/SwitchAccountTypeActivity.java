/*
 * Shows a profile-switching screen for the signed-in Parse user and changes which profile type the
 * app runs as. It reloads the user, hides the row for the profile type already active, and turns
 * each remaining row into a switch. Picking artist or convention opens the matching creation
 * screen when that profile's fields are missing. Otherwise it writes the chosen type into the
 * static fields of GlobalVariables and restarts at HomeActivity. Logout asks for confirmation,
 * then signs out of Parse, clears GlobalVariables and restarts at LoginActivity.
 */
package com.wellenor.androidapp.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

public class SwitchAccountTypeActivity extends AppCompatActivity {

    /**
     * Holds the user as loaded during onCreate; the click listeners read profile fields from this
     * object, so they see values as of screen creation, not later server changes.
     */
    ParseUser currentUser;
    HomeActivity  mHomeActivity;
    AppCompatActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account_type);
        self = this;

        Toolbar toolbarCustom = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarCustom);


        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title_center);
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        toolbarTitle.setTypeface(customFont);
        // The title is a fixed string shown with the Quicksand font loaded from the app's assets.
        toolbarTitle.setText("Profiles");

        // fetch() reloads the user from the server so the profile fields read below are current.
        // It runs synchronously here. If it throws, the signed-in user as last loaded is used.
        try {
            currentUser = ParseUser.getCurrentUser().fetch();
        } catch (ParseException e) {
            e.printStackTrace();
            currentUser = ParseUser.getCurrentUser();
        }

        mHomeActivity = new HomeActivity();

        final ImageButton close_btn = (ImageButton)findViewById(R.id.left_button);
        close_btn.setVisibility(View.VISIBLE);
        close_btn.setImageResource(R.drawable.ic_close_white_24dp);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout layoutArtist = (LinearLayout)findViewById(R.id.artist);
        LinearLayout layoutConvention = (LinearLayout)findViewById(R.id.convention);
        LinearLayout layoutUser = (LinearLayout)findViewById(R.id.user);
        LinearLayout studioLayout = (LinearLayout) findViewById(R.id.studio);
        LinearLayout vendorLayout = (LinearLayout) findViewById(R.id.vendor);


        // Studio and vendor rows are hidden unconditionally, so their "Coming soon!" listeners
        // below only fire if something else makes these rows visible.
        studioLayout.setVisibility(View.GONE);
        vendorLayout.setVisibility(View.GONE);

        // Parse's getBoolean yields false when the key is absent, so the user row is hidden only
        // when ARTISTPAYD is stored as true.
        if (currentUser.getBoolean("ARTISTPAYD")){
            layoutUser.setVisibility(View.GONE);
        }
        // contentEquals is called on GlobalVariables.accountType, so it must be non-null here; for
        // example, "artist" hides only the artist row, leaving convention and user (unless
        // ARTISTPAYD already hid user).
        if (GlobalVariables.accountType.contentEquals("artist")) {
            layoutArtist.setVisibility(View.GONE);
        }
        if (GlobalVariables.accountType.contentEquals("convention")) {
            layoutConvention.setVisibility(View.GONE);
        }
        if (GlobalVariables.accountType.contentEquals("user")) {
            layoutUser.setVisibility(View.GONE);
        }

        layoutArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist profile counts as existing only when both ART_name and ART_email are
                // set; if either is null the user is sent to create one and no global state
                // changes.
                if (currentUser.getString("ART_name") == null || currentUser.getString("ART_email") == null) {
                    Intent intent=new Intent(SwitchAccountTypeActivity.this, CreateArtistActivity.class);
                    // NEW_TASK together with CLEAR_TASK discards the whole back stack, including
                    // this screen, so Back from the next screen does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // The globals are written before startActivity so HomeActivity sees the new
                    // type; type and accountType get the same string, and the artist/convention
                    // flags mirror it.
                    GlobalVariables.current_user = currentUser;
                    GlobalVariables.type = "artist";
                    GlobalVariables.accountType = "artist";
                    GlobalVariables.artist = true;
                    GlobalVariables.convention = false;
                    Intent intent=new Intent(SwitchAccountTypeActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        layoutConvention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the artist check, only CON_name decides whether a convention profile
                // exists.
                if (currentUser.getString("CON_name")==null) {
                    Intent intent=new Intent(SwitchAccountTypeActivity.this, CreateConventionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    GlobalVariables.current_user = currentUser;
                    GlobalVariables.type = "convention";
                    GlobalVariables.accountType = "convention";
                    GlobalVariables.artist = false;
                    GlobalVariables.convention = true;
                    Intent intent=new Intent(SwitchAccountTypeActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the plain user type needs no profile fields, so it always proceeds,
                // with both artist and convention flags cleared.
                GlobalVariables.current_user = currentUser;
                GlobalVariables.type = "user";
                GlobalVariables.accountType = "user";
                GlobalVariables.artist = false;
                GlobalVariables.convention = false;
                Intent intent=new Intent(SwitchAccountTypeActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        studioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Coming soon!", Toast.LENGTH_SHORT).show();
            }
        });
        vendorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Coming soon!", Toast.LENGTH_SHORT).show();
            }
        });

        final ImageButton logoutBtn = (ImageButton)findViewById(R.id.right_button);
        logoutBtn.setVisibility(View.VISIBLE);
        logoutBtn.setImageResource(R.drawable.logout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "Yes" listener performs the logout; the "Cancel" listener has an empty body,
                // so cancelling just dismisses the dialog and leaves the session untouched.
                Alerts.simple(SwitchAccountTypeActivity.this, "Alert", "Are you sure you want to log out?", "Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The Parse session is ended and the shared globals are cleared before
                        // LoginActivity starts, so nothing from the old account carries over.
                        ParseUser.logOut();
                        GlobalVariables.clearAll();
                        Intent intent = new Intent(SwitchAccountTypeActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

            }
        });

    }
}
