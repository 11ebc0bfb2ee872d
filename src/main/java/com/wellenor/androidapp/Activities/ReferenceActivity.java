/*
 * Lets the user fill in a reference (name, description, style, area, size, budget and up to four
 * pictures) and saves it as a Parse "Reference" object. It either updates the object already in
 * GlobalVariables.reference or creates a new one. Tapping one of four picture panels records the
 * slot in refId and opens a camera-or-gallery dialog; the picker's result is scaled, shown in that
 * slot and uploaded as a ParseFile kept per slot. Saving copies the form and any newly uploaded
 * files onto the reference. When GlobalVariables.requestAppointment is set, it also copies them
 * onto that appointment, marks it "Requested", notifies its artist and returns to the profile
 * screen. Navigation runs through the HomeActivity taken from GlobalVariables, and
 * GlobalVariables.fromAppointment makes the form read-only.
 */
package com.wellenor.androidapp.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.Fragments.ReferenceFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.Area;
import com.wellenor.androidapp.Utility.BitmapHelper;
import com.wellenor.androidapp.Utility.Budget;
import com.wellenor.androidapp.Utility.CameraIntentHelper;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Size;
import com.wellenor.androidapp.Utility.Styles;
import com.squareup.picasso.Picasso;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen state lives in fields shared by the click listeners and onActivityResult. refId and mUri
 * are set before a picker launches and read when its result arrives, and the four parseFile fields
 * carry uploads from onActivityResult to the save listener.
 */
public class ReferenceActivity extends AppCompatActivity {

    /**
     * Style, area, size and budget are buttons whose text holds the chosen value; the save check
     * treats the texts "Style", "Area", "Size" and "Budget" as nothing chosen yet.
     */
    Button save, style, area, size, budget;
    EditText name, description;
    /**
     * spinnerDialog is replaced by a freshly built dialog on every openSpinner call.
     */
    SpinnerDialog spinnerDialog, spinnerDialogStyle, spinnerDialogArea, spinnerDialogSize, spinnerDialogBudget;
    /**
     * ref1 to ref4 are the tappable picture panels; for each slot, refNLabels is hidden and
     * refNPic made visible once the slot has a picture.
     */
    LinearLayout ref1, ref2, ref3, ref4, ref1Labels, ref2Labels, ref3Labels, ref4Labels;
    ImageView ref1Pic, ref2Pic, ref3Pic, ref4Pic;
    /**
     * Set only when the screen opens on an existing reference, and used to prefill the form from
     * its stored values.
     */
    ParseObject updateReference;

    /**
     * Slot numbers for the four picture panels; refId takes one of them, and both onActivityResult
     * and saveImageInB4A switch on it to pick the image view and the ParseFile field.
     */
    final int REF_1 = 1;
    final int REF_2 = 2;
    final int REF_3 = 3;
    final int REF_4 = 4;

    /**
     * The value 0 matches no slot, so a picker result arriving before any panel was tapped is
     * decoded but neither shown nor uploaded.
     */
    int refId = 0;

    /**
     * Each stays null until a picture for that slot is uploaded during this visit. Save copies
     * only the non-null ones, so a slot that was not re-picked keeps whatever image the stored
     * reference already had.
     */
    ParseFile parseFile1;
    ParseFile parseFile2;
    ParseFile parseFile3;
    ParseFile parseFile4;

    /**
     * Request code passed with the permission request from the gallery option; the camera option
     * uses PERMISSIONS_CAMERA instead.
     */
    int PERMISSIONS_REQUEST = 2;

    int CAMERA_REQUEST = 0;

    final HashMap<String, Object> hm = new HashMap<>();

    /**
     * Home screen that owns the fragment back stack; the save flows navigate through it, and it
     * hosts the confirmation alert.
     */
    HomeActivity mHomeActivity;

