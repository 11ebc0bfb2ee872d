/*
 * Collects a convention's details on one form and saves them on the current user record. The four
 * date buttons and the country button hold their picked values as their own text, which the date
 * listeners and openSpinner write. An image returned from the gallery or camera is shrunk, shown
 * and uploaded as a ParseFile kept in a field. The save button then copies every field's text into
 * GlobalVariables.current_user and saves it in the background, so an image is included only if it
 * was picked before saving.
 */
package com.wellenor.androidapp.Activities;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.BitmapHelper;
import com.wellenor.androidapp.Utility.Countries;
import com.wellenor.androidapp.Utility.GlobalVariables;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Buttons double as value holders: whatever text a date or country button shows when saving is
 * what gets stored.
 */
public class CreateConventionActivity extends AppCompatActivity {

    //Convention Registration
    Button convStart,convEnd,convCountry,createOrSave,blockList,convStartBooth,convEndBooth,deleteAccount;
    EditText convName, convPlace, convHours, convHotel, convTickets, convWebPage,convPhone, convEmail;
    ImageView convImage;

    /**
     * Only read to seed the date dialogs and never updated by the listeners, so every picker opens
     * at the date this screen was created, not at the last pick.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Produces the stored date text, an abbreviated month name, an unpadded day and a four-digit
     * year, in the device's locale, so the same pick can give different text on differently
     * configured devices.
     */
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private SimpleDateFormat dateFormatHour = new SimpleDateFormat("h:mm a", Locale.getDefault());

    /**
     * Holds the most recently picked image; each new pick replaces it, and createConvention only
     * attaches it when non-null.
     */
    ParseFile parseFile;
    /**
     * These two request codes are how onActivityResult tells a gallery result from a camera
     * result.
     */
    private static final int REQUEST_CAMERA_GET_IMAGE = 234;
    private static final int REQUEST_GALLERY_GET_IMAGE = 123;
    private static final int PERMISSIONS_CAMERA = 0;
    int PERMISSIONS_REQUEST = 2;

