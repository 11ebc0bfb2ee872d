/*
 * Shows and edits the signed-in Parse user's profile in one of two modes, chosen in onCreateView
 * from GlobalVariables.createArtist and the user's ARTISTPAYD flag. onCreateView binds the views,
 * fills the spinners and labels from GlobalVariables.current_user, and wires every click handler.
 * The save handler either writes the plain fields straight to the user or, in artist mode, checks
 * the payment fields, calls the createSubscription cloud function and only then writes the artist
 * fields. A new picture arrives in onActivityResult, is scaled and uploaded by saveImageInB4A into
 * parseFile, and a later save attaches it as foto. The date listener, the delete dialog and
 * onResume read and rewrite the same shared user and GlobalVariables state.
 */
package com.wellenor.androidapp.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.ArtistInfoExtraActivity;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.LoginActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.BitmapHelper;
import com.wellenor.androidapp.Utility.CameraIntentHelper;
import com.wellenor.androidapp.Utility.Countries;
import com.wellenor.androidapp.Utility.Genders;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Languages;
import com.wellenor.androidapp.Utility.Styles;
import com.wellenor.androidapp.Utility.Tattoos;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the views bound once in onCreateView, plus the form state that the save handlers read
 * later: the picked birth date, the uploaded picture file and the two request flags.
 */
public class ProfileArtistFragment extends Fragment {
    /**
     * Host activity, cast in onCreateView; a ClassCastException follows if the fragment is hosted
     * elsewhere. It serves as the Context for dialogs, adapters and Picasso, and carries out all
     * navigation through loadfragmentBackStack and removefragmentBackStack.
     */
    HomeActivity mHomeActivity;
    /**
     * These labels show the chosen values, and their text is what the saves write; the spinners
     * below only copy a selection into them.
     */
    TextView userCountry, userStyle, userNumTattoo, userLang1, userLang2, title;
    /**
     * The spinners open only through performClick from the matching label. At save time only
     * genderSpinner is read directly, by the artist branch and by saveForCache.
     */
    Spinner userCountrySpinner, userTattoosSpinner, userStyleSpinner,
            userLang1Spinner, userLang2Spinner, genderSpinner;
    /**
     * The user being edited. Every read and put goes through this reference, and onResume replaces
     * it with the fetched copy when the fetch succeeds.
     */
    ParseUser userInfo;
    EditText workplace, legalname, website, username, artistname, userEmail, phonenumber;
    /**
     * Set only by the date listener, so it stays null unless a date is picked while this instance
     * lives. Each save then skips dobDate and leaves the stored value untouched.
     */
    Date dobDate;
    CircleImageView userPicture;
    /**
     * Non-null only after saveImageInB4A has run. Saves attach it as foto, and onCreateView loads
     * it before the stored foto, so a rebuilt view shows the newest picture.
     */
    ParseFile parseFile;
    String mediaType;
    Button   saveBtn, deleteBtn, blocklistBtn, userDOB, userModel, userCollector;

    TextView gender_text_spinner;
    TextView tattoo_style_label;
    LinearLayout artistNameContainer;
    LinearLayout tattooesContainer,workplaceContainer,websiteContainer,phonenumberContainer;
    LinearLayout modelContainer, collectorContainer;

