/*
 * Shows and edits the convention profile kept as CON_ fields on GlobalVariables.current_user.
 * onCreateView fills the form from that user object right away. It wires date pickers, a country
 * list and an image picker to the form's buttons. In parallel it refetches the user and asks the
 * getUserProfileInfo cloud function for the convention object that the settings button passes on.
 * Saving copies each field's text back onto the user, saves it in the background, and leaves the
 * screen only on success. A chosen photo comes back through onActivityResult, is shrunk and shown,
 * then uploaded by saveImageInB4A, which links it to the user once stored.
 */
package com.wellenor.androidapp.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.BitmapHelper;
import com.wellenor.androidapp.Utility.CameraIntentHelper;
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
import java.util.HashMap;
import java.util.Locale;

/**
 * Built on the framework android.app.Fragment, so results of startActivityForResult calls made
 * here come back to this fragment's onActivityResult.
 */
public class ConventionInfoFragment extends Fragment {

   EditText convName, convPlace, convEmail,convPhone,
           convTickets, convHotel,convWebPage,convHours;
   ImageButton top_left, top_right;
   /**
    * Dates and the country are kept only as button text. Saving reads them back from the labels,
    * so a label is the sole store of its choice.
    */
   Button convCountry, convStart, convEnd, createOrSave,convEndBooth,convStartBooth,blockList,deleteAccount;
   ImageView convImage;
    /**
     * Convention profile returned by getUserProfileInfo; null until that call succeeds.
     */
    ParseObject convention;
    HomeActivity mHomeActivity;
    /**
     * Parameter map for the cloud call, kept as a field; each fetch puts the same two keys again,
     * replacing their values rather than adding entries.
     */
    HashMap<String, Object> hm = new HashMap<String, Object>();
    /**
     * Created once when the fragment is built and never changed, so every date picker opens at
     * that day, not at the date already shown on its button.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Held as a field so the upload callback can attach this same file instance to the user once
     * it is stored.
     */
    ParseFile parseFile;
    SpinnerDialog spinnerDialog;
    /**
     * Request code used by the gallery option (2); the camera option asks for the same two
     * permissions with PERMISSIONS_CAMERA (0).
     */
    int PERMISSIONS_REQUEST = 2;

    /**
     * Last decoded and downscaled image; replaced on each successful pick.
     */
    private Bitmap mBitmap;
    /**
     * Matched in onActivityResult to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_GALLERY_GET_IMAGE = 123;
    private static final int REQUEST_CAMERA_GET_IMAGE = 234;
    private static final int PERMISSIONS_CAMERA = 0;
    /**
     * Camera output location. It is set before a capture starts, and cleared after a successful
     * decode or after a non-OK result.
     */
    private Uri mUri;

    /**
     * Uses the default locale, and the formatted string is saved to the server as plain text, so
     * the stored dates follow the device's language for month names.
     */
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat(
            "MMM d, yyyy", Locale.getDefault());

    private SimpleDateFormat dateFormatHour = new SimpleDateFormat(
            "h:mm a", Locale.getDefault());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_convention_information, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView textView = (TextView) view.findViewById(R.id.toolbar_title_center);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf"));
        textView.setText("Convention Info");

        top_left = (ImageButton)view.findViewById(R.id.back_button);
        top_right = (ImageButton)view.findViewById(R.id.right_button);

        // All navigation here goes through HomeActivity's fragment-stack methods, so this cast
        // requires the fragment to be hosted by that activity.
        mHomeActivity = (HomeActivity) getActivity();

        top_right.setVisibility(View.VISIBLE);
        top_left.setVisibility(View.VISIBLE);
        top_right.setImageResource(R.drawable.ic_settings_white_24dp);

        convName = (EditText)view.findViewById(R.id.conv_name);
        convCountry = (Button)view.findViewById(R.id.conv_countries);
        convPlace = (EditText)view.findViewById(R.id.conv_place);
        convStart = (Button)view.findViewById(R.id.conv_starting_date);
        convEnd = (Button)view.findViewById(R.id.conv_end_date);
        convHours = (EditText) view.findViewById(R.id.conv_hours_details);
        convEmail = (EditText) view.findViewById(R.id.conv_email);
        convPhone = (EditText) view.findViewById(R.id.conv_phone);
        convTickets = (EditText) view.findViewById(R.id.conv_tickets);
        convHotel = (EditText) view.findViewById(R.id.conv_hotel);
        convWebPage = (EditText) view.findViewById(R.id.conv_web_page);
        convImage = (ImageView)view.findViewById(R.id.conv_image);
        createOrSave = (Button)view.findViewById(R.id.create_or_save_convention);

        convStartBooth = (Button)view.findViewById(R.id.conv_start_booth_sale);
        convEndBooth = (Button)view.findViewById(R.id.conv_end_booth_sale);
        blockList = (Button)view.findViewById(R.id.block_list);
        deleteAccount = (Button)view.findViewById(R.id.delete_account);