    SpinnerDialog spinnerDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convention_information);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.toolbar_title_center);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(face);

        title.setText("Convention Info");

        ImageButton back = (ImageButton) findViewById(R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        convName = (EditText) findViewById(R.id.conv_name);
        convCountry = (Button) findViewById(R.id.conv_countries);
        convPlace = (EditText) findViewById(R.id.conv_place);
        convStart = (Button) findViewById(R.id.conv_starting_date);
        convEnd = (Button) findViewById(R.id.conv_end_date);
        convHours = (EditText) findViewById(R.id.conv_hours_details);
        convEmail = (EditText) findViewById(R.id.conv_email);
        convPhone = (EditText) findViewById(R.id.conv_phone);
        convWebPage = (EditText) findViewById(R.id.conv_web_page);
        convImage = (ImageView) findViewById(R.id.conv_image);
        createOrSave = (Button) findViewById(R.id.create_or_save_convention);
        convTickets = (EditText) findViewById(R.id.conv_tickets);
        convHotel = (EditText) findViewById(R.id.conv_hotel);
        convStartBooth = (Button) findViewById(R.id.conv_start_booth_sale);
        convEndBooth = (Button) findViewById(R.id.conv_end_booth_sale);
        blockList = (Button) findViewById(R.id.block_list);
        deleteAccount = (Button) findViewById(R.id.delete_account);
        // This layout is shared with other screens; these two actions do not apply when creating a
        // convention, so they are hidden.
        blockList.setVisibility(View.GONE);
        deleteAccount.setVisibility(View.GONE);


        convStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The month from Calendar.MONTH is zero-based, which is the form DatePickerDialog
                // expects, so it is passed without adjustment.
                new DatePickerDialog(CreateConventionActivity.this, startDateListener, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });

        convEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DatePickerDialog(CreateConventionActivity.this, endDateListener, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });

        convStartBooth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DatePickerDialog(CreateConventionActivity.this, startBoothListener, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });

        convEndBooth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new DatePickerDialog(CreateConventionActivity.this, endBoothListener, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }


        });


        convCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list comes fresh from Countries.initCountries on each click, and the chosen
                // name becomes the button's text.
                openSpinner(convCountry, Countries.initCountries(), "Select Country");

            }
        });


        createOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createConvention();
            }
        });
    }


    private void createConvention() {

        // Every value is stored as plain text, dates included, so later readers must parse the
        // formatted date strings themselves.
        GlobalVariables.current_user.put("CON_name", convName.getText().toString());
        GlobalVariables.current_user.put("CON_place", convPlace.getText().toString());
        GlobalVariables.current_user.put("CON_country", convCountry.getText().toString());
        GlobalVariables.current_user.put("CON_startDate", convStart.getText().toString());
        GlobalVariables.current_user.put("CON_endDate", convEnd.getText().toString());
        GlobalVariables.current_user.put("CON_email", convEmail.getText().toString());
        GlobalVariables.current_user.put("CON_hour", convHours.getText().toString());
        GlobalVariables.current_user.put("CON_ticketUrl", convTickets.getText().toString());
        GlobalVariables.current_user.put("CON_hotelsUrl", convHotel.getText().toString());
        GlobalVariables.current_user.put("CON_website", convWebPage.getText().toString());
        GlobalVariables.current_user.put("CON_phoneNumber", convPhone.getText().toString());
        GlobalVariables.current_user.put("CON_startSale", convStartBooth.getText().toString());
        GlobalVariables.current_user.put("CON_endSale", convEndBooth.getText().toString());
        // Without a picked image the CON_foto key is left untouched rather than cleared.
        if (parseFile != null){
            GlobalVariables.current_user.put("CON_foto",parseFile);
        }
        // The account is marked as a paid convention before the save is known to succeed; on
        // failure the flag stays set in memory only.
        GlobalVariables.current_user.put("conventionPaid",true);

        // On failure the callback does nothing: no message is shown and the user stays on this
        // screen with the form intact.
        GlobalVariables.current_user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {

                    // These globals are only switched once the server save succeeds, so the app's
                    // account mode never gets ahead of the stored data.
                    GlobalVariables.artist = false;
                    GlobalVariables.convention = true;
                    GlobalVariables.type = "convention";
                    GlobalVariables.accountType = "convention";

                    Intent intent = new Intent(CreateConventionActivity.this, HomeActivity.class);
                    // Clearing the task removes this screen and anything beneath it, so back from
                    // Home cannot return to the form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    /**
     * The four listeners differ only in which button receives the text; each builds a date from
     * today with the picked year, month and day replaced.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starting from getInstance keeps the current time of day, but only the date reaches
            // the text because dateFormatDate has no time fields.
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date d = newDate.getTime();
            String finalDate = dateFormatDate.format(d);
            convStart.setText(finalDate);
        }

    };


    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date d = newDate.getTime();
            String finalDate = dateFormatDate.format(d);
            convEnd.setText(finalDate);
        }
    };


    DatePickerDialog.OnDateSetListener startBoothListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date d = newDate.getTime();
            String finalDate = dateFormatDate.format(d);
            convStartBooth.setText(finalDate);
        }

    };


    DatePickerDialog.OnDateSetListener endBoothListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date d = newDate.getTime();
            String finalDate = dateFormatDate.format(d);
            convEndBooth.setText(finalDate);
        }
    };


    /**
     * The dialog is shown as soon as it is built, and the chosen item is written straight into the
     * button, with no separate stored value.
     */
    public void openSpinner(final Button button, ArrayList<String> list, String title) {

        // A new dialog replaces the field each time, so only the latest one is kept.
        spinnerDialog = new SpinnerDialog(CreateConventionActivity.this, list, title);

        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {

                button.setText(item);
            }
        });

        spinnerDialog.showSpinerDialog();
    }


    //GET IMAGE FROM GALLERY OR CAMERA

    private Bitmap mBitmap;
    /**
     * Tracks a content Uri that a cancelled result should delete; it is cleared once an image has
     * been loaded from it.
     */
    private Uri mUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed result deletes any pending Uri, ignoring errors from the delete,
        // and then stops, so nothing on the form changes.
        if (resultCode != RESULT_OK) {
            if (mUri != null) {
                ContentResolver resolver = getContentResolver();
                try {
                    resolver.delete(mUri, null, null);
                } catch (Exception e) {
                }
                mUri = null;
            }
            return;
        }
        ContentResolver resolver = getContentResolver();
        Uri _uritemp = null;

        // Request codes other than the two image codes leave the Uri null and the result is
        // ignored.
        switch (requestCode) {
            case REQUEST_GALLERY_GET_IMAGE: {
                if ((intent != null) && intent.getData() != null)
                    _uritemp = intent.getData();
                break;
            }
            case REQUEST_CAMERA_GET_IMAGE: {
                // Camera results may come back without data, so the pending mUri is used as the
                // image location in that case.
                if ((intent != null) && intent.getData() != null)
                    _uritemp = intent.getData();
                else
                    _uritemp = mUri;
                break;
            }
        }
        if (_uritemp != null) {
            if (mBitmap != null) {
                mBitmap = null;
            }
            try {
                mBitmap = BitmapHelper.asBitmap(resolver, _uritemp);
                Integer width,height;

                // Integer division already drops the remainder, so both branches give the same
                // size; for example a width of 1001 gives 1000 / 4 = 250, and 1000 gives 250 too.
                if(mBitmap.getWidth() % 2 != 0) { width = (mBitmap.getWidth() - 1) / 4; }
                else {width = mBitmap.getWidth() / 4;}

                if(mBitmap.getHeight() % 2 != 0) { height = (mBitmap.getHeight() - 1) / 4; }
                else {height = mBitmap.getHeight() / 4;}

                // Scaling to a quarter of each side cuts the pixel count to about one sixteenth;
                // false skips filtering, which is faster but coarser.
                mBitmap = Bitmap.createScaledBitmap(mBitmap,width,height,false);
                // The picture is in use now: a later cancelled pick must not delete it.
                mUri = null;

                convImage.setImageBitmap(mBitmap);
                // The shrunk bitmap, not the original, is what gets compressed and uploaded.
                saveImageInB4A(mBitmap);

            } catch (IOException e) {
            }
        }
    }



    /**
     * Compresses the bitmap to JPEG at quality 50 in memory and starts the upload, storing the
     * ParseFile at once so createConvention can attach it before the upload finishes.
     */
    public void saveImageInB4A(Bitmap bmp) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();

        parseFile = new ParseFile("photo.jpg", byteArray);
        // Uploaded in the background; a file still unsaved when the convention is created is
        // uploaded with the user.
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException ex) {
                // An upload error is only printed; parseFile still refers to the failed file and
                // will be attached on save.
                if (ex != null) {
                    ex.printStackTrace();
                }
            }
        });
    }
    //FINISH GET IMAGE FROM GALLERY OR CAMERA



}
