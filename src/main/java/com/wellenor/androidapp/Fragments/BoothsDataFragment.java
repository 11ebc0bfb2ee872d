/*
 * Lets the user view and edit a convention's booth counts and booth prices, which are stored as
 * fields on the shared Parse user in GlobalVariables.current_user. onCreateView binds the views,
 * fills them from that user, and wires a spinner for the artists-per-booth size, money text
 * watchers, and the back and save buttons. Save checks that all twelve fields are filled, puts
 * ints and doubles back onto the same user object, saves it in the background and leaves the
 * screen on success. setBoothParams and setBoothData convert between the form and a nested map
 * layout in which each booth kind has its own size and cost entries.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.ArtistsPerBooth;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.MoneyTextWatcher;
import com.wellenor.androidapp.Utility.NumberUtil;

import java.util.HashMap;

/**
 * Views are kept in package-private fields so that the anonymous listeners created in onCreateView
 * can still read them after that method returns.
 */
public class BoothsDataFragment extends Fragment {

    /**
     * Booth count inputs: onCreateView fills each one from an int field on the user, and both the
     * save handler and setBoothParams parse them back with Integer.parseInt.
     */
    EditText conventionBooths;
    EditText boothsForSale;
    EditText availableArtistBooths;
    EditText availableVendorBooths;
    EditText availableSponsorBooths;
    /**
     * singleBoothSize is filled from the spinner. The artist Cost fields receive currency text
     * from NumberUtil.currencyUS when the view loads.
     */
    EditText singleBoothSize;
    EditText singleBoothCost;
    EditText singleBooth2Cost;
    EditText singleBooth2Size;
    EditText doubleBoothSize;
    EditText doubleBoothCost;
    EditText tripleBoothSize;
    EditText tripleBoothCost;
    /**
     * Vendor price inputs, loaded and saved like the artist prices but under the
     * vendor...BoothPrice keys.
     */
    EditText singleVendorBoothCost;
    EditText doubleVendorBoothCost;
    EditText tripleVendorBoothCost;
    /**
     * Vendor size and cost inputs that setBoothParams reads and setBoothData writes; the save
     * handler uses the ...VendorBoothCost fields above instead.
     */
    EditText vendorSingleBoothSize;
    EditText vendorSingleBoothCost;
    EditText vendorDoubleBoothSize;
    EditText vendorDoubleBoothCost;
    EditText vendorTripleBoothSize;
    EditText vendorTripleBoothCost;
    Button saveBtn;
    /**
     * Hosting activity cast to HomeActivity; it is the context for alerts and the spinner adapter,
     * and it is used to leave this screen.
     */
    HomeActivity mHomeActivity;
    /**
     * Drop-down whose choices come from ArtistsPerBooth; the item picked is copied as text into
     * singleBoothSize.
     */
    Spinner artistPerBoothSpinner;
    String boothSettingsId;
    boolean hasData = false;

