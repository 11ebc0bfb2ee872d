/*
 * Collects, shows and saves a tattoo reference: name, description, style, area, size, budget and
 * up to four photos, stored as a Parse "Reference" object and, when an appointment request is
 * pending, copied onto that request and sent to its artist. onCreateView picks one of three modes
 * from static GlobalVariables: a read-only view of GlobalVariables.requestFulfilled with accept
 * and decline, an edit of GlobalVariables.reference, or creation of a new reference. A photo pick
 * runs in order: a slot tap sets refId, showGetImgDialog launches the camera or gallery,
 * onActivityResult decodes and shrinks the picture and shows it in that slot, and saveImageInB4A
 * turns it into a ParseFile held in parseFile1 to parseFile4. The save handlers read those four
 * fields and the button texts, so every pick must finish before save is tapped.
 */
package com.wellenor.androidapp.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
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
 * Extends the platform android.app.Fragment, so results of its own startActivityForResult calls
 * come back to its onActivityResult. Permission requests are made on the hosting activity, so
 * their results go to that activity.
 */
public class ReferenceFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Tappable containers for the four photo slots. In the create and edit modes a tap records the
     * slot in refId and opens the picture dialog.
     */
    LinearLayout ref1,ref2,ref3,ref4;
    /**
     * Placeholder labels for each slot, hidden once that slot shows a picture.
     */
    LinearLayout ref1Labels,ref2Labels,ref3Labels,ref4Labels;
    /**
     * Show either a loaded server photo or a freshly picked bitmap for the matching slot.
     */
    ImageView ref1Pic,ref2Pic,ref3Pic,ref4Pic;
    /**
     * Holds accept and decline, and is made visible only for a request whose status is
     * "Requested".
     */
    LinearLayout acceptContainer;
    Button accept,decline;

    /**
     * Hidden in both read-only modes, and its listener depends on whether an existing reference is
     * being edited.
     */
    Button save;
    /**
     * Each button shows the chosen value as its text. The save handlers treat a button still
     * reading "Style", "Area", "Size" or "Budget" as unset, so these exact strings act as the
     * empty value.
     */
    Button style, area, size, budget;
    /**
     * Carry the option lists, and each dropdown is opened from its matching button through
     * performClick.
     */
    Spinner styleSpinner,areaSpinner,sizeSpinner,budgetSpinner;

    EditText name,description;

    /**
     * Null until a photo is picked for that slot on this fragment instance. The save handlers
     * write only the non-null ones, and slot four is the area photo that creation requires.
     */
    ParseFile parseFile1,parseFile2,parseFile3,parseFile4;

    /**
     * The most recently decoded and downscaled picture, passed on to the slot view and to
     * saveImageInB4A.
     */
    Bitmap mBitmap;
    /**
     * Output location given to the camera. It is read when the camera returns no data, deleted
     * when the pick ends with a non-OK result, and set to null once a picture is decoded.
     */
    private Uri mUri;
    /**
     * Request codes that tell onActivityResult whether a result came from the gallery or the
     * camera.
     */
    private static final int REQUEST_GALLERY_GET_IMAGE = 123, REQUEST_CAMERA_GET_IMAGE = 234;

    /**
     * Request code for the permission request made from the camera option. PERMISSIONS_REQUEST
     * plays the same part for the gallery option.
     */
    private static final int PERMISSIONS_CAMERA = 0;
    int PERMISSIONS_REQUEST = 2;
    int CAMERA_REQUEST = 0;

    /**
     * Set in onCreateView by casting the host activity, which throws ClassCastException if the
     * host is not a HomeActivity. Every handler uses it as context and for navigation.
     */
    HomeActivity mHomeActivity;

    HashMap<String, Object> hm = new HashMap<String, Object>();

    /**
     * The object whose values fill the form: requestFulfilled in the view mode or reference in the
     * edit mode.
     */
    ParseObject updateReference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_reference, container, false);

        TextView title =(TextView)view.findViewById(R.id.toolbar_title_center);
        // The font is loaded from the app's assets on every call, and createFromAsset throws if
        // that path is missing.
        title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf"));
        title.setText("Reference");

        save = (Button)view.findViewById(R.id.save);

        style = (Button)view.findViewById(R.id.tattoo_style);
        area = (Button)view.findViewById(R.id.tattoo_area);
        size = (Button)view.findViewById(R.id.tattoo_size);
        budget = (Button)view.findViewById(R.id.tattoo_budget);

        styleSpinner = (Spinner)view.findViewById(R.id.styleSpinner);
        areaSpinner = (Spinner)view.findViewById(R.id.areaSpinner);
        sizeSpinner = (Spinner)view.findViewById(R.id.sizeSpinner);
        budgetSpinner = (Spinner)view.findViewById(R.id.budgetSpinner);

        name = (EditText)view.findViewById(R.id.tattoo_name);
        description = (EditText)view.findViewById(R.id.tattoo_description);


        ref1 = (LinearLayout)view.findViewById(R.id.ref1);
        ref2 = (LinearLayout)view.findViewById(R.id.ref2);
        ref3 = (LinearLayout)view.findViewById(R.id.ref3);
        ref4 = (LinearLayout)view.findViewById(R.id.ref4);

        ref1Labels = (LinearLayout)view.findViewById(R.id.ref1Labels);
        ref2Labels = (LinearLayout)view.findViewById(R.id.ref2Labels);
        ref3Labels = (LinearLayout)view.findViewById(R.id.ref3Labels);
        ref4Labels = (LinearLayout)view.findViewById(R.id.ref4Labels);

        ref1Pic = (ImageView)view.findViewById(R.id.ref1Pic);
        ref2Pic = (ImageView)view.findViewById(R.id.ref2Pic);
        ref3Pic = (ImageView)view.findViewById(R.id.ref3Pic);
        ref4Pic = (ImageView)view.findViewById(R.id.ref4Pic);

        acceptContainer = (LinearLayout)view.findViewById(R.id.accept_container);
        accept = (Button)view.findViewById(R.id.accept_btn);
        decline = (Button)view.findViewById(R.id.decline_btn);

        // Assigned before the adapters and listeners below, all of which use it as their context.
        mHomeActivity = (HomeActivity)getActivity();

        // Each adapter wraps the string list from its Utility class. The picked string is later
        // copied into the matching button and saved as plain text.
        final ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Size.initSize());
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);

        final ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Styles.initStyles());
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(styleAdapter);

        final ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Area.initArea());
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaAdapter);

        final ArrayAdapter<String> budgetAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Budget.initBudget());
        budgetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetSpinner.setAdapter(budgetAdapter);

        // refId must be set before the dialog opens, because onActivityResult and saveImageInB4A
        // both read it to choose the slot. In the request view mode these listeners are replaced
        // below.
        ref1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refId = REF_1;
                showGetImgDialog();
            }
        });

        ref2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refId = REF_2;
                showGetImgDialog();
            }
        });

        ref3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refId = REF_3;
                showGetImgDialog();
            }
        });

        ref4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refId = REF_4;
                showGetImgDialog();
            }
        });

        // Opens the style dropdown, then installs a listener that copies the selected item into
        // the button text. Every tap installs a new listener and replaces the previous one.
        style.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                styleSpinner.performClick();
                styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        style.setText(parent.getSelectedItem().toString());
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        // Same pattern as style, writing the chosen area into the area button.
        area.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                areaSpinner.performClick();
                areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        area.setText(parent.getSelectedItem().toString());
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        // Same pattern as style, for the size button.
        size.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sizeSpinner.performClick();
                sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        size.setText(parent.getSelectedItem().toString());
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        // Same pattern as style, for the budget button.
        budget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                budgetSpinner.performClick();
                budgetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        budget.setText(parent.getSelectedItem().toString());
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // The back button first resets fromAppointment, since the edit mode reads that flag to
        // lock the whole form.
        ImageButton button = (ImageButton)view.findViewById(R.id.back_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalVariables.fromAppointment = false;
                mHomeActivity.removefragmentBackStack(new ReferenceFragment());
            }
        });

        // requestFulfilled takes priority: when it is set, the screen only shows that request,
        // whatever GlobalVariables.reference holds.
        if(GlobalVariables.requestFulfilled != null){
            updateReference = GlobalVariables.requestFulfilled;
            // A request stores the name under "referenceName", while a reference stores it under
            // "name". The save handlers below write the request's copy under that same key.
            name.setText(updateReference.getString("referenceName"));
            description.setText(updateReference.getString("description"));

            size.setText(updateReference.getString("size"));
            area.setText(updateReference.getString("area"));
            style.setText(updateReference.getString("style"));
            budget.setText(updateReference.getString("budget"));

            // Each slot that has a file is loaded by Picasso from the file's URL, and its label is
            // swapped for the image. A slot with no file keeps its label.
            if (GlobalVariables.requestFulfilled.getParseFile("imageOne") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.requestFulfilled.getParseFile("imageOne").getUrl()).noFade().into(ref1Pic);
                ref1Labels.setVisibility(View.GONE);
                ref1Pic.setVisibility(View.VISIBLE);
            }

            if (GlobalVariables.requestFulfilled.getParseFile("imageTwo") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.requestFulfilled.getParseFile("imageTwo").getUrl()).noFade().into(ref2Pic);
                ref2Labels.setVisibility(View.GONE);
                ref2Pic.setVisibility(View.VISIBLE);
            }

            if (GlobalVariables.requestFulfilled.getParseFile("imageThree") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.requestFulfilled.getParseFile("imageThree").getUrl()).noFade().into(ref3Pic);
                ref3Labels.setVisibility(View.GONE);
                ref3Pic.setVisibility(View.VISIBLE);
            }

            if (GlobalVariables.requestFulfilled.getParseFile("imageFour") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.requestFulfilled.getParseFile("imageFour").getUrl()).noFade().into(ref4Pic);
                ref4Labels.setVisibility(View.GONE);
                ref4Pic.setVisibility(View.VISIBLE);
            }

            // View mode: saving is hidden and every text and picker input is disabled.
            save.setVisibility(View.GONE);

            name.setEnabled(false);
            description.setEnabled(false);
            size.setEnabled(false);
            area.setEnabled(false);
            style.setEnabled(false);
            budget.setEnabled(false);


            // Replacing the slot listeners with empty ones leaves the containers clickable, but a
            // tap no longer opens the picture dialog.
            ref1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                }
            });

            ref2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                }
            });

            ref3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                }
            });

            ref4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                }
            });

            // Only a status of exactly "Requested" shows accept and decline. Any other status
            // leaves the screen purely read-only.
            if(GlobalVariables.requestFulfilled.getString("status").contentEquals("Requested")){
                acceptContainer.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accept opens QuoteFragment and leaves GlobalVariables unchanged.
                        mHomeActivity.loadfragmentBackStack(new QuoteFragment());
                    }
                });
                decline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Decline sets "Canceled" and canceled=true on
                        // GlobalVariables.requestAppointment. Only after a successful save does it
                        // pop this screen and the request appointment screen; on failure the user
                        // stays here with no message.
                        GlobalVariables.requestAppointment.put("status", "Canceled");
                        GlobalVariables.requestAppointment.put("canceled", true);
                        GlobalVariables.requestAppointment.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    GlobalVariables.fromAppointment = false;
                                    mHomeActivity.removefragmentBackStack(new ReferenceFragment());
                                    mHomeActivity.removefragmentBackStack(new CreateRequestAppointmentFragment());
                                }
                            }
                        });
                    }
                });
            }

        }else {

            // Edit mode: the existing reference fills the form, and fromAppointment decides
            // whether it can still be changed.
            if (GlobalVariables.reference != null) {

                updateReference = GlobalVariables.reference;
                name.setText(updateReference.getString("name"));
                description.setText(updateReference.getString("description"));

                size.setText(updateReference.getString("size"));
                area.setText(updateReference.getString("area"));
                style.setText(updateReference.getString("style"));
                budget.setText(updateReference.getString("budget"));

                if (GlobalVariables.reference.getParseFile("imageOne") != null) {
                    Picasso.with(mHomeActivity).load(GlobalVariables.reference.getParseFile("imageOne").getUrl()).noFade().into(ref1Pic);
                    ref1Labels.setVisibility(View.GONE);
                    ref1Pic.setVisibility(View.VISIBLE);
                }

                if (GlobalVariables.reference.getParseFile("imageTwo") != null) {
                    Picasso.with(mHomeActivity).load(GlobalVariables.reference.getParseFile("imageTwo").getUrl()).noFade().into(ref2Pic);
                    ref2Labels.setVisibility(View.GONE);
                    ref2Pic.setVisibility(View.VISIBLE);
                }

                if (GlobalVariables.reference.getParseFile("imageThree") != null) {
                    Picasso.with(mHomeActivity).load(GlobalVariables.reference.getParseFile("imageThree").getUrl()).noFade().into(ref3Pic);
                    ref3Labels.setVisibility(View.GONE);
                    ref3Pic.setVisibility(View.VISIBLE);
                }

                if (GlobalVariables.reference.getParseFile("imageFour") != null) {
                    Picasso.with(mHomeActivity).load(GlobalVariables.reference.getParseFile("imageFour").getUrl()).noFade().into(ref4Pic);
                    ref4Labels.setVisibility(View.GONE);
                    ref4Pic.setVisibility(View.VISIBLE);
                }

                // With fromAppointment set, the form is fully locked. setEnabled(false) on the
                // slot containers stops touch clicks from reaching their listeners.
                if(GlobalVariables.fromAppointment){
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

                // The edit save needs a non-empty name and description and all four pickers moved
                // off their placeholder text. Unlike the create path, it requires no photos,
                // because the existing ones stay on the reference.
                save.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if(!name.getText().toString().equals("") && !description.getText().toString().equals("") && !style.getText().toString().equals("Style") && !size.getText().toString().equals("Size") && !budget.getText().toString().equals("Budget") && !area.getText().toString().equals("Area")) {

                            // Writes onto the same ParseObject that was loaded, so a successful
                            // save updates the existing record instead of creating a new one.
                            GlobalVariables.reference.put("name", name.getText().toString());
                            GlobalVariables.reference.put("size", size.getText().toString());
                            GlobalVariables.reference.put("description", description.getText().toString());
                            GlobalVariables.reference.put("area", area.getText().toString());

                            // Only slots picked during this visit are overwritten. Other slots
                            // keep their stored files.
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

                            // With no pending request, only the reference is saved. On success
                            // GlobalVariables.reference is cleared, so the next visit opens in
                            // create mode. On failure the screen stays with no message.
                            if (GlobalVariables.requestAppointment == null) {
                                GlobalVariables.reference.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            GlobalVariables.reference = null;
                                            mHomeActivity.removefragmentBackStack(new ReferenceFragment());
                                        }
                                    }
                                });
                            } else {

                                // The reference is saved alongside the request. Unlike the create
                                // path, a failure here is only printed and the request is still
                                // written and sent.
                                GlobalVariables.reference.put("user", GlobalVariables.current_user);
                                GlobalVariables.reference.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Create Tattoo Request Object
                                GlobalVariables.requestAppointment.put("referenceName", name.getText().toString());
                                // The request's text fields are copied from the form, which at
                                // this point holds the same values just put on the reference.
                                GlobalVariables.requestAppointment.put("size", size.getText().toString());
                                GlobalVariables.requestAppointment.put("description", description.getText().toString());
                                GlobalVariables.requestAppointment.put("area", area.getText().toString());
                                GlobalVariables.requestAppointment.put("style", style.getText().toString());
                                GlobalVariables.requestAppointment.put("budget", budget.getText().toString());

                                // The request takes the reference's photos: this visit's picks were
                                // put on the reference above, and a slot with no new pick keeps its
                                // saved photo.
                                for (String image : new String[]{"imageOne", "imageTwo", "imageThree", "imageFour"}) {
                                    // getParseFile returns null for a slot never set, so the
                                    // request's matching field is left as it was.
                                    if (GlobalVariables.reference.getParseFile(image) != null) {
                                        GlobalVariables.requestAppointment.put(image, GlobalVariables.reference.getParseFile(image));
                                    }
                                }

                                // "Requested" is the status the view mode checks before it shows
                                // accept and decline.
                                GlobalVariables.requestAppointment.put("status", "Requested");
                                // On success the artist is notified, the user is told, and
                                // navigation resets to the profile. The request must already hold
                                // an "artist" user, since its objectId is read here. A failed save
                                // does nothing visible.
                                GlobalVariables.requestAppointment.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {

                                            ParseUser artist = GlobalVariables.requestAppointment.getParseUser("artist");
                                            ParseUser user = ParseUser.getCurrentUser();

                                            // The push targets the artist by objectId, and its
                                            // text uses the signed-in user's username.
                                            Alerts.sendPush(artist.getObjectId(), "Notification", user.getUsername() + " send a tattoo request");

                                            Alerts.simple(mHomeActivity, "Alert", "Your request has been send", "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The back stack is cleared before the profile
                                                    // loads, so back does not return to this finished
                                                    // form.
                                                    mHomeActivity.removeAllFragmentBackStack();
                                                    mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }else{
                            // Shown when any text field is empty or any picker still shows its
                            // placeholder. Nothing is written.
                            Alerts.simple(mHomeActivity, "Alert", "Complete all of the information above", "OK");
                        }
                    }
                });
            } else {
                // Create mode: there is no existing reference, so save builds a new one.
                save.setOnClickListener(new View.OnClickListener() {
                    // RequiresApi only marks the API level for lint tools and adds no check when
                    // the app runs.
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    public void onClick(View view) {

                        // The same field check as the edit save, written as a negated OR. It
                        // passes only when every field is filled.
                        if (!(name.getText().toString().equals("") || description.getText().toString().equals("") || style.getText().toString().equals("Style") || size.getText().toString().equals("Size") || budget.getText().toString().equals("Budget") || area.getText().toString().equals("Area"))) {

                            // Photo rules: at least one of slots one to three, and slot four.
                            // Example: only slot four picked gives the first alert; slots one and
                            // two without slot four give the second.
                            if(parseFile1 == null && parseFile2 == null && parseFile3 == null) {
                                Alerts.simple(mHomeActivity, "Alert", "At least one picture of reference is required", "OK");
                            }else if(parseFile4 == null){
                                Alerts.simple(mHomeActivity, "Alert", "Photo of area is required", "OK");
                            }else {
                                // Create Reference Object
                                GlobalVariables.reference = new ParseObject("Reference");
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
                                // Links the new reference to the signed-in user kept in
                                // GlobalVariables.current_user.
                                GlobalVariables.reference.put("user", GlobalVariables.current_user);

                                // GlobalVariables.reference already points at the new, unsaved
                                // object, and on failure it stays that way: the error is printed
                                // and the callback returns without an alert.
                                GlobalVariables.reference.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e != null) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        // The request is written only after the reference save
                                        // succeeds. With no pending request, the screen simply
                                        // closes.
                                        if (GlobalVariables.requestAppointment == null) {
                                            mHomeActivity.removefragmentBackStack(new ReferenceFragment());
                                        } else {

                                            // Create Tattoo Request Object
                                            GlobalVariables.requestAppointment.put("referenceName", name.getText().toString());
                                            GlobalVariables.requestAppointment.put("size", size.getText().toString());
                                            GlobalVariables.requestAppointment.put("description", description.getText().toString());
                                            GlobalVariables.requestAppointment.put("area", area.getText().toString());
                                            GlobalVariables.requestAppointment.put("style", style.getText().toString());
                                            GlobalVariables.requestAppointment.put("budget", budget.getText().toString());

                                            // In create mode this visit's picks are all the photos
                                            // there are, so they go straight onto the request.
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

                                            GlobalVariables.reference.put("user", GlobalVariables.current_user);

                                            GlobalVariables.requestAppointment.put("status", "Requested");
                                            // Same success path as the edit save: push to the
                                            // artist, alert, then reset to the profile. A failed
                                            // save does nothing visible.
                                            GlobalVariables.requestAppointment.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(ParseException e) {
                                                    if (e == null) {


                                                        ParseUser artist = GlobalVariables.requestAppointment.getParseUser("artist");
                                                        ParseUser user = ParseUser.getCurrentUser();

                                                        Alerts.sendPush(artist.getObjectId(), "Notification", user.getUsername() + " send a tattoo request");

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
                                    }
                                });
                            }
                        }else{
                            // Same incomplete-form alert as the edit path. No photo check runs
                            // before it.
                            Alerts.simple(mHomeActivity, "Alert", "Complete all of the information above", "OK");
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * spinnerDialog holds the dialog most recently built by openSpinner.
     */
    SpinnerDialog spinnerDialog;
    SpinnerDialog spinnerDialogSize;
    SpinnerDialog spinnerDialogBudget;
    SpinnerDialog spinnerDialogArea;
    SpinnerDialog spinnerDialogStyle;

    /**
     * Builds a SpinnerDialog over content with text as its title and shows it. A tapped item
     * becomes the button's text, and each call replaces spinnerDialog.
     */
    public void openSpinner(final Button button, ArrayList<String> content, String text){
        spinnerDialog = new SpinnerDialog(mHomeActivity, content, text);

        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String s, int i) {
                button.setText(s);
            }
        });

        spinnerDialog.showSpinerDialog();
    }

    /**
     * Slot ids stored in refId. The value 0 means no slot is chosen yet, matches no case below,
     * and so leaves every view and file unchanged.
     */
    final int REF_1=1,REF_2=2,REF_3=3,REF_4=4;
    int refId = 0;

    /**
     * Turns a camera or gallery result into a downscaled bitmap for the slot in refId, then hands
     * it to saveImageInB4A. Any non-OK result discards the pending camera output.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            ContentResolver cr = mHomeActivity.getContentResolver();
            Uri uri = null;
            // The gallery returns the picked image's content URI as the result data.
            if (requestCode == REQUEST_GALLERY_GET_IMAGE) { // gallery
                if (intent != null && intent.getData() != null) {
                    uri = intent.getData();
                }
            } else if (requestCode == REQUEST_CAMERA_GET_IMAGE) { // taking new
                // photo
                if (intent != null && intent.getData() != null) {
                    // A camera app may return the location in its result data. Otherwise the
                    // picture is at the EXTRA_OUTPUT location kept in mUri.
                    uri = intent.getData();
                } else {
                    uri = mUri;
                }
            }
            // An unknown request code or missing data leaves uri null. The method then returns
            // with mUri untouched.
            if (uri == null)
                return;
            if (mBitmap != null) {
                mBitmap = null;
            }
            try {
                // If decoding throws an IOException, the catch below does nothing: the slot, its
                // file and mUri stay as they were.
                mBitmap = BitmapHelper.asBitmap(cr, uri);
                // Each side is divided by four using integer division. Example: 4000×3000 becomes
                // 1000×750, a sixteenth of the pixels, before the picture is shown and compressed.
                mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth()/4, mBitmap.getHeight()/4, false);
                // The picture is in use now: a later cancelled pick must not delete it.
                mUri = null;

                // refId, set when the slot was tapped, decides which image view gets the picture.
                switch (refId){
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
                }

                //Saving in B4A
                saveImageInB4A(mBitmap);

            } catch (IOException e) {

            } catch (ParseException e) {
                // saveImageInB4A declares ParseException, and it is only printed here after the
                // slot already shows the picture.
                e.printStackTrace();
            }
        } else {
            // Any other result discards the pending photo
            if (mUri != null) {
                ContentResolver cr = mHomeActivity.getContentResolver();
                try {
                    // Deletion errors are ignored. mUri is cleared either way, so a later result
                    // cannot fall back to a removed file.
                    cr.delete(mUri, null, null);
                } catch (Exception e) {
                }
                mUri = null;
            }
        }
    }

    public void showFullImage(){

        switch (refId){
            case REF_1:
                break;
            case REF_2:
                break;
            case REF_3:
                break;
            case REF_4:

                break;
        }

    }

    /**
     * Shows a dialog with a camera option and a gallery option. Each option either requests
     * permissions or launches its picker and closes the dialog.
     */
    public void showGetImgDialog() {
        View view = LayoutInflater.from(mHomeActivity).inflate(
                R.layout.camera_dialog, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(mHomeActivity);
        LinearLayout yourCameraLayout = (LinearLayout) view.findViewById(R.id.take_photo);
        LinearLayout selectPictureLayout = (LinearLayout) view.findViewById(R.id.camera_roll);
        adb.setView(view);
        final AlertDialog alert = adb.create();
        alert.show();

        yourCameraLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The permission request runs when CAMERA or WRITE_EXTERNAL_STORAGE is ungranted.
                // On the request path the dialog is not dismissed.
                if ( ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission( mHomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are requested together, even when one of them is already
                    // granted.
                    ActivityCompat.requestPermissions( mHomeActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_CAMERA );
                }else {
                    // mUri is taken from the intent's EXTRA_OUTPUT before launch, so
                    // onActivityResult can fall back to it when the camera returns no data.
                    Intent intent = CameraIntentHelper.getCameraIntent(mHomeActivity, null);
                    mUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    // Started from the fragment rather than the activity, so the result reaches
                    // this fragment's onActivityResult.
                    startActivityForResult(intent, REQUEST_CAMERA_GET_IMAGE);
                    alert.dismiss();
                }

            }
        });

        selectPictureLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The gallery option checks the same two permissions as the camera option, but
                // requests them under PERMISSIONS_REQUEST.
                if(ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission( mHomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions( mHomeActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
                } else {
                    // ACTION_PICK on the external images collection lets the user choose an
                    // existing photo and returns its content URI.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_GALLERY_GET_IMAGE);
                    alert.dismiss();
                }
            }
        });
    }

    /**
     * This builds and uploads the ParseFile for the slot in refId and keeps it in parseFile1 to
     * parseFile4 for the save handlers. The upload runs in the background; a save of the reference
     * or request waits for it, and uploads the file again if it failed.
     */
    public void saveImageInB4A(Bitmap imageBitmap) throws ParseException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 50. The resulting bytes are the only content of the ParseFile.
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] image = stream.toByteArray();

        // Each slot gets a fixed file name. Picking again for a slot replaces that slot's earlier
        // ParseFile field.
        switch (refId){
            case REF_1:
                parseFile1 = new ParseFile("imageOne.jpg", image);
                // parseFile1 is assigned before the upload, so it stays set even when the upload
                // fails.
                parseFile1.saveInBackground();
                break;
            case REF_2:

                // Slots two to four follow the same steps as slot one, each with its own file name
                // and field.
                parseFile2 = new ParseFile("imageTwo.jpg", image);
                parseFile2.saveInBackground();
                break;
            case REF_3:
                parseFile3 = new ParseFile("imageThree.jpg", image);
                parseFile3.saveInBackground();
                break;
            case REF_4:
                parseFile4 = new ParseFile("imageFour.jpg", image);
                parseFile4.saveInBackground();
                break;
        }
    }
}
