/*
 * Shows and saves a convention profile held on the shared GlobalVariables.current_user object.
 * onCreateView fills the form from its CON_ keys and wires the date pickers, a country chooser and
 * a camera or gallery picker. The create/save tap runs createConvention, which checks the name and
 * the user's stripeConnect and stripeCustomer fields. It then either caches the form through
 * saveForCache and opens CreditCardsFragment, or calls the createSubscription cloud function and,
 * on success, savePaidConvention. A picked image comes back through onActivityResult, is shrunk
 * and shown, and saveImageInB4A uploads it into parseFile for the next save, while onResume swaps
 * in a fresh fetch of current_user.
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
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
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

public class ProfileInfoConventionFragment extends Fragment{

    /**
     * Set in onCreateView by casting getActivity(), so the fragment works only when hosted by
     * HomeActivity; every dialog, navigation call and content resolver in this class goes through
     * it.
     */
    HomeActivity mHomeActivity;
    /**
     * The country button and the four date buttons also hold values: their labels show the chosen
     * text, and those labels are what gets written to the user object.
     */
    Button convStart, convEnd, convCountry, createOrSave, convStartBooth, convEndBooth, blockList, deleteAccount;
    EditText convName, convPlace, convHours, convEmail, convPhone, convWebPage, convTickets, convHotel;
    /**
     * Created once with the fragment and never changed, so every date picker opens on the day this
     * fragment instance was created, not on the date already shown in its button.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Formats picked dates as abbreviated month, day and four-digit year in the device locale; the
     * resulting string, not a Date, is what is stored under the CON_ date keys.
     */
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    private SimpleDateFormat dateFormatHour = new SimpleDateFormat("h:mm a", Locale.getDefault());
    SpinnerDialog spinnerDialog;
    /**
     * Set by saveImageInB4A as soon as an image is picked, before its upload has finished; both
     * save paths attach it to the user object only when it is non-null.
     */
    ParseFile parseFile;
    ImageView convImage;

    /** This intent code is used to obtain an image */
    private static final int REQUEST_GALLERY_GET_IMAGE = 123;
    /**
     * Request code for the gallery option's permission prompt; the camera option uses
     * PERMISSIONS_CAMERA instead, though both ask for the same two permissions.
     */
    int PERMISSIONS_REQUEST=2;
    private static final int REQUEST_CAMERA_GET_IMAGE = 234;
    private static final int PERMISSIONS_CAMERA = 0;

    /**
     * Output location of the pending camera capture, read from the intent's EXTRA_OUTPUT;
     * onActivityResult falls back to it when the camera returns no data and deletes it when the
     * capture is not completed.
     */
    private Uri mUri;
    /**
     * Quarter-size copy of the last picked image, replaced on each successful pick.
     */
    private Bitmap mBitmap;
    private Boolean isConvention = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootview =  inflater.inflate(R.layout.fragment_user_convention, container, false);
        // Cast before any listener is built, since every listener below uses mHomeActivity.
        mHomeActivity = (HomeActivity) getActivity();

        TextView title = (TextView)rootview.findViewById(R.id.toolbar_title_center);
        Typeface tf = Typeface.createFromAsset(mHomeActivity.getAssets(),"fonts/Quicksand-Regular.ttf");
        title.setTypeface(tf);
        title.setText("Convention Info");

        ImageButton back_button = (ImageButton)rootview.findViewById(R.id.back_button);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared flag before leaving, so a later visit does not open with the
                // button relabelled Save.
                GlobalVariables.createConvention = false;
                mHomeActivity.removefragmentBackStack(new ProfileInfoConventionFragment());
            }
        });

        convName = (EditText)rootview.findViewById(R.id.conv_name);
        convCountry = (Button)rootview.findViewById(R.id.conv_countries);
        convPlace = (EditText)rootview.findViewById(R.id.conv_place);
        convStart = (Button)rootview.findViewById(R.id.conv_starting_date);
        convEnd = (Button)rootview.findViewById(R.id.conv_end_date);
        convHours = (EditText)rootview.findViewById(R.id.conv_hours_details);
        convEmail = (EditText)rootview.findViewById(R.id.conv_email);
        convPhone = (EditText)rootview.findViewById(R.id.conv_phone);
        convWebPage = (EditText)rootview.findViewById(R.id.conv_web_page);
        convImage = (ImageView)rootview.findViewById(R.id.conv_image);
        createOrSave = (Button)rootview.findViewById(R.id.create_or_save_convention);
        convTickets = (EditText)rootview.findViewById(R.id.conv_tickets);
        convHotel = (EditText)rootview.findViewById(R.id.conv_hotel);
        convStartBooth = (Button)rootview.findViewById(R.id.conv_start_booth_sale);
        convEndBooth = (Button)rootview.findViewById(R.id.conv_end_booth_sale);
        blockList = (Button)rootview.findViewById(R.id.block_list);
        deleteAccount = (Button)rootview.findViewById(R.id.delete_account);

        convStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the four date buttons opens its own picker with its own listener, so the
                // chosen date lands only in the button that was tapped.
                new DatePickerDialog(mHomeActivity, startDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(mHomeActivity, endDateListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convStartBooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(mHomeActivity, startBoothListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convEndBooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(mHomeActivity, endBoothListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        convCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The country list is built again on each tap, and the chosen entry becomes the
                // button's label.
                openSpinner(convCountry, Countries.initCountries(), "Select Country");
            }
        });

        createOrSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createConvention();

            }
        });

        convImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a two-choice dialog that is dismissed only when an activity is actually
                // launched, so it stays open while a permission prompt is shown.
                LayoutInflater inflater = LayoutInflater.from(mHomeActivity);
                View view = inflater.inflate(R.layout.camera_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(mHomeActivity);

                final LinearLayout takePhoto = (LinearLayout) view.findViewById(R.id.take_photo);
                final LinearLayout roll = (LinearLayout) view.findViewById(R.id.camera_roll);
                builder.setView(view);

                final AlertDialog alert = builder.create();
                alert.show();

                takePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permissions are requested when either of them is missing
                        if(ContextCompat.checkSelfPermission(mHomeActivity,
                                Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(mHomeActivity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mHomeActivity,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_CAMERA);
                        } else {
                            // mUri is captured before launching because the camera may return
                            // without data, in which case onActivityResult reads the photo from
                            // this location.
                            Intent intent = CameraIntentHelper.getCameraIntent(mHomeActivity, null);
                            mUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                            startActivityForResult(intent, REQUEST_CAMERA_GET_IMAGE);
                            alert.dismiss();
                        }
                    }
                });
                roll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery path checks and asks for the same camera and storage
                        // permissions as the camera path, but with PERMISSIONS_REQUEST as its
                        // code.
                        if(ContextCompat.checkSelfPermission(mHomeActivity,
                                Manifest.permission.CAMERA) !=
                                PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(mHomeActivity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mHomeActivity,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSIONS_REQUEST);
                        } else {
                            // ACTION_PICK on the external images collection returns a content URI
                            // in the result's data, which onActivityResult reads for this request
                            // code.
                            Intent i = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(i, REQUEST_GALLERY_GET_IMAGE);
                            alert.dismiss();
                        }
                    }
                });

            }
        });

        // Fills the form from whatever current_user holds right now; values fetched later by
        // onResume do not reach these views until the view is created again.
        convName.setText(GlobalVariables.current_user.getString("CON_name"));
        convPlace.setText(GlobalVariables.current_user.getString("CON_place"));
        convCountry.setText(GlobalVariables.current_user.getString("CON_country"));
        convStart.setText(GlobalVariables.current_user.getString("CON_startDate"));
        convEnd.setText(GlobalVariables.current_user.getString("CON_endDate"));
        convEmail.setText(GlobalVariables.current_user.getString("CON_email"));
        convHours.setText(GlobalVariables.current_user.getString("CON_hour"));
        convTickets.setText(GlobalVariables.current_user.getString("CON_ticketUrl"));
        convHotel.setText(GlobalVariables.current_user.getString("CON_hotelsUrl"));
        convWebPage.setText(GlobalVariables.current_user.getString("CON_website"));
        convPhone.setText(GlobalVariables.current_user.getString("CON_phoneNumber"));
        convStartBooth.setText(GlobalVariables.current_user.getString("CON_startSale"));
        convEndBooth.setText(GlobalVariables.current_user.getString("CON_endSale"));

        // In create mode the button reads Save; otherwise it keeps the layout's label.
        if (GlobalVariables.createConvention) {
            createOrSave.setText("Save");
        }

        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the shared user from the server on each resume; the global is replaced only
        // when the fetch succeeds with a non-null object, so a failed fetch keeps the old copy.
        GlobalVariables.current_user.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    if (parseObject != null) {
                        GlobalVariables.current_user = parseObject;
                    }
                }
            }
        });
    }

    /**
     * Checks the create/save tap in a fixed order: a blank name stops first, then a missing
     * stripeConnect value, and only then is payment handled. With a name and stripeConnect set but
     * no stripeCustomer, the form is cached and the card screen opens; with both set, the
     * subscription call runs and, if it succeeds, the full save follows.
     */
    private void createConvention() {

        // Only an empty name is rejected; a name made of spaces passes, and no other field is
        // checked here.
        if (convName.getText().toString().isEmpty()) {
            Alerts.simple(mHomeActivity, "Alert", "Please enter convention name", "OK");
            return;
        }

        if (GlobalVariables.current_user.get("stripeConnect") == null) {
            // The alert's button opens a sign-up page whose address carries the user's object id;
            // the method returns either way, so nothing is saved on this path.
            Alerts.simple(mHomeActivity, "Alert", "You must sign up in Stripe Connect to receive the payments.", "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String url = "https://connect.example/?id="+GlobalVariables.current_user.getObjectId();
                    mHomeActivity.open(url);
                }
            });
            return;
        }

        if (GlobalVariables.current_user.get("stripeCustomer") == null) {
            // Saves the partly filled form first so it is kept while the card screen is open, and
            // clears two shared flags before that screen is loaded.
            saveForCache();
            GlobalVariables.appointmentUserQuote = false;
            GlobalVariables.payBooth = false;
            mHomeActivity.loadfragmentBackStack(new CreditCardsFragment());
        } else {
            HashMap<String, Object> param = new HashMap<>();
            param.put("type", "convention");
            // Sends only the type to the cloud function; savePaidConvention runs only on success,
            // so a failed subscription leaves the user object unchanged and shows the server's
            // message.
            ParseCloud.callFunctionInBackground("createSubscription", param, new FunctionCallback<HashMap>() {
                @Override
                public void done(HashMap result, ParseException e) {
                    if (e != null) {
                        Log.wtf("Error", ""+e.getMessage());
                        Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                        return;
                    }
                    savePaidConvention();
                }
            });
        }
    }

    /**
     * Copies all thirteen form values into the shared user object, attaches the photo if one was
     * picked, marks conventionPaid and saves in the background. The puts change the local object
     * at once, so after a failed save the values stay on current_user unsaved while the error is
     * shown.
     */
    private void savePaidConvention() {
        GlobalVariables.current_user.put("CON_name",convName.getText().toString());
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

        if (parseFile != null) {
            GlobalVariables.current_user.put("CON_foto", parseFile);
        }

        // Set only here, after the subscription call has succeeded.
        GlobalVariables.current_user.put("conventionPaid", true);

        GlobalVariables.current_user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {

                    // In create mode the shared state is rebuilt: clearAll runs before the
                    // assignments below, which point current_user and current_object at the
                    // logged-in ParseUser and mark the account as a convention before the back
                    // stack is cleared and ProfileFragment is shown.
                    if (GlobalVariables.createConvention) {
                        GlobalVariables.clearAll();

                        GlobalVariables.current_user = ParseUser.getCurrentUser();
                        GlobalVariables.type = "convention";
                        GlobalVariables.accountType = "convention";
                        GlobalVariables.artist = false;
                        GlobalVariables.convention = true;
                        GlobalVariables.current_object =  GlobalVariables.current_user;



                        mHomeActivity.removeAllFragmentBackStack();
                        mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                    } else {
                        // Outside create mode the fragment leaves through removefragmentBackStack,
                        // passing a new ProfileArtistFragment.
                        mHomeActivity.removefragmentBackStack(new ProfileArtistFragment());
                    }
                } else {
                    Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                }
            }
        });
    }

    /**
     * Stores the form on the user object before the card screen opens. Unlike savePaidConvention
     * it skips CON_name and CON_email, does not set conventionPaid and saves with no callback, so
     * a failed save is not reported.
     */
    public void saveForCache() {
        GlobalVariables.current_user.put("CON_place", convPlace.getText().toString());
        GlobalVariables.current_user.put("CON_country", convCountry.getText().toString());
        GlobalVariables.current_user.put("CON_startDate", convStart.getText().toString());
        GlobalVariables.current_user.put("CON_endDate", convEnd.getText().toString());
        GlobalVariables.current_user.put("CON_hour", convHours.getText().toString());
        GlobalVariables.current_user.put("CON_ticketUrl", convTickets.getText().toString());
        GlobalVariables.current_user.put("CON_hotelsUrl", convHotel.getText().toString());
        GlobalVariables.current_user.put("CON_website", convWebPage.getText().toString());
        GlobalVariables.current_user.put("CON_phoneNumber", convPhone.getText().toString());
        GlobalVariables.current_user.put("CON_startSale", convStartBooth.getText().toString());
        GlobalVariables.current_user.put("CON_endSale", convEndBooth.getText().toString());

        if (parseFile != null) {
            GlobalVariables.current_user.put("CON_foto", parseFile);
        }

        GlobalVariables.current_user.saveInBackground();
    }

    /**
     * Builds a Calendar at the current moment and overwrites only year, month and day, so the time
     * of day is kept. Month is zero-based, so month index 2 with day 5 shows as "Mar 5," plus the
     * year in an English locale. The other three listeners do the same for their own button.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.YEAR, year);
            picked.set(Calendar.MONTH, month);
            picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date date = picked.getTime();

            String dateAsString = dateFormatDate.format(date);
            convStart.setText(dateAsString);
        }
    };

    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.YEAR, year);
            picked.set(Calendar.MONTH, month);
            picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date date = picked.getTime();

            String dateAsString = dateFormatDate.format(date);
            convEnd.setText(dateAsString);
        }
    };

    DatePickerDialog.OnDateSetListener startBoothListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.YEAR, year);
            picked.set(Calendar.MONTH, month);
            picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date date = picked.getTime();

            String dateAsString = dateFormatDate.format(date);
            convStartBooth.setText(dateAsString);
        }
    };

    DatePickerDialog.OnDateSetListener endBoothListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.YEAR, year);
            picked.set(Calendar.MONTH, month);
            picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date date = picked.getTime();

            String dateAsString = dateFormatDate.format(date);
            convEndBooth.setText(dateAsString);
        }
    };

    /**
     * Creates a new searchable list dialog on each call and writes the tapped item into the given
     * button; the list and the title come from the caller.
     */
    public void  openSpinner(final Button button, ArrayList<String> elementos, String title) {
        spinnerDialog = new SpinnerDialog(mHomeActivity,elementos,title);
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });
        spinnerDialog.showSpinerDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any result other than RESULT_OK lands here for both request codes; only a launched
        // camera capture leaves mUri set, so its file is removed while a gallery result finds mUri
        // already null.
        if (resultCode != Activity.RESULT_OK) {
            // Some error occured, delete the temporary file that might have
            // been created
            if (mUri != null) {
                ContentResolver cr = mHomeActivity.getContentResolver();
                try {
                    // Errors from the delete are ignored, and mUri is cleared either way.
                    cr.delete(mUri, null, null);
                } catch (Exception e) {
                }
                mUri = null;
            }
            return;
        }

        ContentResolver cr = mHomeActivity.getContentResolver();
        Uri uri = null;

        // An unknown request code leaves uri null, so the result is ignored.
        switch (requestCode) {
            case REQUEST_GALLERY_GET_IMAGE:
                if (intent != null && intent.getData() != null) {
                    uri = intent.getData();
                }

                break;

            case REQUEST_CAMERA_GET_IMAGE:
                // Prefers a URI the camera returns and falls back to the saved output location;
                // the gallery case has no such fallback.
                if (intent != null && intent.getData() != null) {
                    uri = intent.getData();
                }
                else {
                    uri = mUri;
                }
                break;
        }
        if (uri != null) {
            if (mBitmap != null) {
                mBitmap = null;
            }
            try {
                // Reads the image through the content resolver, then divides width and height by
                // four with integer division: a 4000 by 3000 photo becomes 1000 by 750, one
                // sixteenth of the pixels. An IOException leaves the shown picture and parseFile
                // as they were.
                mBitmap = BitmapHelper.asBitmap(cr, uri);
                mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 4, mBitmap.getHeight() / 4, false);
                // The picture is in use now: a later cancelled pick must not delete it.
                mUri = null;
                convImage.setImageBitmap(mBitmap);
                // Uploads at once, so the file can reach the server before the user taps save.
                saveImageInB4A(mBitmap);

            } catch (IOException e) {
            }
        }

    }
    /**
     * Compresses the bitmap to JPEG at quality 50, wraps the bytes in a ParseFile named photo.jpg
     * and starts its upload. parseFile is replaced before the upload ends, so a save tapped
     * meanwhile attaches a file that may still be uploading, and upload errors are only printed.
     */
    public void saveImageInB4A(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();

        parseFile = new ParseFile("photo.jpg", byteArray);
        parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });
    }

}