    /**
     * Request codes for startActivityForResult; onActivityResult falls back to mUri only for
     * REQUEST_CAMERA_GET_IMAGE.
     */
    private static final int REQUEST_CAMERA_GET_IMAGE = 234;
    private static final int REQUEST_GALLERY_GET_IMAGE = 123;

    /**
     * Backing spinners for the four choice buttons: each button opens its spinner, and the
     * spinner's selection is written back into the button text.
     */
    Spinner styleSpinner, areaSpinner, sizeSpinner, budgetSpinner;
    /**
     * mUri holds the camera output location between launch and result, and is cleared once the
     * picture is shown.
     */
    private Uri mUri;
    /**
     * Most recently decoded and scaled picture; it is shown in the chosen slot and then compressed
     * for upload.
     */
    Bitmap mBitmap;

    private static final int PERMISSIONS_CAMERA = 0;

    /**
     * Binds the views, fills the four spinners and wires the panel, choice and back listeners. The
     * save button then gets one of two listeners: an update listener when
     * GlobalVariables.reference is already set, and a create listener otherwise. The mode is
     * therefore fixed when the screen is created and does not change while it is open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_reference);

        save = (Button) findViewById(R.id.save);
        style = (Button) findViewById(R.id.tattoo_style);
        area = (Button) findViewById(R.id.tattoo_area);
        size = (Button) findViewById(R.id.tattoo_size);
        budget = (Button) findViewById(R.id.tattoo_budget);

        styleSpinner = (Spinner) findViewById(R.id.styleSpinner);
        areaSpinner = (Spinner) findViewById(R.id.areaSpinner);
        sizeSpinner = (Spinner) findViewById(R.id.sizeSpinner);
        budgetSpinner = (Spinner) findViewById(R.id.budgetSpinner);

        name = (EditText) findViewById(R.id.tattoo_name);
        description = (EditText) findViewById(R.id.tattoo_description);

        ref1 = (LinearLayout) findViewById(R.id.ref1);
        ref2 = (LinearLayout) findViewById(R.id.ref2);
        ref3 = (LinearLayout) findViewById(R.id.ref3);
        ref4 = (LinearLayout) findViewById(R.id.ref4);

        ref1Labels = (LinearLayout) findViewById(R.id.ref1Labels);
        ref2Labels = (LinearLayout) findViewById(R.id.ref2Labels);
        ref3Labels = (LinearLayout) findViewById(R.id.ref3Labels);
        ref4Labels = (LinearLayout) findViewById(R.id.ref4Labels);

        ref1Pic = (ImageView) findViewById(R.id.ref1Pic);
        ref2Pic = (ImageView) findViewById(R.id.ref2Pic);
        ref3Pic = (ImageView) findViewById(R.id.ref3Pic);
        ref4Pic = (ImageView) findViewById(R.id.ref4Pic);

        // Read once at creation; this screen keeps using the instance it saw here for all later
        // navigation.
        mHomeActivity = GlobalVariables.homeActivity;

        // Each adapter lists the items returned by the matching init helper (Size, Styles, Area,
        // Budget), using the platform's simple item and dropdown layouts.
        ArrayAdapter sizeSpineerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Size.initSize());

        //set the spinners adapter
        sizeSpineerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeSpineerAdapter);

        ArrayAdapter styleSpineerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Styles.initStyles());

        //set the spinners adapter
        styleSpineerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(styleSpineerAdapter);

        ArrayAdapter areaSpineerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Area.initArea());

        //set the spinners adapter
        areaSpineerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaSpineerAdapter);

        ArrayAdapter budgetSpineerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, Budget.initBudget());

        //set the spinners adapter
        budgetSpineerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetSpinner.setAdapter(budgetSpineerAdapter);

        // Each panel only records its slot in refId and then opens the source dialog. The slot
        // must be recorded first because the picture comes back later through onActivityResult,
        // which has no other way to know which panel asked.
        ref1.setOnClickListener

                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refId = REF_1;
                        showGetImgDialog();
                    }
                });

        ref2.setOnClickListener

                (new

                 View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         refId = REF_2;
                         showGetImgDialog();
                     }
                 });

        ref3.setOnClickListener

                (new

                 View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         refId = REF_3;
                         showGetImgDialog();
                     }
                 });

        ref4.setOnClickListener

                (new

                 View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         refId = REF_4;
                         showGetImgDialog();
                     }
                 });

        // The choice buttons show no list themselves: performClick opens the spinner's dropdown,
        // and the listener set right after it copies the chosen item into the button text. Each
        // tap replaces the previous listener, so only one listener ever writes to the button.
        style.setOnClickListener

                (new

                 View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         styleSpinner.performClick();

                         styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                             @Override
                             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                 // getSelectedItem returns the adapter's item; its toString
                                 // becomes the button text, so after a pick the button no longer
                                 // reads "Style" and the save check accepts it.
                                 style.setText(parent.getSelectedItem().toString());
                             }

                             @Override
                             public void onNothingSelected(AdapterView<?> parent) {

                             }
                         });
                     }
                 });

        area.setOnClickListener

                (new

                 View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         areaSpinner.performClick();

                         areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                             @Override
                             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                 area.setText(parent.getSelectedItem().toString());
                             }

                             @Override
                             public void onNothingSelected(AdapterView<?> parent) {

                             }
                         });
                     }
                 });

        size.setOnClickListener

                (new

                 View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         sizeSpinner.performClick();

                         sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                             @Override
                             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                 size.setText(parent.getSelectedItem().toString());
                             }

                             @Override
                             public void onNothingSelected(AdapterView<?> parent) {

                             }
                         });
                     }
                 });

        budget.setOnClickListener

                (new

                 View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         budgetSpinner.performClick();

                         budgetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                             @Override
                             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                 budget.setText(parent.getSelectedItem().toString());
                             }

                             @Override
                             public void onNothingSelected(AdapterView<?> parent) {

                             }
                         });
                     }
                 });

        // The back button leaves the screen without saving anything from the form.
        ImageButton back_button = (ImageButton) findViewById(R.id.back_button);

        back_button.setOnClickListener

                (new

                 View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         onBackPressed();
                         // The flag is cleared after leaving, so the read-only mode that onCreate
                         // applies for appointments does not carry over to the next time this
                         // screen opens.
                         GlobalVariables.fromAppointment = false;
                     }
                 });

        // Edit mode: the existing reference is loaded into the form and later saved back onto the
        // same object.
        if (GlobalVariables.reference != null)

        {

            updateReference = GlobalVariables.reference;

            // Prefills the text fields and the four choice buttons from the stored values, so an
            // edited reference passes the save check without choosing every value again.
            name.setText(updateReference.getString("name"));
            description.setText(updateReference.getString("description"));

            size.setText(updateReference.getString("size"));
            area.setText(updateReference.getString("area"));
            style.setText(updateReference.getString("style"));
            budget.setText(updateReference.getString("budget"));
            // A stored image is loaded by Picasso from its ParseFile URL and the slot switches
            // from labels to picture; slots with no stored file keep their labels.
            if (GlobalVariables.reference.getParseFile("imageOne") != null) {
                Picasso.with(ReferenceActivity.this).load(GlobalVariables.reference.getParseFile("imageOne").getUrl()).noFade().into(ref1Pic);
                ref1Labels.setVisibility(View.GONE);
                ref1Pic.setVisibility(View.VISIBLE);
            }

            if (GlobalVariables.reference.getParseFile("imageTwo") != null) {
                Picasso.with(ReferenceActivity.this).load(GlobalVariables.reference.getParseFile("imageTwo").getUrl()).noFade().into(ref2Pic);
                ref2Labels.setVisibility(View.GONE);
                ref2Pic.setVisibility(View.VISIBLE);
            }

            if (GlobalVariables.reference.getParseFile("imageThree") != null) {
                Picasso.with(ReferenceActivity.this).load(GlobalVariables.reference.getParseFile("imageThree").getUrl()).noFade().into(ref3Pic);
                ref3Labels.setVisibility(View.GONE);
                ref3Pic.setVisibility(View.VISIBLE);
            }

            if (GlobalVariables.reference.getParseFile("imageFour") != null) {
                Picasso.with(ReferenceActivity.this).load(GlobalVariables.reference.getParseFile("imageFour").getUrl()).noFade().into(ref4Pic);
                ref4Labels.setVisibility(View.GONE);
                ref4Pic.setVisibility(View.VISIBLE);
            }

            // When opened from an appointment, the form becomes read-only: save is hidden and
            // every input and panel is disabled, so no picker or spinner can be started from them.
            if (GlobalVariables.fromAppointment) {

                save.setVisibility(View.GONE);
                name.setEnabled(false);
                description.setEnabled(false);
                size.setEnabled(false);
                area.setEnabled(false);
                style.setEnabled(false);
                budget.setEnabled(false);

                ref1.setEnabled(false);
                ref2.setEnabled(false);
                ref3.setEnabled(false);
                ref4.setEnabled(false);
            }

            save.setOnClickListener

                    (new

                     View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // Save check: name and description must be non-empty, and each choice
                             // button must no longer show its label. For example, a Size button
                             // still reading "Size" fails the check, and only the toast below is
                             // shown.
                             if (!name.getText().toString().equals("") && !description.getText().toString().equals("") && !style.getText().toString().equals("Style") && !size.getText().toString().equals("Size") && !budget.getText().toString().equals("Budget") && !area.getText().toString().equals("Area")) {

                                 hm.put("name", name.getText().toString());
                                 hm.put("size", size.getText().toString());
                                 hm.put("description", description.getText().toString());
                                 hm.put("area", area.getText().toString());
                                 hm.put("style", style.getText().toString());
                                 if (parseFile1 != null) {
                                     hm.put("imageOne", parseFile1);
                                 }
                                 if (parseFile2 != null) {
                                     hm.put("imageTwo", parseFile2);
                                 }
                                 if (parseFile3 != null) {
                                     hm.put("imageThree", parseFile3);
                                 }
                                 if (parseFile4 != null) {
                                     hm.put("imageFour", parseFile4);
                                 }
                                 hm.put("budget", budget.getText().toString());

                                 hm.put("update", true);
                                 hm.put("referenceId", GlobalVariables.reference.getObjectId());

                                 // The reference object takes the form values. Images are written
                                 // only for slots re-picked in this visit, so unchanged slots keep
                                 // their stored file.
                                 GlobalVariables.reference.put("name", name.getText().toString());
                                 GlobalVariables.reference.put("size", size.getText().toString());
                                 GlobalVariables.reference.put("description", description.getText().toString());
                                 GlobalVariables.reference.put("area", area.getText().toString());
                                 GlobalVariables.reference.put("style", style.getText().toString());
                                 GlobalVariables.reference.put("budget", budget.getText().toString());

                                 if (parseFile1 != null) {
                                     GlobalVariables.reference.put("imageOne", parseFile1);
                                 }
                                 if (parseFile2 != null) {
                                     GlobalVariables.reference.put("imageTwo", parseFile2);
                                 }
                                 if (parseFile3 != null) {
                                     GlobalVariables.reference.put("imageThree", parseFile3);
                                 }
                                 if (parseFile4 != null) {
                                     GlobalVariables.reference.put("imageFour", parseFile4);
                                 }

                                 // With no pending appointment only the reference is saved; with
                                 // one, the appointment also receives the values and is submitted.
                                 if (GlobalVariables.requestAppointment == null) {

                                     // The reference is saved in the background. Only on success
                                     // is the global cleared and a new ReferenceFragment passed to
                                     // removefragmentBackStack. On failure nothing happens and the
                                     // form stays as it is.
                                     GlobalVariables.reference.saveInBackground(new SaveCallback() {
                                         @Override
                                         public void done(ParseException e) {
                                             if (e == null) {
                                                 // Clearing the global makes the next opening of this
                                                 // screen start in create mode instead of editing
                                                 // this reference again.
                                                 GlobalVariables.reference = null;
                                                 mHomeActivity.removefragmentBackStack(new ReferenceFragment());
                                             }
                                         }
                                     });

                                 } else {
                                     // The reference is saved synchronously, so it is stored
                                     // before the appointment is filled. A ParseException here is
                                     // only printed, and the appointment flow below still runs.
                                     try {
                                         GlobalVariables.reference.save();
                                     } catch (ParseException e) {
                                         e.printStackTrace();
                                     }

                                     // The appointment keeps its own copy of the reference values,
                                     // with the name stored under "referenceName", and newly
                                     // uploaded images only.
                                     GlobalVariables.requestAppointment.put("referenceName", name.getText().toString());
                                     GlobalVariables.requestAppointment.put("size", size.getText().toString());
                                     GlobalVariables.requestAppointment.put("description", description.getText().toString());
                                     GlobalVariables.requestAppointment.put("area", area.getText().toString());
                                     GlobalVariables.requestAppointment.put("style", style.getText().toString());
                                     GlobalVariables.requestAppointment.put("budget", budget.getText().toString());

                                     if (parseFile1 != null) {
                                         GlobalVariables.requestAppointment.put("imageOne", parseFile1);
                                     }
                                     if (parseFile2 != null) {
                                         GlobalVariables.requestAppointment.put("imageTwo", parseFile2);
                                     }
                                     if (parseFile3 != null) {
                                         GlobalVariables.requestAppointment.put("imageThree", parseFile3);
                                     }
                                     if (parseFile4 != null) {
                                         GlobalVariables.requestAppointment.put("imageFour", parseFile4);
                                     }

                                     // The appointment is marked "Requested" before its background
                                     // save; the notification and navigation below run only if
                                     // that save succeeds.
                                     GlobalVariables.requestAppointment.put("status", "Requested");
                                     GlobalVariables.requestAppointment.saveInBackground(new SaveCallback() {
                                         @Override
                                         public void done(ParseException e) {
                                             if (e == null) {

                                                 // Send push to the tattoo artist
                                                 ParseUser artist = GlobalVariables.requestAppointment.getParseUser("artist");
                                                 // The push goes to the artist linked on the
                                                 // appointment, and its text starts with the current
                                                 // user's username. For a user named user1 the text
                                                 // is "user1 send a tattoo request".
                                                 ParseUser me = ParseUser.getCurrentUser();
                                                 // With no artist on the appointment no push is sent,
                                                 // but the alert and navigation still follow.
                                                 if (artist != null) {
                                                     String myName = me.getUsername();

                                                     Alerts.sendPush(artist.getObjectId(), "Notification", myName + " send a tattoo request");
                                                 }

                                                 // The confirmation alert is hosted by the home
                                                 // activity. Only its OK button clears the whole
                                                 // fragment back stack and loads a new
                                                 // ProfileFragment, so the user reaches the profile
                                                 // screen after acknowledging.
                                                 Alerts.simple(mHomeActivity, "Alert", "Your request has been send", "OK", new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {

                                                         mHomeActivity.removeAllFragmentBackStack();
                                                         mHomeActivity.loadfragmentBackStack(new ProfileFragment());

                                                     }
                                                 });
                                             }
                                         }
                                     });
                                 }

                             } else {
                                 // A failed check leaves all fields and globals untouched and only
                                 // shows a short toast.
                                 Toast toast = Toast.makeText(ReferenceActivity.this, "Complete all of the information above", Toast.LENGTH_SHORT);
                                 toast.show();
                             }
                         }
                     });
        } else

        {
            // Create mode: each tap with a complete form builds a brand-new "Reference" object, so
            // every successful tap stores a separate object.
            save.setOnClickListener

                    (new

                     View.OnClickListener() {
                         @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                         @Override
                         public void onClick(View v) {
                             if (!name.getText().toString().equals("") && !description.getText().toString().equals("") && !style.getText().toString().equals("Style") && !size.getText().toString().equals("Size") && !budget.getText().toString().equals("Budget") && !area.getText().toString().equals("Area")) {

                                 // Save Reference
                                 GlobalVariables.reference = new ParseObject("Reference");
                                 // The new object replaces GlobalVariables.reference, and this
                                 // path does not clear it after saving.
                                 GlobalVariables.reference.put("name", name.getText().toString());
                                 GlobalVariables.reference.put("size", size.getText().toString());
                                 GlobalVariables.reference.put("description", description.getText().toString());
                                 GlobalVariables.reference.put("area", area.getText().toString());

                                 if (parseFile1 != null) {
                                     GlobalVariables.reference.put("imageOne", parseFile1);
                                 }
                                 if (parseFile2 != null) {
                                     GlobalVariables.reference.put("imageTwo", parseFile2);
                                 }
                                 if (parseFile3 != null) {
                                     GlobalVariables.reference.put("imageThree", parseFile3);
                                 }
                                 if (parseFile4 != null) {
                                     GlobalVariables.reference.put("imageFour", parseFile4);
                                 }

                                 GlobalVariables.reference.put("style", style.getText().toString());

                                 GlobalVariables.reference.put("budget", budget.getText().toString());

                                 try {
                                     // Synchronous save. If it throws, the rest of the try block
                                     // is skipped, so neither the navigation nor the appointment
                                     // update happens.
                                     GlobalVariables.reference.save();

                                     // With no appointment, a new ReferenceFragment is passed to
                                     // removefragmentBackStack as soon as the save returns.
                                     if (GlobalVariables.requestAppointment == null) {

                                         mHomeActivity.removefragmentBackStack(new ReferenceFragment());

                                     } else {

                                         // The appointment is filled exactly as in the update
                                         // path, and the steps after its background save are the
                                         // same.
                                         GlobalVariables.requestAppointment.put("referenceName", name.getText().toString());
                                         GlobalVariables.requestAppointment.put("size", size.getText().toString());
                                         GlobalVariables.requestAppointment.put("description", description.getText().toString());
                                         GlobalVariables.requestAppointment.put("area", area.getText().toString());
                                         GlobalVariables.requestAppointment.put("style", style.getText().toString());
                                         GlobalVariables.requestAppointment.put("budget", budget.getText().toString());

                                         if (parseFile1 != null) {
                                             GlobalVariables.requestAppointment.put("imageOne", parseFile1);
                                         }
                                         if (parseFile2 != null) {
                                             GlobalVariables.requestAppointment.put("imageTwo", parseFile2);
                                         }
                                         if (parseFile3 != null) {
                                             GlobalVariables.requestAppointment.put("imageThree", parseFile3);
                                         }
                                         if (parseFile4 != null) {
                                             GlobalVariables.requestAppointment.put("imageFour", parseFile4);
                                         }

                                         GlobalVariables.requestAppointment.put("status", "Requested");
                                         GlobalVariables.requestAppointment.saveInBackground(new SaveCallback() {
                                             @Override
                                             public void done(ParseException e) {
                                                 // Push, alert and navigation happen only when the
                                                 // appointment's background save reports no error.
                                                 if (e == null) {

                                                     // Send push to the tattoo artist
                                                     ParseUser artist = GlobalVariables.requestAppointment.getParseUser("artist");
                                                     ParseUser me = ParseUser.getCurrentUser();
                                                     if (artist != null) {
                                                         String myName = me.getUsername();

                                                         Alerts.sendPush(artist.getObjectId(), "Notification", myName + " send a tattoo request");
                                                     }

                                                     Alerts.simple(mHomeActivity, "Alert", "Your request has been send", "OK", new DialogInterface.OnClickListener() {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which) {

                                                             mHomeActivity.removeAllFragmentBackStack();
                                                             mHomeActivity.loadfragmentBackStack(new ProfileFragment());

                                                         }
                                                     });
                                                 }
                                             }
                                         });
                                     }

                                 } catch (com.parse.ParseException e1) {
                                     // A failed reference save is only printed; the user gets no
                                     // message and the form stays filled.
                                     e1.printStackTrace();
                                 }

                             } else

                             {
                                 // An incomplete form only produces the short toast; nothing is
                                 // built or saved.
                                 Toast toast = Toast.makeText(ReferenceActivity.this, "Complete all of the information above", Toast.LENGTH_SHORT);
                                 toast.show();
                             }

                         }
                     });
        }
    }

    //  Open dialogs for spinners
    public void openSpinner(final Button button, ArrayList<String> array, String title) {
        //   Create a SpinnerDialog Object;
        spinnerDialog = new SpinnerDialog(this, array, title);

        //set callback to get clicked Item value and position
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String s, int i) {
                // The clicked string becomes the button text; its position is not used.
                button.setText(s);
            }
        });

        // Each call shows the dialog built just above, over the given strings and title.
        spinnerDialog.showSpinerDialog();
    }

    /**
     * Handles the picker results. On RESULT_OK it resolves the image URI, decodes it through the
     * content resolver, scales it down, shows it in the slot named by refId and uploads it. Any
     * other result code goes to the cleanup branch below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        if (resultCode == RESULT_OK) {

            ContentResolver cr = this.getContentResolver();
            Uri uri = null;

            switch (requestCode) {
                // The gallery option in showGetImgDialog is also started with this code, so a
                // picked gallery image arrives here too, and its data URI is used before mUri.
                case REQUEST_CAMERA_GET_IMAGE:
                    // A camera app may return the image URI in its result data. If it does not,
                    // the output location stored in mUri at launch is used instead.
                    if (returnedIntent != null && returnedIntent.getData() != null) {
                        uri = returnedIntent.getData();
                    } else {
                        uri = mUri;
                    }
                    break;
                case REQUEST_GALLERY_GET_IMAGE:
                    if (returnedIntent != null && returnedIntent.getData() != null) {
                        uri = returnedIntent.getData();
                    }
                    break;
            }


            // A null uri, such as a result with neither data nor a stored mUri, skips decoding,
            // display and upload.
            if (uri != null) {
                if (mBitmap != null) {
                    mBitmap = null;
                }
                try {
                    // Any IOException while reading the image ends in the empty catch below. The
                    // slot then stays unchanged, no message appears, and mUri keeps its value.
                    mBitmap = BitmapHelper.asBitmap(cr, uri);
                    // Shrinks each side to a quarter using integer division. For example,
                    // 4000×3000 becomes 1000×750, a sixteenth of the pixels, and that smaller
                    // bitmap is both shown and uploaded.
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 4, mBitmap.getHeight() / 4, false);

                    // The picture is in use now: a later cancelled pick must not delete it.
                    mUri = null;

                    // refId still holds the panel tapped before the picker opened; the picture
                    // replaces that slot's labels.
                    switch (refId) {
                        case REF_1:
                            ref1Pic.setImageBitmap(mBitmap);
                            ref1Labels.setVisibility(View.GONE);
                            ref1Pic.setVisibility(View.VISIBLE);
                            break;

                        case REF_2:
                            ref2Pic.setImageBitmap(mBitmap);
                            ref2Labels.setVisibility(View.GONE);
                            ref2Pic.setVisibility(View.VISIBLE);
                            break;

                        case REF_3:
                            ref3Pic.setImageBitmap(mBitmap);
                            ref3Labels.setVisibility(View.GONE);
                            ref3Pic.setVisibility(View.VISIBLE);
                            break;

                        case REF_4:
                            ref4Pic.setImageBitmap(mBitmap);
                            ref4Labels.setVisibility(View.GONE);
                            ref4Pic.setVisibility(View.VISIBLE);
                            break;
                    }

                    // The upload runs synchronously on the scaled bitmap. A ParseException from it
                    // is printed, and the picture stays on screen either way.
                    saveImageInB4A(mBitmap);

                } catch (IOException io) {
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A cancelled or failed pick deletes the camera output location still held in mUri,
            // and any error from the delete is ignored. Clearing mUri afterwards stops a later
            // result from falling back to that deleted location.
            if (mUri != null) {
                ContentResolver cr = this.getContentResolver();
                try {
                    // Errors from the delete are swallowed by the empty catch, and mUri is cleared
                    // regardless.
                    cr.delete(mUri, null, null);
                } catch (Exception e) {
                }
                mUri = null;
            }
        }

    }

    //  Get image from source
    public void showGetImgDialog() {
        // Inflates the camera_dialog layout with a null parent as the custom view of an
        // AlertDialog. The dialog is shown first, and its two options then launch the camera or
        // the gallery.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.camera_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        final LinearLayout takePhoto = (LinearLayout) promptsView.findViewById(R.id.take_photo);
        final LinearLayout cameraRoll = (LinearLayout) promptsView.findViewById(R.id.camera_roll);

        // set dialog view
        alertDialogBuilder.setView(promptsView);

        // create alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the camera and storage permissions are needed. If either is missing, both
                // are requested with PERMISSIONS_CAMERA, the dialog stays open, and nothing is
                // launched from this tap.
                if (ContextCompat.checkSelfPermission(ReferenceActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ReferenceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReferenceActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA);
                } else {
                    Intent intent = CameraIntentHelper.getCameraIntent(ReferenceActivity.this, null);
                    // The output location is read from the intent's EXTRA_OUTPUT extra and kept in
                    // mUri before launch, because a camera app may return no data and
                    // onActivityResult then falls back to this location.
                    mUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    startActivityForResult(intent, REQUEST_CAMERA_GET_IMAGE);
                    // The dialog is dismissed only after the picker has been started, so a
                    // permission request leaves it open.
                    alert.dismiss();
                }
            }
        });

        cameraRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery option checks the same two permissions as the camera option, but
                // requests them with PERMISSIONS_REQUEST.
                if (ContextCompat.checkSelfPermission(ReferenceActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(ReferenceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReferenceActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                } else {
                    // ACTION_PICK on the external images collection lets the user choose an
                    // existing picture, and the returned data URI is what onActivityResult
                    // decodes.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CAMERA_GET_IMAGE);
                    alert.dismiss();
                }
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG in memory and uploads it synchronously as a ParseFile named
     * for the slot in refId, keeping it in that slot's field for the save listener. With refId at
     * 0 no case matches and nothing is uploaded. A failed upload throws ParseException to the
     * caller.
     */
    public void saveImageInB4A(Bitmap bitmap) throws ParseException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 on the 0–100 JPEG scale, applied to the already quartered bitmap, keeps the
        // upload small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();

        switch (refId) {
            case REF_1:
                // Each new file replaces the slot's earlier one, so only the latest pick is saved.
                // The field is assigned before save(), so it holds the new file even when the
                // upload throws.
                parseFile1 = new ParseFile("imageOne.jpg", byteArray);
                parseFile1.save();
                break;

            case REF_2:
                parseFile2 = new ParseFile("imageTwo.jpg", byteArray);
                parseFile2.save();
                break;

            case REF_3:
                parseFile3 = new ParseFile("imageThree.jpg", byteArray);
                parseFile3.save();
                break;

            case REF_4:
                parseFile4 = new ParseFile("imageFour.jpg", byteArray);
                parseFile4.save();
                break;
        }
    }
}
