package com.wellenor.androidapp.Activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Countries;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Languages;
import com.wellenor.androidapp.Utility.Styles;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.HashMap;

/**
 * Form for creating an artist profile. Every field is sent as a plain string to the cloud function
 * createArtistProfile.
 */
public class CreateArtistActivity extends AppCompatActivity {

    /**
     * Country selection button
     */
    Button countries;
    /**
     * Style selection button
     * **/
    Button style;
    /**
     * Button to show the dialog box for date selection
     * **/
    Button artistDob;
    /**
     * Artists Name edit text
     * **/
    EditText artistName;
    /**
     * Artists email edit text
     * **/
    EditText artistEmail;
    /**
     * Artists phone edit text
     * **/
    EditText artistPhone;
    /**
     * Artists website edit text
     * **/
    EditText artistWeb;
    /**
     * Artists workplace edit text
     * **/
    EditText artistWorkplace;
    /**
     * Language 1 selection button
     * **/
    Button language1;
    /**
     * Language 2 selection button
     * **/
    Button language2;

    /**
     * Create artist button
     * **/
    Button createOrSave;
    /**
     * Spinner for gender selection
     * **/
    Spinner genderSpinner;

    /**
     * Reference to a Spinner dialog which is being used for showing country,lang and style dialog box
     * **/
    SpinnerDialog spinnerDialog;

    /**
     * Calendar instance used for date set
     * **/
    Calendar calendar = Calendar.getInstance();

    /**
     * Blocks repeated taps on the create button: set before the cloud call and cleared in its
     * callback.
     */
    boolean saving = false;

    /**
     * DateSetListener for the date dialog box
     * **/
    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // For example, year 1990, month 0, day 5 shows "Jan 5, 1990", the form the profile
            // screens write and read. This same text is later sent as "dob".
            artistDob.setText(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new GregorianCalendar(year, month, day).getTime()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist_information);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView tv = (TextView) findViewById(R.id.toolbar_title_center);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        tv.setTypeface(font);
        tv.setText("Artist Information");

        ImageButton back = (ImageButton) findViewById(R.id.left_button);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.ic_arrow_back_blue_24dp);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateArtistActivity.this.finish();
            }
        });

        artistName = (EditText) findViewById(R.id.artist_name);
        artistEmail = (EditText) findViewById(R.id.artist_email);
        artistDob = (Button) findViewById(R.id.artist_dob);
        artistPhone = (EditText) findViewById(R.id.artist_phone);
        artistWeb = (EditText) findViewById(R.id.artist_web);
        artistWorkplace = (EditText) findViewById(R.id.artist_workplace);
        countries = (Button) findViewById(R.id.artist_country);
        style = (Button) findViewById(R.id.artist_style);
        language1 = (Button) findViewById(R.id.artist_language1);
        language2 = (Button) findViewById(R.id.artist_language2);
        createOrSave = (Button) findViewById(R.id.create_or_save);

        genderSpinner = (Spinner) findViewById(R.id.gender_spinner);

        countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds the item list afresh and opens a new SpinnerDialog.
                openSpinner(countries, Countries.initCountries(), "Select Country");

            }
        });

        language1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(language1, Languages.initLanguages(), "Select Language");

            }
        });

        language2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(language2, Languages.initLanguages(), "Select Language");

            }
        });

        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(style, Styles.initStyles(), "Select Style");

            }
        });

        // The adapter is never empty, so the spinner always has a selection and getSelectedItem
        // below returns one of these two strings.
        String[] genders = { "Male", "Female" };

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, genders);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

        genderSpinner.setAdapter(spinnerAdapter);

        artistDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date held by calendar, which is set when the activity is
                // created, not on a date chosen earlier.
                new DatePickerDialog(CreateArtistActivity.this, listener , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        createOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a create call is in flight.
                if (saving)
                    return;

                saving = true;

                ParseObject artistParse = new ParseObject("Artist");

                HashMap<String, Object> params = new HashMap<String, Object>();
                // Button texts are sent as shown, so a country, style or language never picked
                // sends the button's current label.
                params.put("country", countries.getText().toString());
                params.put("name", artistName.getText().toString());
                params.put("email", artistEmail.getText().toString());
                params.put("phoneNumber", artistPhone.getText().toString());
                params.put("website", artistWeb.getText().toString());
                // Requires a logged-in user, because getObjectId is called directly on
                // getCurrentUser(). The SDK sends no ParseObjects as parameters: the server
                // stores the profile's USER as a pointer to this id.
                params.put("USER", ParseUser.getCurrentUser().getObjectId());
                params.put("workplace", artistWorkplace.getText().toString());
                params.put("dob", artistDob.getText().toString());
                params.put("tattoingStyle", style.getText().toString());
                params.put("lang1", language1.getText().toString());
                params.put("lang2", language2.getText().toString());
                params.put("gender", genderSpinner.getSelectedItem().toString());

                // The callback resets saving whether or not e is set, so the button works again
                // once the call returns. On success the refreshed user opens Home as an artist.
                ParseCloud.callFunctionInBackground("createArtistProfile", params, new FunctionCallback<ParseObject>() {
                    public void done(ParseObject artist, ParseException e) {
                        saving = false;
                        if (e != null) {
                            Toast.makeText(CreateArtistActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                            public void done(ParseObject user, ParseException e) {
                                GlobalVariables.current_user = ParseUser.getCurrentUser();
                                GlobalVariables.type = "artist";
                                GlobalVariables.accountType = "artist";
                                GlobalVariables.artist = true;
                                GlobalVariables.convention = false;
                                Toast.makeText(CreateArtistActivity.this, "Artist Created", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(CreateArtistActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Method to open the spinner dialog box for selection different country,lang or style etc
     * @param   button  The reference to the button
     * @param   items   List of items to list on the dialog
     * @param   title   Title for the dialog box
     * **/
    public void openSpinner(final Button button, ArrayList<String> items, String title) {
        // Replaces the previous dialog reference. The chosen item's text is written into the
        // button that opened the dialog.
        spinnerDialog = new SpinnerDialog(this, items, title);

        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });
        spinnerDialog.showSpinerDialog();
    }
}
