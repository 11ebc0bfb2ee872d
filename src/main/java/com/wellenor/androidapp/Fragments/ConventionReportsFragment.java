/*
 * Read-only report screen: seven disabled EditTexts show convention totals from four Parse cloud
 * functions, all called with an empty parameter map. Each callback stores its numbers in fields
 * and calls updateUI, which rewrites all seven fields from the current values. Until a call
 * answers, its fields show the 0 defaults, and a failed call is ignored, leaving those defaults in
 * place.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.NumberUtil;

import java.util.HashMap;

public class ConventionReportsFragment extends Fragment {
    EditText goinsClick, totalAttendingArtists, artistBoothSold, vendorBoothSold, artistBoothIncome, vendorBoothIncome, totalIncome;
    /**
     * Zero defaults are what updateUI shows for any call that has not answered or that failed.
     */
    Integer goins = 0;
    Integer totalAttending = 0;
    Integer artistSold = 0;
    Integer vendorSold = 0;
    Double artistIncome = 0.00;
    Double vendorIncome = 0.00;
    Double total = 0.00;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_convention_reports, container, false);

        final Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        TextView mainTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        mainTitle.setTypeface(custom_font);
        mainTitle.setText("Reports");


        ImageButton mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        final HomeActivity mHomeActivity = (HomeActivity) getActivity();

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.removefragmentBackStack(new ConventionReportsFragment());
            }
        });

        goinsClick = (EditText) view.findViewById(R.id.goinsClick);
        totalAttendingArtists = (EditText) view.findViewById(R.id.totalAttendingArtists);
        artistBoothSold = (EditText) view.findViewById(R.id.artistBoothSold);
        vendorBoothSold = (EditText) view.findViewById(R.id.vendorBoothSold);
        artistBoothIncome = (EditText) view.findViewById(R.id.artistBoothIncome);
        vendorBoothIncome = (EditText) view.findViewById(R.id.vendorBoothIncome);
        totalIncome = (EditText) view.findViewById(R.id.totalIncome);


        // Every field is disabled so the screen only displays values and cannot be edited.
        goinsClick.setEnabled(false);
        totalAttendingArtists.setEnabled(false);
        artistBoothSold.setEnabled(false);
        vendorBoothSold.setEnabled(false);
        artistBoothIncome.setEnabled(false);
        vendorBoothIncome.setEnabled(false);
        totalIncome.setEnabled(false);

        // Starts the background calls after the views are bound, so their callbacks always find
        // the fields set.
        reports();
        return view;
    }

    /**
     * Counts print as plain integers; money goes through NumberUtil.currencyUS. The total is
     * summed at render time, so 150.0 artist plus 75.5 vendor gives 225.5 passed to currencyUS.
     */
    private void updateUI(){

        goinsClick.setText(goins + "");
        totalAttendingArtists.setText(totalAttending + "");
        artistBoothSold.setText(artistSold + "");
        vendorBoothSold.setText(vendorSold + "");
        artistBoothIncome.setText(NumberUtil.currencyUS(artistIncome));
        vendorBoothIncome.setText(NumberUtil.currencyUS(vendorIncome));
        totalIncome.setText(NumberUtil.currencyUS(artistIncome + vendorIncome));
    }

    private void reports(){

        // One empty map is shared by all four calls; nothing from this fragment is sent.
        HashMap<String,Object> params = new HashMap<String, Object>();

        ParseCloud.callFunctionInBackground("getConventionGoings", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if(e == null){
                    // The count must come back as an Integer or this cast throws.
                    goins = (Integer)map.get("count");
                    updateUI();
                }
            }
        });

        ParseCloud.callFunctionInBackground("getConventionLineupArtists", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if(e == null){
                    totalAttending = (Integer) map.get("lineupCount");
                    updateUI();
                }
            }
        });

        ParseCloud.callFunctionInBackground("getConventionVendorPaidBoothData", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if(e == null){
                    vendorSold = (Integer) map.get("vendorPaidBoothCount");
                    // Incomes are read as Number and converted, so whole or decimal server values
                    // both work; the booth counts are cast to Integer directly.
                    vendorIncome = ((Number) map.get("vendorPaidBoothIncome")).doubleValue();
                    updateUI();
                }
            }
        });

        ParseCloud.callFunctionInBackground("getConventionArtistPaidBoothData", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if(e == null){
                    artistSold = (Integer) map.get("artistPaidBoothCount");
                    artistIncome = ((Number) map.get("artistPaidBoothIncome")).doubleValue();
                    updateUI();
                }
            }
        });

    }
}