    HashMap<String, Object> hm = new HashMap();
    /**
     * Used only to seed the date picker. The listener builds its own Calendar, so the picker opens
     * at the date on which this instance was created.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Both flags are refreshed in onResume from requestedTa2collector and requestedTa2Model. While
     * a flag is true, its apply button shows an alert and does not open ArtistInfoExtraActivity.
     */
    Boolean requestedCollector = false;
    Boolean requestedModel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    // function load artist info
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_profile_artist, container, false);
        mHomeActivity = (HomeActivity) getActivity();
        title = (TextView) view.findViewById(R.id.toolbar_title_center);
        title.setText("Artist Information");


        username = (EditText) view.findViewById(R.id.username);
        legalname = (EditText) view.findViewById(R.id.legalname);
        artistname = (EditText) view.findViewById(R.id.artistname);
        artistNameContainer = (LinearLayout) view.findViewById(R.id.artistname_container);

        userEmail = (EditText) view.findViewById(R.id.user_email);
        userDOB = (Button) view.findViewById(R.id.user_dob);
        userNumTattoo = (TextView) view.findViewById(R.id.user_num_tattoos);
        userTattoosSpinner = (Spinner) view.findViewById(R.id.userTattoosSpinner);
        userCountry = (TextView) view.findViewById(R.id.user_country);
        userStyle = (TextView) view.findViewById(R.id.user_style);
        userStyleSpinner = (Spinner) view.findViewById(R.id.userStyleSpinner);
        userCountrySpinner = (Spinner) view.findViewById(R.id.userCountrySpinner);
        userLang1Spinner = (Spinner) view.findViewById(R.id.userLang1Spinner);
        userLang2Spinner = (Spinner) view.findViewById(R.id.userLang2Spinner);
        userLang1 = (TextView) view.findViewById(R.id.user_language1);
        userLang2 = (TextView) view.findViewById(R.id.user_language2);
        userModel = (Button) view.findViewById(R.id.user_model);
        userCollector = (Button) view.findViewById(R.id.user_collector);

        userPicture = (CircleImageView) view.findViewById(R.id.user_picture);
        genderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        gender_text_spinner = (TextView) view.findViewById(R.id.gender_text_spinner);
        saveBtn = (Button) view.findViewById(R.id.user_save_btn);
        deleteBtn = (Button) view.findViewById(R.id.user_delete_btn);
        blocklistBtn = (Button) view.findViewById(R.id.user_block_list);
        tattooesContainer = (LinearLayout) view.findViewById(R.id.tattooes_container);
        modelContainer = (LinearLayout) view.findViewById(R.id.model_container);
        collectorContainer = (LinearLayout) view.findViewById(R.id.collector_container);

        workplace = (EditText) view.findViewById(R.id.work_place);
        workplaceContainer = (LinearLayout) view.findViewById(R.id.work_place_container);
        website = (EditText) view.findViewById(R.id.website);
        websiteContainer = (LinearLayout) view.findViewById(R.id.website_container);
        tattoo_style_label = (TextView) view.findViewById(R.id.tattoo_style_label);

        phonenumber = (EditText) view.findViewById(R.id.phone_number);
        phonenumberContainer = (LinearLayout) view.findViewById(R.id.phone_number_container);

        // Email editing is off by default. Only the artist branch below turns it back on, so in
        // plain mode the field re-saves the account email unchanged.
        userEmail.setEnabled(false);



        // Every field below reads from the shared user object, so its local, possibly unsaved
        // values show too, such as those left by saveForCache.
        userInfo = (ParseUser) GlobalVariables.current_user;
        // getBoolean returns false when the key is absent, so a user who never paid starts in
        // plain mode.
        isArtist = userInfo.getBoolean("ARTISTPAYD");
        // The button label tells whether a name was saved before: no name gives "Save", otherwise
        // "Update". Artist creation replaces both with "Create profile" below.
        if (userInfo.getString("name") == null) {
            saveBtn.setText("Save");
        } else {
            saveBtn.setText("Update");
        }
        phonenumberContainer.setVisibility(View.VISIBLE);

        // Artist mode covers both creating an artist profile and editing a paid one. It shows the
        // artist, workplace, website and phone sections and hides the tattoo, model and collector
        // sections.
        if (GlobalVariables.createArtist || isArtist) {
            title.setText("Artist Information");
            userPicture.setBorderWidth(4);
            userPicture.setBorderColor(ContextCompat.getColor(mHomeActivity, R.color.blue_toolbar));
            tattoo_style_label.setText("Tattooing Style: ");
            userEmail.setEnabled(true);
            // During creation the delete and block-list buttons are hidden, so deleteAccount can
            // be reached only while editing.
            if (GlobalVariables.createArtist) {
                saveBtn.setText("Create profile");
                deleteBtn.setVisibility(View.GONE);
                blocklistBtn.setVisibility(View.GONE);
            }
            artistNameContainer.setVisibility(View.VISIBLE);
            tattooesContainer.setVisibility(View.GONE);
            modelContainer.setVisibility(View.GONE);
            collectorContainer.setVisibility(View.GONE);


            workplaceContainer.setVisibility(View.VISIBLE);
            websiteContainer.setVisibility(View.VISIBLE);
            phonenumberContainer.setVisibility(View.VISIBLE);
        }

        ImageButton button = (ImageButton) view.findViewById(R.id.left_button);
        button.setVisibility(View.VISIBLE);

        // Each spinner gets its own adapter over a freshly built list; the two language spinners
        // use separate initLanguages lists. The click handlers further down copy the chosen item's
        // text into the matching label.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(mHomeActivity, android.R.layout.simple_spinner_item, Countries.initCountries());
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userCountrySpinner.setAdapter(countryAdapter);

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(mHomeActivity, android.R.layout.simple_spinner_item, Genders.initGenders());
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        ArrayAdapter<String> language1Adapter = new ArrayAdapter<>(mHomeActivity, android.R.layout.simple_spinner_item, Languages.initLanguages());
        language1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userLang1Spinner.setAdapter(language1Adapter);

        ArrayAdapter<String> language2Adapter = new ArrayAdapter<>(mHomeActivity, android.R.layout.simple_spinner_item, Languages.initLanguages());
        language2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userLang2Spinner.setAdapter(language2Adapter);

        ArrayAdapter<String> styleAdapter = new ArrayAdapter<>(mHomeActivity, android.R.layout.simple_spinner_item, Styles.initStyles());
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userStyleSpinner.setAdapter(styleAdapter);

        ArrayAdapter<String> tattoosAdapter = new ArrayAdapter<>(mHomeActivity, android.R.layout.simple_spinner_item, Tattoos.initTattoos2());
        tattoosAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTattoosSpinner.setAdapter(tattoosAdapter);

        // A tap on the picture opens a dialog with two choices, camera or gallery, and each choice
        // dismisses it only once its activity has been launched.
        userPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(mHomeActivity);
                View dialogView = inflater.inflate(R.layout.camera_dialog, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(mHomeActivity);

                final LinearLayout takePhoto = (LinearLayout) dialogView.findViewById(R.id.take_photo);
                final LinearLayout cameraRoll = (LinearLayout) dialogView.findViewById(R.id.camera_roll);

                alert.setView(dialogView);
                final AlertDialog dialog = alert.create();
                dialog.show();

                takePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If either the camera or the storage permission is missing, both are
                        // requested and nothing is launched in this tap; the user taps again after
                        // granting, and the dialog stays open meanwhile.
                        if (ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mHomeActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA);
                        } else {
                            final Intent getCameraImage = CameraIntentHelper.getCameraIntent(mHomeActivity, null);
                            // Ask the system camera to capture the image
                            // and deliver it to a content Uri location specified in the extras
                            mUri = getCameraImage.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                            // The result comes back under REQUEST_CAMERA_GET_IMAGE. mUri, saved
                            // just above, is the fallback when the camera returns no data Uri.
                            startActivityForResult(getCameraImage, REQUEST_CAMERA_GET_IMAGE);
                            dialog.dismiss();
                        }
                    }
                });
                cameraRoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery choice checks the same two permissions but requests them
                        // under PERMISSIONS_REQUEST (2) rather than PERMISSIONS_CAMERA (0), so the
                        // two requests carry different codes.
                        if (ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mHomeActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                        } else {
                            // ACTION_PICK on external images returns the chosen content Uri in
                            // data.getData(), which onActivityResult reads under
                            // REQUEST_GALLERY_GET_IMAGE.
                            final Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(getImage, REQUEST_GALLERY_GET_IMAGE);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        String[] arr = {"Male", "Female"};

        userDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the pick to the listener field at the end of the class, which
                // fills both dobDate and the button text.
                new DatePickerDialog(mHomeActivity, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
        button.setImageResource(R.drawable.left_arrow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHomeActivity.removefragmentBackStack(new ProfileArtistFragment());
            }
        });

        // A picture uploaded in this instance takes priority over the stored foto. Both are
        // center-cropped to 400x400 with no fade, and the empty callbacks mean a failed load
        // leaves the view as it was.
        if ((parseFile != null) && (parseFile.getUrl() != null)) {
            Picasso.with(mHomeActivity).load(parseFile.getUrl())
                    .centerCrop().resize(400, 400).noFade().into(userPicture, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {

                }
            });

        } else if (userInfo.getParseFile("foto") != null) {
            Picasso.with(mHomeActivity).load(userInfo.getParseFile("foto").getUrl())
                    .centerCrop().resize(400, 400).noFade().into(userPicture, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {

                }
            });
        }


        // Each text is filled only when its key holds a value, so missing keys keep the layout's
        // default text; plain mode reads the plain keys.
        username.setText(userInfo.getUsername());
        if (userInfo.getString("country") != null) {
            userCountry.setText(userInfo.getString("country"));
        }
        if (userInfo.getString("name") != null) {
            legalname.setText(userInfo.getString("name"));
        }if (userInfo.getString("ART_name") != null) {
            artistname.setText(userInfo.getString("ART_name"));
        }
        userEmail.setText(userInfo.getEmail());
        if (userInfo.getString("dob") != null) {
            userDOB.setText(userInfo.getString("dob"));
        }
        if (userInfo.getString("cantidadTattoos") != null) {
            userNumTattoo.setText(userInfo.getString("cantidadTattoos"));
        }
        if (userInfo.getString("ta2Style") != null) {
            userStyle.setText(userInfo.getString("ta2Style"));
        }

        if (userInfo.getString("lang1") != null) {
            userLang1.setText(userInfo.getString("lang1"));
        }
        if (userInfo.getString("lang2") != null) {
            userLang2.setText(userInfo.getString("lang2"));
        }

        // Any stored gender other than "Male" selects position 1. The label shows the stored
        // string itself, and the plain save writes that label back, while the artist save writes
        // the spinner selection.
        if (userInfo.getString("gender") != null) {
            if (userInfo.getString("gender").equals("Male")) {
                genderSpinner.setSelection(0);
            } else {
                genderSpinner.setSelection(1);
            }
            gender_text_spinner.setText(userInfo.getString("gender"));
        }
        // Plain phone first; in artist mode the block below replaces it with ART_phoneNumber when
        // that key is set.
        if (userInfo.getString("phone") != null) {
            phonenumber.setText(userInfo.getString("phone"));
        }
        // Artist mode replaces values with their ART_ keys. Style and email are blanked when the
        // ART_ key is missing, so a new artist with an account email but no ART_email sees an
        // empty email field.
        if (GlobalVariables.createArtist || isArtist) {
            if (userInfo.getString("ART_name") != null) {
                artistname.setText(userInfo.getString("ART_name"));
            }
            if (userInfo.getString("ART_phoneNumber") != null) {
                phonenumber.setText(userInfo.getString("ART_phoneNumber"));
            }
            if (userInfo.getString("ART_workplace") != null) {
                workplace.setText(userInfo.getString("ART_workplace"));
            }
            if (userInfo.getString("ART_website") != null) {
                website.setText(userInfo.getString("ART_website"));
            }
            if (userInfo.getString("ART_ta2Style") != null) {
                userStyle.setText(userInfo.getString("ART_ta2Style"));
            }else{
                userStyle.setText("");
            }
            if (userInfo.getString("ART_email") != null) {
                userEmail.setText(userInfo.getString("ART_email"));
            } else {
                userEmail.setText("");
            }
        }

        // The saves are chosen by the same mode test as the layout: plain mode writes directly,
        // and artist mode goes through the payment checks and the subscription call first.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plain checks run in a fixed order: name, gender, country, username, artist name,
                // email, phone. The first empty one shows an alert and returns before anything is
                // put on the user.
                if (!GlobalVariables.createArtist && !isArtist) {
                    if (legalname.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must write your name.", "OK");
                        return;
                    }
                    if (gender_text_spinner.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must select a gender", "OK");
                        return;
                    }
                    if (userCountry.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must select a country", "OK");
                        return;
                    }
                    if (username.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must provide a username", "OK");
                        return;
                    }
                    if (artistname.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must provide your Artist name", "OK");
                        return;
                    }
                    if (userEmail.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must provide an email", "OK");
                        return;
                    }
                    if (phonenumber.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must provide a phone number", "OK");
                        return;
                    }
                    // All values are put on the local user and then sent in one saveInBackground.
                    // dob is saved as the displayed text, and dobDate and foto only when set in
                    // this instance.
                    userInfo.put("username", username.getText().toString());
                    userInfo.put("country", userCountry.getText().toString());
                    userInfo.put("name", legalname.getText().toString());
                    userInfo.put("ART_name", artistname.getText().toString());
                    userInfo.put("email", userEmail.getText().toString());
                    userInfo.put("dob", userDOB.getText().toString());
                    if (dobDate != null) {
                        userInfo.put("dobDate", dobDate);
                    }
                    userInfo.put("cantidadTattoos", userNumTattoo.getText().toString());
                    userInfo.put("ta2Style", userStyle.getText().toString());
                    userInfo.put("lang1", userLang1.getText().toString());
                    userInfo.put("lang2", userLang2.getText().toString());
                    if (parseFile != null) {
                        userInfo.put("foto", parseFile);
                    }
                    userInfo.put("gender", gender_text_spinner.getText().toString());
                    userInfo.put("phone", phonenumber.getText().toString());
                    userInfo.put("isArtist", true);
                    // On error the message is shown and the form stays open with the unsaved
                    // values still on userInfo; on success the fragment is taken off the back
                    // stack.
                    userInfo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                                return;
                            }
                            mHomeActivity.removefragmentBackStack(new ProfileArtistFragment());
                        }
                    });
                } else {
                    // Artist checks: at least one of the two languages, then legal name, then
                    // artist name, then the payment fields. Each one that fails shows an alert and
                    // returns without saving.
                    if (userLang1.getText().toString().isEmpty() && userLang2.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must select a language.", "OK");
                        return;
                    }

                    if (legalname.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must write your name.", "OK");
                        return;
                    }
                    if (artistname.getText().toString().isEmpty()) {
                        Alerts.simple(mHomeActivity, "Alert", "You must write your artist name.", "OK");
                        return;
                    }
                    // With no stripeConnect value, the alert's OK button opens the payment signup
                    // page with the user's objectId appended, and the save stops here.
                    if (userInfo.get("stripeConnect") == null) {
                        Alerts.simple(mHomeActivity, "Alert", "You must sign up in Stripe Connect to receive the payments.", "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mHomeActivity.open("https://payments.example/?id=" + userInfo.getObjectId());
                                    }
                                });
                        return;
                    }
                    // No card on file yet: keep the entered data and ask for one first
                    if (userInfo.get("stripeCustomer") == null) {
                        // saveForCache runs before the card screen loads, so the values typed here
                        // are already on the user object if this form is rebuilt afterwards.
                        saveForCache();
                        GlobalVariables.appointmentUserQuote = false;
                        GlobalVariables.payBooth = false;
                        mHomeActivity.loadfragmentBackStack(new CreditCardsFragment());
                        return;
                    }
                    // The cloud call's result map is ignored; only whether an exception came back
                    // decides if the profile fields are written.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", "artist");
                    ParseCloud.callFunctionInBackground("createSubscription", params, new FunctionCallback<HashMap>() {
                        @Override
                        public void done(HashMap result, ParseException e) {
                            // The artist profile is marked paid only once the subscription went through.
                            if (e != null) {
                                Log.wtf("Error", "" + e.getMessage());
                                Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                                return;
                            }
                            // Written only after the subscription succeeded. Email goes to
                            // ART_email here, while the plain branch writes the account email key.
                            userInfo.put("username", username.getText().toString());
                            userInfo.put("country", userCountry.getText().toString());
                            userInfo.put("name", legalname.getText().toString());
                            userInfo.put("ART_name", artistname.getText().toString());
                            userInfo.put("ART_email", userEmail.getText().toString());
                            userInfo.put("dob", userDOB.getText().toString());
                            if (dobDate != null) {
                                userInfo.put("dobDate", dobDate);
                            }
                            userInfo.put("ART_ta2Style", userStyle.getText().toString());
                            userInfo.put("lang1", userLang1.getText().toString());
                            userInfo.put("lang2", userLang2.getText().toString());
                            if (parseFile != null) {
                                userInfo.put("foto", parseFile);
                            }
                            // Gender comes from the spinner selection, not the label. A stored
                            // "Female" was mapped to position 1 in onCreateView, so an untouched
                            // spinner writes back the same value.
                            userInfo.put("gender", genderSpinner.getSelectedItem().toString());
                            userInfo.put("ART_website", website.getText().toString());
                            userInfo.put("ART_workplace", workplace.getText().toString());
                            userInfo.put("ART_phoneNumber", phonenumber.getText().toString());
                            // ARTISTPAYD true makes isArtist true the next time onCreateView runs,
                            // which reopens this form in artist mode. The new profile starts
                            // inactive, with its calendar closed and artistDeleted cleared.
                            userInfo.put("activeProfile", false);
                            userInfo.put("ARTISTPAYD", true);
                            userInfo.put("ART_calendarClose", true);
                            userInfo.put("artistDeleted", false);
                            userInfo.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                                        return;
                                    }
                                    // clearAll must run before the globals are reassigned, or it
                                    // would wipe the new artist state. The back stack is then
                                    // emptied and ProfileFragment becomes the only entry.
                                    if (GlobalVariables.createArtist) {
                                        GlobalVariables.clearAll();
                                        GlobalVariables.current_user = userInfo;
                                        GlobalVariables.type = "artist";
                                        GlobalVariables.accountType = "artist";
                                        GlobalVariables.artist = true;
                                        GlobalVariables.convention = false;
                                        GlobalVariables.current_object = GlobalVariables.current_user;
                                        mHomeActivity.removeAllFragmentBackStack();
                                        mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                                    } else {
                                        mHomeActivity.removefragmentBackStack(new ProfileArtistFragment());
                                    }
                                }
                            });
                        }
                    });
                }


            }
        });

        // A tap opens the hidden spinner's dropdown and installs a listener that copies the chosen
        // item into the label. Each tap replaces the previous listener with an equivalent one, and
        // the handlers that follow use the same pattern.
        userCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userCountrySpinner.performClick();
                userCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        userCountry.setText(parent.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        // Same pattern for gender; the plain save reads this label, not the spinner.
        gender_text_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderSpinner.performClick();
                genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        gender_text_spinner.setText(parent.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // First language. The artist save accepts the form when either language label is
        // non-empty.
        userLang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLang1Spinner.performClick();
                userLang1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        userLang1.setText(parent.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // Second language, using its own adapter so that the two selections are independent.
        userLang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLang2Spinner.performClick();
                userLang2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        userLang2.setText(parent.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // The style label is saved as ta2Style in plain mode and as ART_ta2Style in artist mode.
        userStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userStyleSpinner.performClick();
                userStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        userStyle.setText(parent.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // The tattoo count is saved only by the plain branch, as cantidadTattoos.
        userNumTattoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTattoosSpinner.performClick();
                userTattoosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        userNumTattoo.setText(parent.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        });

        // Passes the user and isModel=true through GlobalVariables to ArtistInfoExtraActivity,
        // which reads them from there since the intent carries no extras.
        userModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestedModel) {
                    Alerts.simple(mHomeActivity, "Alert", "You already applyed for this section. Status: Waiting for approval.", "OK");
                    return;
                }
                GlobalVariables.artistModel = userInfo;
                GlobalVariables.isModel = true;
                Intent intent = new Intent(mHomeActivity, ArtistInfoExtraActivity.class);
                startActivity(intent);
            }
        });

        // Same hand-off as the model button, with isModel=false marking a collector application.
        userCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestedCollector) {
                    Alerts.simple(mHomeActivity, "Alert", "You already applyed for this section. Status: Waiting for approval.", "OK");
                    return;
                }
                GlobalVariables.artistModel = userInfo;
                GlobalVariables.isModel = false;
                Intent intent = new Intent(mHomeActivity, ArtistInfoExtraActivity.class);
                startActivity(intent);
            }
        });

        blocklistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new BlockListFragment());
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs in the background. On success it replaces both the shared user and
        // userInfo; a failure or null object is ignored and the old copy stays.
        GlobalVariables.current_user.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null && object != null) {
                    GlobalVariables.current_user = object;
                    userInfo = (ParseUser) GlobalVariables.current_user;
                }
            }
        });
        // A missing key reads as false, so a user who never applied sees "Apply" on both buttons.
        requestedModel = userInfo.getBoolean("requestedTa2Model");
        requestedCollector = userInfo.getBoolean("requestedTa2collector");
        if (requestedModel) {
            userModel.setText("Requested");
        } else {
            userModel.setText("Apply");
        }
        if (requestedCollector) {
            userCollector.setText("Requested");
        } else {
            userCollector.setText("Apply");
        }
    }

    /**
     * Puts a subset of the artist form on the user (not the names, ART_email or the paid flags)
     * and saves it with no callback, so a failure goes unreported. It is called only before the
     * card screen opens.
     */
    public void saveForCache() {
        userInfo.put("username", username.getText().toString());
        userInfo.put("country", userCountry.getText().toString());
        userInfo.put("dob", userDOB.getText().toString());
        if (dobDate != null) {
            userInfo.put("dobDate", dobDate);
        }
        userInfo.put("ART_ta2Style", userStyle.getText().toString());
        userInfo.put("lang1", userLang1.getText().toString());
        userInfo.put("lang2", userLang2.getText().toString());
        if (parseFile != null) {
            userInfo.put("foto", parseFile);
        }

        userInfo.put("gender", genderSpinner.getSelectedItem().toString());
        userInfo.put("ART_website", website.getText().toString());
        userInfo.put("ART_workplace", workplace.getText().toString());
        userInfo.put("ART_phoneNumber", phonenumber.getText().toString());
        userInfo.saveInBackground();
    }

    /**
     * Asks for confirmation, then acts on GlobalVariables.accountType. A "user" account is flagged
     * as deleted, saved and logged out to the login screen. An "artist" account loses its artist
     * flags and falls back to user mode without logging out.
     */
    private void deleteAccount() {
        Alerts.simple(mHomeActivity, "Alert", "Are you sure you want to delete account?", "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GlobalVariables.accountType.contentEquals("user")) {
                    GlobalVariables.current_user.put("userDeleted", true);
                    // The log out waits for the flag to be saved with this session.
                    GlobalVariables.current_user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                                return;
                            }
                            ParseUser.logOutInBackground(new LogOutCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The back stack is left as it is: popping it would resume the profile
                                    // with the shared state cleared below, and the activity finishes anyway.
                                    GlobalVariables.clearAll();
                                    ParseUser.logOut();
                                    GlobalVariables.clearAll();
                                    // NEW_TASK together with CLEAR_TASK leaves the login screen as
                                    // the only activity in the task, and finish() closes the host.
                                    Intent intent = new Intent(mHomeActivity, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    mHomeActivity.startActivity(intent);
                                    mHomeActivity.finish();
                                }
                            });
                        }
                    });
                }
                // The save is not awaited, so the local switch to user mode happens even if it
                // fails. The user object is kept in a local first because clearAll would otherwise
                // drop it, then it is restored.
                if (GlobalVariables.accountType.contentEquals("artist")) {
                    GlobalVariables.current_user.put("artistDeleted", true);
                    GlobalVariables.current_user.put("ARTISTPAYD", false);
                    GlobalVariables.current_user.saveInBackground();
                    ParseObject user = GlobalVariables.current_user;
                    GlobalVariables.clearAll();
                    GlobalVariables.current_user = user;
                    GlobalVariables.current_object = user;
                    GlobalVariables.type = "user";
                    GlobalVariables.accountType = "user";
                    GlobalVariables.artist = false;
                    GlobalVariables.convention = false;
                    // Emptying the back stack keeps any screen built in artist mode from being
                    // resumed after the switch.
                    mHomeActivity.removeAllFragmentBackStack();
                    mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                }
            }

        }, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


    }

    // abir diálogo  spinner
    SpinnerDialog spinnerDialog;

    /**
     * Shows a searchable list dialog and writes the tapped item into the given button's text; the
     * listener keeps a reference to that button.
     */
    public void openSpinner(final Button button, ArrayList<String> arrayList, String hint) {
        spinnerDialog = new SpinnerDialog(mHomeActivity, arrayList, hint);
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });
        spinnerDialog.showSpinerDialog();

    }

    /**
     * The two activity request codes differ, so onActivityResult can tell a gallery pick from a
     * camera capture.
     */
    private static final int REQUEST_GALLERY_GET_IMAGE = 123;
    private static final int REQUEST_CAMERA_GET_IMAGE = 234;
    /**
     * Permission request codes: 2 for the gallery choice and 0 for the camera choice.
     */
    int PERMISSIONS_REQUEST = 2;
    private static final int PERMISSIONS_CAMERA = 0;

    int CAMERA_REQUEST = PERMISSIONS_CAMERA;

    /**
     * Last decoded and scaled picture; it is overwritten by each successful pick.
     */
    private Bitmap mBitmap;
    /**
     * Camera output Uri taken from EXTRA_OUTPUT when the capture starts. It is cleared once the
     * picture is used, or deleted when the capture is cancelled.
     */
    private Uri mUri;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the Uri comes from the gallery data, or for the camera from the data when
        // present and otherwise from mUri. On any other result code, only the pending camera file
        // is cleaned up.
        if (resultCode == Activity.RESULT_OK) {
            final ContentResolver resolver = mHomeActivity.getContentResolver();
            Uri uri = null;
            if (requestCode == REQUEST_GALLERY_GET_IMAGE) {
                if (data != null) {
                    uri = data.getData();
                }
            } else if (requestCode == REQUEST_CAMERA_GET_IMAGE) {
                // Check if the result carries the uri
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    // Load the bitmap from camera
                    uri = mUri;

                }
            }


            if (uri != null) {
                // Load a scaled version of the selected picture
                if (mBitmap != null) {
                    mBitmap = null;
                }
                // Decodes the Uri, then divides each side by 4 with integer division,
                // nearest-neighbour filtering and no aspect correction: 4032x3024 becomes
                // 1008x756, a sixteenth of the pixels. An IOException leaves the previous picture
                // and parseFile in place.
                try {
                    mBitmap = BitmapHelper.asBitmap(resolver, uri);
                    // Scale the bitmap down to a quarter of its size

                    mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 4, mBitmap.getHeight() / 4, false);
                    // The picture is in use now: a later cancelled pick must not delete it.
                    mUri = null;
                    // Display the new bitmap
                    userPicture.setImageBitmap(mBitmap);
                    // The upload starts as soon as the picture is shown; the user object gets foto
                    // only at the next save.
                    saveImageInB4A(mBitmap);
                } catch (final IOException e) {
                    // ignore
                }
            }
        } else {
            // In case of error, delete the temporary uri
            if (mUri != null) {
                final ContentResolver resolver = mHomeActivity.getContentResolver();
                try {
                    // Exceptions from the delete are ignored, and mUri is cleared either way, so
                    // the same file is never deleted twice.
                    resolver.delete(mUri, null, null);
                } catch (final Exception ex) {
                    // ignore
                }
                mUri = null;
            }
        }

    }

    /**
     * Compresses to JPEG at quality 50 and replaces parseFile with a new file named foto.jpg
     * before the upload finishes. An upload error is only printed.
     */
    public void saveImageInB4A(Bitmap myBitmap) {


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] image = stream.toByteArray();
        parseFile = new ParseFile("foto.jpg", image);

        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Formats the birth date as an abbreviated month name, an unpadded day and a four-digit year,
     * in the device locale; this text is what the saves write to dob.
     */
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private SimpleDateFormat dateFormatHour = new SimpleDateFormat("h:mm a", Locale.getDefault());
    /**
     * Set from ARTISTPAYD in onCreateView; the save handler tests it together with
     * GlobalVariables.createArtist to pick its branch.
     */
    private Boolean isArtist = false;
    /**
     * The picker's month is zero-based like Calendar.MONTH, so it is stored without adjustment.
     * The Calendar starts at the current moment, so dobDate keeps the time of day at which the
     * pick was made.
     */
    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);

            Date date = cal.getTime();
            dobDate = date;
            String birthDate = dateFormatDate.format(date);
            userDOB.setText(birthDate);
        }
    };
}
