/*
 * Collects an artist's profile on a form and submits it to the Parse cloud function
 * createArtistProfile. The country, style and two language buttons open a SpinnerDialog through
 * openSpinner, and the picked text is written onto the button. The date button shows a
 * DatePickerDialog whose listener writes the formatted date onto it. The save button reads every
 * field's current text, the gender spinner and the current user's object id into one map for the
 * call. The saving flag ignores further save taps until that call's callback runs.
 */
package com.wellenor.androidapp.Fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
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

public class CreateArtistFragment extends Fragment {

    EditText artistName,artistEmail, artistPhone, artistWeb, artistWorkplace;
    Button artistDob, countries, style, language1, language2, createOrSave;
    /**
     * Captured once when the fragment is created and never changed afterwards, so the date picker
     * always opens on this date, not on a date picked earlier.
     */
    Calendar calendar = Calendar.getInstance();
    Spinner genderSpinner;
    SpinnerDialog spinnerDialog;
    /**
     * True from a save tap until the createArtistProfile callback runs; save taps in that window
     * return at once.
     */
    boolean saving = false;
    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // For example, year 2000, month 2 and day 5 give "Mar 5, 2000", the form the profile
            // screens write and read, and this text is sent as dob.
            artistDob.setText(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new GregorianCalendar(year, month, day).getTime()));
        }
    };
    /**
     * Cast once in onCreateView, so this fragment must be hosted by HomeActivity. The toolbar,
     * dialogs, toasts and back navigation all go through it.
     */
    HomeActivity mHomeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_artist_information, container, false);

        mHomeActivity = (HomeActivity)getActivity();
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // Installs the fragment's own toolbar as the activity's support action bar.
        mHomeActivity.setSupportActionBar(toolbar);
        TextView mTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface myTypeface=Typeface.createFromAsset(mHomeActivity.getAssets(),"fonts/Quicksand-Regular.ttf");
        mTitle.setTypeface(myTypeface);
        mTitle.setText("Artist Info");

        ImageButton mLeftButton = (ImageButton) view.findViewById(R.id.left_button);
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setImageResource(R.drawable.ic_arrow_back_blue_24dp);

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands HomeActivity a fresh instance of this fragment; which back-stack entry is
                // removed is decided there.
                mHomeActivity.removefragmentBackStack(new CreateArtistFragment());
            }
        });

        artistName = (EditText)view.findViewById(R.id.artist_name);
        artistEmail = (EditText)view.findViewById(R.id.artist_email);
        artistDob = (Button)view.findViewById(R.id.artist_dob);
        artistPhone = (EditText)view.findViewById(R.id.artist_phone);
        artistWeb = (EditText)view.findViewById(R.id.artist_web);
        artistWorkplace = (EditText)view.findViewById(R.id.artist_workplace);
        countries = (Button)view.findViewById(R.id.artist_country);
        style = (Button)view.findViewById(R.id.artist_style);
        language1 = (Button)view.findViewById(R.id.artist_language1);
        language2 = (Button)view.findViewById(R.id.artist_language2);
        createOrSave  = (Button)view.findViewById(R.id.create_or_save);
        genderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);

        countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is what gets sent as country, so if nothing is picked, the
                // button's layout text is sent.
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
                // Uses the same list as language1, but each button keeps its own pick, sent as
                // lang1 and lang2.
                openSpinner(language2, Languages.initLanguages(), "Select Language");
            }
        });

        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(style, Styles.initStyles(), "Select Style");
            }
        });

        // Two fixed options. The spinner starts on "Male", and its selected text is sent as
        // gender.
        String[] items = new String[]{"Male", "Female"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mHomeActivity, R.layout.spinner_item, items);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        genderSpinner.setAdapter(dataAdapter);

        artistDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date is passed to listener, which writes it onto artistDob.
                DatePickerDialog datePickerDialog = new DatePickerDialog(mHomeActivity, listener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        createOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(saving) return;
                // The flag is set before the background call starts, so a quick second tap is
                // ignored and does not create a second profile.
                saving = true;
                ParseObject artistEntry = new ParseObject("Artist");
                HashMap<String, Object> entry = new HashMap<String, Object>();
                entry.put("country", countries.getText().toString());
                entry.put("name", artistName.getText().toString());
                entry.put("email", artistEmail.getText().toString());
                entry.put("phoneNumber", artistPhone.getText().toString());
                entry.put("website", artistWeb.getText().toString());
                // Reads the id straight from getCurrentUser(), so a logged-in ParseUser is
                // required at this point.
                entry.put("USER",  ParseUser.getCurrentUser().getObjectId());
                entry.put("workplace", artistWorkplace.getText().toString());
                // dob is sent as the label text, such as "Mar 5, 2000", not as a Date.
                entry.put("dob", artistDob.getText().toString());
                entry.put("tattoingStyle", style.getText().toString());
                entry.put("lang1", language1.getText().toString());
                entry.put("lang2", language2.getText().toString());
                // The adapter has two items, so getSelectedItem returns one of them here.
                entry.put("gender", genderSpinner.getSelectedItem().toString());

                // The map keys are the parameter names this cloud function receives.
                ParseCloud.callFunctionInBackground("createArtistProfile", entry, new FunctionCallback<ParseObject>() {
                    public void done(ParseObject artist, ParseException e) {
                        // done runs with or without an error, so saving is always released and the
                        // cached user is refreshed either way; only a success says the artist was created.
                        GlobalVariables.current_user = ParseUser.getCurrentUser();
                        // Shows "Artist Created" on success, or the exception's message on error.
                        Toast.makeText(mHomeActivity, e == null ? "Artist Created" : e.getMessage(), Toast.LENGTH_LONG).show();
                        saving = false;
                    }
                });
            }
        });

        return view;
    }

    /**
     * Builds a new SpinnerDialog on each call and replaces the field. The chosen item's text is
     * written onto the given button and its position is ignored. Nothing else is stored, so the
     * button label itself holds the picked value.
     */
    public void openSpinner (final Button button, ArrayList<String> list, String message){
        spinnerDialog = new SpinnerDialog(mHomeActivity, list, message);
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });
        spinnerDialog.showSpinerDialog();
    }

}
