/*
 * Lets a user describe a tattoo reference (name, description, style, area, size, budget) with up
 * to four pictures, and saves it through Parse. onCreateView wires the form: each of the four
 * value buttons opens a hidden Spinner, and each picture slot records its number in refId before
 * showGetImgDialog offers camera or gallery. onActivityResult loads and shrinks the chosen image
 * into that slot, and saveImageInB4A uploads it into the slot's parseFileN field, which Save later
 * reads. When GlobalVariables.request is set, the form is prefilled from it and either locked for
 * accept/decline or saved back onto GlobalVariables.reference and the request. Otherwise Save
 * calls the createReference cloud function with hm.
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
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The fragment depends on HomeActivity as its host: onCreateView casts getActivity() to it, and
 * every listener uses mHomeActivity for toasts, dialogs, content access and fragment navigation.
 */
public class ManualEntryFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Only one of these containers is visible at a time. Read-only mode hides saveContainer and
     * shows acceptContainer with the accept and decline buttons. Otherwise the layout's default is
     * kept.
     */
    View saveContainer, acceptContainer;
    Button save, accept, decline;

    HomeActivity mHomeActivity;
    /**
     * Built once per fragment instance with the device's default locale. The format gives text
     * such as "Mar 5, 2020".
     */
    private SimpleDateFormat dateFormatDate;

    /**
     * Request code for the gallery option's permission prompt in showGetImgDialog.
     */
    int PERMISSIONS_REQUEST = 2;
    int CAMERA_REQUEST = 0;

    // Image selection
    private static final int REQUEST_GALLERY_GET_IMAGE = 123;
    /**
     * Request codes passed to startActivityForResult and matched by the switch in
     * onActivityResult, which uses them to tell a gallery pick from a camera shot.
     */
    private static final int REQUEST_CAMERA_GET_IMAGE = 234;
    /**
     * Request code for the camera option's permission prompt. The gallery option uses
     * PERMISSIONS_REQUEST, so the two prompts can be told apart.
     */
    private static final int PERMISSIONS_CAMERA = 0;
    /**
     * Output URI taken from the camera intent. It lives from launching the camera until
     * onActivityResult, which either uses it as the photo's location, sets it to null once a
     * picture is taken into use, or deletes it after a cancelled result.
     */
    private Uri mUri;

    /**
     * Most recently picked picture, already scaled down, as shown in its slot and passed to
     * saveImageInB4A.
     */
    Bitmap mBitmap;
    /**
     * In the shown code only spinnerDialog is assigned, by openSpinner, and each call replaces it
     * with a new dialog.
     */
    SpinnerDialog spinnerDialog, spinnerDialogSize, spinnerDialogArea, spinnerDialogStyle, spinnerDialogBudget;
    /**
     * The text of these buttons is the value that Save writes. Their placeholder texts "Style",
     * "Area", "Size" and "Budget" mean that nothing has been chosen yet.
     */
    Button style, area, size, budget;

    /**
     * The user never taps these spinners directly. The matching button opens each one with
     * performClick, and a selection listener copies the choice back into the button.
     */
    Spinner styleSpinner, areaSpinner, sizeSpinner, budgetSpinner;

    EditText name, description;

    /**
     * refN is the tappable slot. refNLabels is its placeholder, which is hidden once a picture is
     * shown, and refNPic is the image view that replaces it.
     */
    LinearLayout ref1, ref2, ref3, ref4, ref1Labels, ref2Labels, ref3Labels, ref4Labels;
    ImageView ref1Pic, ref2Pic, ref3Pic, ref4Pic;
    /**
     * Parameters for the createReference cloud function. Because this is a field and not a local,
     * keys put by an earlier Save tap stay in the map on later taps.
     */
    HashMap<String, Object> hm = new HashMap<>();

    /**
     * Slot numbers stored in refId. The result handler and saveImageInB4A switch on them to choose
     * the image view and the parseFileN field.
     */
    final int REF_1 = 1;
    final int REF_2 = 2;
    final int REF_3 = 3;
    final int REF_4 = 4;

    /**
     * Slot that the pending picture belongs to. It starts at 0 and is set by a slot's click
     * listener just before the chooser opens, so it must not change between launching the picker
     * and its result.
     */
    int refId = 0;

    /**
     * Uploaded pictures, one per slot. Each stays null until a picture is picked in this fragment.
     * Save writes only the non-null ones, so an untouched slot keeps whatever the saved object
     * already held.
     */
    ParseFile parseFile1, parseFile2, parseFile3, parseFile4;

    /**
     * The request being edited, read once in onCreateView to fill the form.
     */
    ParseObject updateReference;

    /**
     * Only prepares the date formatter. All views are bound later, in onCreateView.
     */
    public ManualEntryFragment() {
        dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_reference_frag, container, false);
        TextView title = view.findViewById(R.id.toolbar_title_center);
        // The font is read from the app's assets every time the view is created and is applied to
        // the centred toolbar title only.
        Typeface quicksand = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(quicksand);
        title.setText("Reference");

        save = view.findViewById(R.id.save);

        style = view.findViewById(R.id.tattoo_style);
        area = view.findViewById(R.id.tattoo_area);
        size = view.findViewById(R.id.tattoo_size);
        budget = view.findViewById(R.id.tattoo_budget);

        styleSpinner = view.findViewById(R.id.styleSpinner);
        areaSpinner = view.findViewById(R.id.areaSpinner);
        sizeSpinner = view.findViewById(R.id.sizeSpinner);
        budgetSpinner = view.findViewById(R.id.budgetSpinner);

        name = view.findViewById(R.id.tattoo_name);
        description = view.findViewById(R.id.tattoo_description);

        ref1 = view.findViewById(R.id.ref1);
        ref2 = view.findViewById(R.id.ref2);
        ref3 = view.findViewById(R.id.ref3);
        ref4 = view.findViewById(R.id.ref4);

        ref1Labels = view.findViewById(R.id.ref1Labels);
        ref2Labels = view.findViewById(R.id.ref2Labels);
        ref3Labels = view.findViewById(R.id.ref3Labels);
        ref4Labels = view.findViewById(R.id.ref4Labels);

        ref1Pic = view.findViewById(R.id.ref1Pic);
        ref2Pic = view.findViewById(R.id.ref2Pic);
        ref3Pic = view.findViewById(R.id.ref3Pic);
        ref4Pic = view.findViewById(R.id.ref4Pic);

        saveContainer = view.findViewById(R.id.save_container);
        acceptContainer = view.findViewById(R.id.accept_container);
        accept = view.findViewById(R.id.accept_btn);
        decline = view.findViewById(R.id.decline_btn);


        // The cast must happen before the adapters below are built, because they use mHomeActivity
        // as their context.
        mHomeActivity = (HomeActivity) getActivity();

        // Each hidden spinner gets the list from its helper (Size, Styles, Area or Budget), with a
        // plain item layout for the closed view and a dropdown layout for the open list.
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Size.initSize());
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);

        ArrayAdapter<String> stylesAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Styles.initStyles());
        stylesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(stylesAdapter);

        ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Area.initArea());
        areasAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areasAdapter);

        ArrayAdapter<String> budgetAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Budget.initBudget());
        budgetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        budgetSpinner.setAdapter(budgetAdapter);

        // Every slot listener sets refId before opening the chooser. onActivityResult and
        // saveImageInB4A read refId later, so that order is what puts the picture in the tapped
        // slot.
        ref1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refId = REF_1;
                showGetImgDialog();
            }
        });

        ref2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refId = REF_2;
                showGetImgDialog();
            }
        });

        ref3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refId = REF_3;
                showGetImgDialog();
            }
        });

        ref4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refId = REF_4;
                showGetImgDialog();
            }
        });

        // Opens the style dropdown, then attaches a listener that copies the selected item's text
        // into the button. The listener is replaced with a new one on every tap.
        style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                styleSpinner.performClick();
                styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        style.setText(adapterView.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });
            }
        });

        // Same pattern as the style button: the dropdown is opened and its selection is written
        // into the area button.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaSpinner.performClick();
                areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        area.setText(adapterView.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });
            }
        });

        // Same pattern for size: the selected size text becomes the size button's label and the
        // value that is saved.
        size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sizeSpinner.performClick();
                sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        size.setText(adapterView.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });
            }
        });

        // Same pattern for budget. The button's label stays "Budget" until an item is selected,
        // which keeps Save's check failing until then.
        budget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                budgetSpinner.performClick();
                budgetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        budget.setText(adapterView.getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }

                });
            }
        });

        // Back clears the appointment flag first, so the next screen does not start in read-only
        // mode, and then asks the host to remove a fresh instance of this fragment.
        ImageButton cancel_btn = (ImageButton) view.findViewById(R.id.back_button);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalVariables.fromAppointment = false;
                mHomeActivity.removefragmentBackStack(new ManualEntryFragment());
            }
        });

        // Edit mode: an existing request is present, so the form is filled from it and Save
        // updates it instead of creating a reference.
        if (GlobalVariables.request != null) {
            updateReference = GlobalVariables.request;

            // The request stores the name under "referenceName", while the reference and hm use
            // "name". This key is the one read back here.
            name.setText(updateReference.getString("referenceName"));
            description.setText(updateReference.getString("description"));
            size.setText(updateReference.getString("size"));
            area.setText(updateReference.getString("area"));
            style.setText(updateReference.getString("style"));
            budget.setText(updateReference.getString("budget"));

            // For each image key that is set, Picasso loads the file's URL into the slot and the
            // placeholder is swapped for the picture. A missing key leaves the placeholder
            // showing. Loading does not fill parseFileN, so Save leaves these images as they are.
            if (GlobalVariables.request.getParseFile("imageOne") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.request.getParseFile("imageOne").getUrl()).noFade().into(ref1Pic);
                ref1Labels.setVisibility(View.GONE);
                ref1Pic.setVisibility(View.VISIBLE);
            }
            if (GlobalVariables.request.getParseFile("imageTwo") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.request.getParseFile("imageTwo").getUrl()).noFade().into(ref2Pic);
                ref2Labels.setVisibility(View.GONE);
                ref2Pic.setVisibility(View.VISIBLE);
            }
            if (GlobalVariables.request.getParseFile("imageThree") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.request.getParseFile("imageThree").getUrl()).noFade().into(ref3Pic);
                ref3Labels.setVisibility(View.GONE);
                ref3Pic.setVisibility(View.VISIBLE);
            }
            if (GlobalVariables.request.getParseFile("imageFour") != null) {
                Picasso.with(mHomeActivity).load(GlobalVariables.request.getParseFile("imageFour").getUrl()).noFade().into(ref4Pic);
                ref4Labels.setVisibility(View.GONE);
                ref4Pic.setVisibility(View.VISIBLE);
            }

            // Read-only mode, used when the screen is opened from an appointment or for a
            // confirmed request. All inputs and slots are disabled and the Save area is replaced
            // by accept and decline.
            if (GlobalVariables.fromAppointment || GlobalVariables.requestConfirmed) {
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

                saveContainer.setVisibility(View.GONE);
                acceptContainer.setVisibility(View.VISIBLE);

                // Accept moves on to QuoteFragment without changing the request.
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHomeActivity.loadfragmentBackStack(new QuoteFragment());
                    }
                });

                // Decline marks the request with status "Canceled" and canceled=true and saves it.
                // Only on success does it clear the flag and leave. On failure the screen stays
                // open and nothing is shown.
                decline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalVariables.request.put("status", "Canceled");
                        GlobalVariables.request.put("canceled", true);
                        GlobalVariables.request.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    GlobalVariables.fromAppointment = false;
                                    mHomeActivity.removefragmentBackStack(new ManualEntryFragment());
                                }
                            }
                        });
                    }
                });
            }

            // Save in edit mode. It writes the form to GlobalVariables.reference and then to
            // GlobalVariables.request.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Save proceeds only when name and description are non-empty and every button
                    // has left its placeholder. For example, with the budget still reading
                    // "Budget", only the toast below appears and nothing is written.
                    if (!name.getText().toString().equals("") && !description.getText().toString().equals("") && !style.getText().toString().equals("Style")
                            && !size.getText().toString().equals("Size") && !budget.getText().toString().equals("Budget") && !area.getText().toString().equals("Area")) {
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
                        // Reads GlobalVariables.reference, so that object must be set whenever a
                        // request is being edited; a null reference would throw here.
                        hm.put("referenceId", GlobalVariables.reference.getObjectId());

                        // The reference receives the same text values as the request. Images are
                        // written only for slots picked in this session.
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

                        // With no request, only the reference is saved, its result is ignored and
                        // the handler stops here.
                        if (GlobalVariables.request == null) {
                            GlobalVariables.reference.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                }
                            });

                            return;
                        } else {
                            // The reference is saved alongside the request. A failure is only
                            // printed, and the request save below still runs.
                            GlobalVariables.reference.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        // Same values as the reference, except that the name goes under
                        // "referenceName". Setting status to "Requested" makes any save from this
                        // screen resubmit the request.
                        GlobalVariables.request.put("referenceName", name.getText().toString());
                        GlobalVariables.request.put("size", size.getText().toString());
                        GlobalVariables.request.put("description", description.getText().toString());
                        GlobalVariables.request.put("area", area.getText().toString());
                        GlobalVariables.request.put("style", style.getText().toString());
                        GlobalVariables.request.put("budget", budget.getText().toString());
                        if (parseFile1 != null) {
                            GlobalVariables.request.put("imageOne", parseFile1);
                        }
                        if (parseFile2 != null) {
                            GlobalVariables.request.put("imageTwo", parseFile2);
                        }
                        if (parseFile3 != null) {
                            GlobalVariables.request.put("imageThree", parseFile3);
                        }
                        if (parseFile4 != null) {
                            GlobalVariables.request.put("imageFour", parseFile4);
                        }
                        GlobalVariables.request.put("status", "Requested");

                        // On success the artist, if one is linked, gets a push, and then an alert
                        // leads to ProfileFragment. If the save fails, nothing is shown and the
                        // user stays on the form.
                        GlobalVariables.request.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    ParseUser artist = GlobalVariables.request.getParseUser("artist");
                                    final ParseUser currentUser = ParseUser.getCurrentUser();

                                    if (artist != null) {
                                        String id = artist.getObjectId();
                                        // The message uses the current user's username, so a user
                                        // must be logged in when the save completes.
                                        Alerts.sendPush(id, "Notification", currentUser.getUsername() + " send a tattoo request");
                                    }

                                    Alerts.simple(mHomeActivity, "Alert", "Your request has been send", "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        Toast.makeText(mHomeActivity, "Complete all of the information above", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (GlobalVariables.requestConfirmed) {

            }
        } else {
            // Create mode: no request is being edited, so Save sends the form to the
            // createReference cloud function.
            save.setOnClickListener(new View.OnClickListener() {
                // This annotation is for lint only and adds no run-time version check.
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onClick(View view) {
                    if (!name.getText().toString().equals("") && !description.getText().toString().equals("") && !style.getText().toString().equals("Style")
                            && !size.getText().toString().equals("Size") && !budget.getText().toString().equals("Budget") && !area.getText().toString().equals("Area")) {
                        // In create mode hm carries no "update" flag and no "referenceId". Image
                        // keys appear only for slots whose upload was started.
                        hm.put("name", name.getText().toString());
                        hm.put("size", size.getText().toString());
                        hm.put("description", description.getText().toString());
                        hm.put("area", area.getText().toString());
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
                        hm.put("style", style.getText().toString());
                        hm.put("budget", budget.getText().toString());

                        // On failure the callback returns before touching any request, so
                        // nothing else is written.
                        ParseCloud.callFunctionInBackground("createReference", hm, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object reference, ParseException e) {
                                if (e != null) {
                                    Toast.makeText(mHomeActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (GlobalVariables.request == null) {
                                    return;
                                }

                                // Values are read from the views when the cloud call returns, not
                                // when Save was tapped, so edits made while the call runs are the
                                // ones written to the request.
                                GlobalVariables.request.put("referenceName", name.getText().toString());
                                GlobalVariables.request.put("size", size.getText().toString());
                                GlobalVariables.request.put("description", description.getText().toString());
                                GlobalVariables.request.put("area", area.getText().toString());
                                GlobalVariables.request.put("style", style.getText().toString());
                                GlobalVariables.request.put("budget", budget.getText().toString());
                                if (parseFile1 != null) {
                                    GlobalVariables.request.put("imageOne", parseFile1);
                                }
                                if (parseFile2 != null) {
                                    GlobalVariables.request.put("imageTwo", parseFile2);
                                }
                                if (parseFile3 != null) {
                                    GlobalVariables.request.put("imageThree", parseFile3);
                                }
                                if (parseFile4 != null) {
                                    GlobalVariables.request.put("imageFour", parseFile4);
                                }
                                // The request's status becomes "Requested" here, just as in edit
                                // mode.
                                GlobalVariables.request.put("status", "Requested");
                                // Completion is handled as in edit mode: a push to the artist if
                                // one is set, an alert, and then ProfileFragment. A failed save
                                // shows nothing.
                                GlobalVariables.request.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            ParseUser artist = GlobalVariables.request.getParseUser("artist");
                                            final ParseUser currentUser = ParseUser.getCurrentUser();

                                            if (artist != null) {
                                                String id = artist.getObjectId();
                                                Alerts.sendPush(id, "Notification", currentUser.getUsername() + " send a tattoo request");
                                            }

                                            Alerts.simple(mHomeActivity, "Alert", "Your request has been send", "OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    mHomeActivity.loadfragmentBackStack(new ProfileFragment());
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(mHomeActivity, "Complete all of the information above", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Builds a new searchable SpinnerDialog for the given list and title each time it is called.
     * Picking an item writes its text into the given button, just as the spinner listeners do for
     * the form's buttons.
     */
    public void openSpinner(final Button button, ArrayList<String> list, String title) {
        spinnerDialog = new SpinnerDialog(mHomeActivity, list, title);

        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String s, int i) {
                button.setText(s);
            }
        });

        spinnerDialog.showSpinerDialog();
    }

    /**
     * Handles both picker results. refId, set before the picker opened, decides which slot
     * receives the image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // A cancelled or failed pick deletes the entry the camera intent may have created at mUri.
        // Errors from the delete are swallowed, and mUri is cleared so the entry is not touched
        // again.
        if (resultCode != Activity.RESULT_OK) {

            if (mUri != null) {
                // Delete current

                ContentResolver cr = mHomeActivity.getContentResolver();
                try {
                    cr.delete(mUri, null, null);
                } catch (Exception e) {
                }
                mUri = null;
            }
            return;
        }
        // The resolver is used to decode the picked image into a bitmap.
        ContentResolver cr = mHomeActivity.getContentResolver();
        Uri resURI = null;
        switch (requestCode) {
            // A gallery pick returns the chosen image as the intent's data URI. Without one there
            // is nothing to load.
            case REQUEST_GALLERY_GET_IMAGE:
                // Got from gallery
                if (imageReturnedIntent != null && imageReturnedIntent.getData() != null)
                    resURI = imageReturnedIntent.getData();
                else
                    resURI = null;
                break;
            // Camera apps that write to EXTRA_OUTPUT may return no intent or no data, so mUri,
            // saved when the camera was launched, is used instead.
            case REQUEST_CAMERA_GET_IMAGE:
                // Got from camera (the gallery picker also uses this code)
                if (imageReturnedIntent == null || imageReturnedIntent.getData() == null) {
                    resURI = mUri;
                } else {
                    resURI = imageReturnedIntent.getData();
                }
                break;
            // Results for any other request code are ignored.
            default:
                resURI = null;
                break;
        }

        // If an image has been selected
        if (resURI != null) {

            if (mBitmap != null)
                mBitmap = null;

            try {
                // The image is decoded at full size, then each side is divided by 4 with integer
                // division. For example, 4032×3024 becomes 1008×756, one sixteenth of the pixels.
                // Passing false skips filtering while scaling.
                mBitmap = BitmapHelper.asBitmap(cr, resURI);
                mBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth() / 4, mBitmap.getHeight() / 4, false);

                // The picture is in use now: a later cancelled pick must not delete it.
                mUri = null;

                // Puts the picture into the slot named by refId and hides that slot's placeholder.
                // A refId matching no case leaves every slot unchanged.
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

                // The upload starts as soon as the picture is shown. Save stays disabled until it
                // finishes.
                saveImageInB4A(mBitmap);

            } catch (IOException e) {

            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Shows a chooser with a take-photo option and a camera-roll option. The dialog closes only
     * when an intent is launched. After a permission prompt it stays open, so the user taps the
     * option again once access is granted.
     */
    public void showGetImgDialog() {

        View view = LayoutInflater.from(mHomeActivity).inflate(R.layout.camera_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mHomeActivity);

        LinearLayout takePhotoLayout = view.findViewById(R.id.take_photo);
        LinearLayout cameraRollLayout = view.findViewById(R.id.camera_roll);

        builder.setView(view);
        final AlertDialog alert = builder.create();
        alert.show();

        takePhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt for both permissions appears when camera or storage is denied.
                if (ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // PERMISSIONS_CAMERA and PERMISSIONS_REQUEST let a permission result tell
                    // which option prompted it.
                    ActivityCompat.requestPermissions(mHomeActivity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_CAMERA);
                } else {
                    // CameraIntentHelper builds the capture intent with an EXTRA_OUTPUT URI. That
                    // URI is kept in mUri so the result handler can find the photo, or delete it
                    // after a cancel.
                    Intent getCameraImage = CameraIntentHelper.getCameraIntent(mHomeActivity, null);
                    mUri = getCameraImage.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    startActivityForResult(getCameraImage, REQUEST_CAMERA_GET_IMAGE);

                    alert.dismiss();
                }

            }
        });

        cameraRollLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The gallery option checks the same two permissions as the camera option, camera
                // and storage, before it opens the picker.
                if (ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(mHomeActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mHomeActivity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_REQUEST);
                } else {
                    // ACTION_PICK on the external images collection lets the user choose one
                    // existing image and returns its URI as the result's data.
                    Intent getGalleryImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getGalleryImage, REQUEST_GALLERY_GET_IMAGE);
                    alert.dismiss();
                }

            }
        });

    }

    /**
     * Compresses the image to JPEG at quality 50 and uploads it into the slot chosen by refId.
     * The upload runs in the background and Save waits for it, since createReference can only
     * send an uploaded file. The field is assigned before the upload, so if it fails, the field
     * still holds the unsaved file. Each slot has a fixed file name ("imageOne.jpg", etc.), so
     * picking again replaces that slot's file object.
     */
    public void saveImageInB4A(Bitmap bitmap) throws ParseException {
        // The bitmap is compressed to JPEG at quality 50 in memory, and the bytes become the
        // ParseFile's content.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] data = stream.toByteArray();
        // One callback serves whichever slot is uploading. It re-enables Save when the upload
        // finishes and shows the error text if the upload failed.
        SaveCallback uploaded = new SaveCallback() {
            @Override
            public void done(ParseException e) {
                save.setEnabled(true);
                if (e != null) {
                    Toast.makeText(mHomeActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        // Save is disabled before the upload starts, so a form cannot be submitted while a picked
        // picture is still being sent.
        save.setEnabled(false);

        // refId decides which parseFileN field is replaced. Any earlier file in that field is
        // dropped and the new one is uploaded.
        switch (refId) {
            case REF_1:
                parseFile1 = new ParseFile("imageOne.jpg", data);
                parseFile1.saveInBackground(uploaded);
                break;
            case REF_2:
                parseFile2 = new ParseFile("imageTwo.jpg", data);
                parseFile2.saveInBackground(uploaded);
                break;
            case REF_3:
                parseFile3 = new ParseFile("imageThree.jpg", data);
                parseFile3.saveInBackground(uploaded);
                break;
            case REF_4:
                parseFile4 = new ParseFile("imageFour.jpg", data);
                parseFile4.saveInBackground(uploaded);
                break;
        }

    }

}
