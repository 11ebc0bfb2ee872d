/*
 * Shows and edits the signed-in artist's profile. onCreate binds the views and listeners, then
 * reloads the current user, passes its id and type in hm to the getUserProfileInfo cloud function,
 * and fills the form from the returned object. The Save button gets its handler only after that
 * call succeeds; the handler copies the form text back into the same object, saves it in the
 * background and closes the screen. Country, language and style are picked through openSpinner,
 * the date through listener, and the picture through a camera or gallery dialog whose results
 * arrive in onActivityResult.
 */
package com.wellenor.androidapp.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Countries;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Languages;
import com.wellenor.androidapp.Utility.Styles;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.HashMap;

public class ArtistInfoActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    EditText artistName, artistEmail, artistPhone, artistWeb, artistWorkplace;
    /**
     * save and createOrSave are both looked up by R.id.create_or_save, so they are the same
     * button: save gets the label and createOrSave gets the click handler.
     */
    Button artistDob, save, createOrSave, artistCountry, artistLang1, artistLang2, artistStyle;
    CircleImageView artistPicture;
    SpinnerDialog spinnerDialog;
    /**
     * Parameters for the getUserProfileInfo call; the fetch callback adds the keys usuarioID and
     * userType just before the call.
     */
    HashMap<String, Object> hm = new HashMap<String, Object>();
    /**
     * Null until getUserProfileInfo answers; the save handler that reads it is attached only after
     * the answer, so it is set whenever that handler runs.
     */
    ParseObject artistInfo;
    HomeActivity mHomeActivity;

    /**
     * Holds the date when the activity object was built; it is read only to choose where the date
     * picker opens.
     */
    Calendar calendar = Calendar.getInstance();
    Spinner genderSpinner;

    private Parcelable mUri;

    /**
     * These are request codes. PERMISSIONS_REQUEST goes to requestPermissions, and
     * the other two are matched in onActivityResult, so those two must stay different.
     */
    int PERMISSIONS_REQUEST = 2;
    int REQUEST_CAMERA_GET_IMAGE = 1;
    int CAMERA_REQUEST = 0;


    /**
     * Order matters: the views must be bound before the listeners and the background load use
     * them, because the callbacks write straight into these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_information);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView title = (TextView)findViewById(R.id.toolbar_title_center);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(typeface);
        title.setText("Artist Info");


        artistName = (EditText) findViewById(R.id.artist_name);
        artistEmail = (EditText) findViewById(R.id.artist_email);
        artistDob = (Button) findViewById(R.id.artist_dob);
        artistPhone = (EditText) findViewById(R.id.artist_phone);
        artistWeb = (EditText) findViewById(R.id.artist_web);
        artistWorkplace = (EditText) findViewById(R.id.artist_workplace);
        artistCountry = (Button) findViewById(R.id.artist_country);
        artistStyle = (Button) findViewById(R.id.artist_style);
        artistLang1 = (Button) findViewById(R.id.artist_language1);
        artistLang2 = (Button) findViewById(R.id.artist_language2);
        createOrSave = (Button) findViewById(R.id.create_or_save);
        artistPicture = (CircleImageView) findViewById(R.id.artist_picture);
        mHomeActivity = new HomeActivity();
        genderSpinner = (Spinner) findViewById(R.id.gender_spinner);

        save = (Button) findViewById(R.id.create_or_save);

        ImageButton backButton = (ImageButton) findViewById(R.id.left_button);

        save.setText("Save");

        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.ic_arrow_back_blue_24dp);

        // The order is relied on later: index 0 is "Male" and index 1 is "Female", matching the
        // setSelection calls, and getSelectedItem writes these same strings back as "gender".
        String[] items = new String[]{"Male","Female"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        genderSpinner.setAdapter(adapter);


        artistDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at the date held in calendar, taken when the activity was
                // created, not at the stored dob.
                new DatePickerDialog(ArtistInfoActivity.this, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        artistPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with no parent because the AlertDialog supplies the container through
                // setView.
                View view = LayoutInflater.from(ArtistInfoActivity.this).inflate(R.layout.camera_dialog, null);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ArtistInfoActivity.this);
                LinearLayout takePhoto = (LinearLayout) view.findViewById(R.id.take_photo);
                LinearLayout cameraRoll = (LinearLayout) view.findViewById(R.id.camera_roll);
                alertDialog.setView(view);

                // alert is final so the two option listeners below can dismiss it once an intent
                // has started.
                final AlertDialog alert = alertDialog.create();
                alert.show();

                takePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A request is made when CAMERA or WRITE_EXTERNAL_STORAGE is missing.
                        // Only with both granted does the camera start. The dialog stays open
                        // after a request so the user can tap again.
                        if (ContextCompat.checkSelfPermission(ArtistInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(ArtistInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Manifest here is android.Manifest from the explicit import, not the
                            // app's own Manifest class, which holds only C2D_MESSAGE.
                            ActivityCompat.requestPermissions(ArtistInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                        } else {
                            // Without an output URI the camera app returns only a small thumbnail
                            // Bitmap in the "data" extra, which onActivityResult reads.
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, CAMERA_REQUEST);
                            alert.dismiss();
                        }

                    }
                });

                cameraRoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same check as for the camera. Here the pick intent is launched once
                        // both permissions are granted.
                        if (ContextCompat.checkSelfPermission(ArtistInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(ArtistInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ArtistInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                        } else {
                            // The gallery answers with a content URI in data.getData(), which
                            // onActivityResult resolves to a file path.
                            Intent cameraRollIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(cameraRollIntent, REQUEST_CAMERA_GET_IMAGE);
                            alert.dismiss();
                        }
                    }
                });
            }
        });

        // fetch always reloads the user from the server. Both calls run in the background, and
        // the form is filled, and its save handler attached, only once getUserProfileInfo has
        // answered. A failed reload is only printed and leaves both keys out of hm; a failed call
        // is shown and closes the screen.
        GlobalVariables.current_user.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject user, ParseException e) {
                if (e == null) {
                    hm.put("usuarioID", user.getObjectId());
                    hm.put("userType", user.getString("type"));
                } else {
                    e.printStackTrace();
                }
                // hm holds the parameters. The returned object both fills the form and is what
                // gets saved.
                ParseCloud.callFunctionInBackground("getUserProfileInfo", hm, new FunctionCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject result, ParseException e) {
                        if (e != null) {
                            Toast.makeText(ArtistInfoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        artistInfo = result;

                        // getParseFile gives null when the profile has no photo; the view then
                        // keeps its layout image.
                        if (artistInfo.getParseFile("foto") != null) {
                            // The image is center-cropped to 600 by 600; both callbacks are empty,
                            // so a failed load leaves the view as it was.
                            Picasso.with(ArtistInfoActivity.this).load(artistInfo.getParseFile("foto").getUrl()).centerCrop().resize(600, 600).noFade().into(artistPicture, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }

                        // getString gives null for a missing key, and setText(null) shows an empty
                        // field; for example, a profile without "website" shows an empty box and,
                        // on save, stores "" for that key.
                        artistCountry.setText(artistInfo.getString("country"));
                        artistName.setText(artistInfo.getString("name"));
                        artistEmail.setText(artistInfo.getString("email"));
                        artistPhone.setText(artistInfo.getString("phoneNumber"));
                        artistWeb.setText(artistInfo.getString("website"));
                        artistWorkplace.setText(artistInfo.getString("workplace"));
                        artistDob.setText(artistInfo.getString("dob"));
                        artistStyle.setText(artistInfo.getString("tattoingStyle"));
                        artistLang1.setText(artistInfo.getString("lang1"));
                        artistLang2.setText(artistInfo.getString("lang2"));

                        // A null gender leaves the spinner on its first item, "Male"; any value
                        // other than exactly "Male" selects "Female".
                        if(artistInfo.getString("gender") != null) {

                            if (artistInfo.getString("gender").equals("Male")) {
                                genderSpinner.setSelection(0);
                            } else {
                                genderSpinner.setSelection(1);
                            }

                        }

                        // Every field is written back, edited or not, from the current text of its
                        // view.
                        createOrSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                artistInfo.put("country", artistCountry.getText().toString());
                                artistInfo.put("name", artistName.getText().toString());
                                artistInfo.put("email", artistEmail.getText().toString());
                                artistInfo.put("phoneNumber", artistPhone.getText().toString());
                                artistInfo.put("website", artistWeb.getText().toString());
                                // Links the profile object to the signed-in user each time it is
                                // saved.
                                artistInfo.put("USER", ParseUser.getCurrentUser());
                                artistInfo.put("workplace", artistWorkplace.getText().toString());
                                artistInfo.put("dob", artistDob.getText().toString());
                                artistInfo.put("tattoingStyle", artistStyle.getText().toString());
                                artistInfo.put("lang1", artistLang1.getText().toString());
                                artistInfo.put("lang2", artistLang2.getText().toString());
                                artistInfo.put("gender", genderSpinner.getSelectedItem().toString());
                                // finish() runs right after the save is started, so the screen
                                // closes before the save completes; the callback does nothing with
                                // e.
                                artistInfo.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        ParseUser.getCurrentUser();
                                    }
                                });
                                finish();
                            }
                        });
                    }
                });
            }
        });

        // Each picker button keeps its chosen value as its own text, which the save handler reads
        // back; the lists are built again on every click.
        artistCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(artistCountry, Countries.initCountries(), "Select Country");
            }
        });
        artistLang1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(artistLang1, Languages.initLanguages(), "Select Language");
            }
        });
        artistLang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(artistLang2, Languages.initLanguages(), "Select Language");
            }
        });

        artistStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpinner(artistStyle, Styles.initStyles(), "Select Style");
            }
        });

    }

    /**
     * Set up when the activity object is built, before onCreate; it reads artistDob only when a
     * date is chosen, by which time the view is bound.
     */
    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Picking 5 March 2000 gives the text "Mar 5, 2000", the form the profile screens
            // write and read, which is saved as the "dob" string unchanged.
            artistDob.setText(new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new GregorianCalendar(year, month, dayOfMonth).getTime()));
        }
    };

    /**
     * Each call builds a new dialog and replaces the spinnerDialog field; choosing an item writes
     * its text into the given button, whatever position it had in the list.
     */
    public void openSpinner(final Button button, ArrayList<String> items, String title) {
        spinnerDialog = new SpinnerDialog(ArtistInfoActivity.this, items, title);
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });
        spinnerDialog.showSpinerDialog();
    }

    /**
     * Only the two request codes started by the picture dialog are handled, and only with
     * RESULT_OK; a cancelled camera or gallery leaves the picture as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The thumbnail Bitmap is read from the "data" extra that the camera app returns.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                artistPicture.setImageBitmap(photo);
            }
        } else if (requestCode == REQUEST_CAMERA_GET_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // The DATA column of the media store holds the file path behind the content URI.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                // Only the first row is read; the query for one image URI gives one row.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 uses 4 bytes per pixel, so a 4000 by 3000 photo decodes to 48,000,000
                // bytes at full size.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                artistPicture.setImageBitmap(bitmap);
            }
        }
    }
}