    /**
     * Steps run in this order: bind views, load the user's values, attach watchers and listeners,
     * then show a warning alert. The text watchers are attached only after the initial setText
     * calls, so loading the stored prices does not trigger them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_booths_data, container, false);
        // The host must be an AppCompatActivity, and later a HomeActivity; otherwise these casts
        // throw ClassCastException.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView mTitle = (TextView)view.findViewById(R.id.toolbar_title_center);
        // The font is loaded from assets each time the view is created, and the centred title is
        // cleared.
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        mTitle.setTypeface(custom_font);
        mTitle.setText("");



        mHomeActivity = (HomeActivity)getActivity();
        conventionBooths = (EditText)view.findViewById(R.id.conventionBooths);
        boothsForSale = (EditText)view.findViewById(R.id.boothsForSale);
        availableArtistBooths = (EditText)view.findViewById(R.id.availableArtistBooths);
        availableVendorBooths = (EditText)view.findViewById(R.id.availableVendorBooths);
        availableSponsorBooths = (EditText)view.findViewById(R.id.availableSponsorBooths);
        singleBoothSize = (EditText)view.findViewById(R.id.singleBoothSize);
        singleBoothCost = (EditText)view.findViewById(R.id.singleBoothCost);
        doubleBoothCost = (EditText)view.findViewById(R.id.doubleBoothCost);
        tripleBoothCost = (EditText)view.findViewById(R.id.tripleBoothCost);
        singleVendorBoothCost = (EditText)view.findViewById(R.id.singleVendorBoothCost);
        doubleVendorBoothCost = (EditText)view.findViewById(R.id.doubleVendorBoothCost);
        tripleVendorBoothCost = (EditText)view.findViewById(R.id.tripleVendorBoothCost);

        artistPerBoothSpinner = (Spinner)view.findViewById(R.id.artistPerBoothSpinner);

        ArrayAdapter<String> aBooths = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, ArtistsPerBooth.initArtistsPerBooth());
        aBooths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        artistPerBoothSpinner.setAdapter(aBooths);

        // The size field is filled from the spinner instead of the keyboard
        singleBoothSize.setFocusable(false);
        singleBoothSize.setFocusableInTouchMode(false);
        // Tapping the read-only field opens the spinner's list. The selection listener is set
        // again on each tap, replacing the previous one, and is in place before the user picks,
        // because performClick only shows the list. A Spinner reports a pick only when the
        // selection changes, so choosing the item that is already selected leaves the field as it
        // is.
        singleBoothSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistPerBoothSpinner.performClick();
                artistPerBoothSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                               long id) {
                        // The item at position 0 never writes into the field, so picking it keeps
                        // the current size.
                        if (pos==0)
                            return;
                        singleBoothSize.setText(parent.getSelectedItem().toString());
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
        // ParseObject.getInt yields 0 for a key that is not set, so a user without booth data sees
        // 0 in each count field.
        ParseUser current_user = (ParseUser) GlobalVariables.current_user;

        conventionBooths.setText(current_user.getInt("conventionBooths")+"");
        boothsForSale.setText(current_user.getInt("boothForSale")+"");
        availableArtistBooths.setText(current_user.getInt("artistBooth") + "");
        availableVendorBooths.setText(current_user.getInt("vendorBooth")+"");
        availableSponsorBooths.setText(current_user.getInt("sponsorBooth")+"");
        // The stored artistPerBooth count goes straight into the size field; the spinner is
        // consulted only on tap.
        singleBoothSize.setText(current_user.getInt("artistPerBooth")+"");
        // Prices are read as Numbers and shown through NumberUtil.currencyUS, while counts are
        // shown as plain integers.
        singleBoothCost.setText(NumberUtil.currencyUS(current_user.getNumber("artistSingleBoothPrice")));
        doubleBoothCost.setText(NumberUtil.currencyUS(current_user.getNumber("artistDoubleBoothPrice")));
        tripleBoothCost.setText(NumberUtil.currencyUS(current_user.getNumber("artistTripleBoothPrice")));
        singleVendorBoothCost.setText(NumberUtil.currencyUS(current_user.getNumber("vendorSingleBoothPrice")));
        doubleVendorBoothCost.setText(NumberUtil.currencyUS(current_user.getNumber("vendorDoubleBoothPrice")));
        tripleVendorBoothCost.setText(NumberUtil.currencyUS(current_user.getNumber("vendorTripleBoothPrice")));

        singleBoothCost.addTextChangedListener(new MoneyTextWatcher(singleBoothCost));
        doubleBoothCost.addTextChangedListener(new MoneyTextWatcher(doubleBoothCost));
        tripleBoothCost.addTextChangedListener(new MoneyTextWatcher(tripleBoothCost));
        singleVendorBoothCost.addTextChangedListener(new MoneyTextWatcher(singleVendorBoothCost));
        doubleVendorBoothCost.addTextChangedListener(new MoneyTextWatcher(doubleVendorBoothCost));
        tripleVendorBoothCost.addTextChangedListener(new MoneyTextWatcher(tripleVendorBoothCost));

        saveBtn =  (Button)view.findViewById(R.id.save_btn);
        ImageButton backBtn = (ImageButton)view.findViewById(R.id.back_button);
        mHomeActivity  = (HomeActivity) getActivity();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a new BoothsDataFragment instance, not this one, to
                // HomeActivity.removefragmentBackStack.
                mHomeActivity.removefragmentBackStack(new BoothsDataFragment());
            }
        });
        getBoothSettings();


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is read as text first, so the emptiness check below can cover all
                // twelve before any of them is parsed.
                String conventionBoothsText = conventionBooths.getText().toString();
                String boothsForSaleText = boothsForSale.getText().toString();
                String artistBoothsText = availableArtistBooths.getText().toString();
                String vendorBoothsText = availableVendorBooths.getText().toString();
                String sponsorBoothsText = availableSponsorBooths.getText().toString();
                String artistPerBoothText = singleBoothSize.getText().toString();
                String singleBoothCostText = singleBoothCost.getText().toString();
                String doubleBoothCostText = doubleBoothCost.getText().toString();
                String tripleBoothCostText = tripleBoothCost.getText().toString();
                String singleVendorCostText = singleVendorBoothCost.getText().toString();
                String doubleVendorCostText = doubleVendorBoothCost.getText().toString();
                String tripleVendorCostText = tripleVendorBoothCost.getText().toString();



                // Only empty fields are rejected here. Counts are then parsed with
                // Integer.parseInt, which throws NumberFormatException for text that is not a
                // whole number within int range.
                if (conventionBoothsText.isEmpty() || boothsForSaleText.isEmpty() || artistBoothsText.isEmpty() || vendorBoothsText.isEmpty() || sponsorBoothsText.isEmpty() || artistPerBoothText.isEmpty() || singleBoothCostText.isEmpty() || doubleBoothCostText.isEmpty() || tripleBoothCostText.isEmpty()
                        || singleVendorCostText.isEmpty() || doubleVendorCostText.isEmpty() || tripleVendorCostText.isEmpty()) {


                    Alerts.simple(mHomeActivity, "Alert", "All fields are required.", "OK");
                } else {

                    // Values are put one at a time onto the shared user object in memory, so a
                    // parse failure partway through leaves the earlier keys already changed.
                    // Nothing reaches the server until saveInBackground.
                    GlobalVariables.current_user.put("conventionBooths", Integer.parseInt(conventionBoothsText));
                    GlobalVariables.current_user.put("boothForSale", Integer.parseInt(boothsForSaleText));
                    GlobalVariables.current_user.put("artistBooth", Integer.parseInt(artistBoothsText));
                    GlobalVariables.current_user.put("vendorBooth", Integer.parseInt(vendorBoothsText));
                    GlobalVariables.current_user.put("sponsorBooth", Integer.parseInt(sponsorBoothsText));
                    GlobalVariables.current_user.put("artistPerBooth", Integer.parseInt(artistPerBoothText));
                    GlobalVariables.current_user.put("artistSingleBoothPrice", NumberUtil.getDoubleFromString(singleBoothCostText));
                    GlobalVariables.current_user.put("artistDoubleBoothPrice", NumberUtil.getDoubleFromString(doubleBoothCostText));
                    GlobalVariables.current_user.put("artistTripleBoothPrice", NumberUtil.getDoubleFromString(tripleBoothCostText));
                    GlobalVariables.current_user.put("vendorSingleBoothPrice", NumberUtil.getDoubleFromString(singleVendorCostText));
                    GlobalVariables.current_user.put("vendorDoubleBoothPrice", NumberUtil.getDoubleFromString(doubleVendorCostText));
                    GlobalVariables.current_user.put("vendorTripleBoothPrice", NumberUtil.getDoubleFromString(tripleVendorCostText));

                    // Saves asynchronously, and only a successful save (e == null) leaves this
                    // screen. On failure no message is shown, and the form stays open with the new
                    // values still on the user object.
                    GlobalVariables.current_user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                mHomeActivity.removefragmentBackStack(new BoothsDataFragment());
                            }
                        }
                    });

                }

            }
        });
        // Shown each time the view is created, right after the listeners are wired, whether or not
        // anything is edited.
        Alerts.simple(mHomeActivity, "Alert", "Any changes may affect the Convention report.", "OK");

        return view;
    }

    /**
     * Builds a request map from the form: the five counts as Integers, one nested map per booth
     * kind holding a String size and a double cost, and the convention's object id. Empty count
     * text makes Integer.parseInt throw NumberFormatException before any map is returned.
     */
    public HashMap<String, Object> setBoothParams() {

        HashMap<String, Object> params  = new HashMap<>();
        // Each of the seven booth kinds gets its own {size, cost} map, stored in params under a
        // key with the same name as the variable.
        HashMap<String, Object> singleBooth = new HashMap<>();
        HashMap<String, Object> singleBooth2 = new HashMap<>();
        HashMap<String, Object> doubleBooth = new HashMap<>();
        HashMap<String, Object> tripleBooth = new HashMap<>();
        HashMap<String, Object> vendorSingleBooth = new HashMap<>();
        HashMap<String, Object> vendorDoubleBooth = new HashMap<>();
        HashMap<String, Object> vendorTripleBooth = new HashMap<>();

        // The size is kept as the field's raw text, unlike the counts below, which are parsed to
        // ints.
        singleBooth.put("size", singleBoothSize.getText().toString());
        // Cost fields carry currency-formatted text, converted as the save button does.
        singleBooth.put("cost", NumberUtil.getDoubleFromString(singleBoothCost.getText().toString()));

        singleBooth2.put("size", singleBooth2Size.getText().toString());
        singleBooth2.put("cost", NumberUtil.getDoubleFromString(singleBooth2Cost.getText().toString()));

        doubleBooth.put("size", doubleBoothSize.getText().toString());
        doubleBooth.put("cost", NumberUtil.getDoubleFromString(doubleBoothCost.getText().toString()));

        tripleBooth.put("size", tripleBoothSize.getText().toString());
        tripleBooth.put("cost", NumberUtil.getDoubleFromString(tripleBoothCost.getText().toString()));

        vendorSingleBooth.put("size", vendorSingleBoothSize.getText().toString());
        vendorSingleBooth.put("cost", NumberUtil.getDoubleFromString(vendorSingleBoothCost.getText().toString()));

        vendorDoubleBooth.put("size", vendorDoubleBoothSize.getText().toString());
        vendorDoubleBooth.put("cost", NumberUtil.getDoubleFromString(vendorDoubleBoothCost.getText().toString()));

        vendorTripleBooth.put("size", vendorTripleBoothSize.getText().toString());
        vendorTripleBooth.put("cost", NumberUtil.getDoubleFromString(vendorTripleBoothCost.getText().toString()));

        // For example, a field showing "40" is stored as Integer 40 under conventionBooths.
        params.put("conventionBooths", Integer.parseInt(conventionBooths.getText().toString()));
        params.put("boothForSale", Integer.parseInt(boothsForSale.getText().toString()));
        params.put("artistBooth", Integer.parseInt(availableArtistBooths.getText().toString()));
        params.put("vendorBooth", Integer.parseInt(availableVendorBooths.getText().toString()));
        params.put("sponsorBooth", Integer.parseInt(availableSponsorBooths.getText().toString()));
        params.put("singleBooth", singleBooth);
        params.put("singleBooth2", singleBooth2);
        params.put("doubleBooth", doubleBooth);
        params.put("tripleBooth", tripleBooth);
        params.put("vendorSingleBooth", vendorSingleBooth);
        params.put("vendorDoubleBooth", vendorDoubleBooth);
        params.put("vendorTripleBooth", vendorTripleBooth);
        // GlobalVariables.conventionObject must be set before this is called. Its getObjectId is
        // null until that object has been saved once.
        params.put("conventionId", GlobalVariables.conventionObject.getObjectId());

        return params;
    }