        createOrSave.setText("Save");

        // Each of the four date buttons opens a picker with its own listener, and that listener
        // writes the formatted date back onto the same button.
        convStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), startDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), endDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convStartBooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), startBoothDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convEndBooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), endBoothDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button and a successful save leave this screen through the same
                // removefragmentBackStack call.
                mHomeActivity.removefragmentBackStack(new ConventionInfoFragment());
            }
        });
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The convention is handed to the settings screen through
                // GlobalVariables.conventionObject before that fragment is loaded.
                GlobalVariables.conventionObject = convention;
                mHomeActivity.loadfragmentBackStack(new ConventionSettingsFragment());
            }
        });

        // The current user is reloaded from the server in the background, then the convention
        // profile is asked for with its id and type. Until that answers, and on failure,
        // convention stays null, and that null is what the settings button hands on.
        GlobalVariables.current_user.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject user, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    return;
                }
                // Parameters for getUserProfileInfo, taken from the freshly fetched user: its
                // object id under usuarioID and its type field under userType.
                hm.put("usuarioID", user.getObjectId());
                hm.put("userType", user.getString("type"));
                ParseCloud.callFunctionInBackground("getUserProfileInfo", hm, new FunctionCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject result, ParseException e) {
                        if (e == null) {
                            // Written from a background callback; the settings button reads
                            // whatever value is here at the moment it is tapped.
                            convention = result;
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // The form is filled from the user object as held locally at this point, without waiting
        // for the fetch above to finish. The photo loads only when a CON_foto file is present;
        // otherwise the layout's own image stays.
        if (GlobalVariables.current_user.getParseFile("CON_foto")!=null){
            Glide.with(getActivity()).load(GlobalVariables.current_user.getParseFile("CON_foto").getUrl()).into(convImage);
        }
        // getString gives null for an absent key, and setText(null) shows an empty field, so such
        // a field is later saved as an empty string.
        convName.setText(GlobalVariables.current_user.getString("CON_name"));
        convPlace.setText(GlobalVariables.current_user.getString("CON_place"));
        convCountry.setText(GlobalVariables.current_user.getString("CON_country"));
        convStart.setText(GlobalVariables.current_user.getString("CON_startDate"));
        convEnd.setText(GlobalVariables.current_user.getString("CON_endDate"));
        convEmail.setText(GlobalVariables.current_user.getString("CON_email"));
        convHours.setText(GlobalVariables.current_user.getString("CON_hour"));
        convPhone.setText(GlobalVariables.current_user.getString("CON_phoneNumber"));
        convWebPage.setText(GlobalVariables.current_user.getString("CON_website"));
        convTickets.setText(GlobalVariables.current_user.getString("CON_ticketUrl"));
        convHotel.setText(GlobalVariables.current_user.getString("CON_hotelsUrl"));
        convStartBooth.setText(GlobalVariables.current_user.getString("CON_startSale"));
        convEndBooth.setText(GlobalVariables.current_user.getString("CON_endSale"));

        createOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same fields ProfileInfoConventionFragment saves, without its subscription:
                // this convention is already registered.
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
                // Fields are put on the local user first, then saved in one request. If the save
                // fails, no message is shown, the screen stays open and the typed values remain on
                // the user object.
                GlobalVariables.current_user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            mHomeActivity.removefragmentBackStack(new ConventionInfoFragment());
                        }
                    }
                });
            }
        });

        blockList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.loadfragmentBackStack(new BlockListFragment());
            }
        });

        convCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The country list is built anew on each tap; the chosen name becomes the button
                // text and is saved from there.
                openSpinner(convCountry, Countries.initCountries(), "Select Country");
            }
        });

        convImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Opens a two-option dialog, take photo or camera roll. Each option checks
                // permissions before it starts its activity and dismisses the dialog only when it
                // does.
                LayoutInflater inflater =  LayoutInflater.from(getActivity());
                final View dialogView = inflater.inflate(R.layout.camera_dialog, null);
                AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(getActivity());

                final LinearLayout photo = (LinearLayout)dialogView.findViewById(R.id.take_photo);
                final LinearLayout camRoll = (LinearLayout)dialogView.findViewById(R.id.camera_roll);
                dialogBuilder.setView(dialogView);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();

                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both camera and storage-write access must be granted. If either is
                        // missing, both are requested through the activity, so the result goes to
                        // HomeActivity rather than this fragment. The dialog stays open, so the
                        // option has to be tapped again once access is granted.
                        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_CAMERA);
                        }else {

                            Intent cameraIntent = CameraIntentHelper.getCameraIntent(getActivity(), null);
                            // Read before the capture starts. onActivityResult falls back to this
                            // location when the result carries no data URI, and deletes it on a
                            // non-OK result.
                            mUri = cameraIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                            startActivityForResult(cameraIntent, REQUEST_CAMERA_GET_IMAGE);

                            alert.dismiss();
                        }
                    }
                });

                camRoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The gallery pick asks for the same permission pair as the camera option,
                        // under request code PERMISSIONS_REQUEST.
                        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST);
                        }else {
                            // ACTION_PICK on the external images collection; the chosen item's URI
                            // comes back as the result data.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_GALLERY_GET_IMAGE);
                            alert.dismiss();
                        }
                    }
                });

            }
        });

        return view;
    }
    /**
     * Creates a new list dialog on each call, replacing spinnerDialog. The given button's text
     * changes only when the listener reports a tapped item.
     */
    public void openSpinner(final Button button, ArrayList<String> string, String title){
        spinnerDialog =new SpinnerDialog(getActivity(),string,title);

        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });

        spinnerDialog.showSpinerDialog();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result ends here, including a cancelled gallery pick. The delete runs only
        // when mUri is set, and only the camera option sets it.
        if (resultCode != Activity.RESULT_OK) {
            // Discard the file the camera may have reserved for a cancelled capture
            if (mUri != null) {
                ContentResolver cr = getActivity().getContentResolver();
                try {
                    // A failing delete is ignored and mUri is cleared either way.
                    cr.delete(mUri, null, null);
                } catch (Exception e) {
                }
                mUri = null;
            }
            return;
        }

        ContentResolver cr = getActivity().getContentResolver();
        Uri imageUri = null;
        // An unknown request code leaves imageUri null, so nothing below runs.
        switch (requestCode) {
            case REQUEST_GALLERY_GET_IMAGE:
                if (data != null && data.getData() != null) {
                    imageUri = data.getData();
                }
                break;
            // A data URI in the result is used when present; otherwise the image is taken from
            // the output location kept in mUri.
            case REQUEST_CAMERA_GET_IMAGE:
                if (data == null || data.getData() == null) {
                    imageUri = mUri;
                } else {
                    imageUri = data.getData();
                }
                break;
        }

        if (imageUri != null) {
            if (mBitmap != null) {
                mBitmap = null;
            }
            try {
                // BitmapHelper.asBitmap decodes through the content resolver. If it throws
                // IOException, the preview and upload are skipped with no message, and mUri stays
                // set.
                mBitmap = BitmapHelper.asBitmap(cr, imageUri);
                // Each side is cut to a quarter with integer division, with filtering off. For
                // example, 4000x3000 becomes 1000x750, which is one sixteenth of the pixels.
                mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 4, mBitmap.getHeight() / 4, false);
                // Cleared once used, so a later cancelled pick deletes nothing of the user's.
                mUri = null;
                convImage.setImageBitmap(mBitmap);

                // The preview is set before the upload starts, so the new image shows even if the
                // upload later fails.
                saveImageInB4A(mBitmap);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 50 in memory and wraps the bytes in a ParseFile. Every
     * upload uses the name photo.jpg.
     */
    public void saveImageInB4A(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        parseFile = new ParseFile("photo.jpg", byteArray);

        // CON_foto is set only once the file is stored, so it only ever refers to a saved
        // file. If the upload fails, the user record is left unchanged.
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e1) {
                if (e1 != null) {
                    e1.printStackTrace();
                    return;
                }
                GlobalVariables.current_user.put("CON_foto", parseFile);
                // The user record is saved in the background, and its outcome is not checked here.
                GlobalVariables.current_user.saveInBackground();
            }
        });

    }

    /**
     * Builds a Calendar from the picked year, month and day and formats it with dateFormatDate.
     * The picker's month is zero-based, so 0 gives January. The time of day comes from now but is
     * not part of the format.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date mDate = myCalendar.getTime();

            // A display string in the device locale, despite the name; it goes onto the button and
            // is saved from there as text.
            String dateForServer = dateFormatDate.format(mDate);
            convStart.setText(dateForServer);

        }

    };

    /**
     * Same steps as startDateListener, writing to the end-date button.
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date mDate = myCalendar.getTime();

            String dateForServer = dateFormatDate.format(mDate);
            convEnd.setText(dateForServer);

        }

    };

    /**
     * Same steps as startDateListener, writing to the booth-sale start button.
     */
    DatePickerDialog.OnDateSetListener startBoothDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date mDate = myCalendar.getTime();

            String dateForServer = dateFormatDate.format(mDate);
            convStartBooth.setText(dateForServer);

        }

    };

    /**
     * Same steps as startDateListener, writing to the booth-sale end button.
     */
    DatePickerDialog.OnDateSetListener endBoothDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date mDate = myCalendar.getTime();

            String dateForServer = dateFormatDate.format(mDate);
            convEndBooth.setText(dateForServer);

        }

    };
}
