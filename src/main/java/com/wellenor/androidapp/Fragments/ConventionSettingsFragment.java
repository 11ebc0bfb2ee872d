/*
 * Settings menu for a convention. Five buttons each push a freshly created fragment (booth
 * requests, booth data, reports, manual booth entry, client list) through
 * HomeActivity.loadfragmentBackStack, and a back button calls removefragmentBackStack. The
 * fragment holds no state beyond its view references.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;

public class ConventionSettingsFragment extends Fragment {
    Button manualEntry, boothRequest, boothData, reports, contactList;


    public ConventionSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_convention_settings, container, false);


        // The toolbar becomes the action bar, which needs an AppCompatActivity host.
        final Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        TextView mainTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        mainTitle.setTypeface(custom_font);
        mainTitle.setText("Settings");

        ImageButton mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        // The host must be a HomeActivity; the final local is captured by every click handler
        // below.
        final HomeActivity mHomeActivity = (HomeActivity) getActivity();
        // The back button is made visible explicitly here.
        mBackButton.setVisibility(View.VISIBLE);

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.removefragmentBackStack(new ConventionSettingsFragment());

            }
        });

        boothRequest = (Button) view.findViewById(R.id.booth_request);
        boothData = (Button) view.findViewById(R.id.booth_data);
        reports = (Button) view.findViewById(R.id.reports);
        manualEntry = (Button) view.findViewById(R.id.manual_entry);
        contactList = (Button)view.findViewById(R.id.contact_list);

        // A new fragment is created on every tap, so repeated taps each push a separate instance.
        boothRequest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new BoothsRequestFragment());
            }
        });
        boothData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new BoothsDataFragment());
            }
        });
        reports.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new ConventionReportsFragment());
            }
        });
        manualEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new BoothManualEntryFragment());
            }
        });

        contactList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new ClientListFragment());
            }
        });



        return view;

    }

}