    public void getBoothSettings() {

    }

    /**
     * Fills the form from an object with the same keys that setBoothParams produces, reading each
     * booth kind as a HashMap with size and cost entries. Values are shown through toString, so a
     * cost stored as 25.0 appears as "25.0" rather than in the currency form onCreateView uses. A
     * key that is not set makes get return null, and the toString call then throws
     * NullPointerException.
     */
    public void setBoothData(ParseObject data) {

        conventionBooths.setText(data.get("conventionBooths").toString());
        boothsForSale.setText(data.get("boothForSale").toString());
        availableArtistBooths.setText(data.get("artistBooth").toString());
        availableVendorBooths.setText(data.get("vendorBooth").toString());
        availableSponsorBooths.setText(data.get("sponsorBooth").toString());
        // The cast is unchecked, so a nested value that is not a HashMap throws ClassCastException
        // here.
        singleBoothSize.setText(((HashMap<String, Object>)data.get("singleBooth")).get("size").toString());
        singleBoothCost.setText(((HashMap<String, Object>)data.get("singleBooth")).get("cost").toString());
        singleBooth2Size.setText(((HashMap<String, Object>)data.get("singleBooth2")).get("size").toString());
        singleBooth2Cost.setText(((HashMap<String, Object>)data.get("singleBooth2")).get("cost").toString());
        doubleBoothSize.setText(((HashMap<String, Object>)data.get("doubleBooth")).get("size").toString());
        doubleBoothCost.setText(((HashMap<String, Object>)data.get("doubleBooth")).get("cost").toString());
        tripleBoothSize.setText(((HashMap<String, Object>)data.get("tripleBooth")).get("size").toString());
        tripleBoothCost.setText(((HashMap<String, Object>) data.get("tripleBooth")).get("cost").toString());
        vendorSingleBoothSize.setText(((HashMap<String, Object>) data.get("vendorSingleBooth")).get("size").toString());
        vendorSingleBoothCost.setText(((HashMap<String, Object>) data.get("vendorSingleBooth")).get("cost").toString());
        vendorDoubleBoothSize.setText(((HashMap<String, Object>)data.get("vendorDoubleBooth")).get("size").toString());
        vendorDoubleBoothCost.setText(((HashMap<String, Object>) data.get("vendorDoubleBooth")).get("cost").toString());
        vendorTripleBoothSize.setText(((HashMap<String, Object>)data.get("vendorTripleBooth")).get("size").toString());
        vendorTripleBoothCost.setText(((HashMap<String, Object>)data.get("vendorTripleBooth")).get("cost").toString());

    }

}
