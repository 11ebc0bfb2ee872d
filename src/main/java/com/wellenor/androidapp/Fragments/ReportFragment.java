/*
 * Builds the Reports screen and fills four counters from a single cloud call started when the view
 * is created. onCreateView inflates and wires the layout, keeps the four TextViews in fields, and
 * then calls reports(). The call's callback writes into those fields, so they must be found before
 * the call is made.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.NumberUtil;

import java.util.HashMap;

/**
 * An artist's read-only reports, opened from Settings: requests received, appointments booked,
 * clients and deposit income, from the getArtistReports cloud function (the artist is the
 * logged-in user, as ConventionReportsFragment does for a convention).
 */
public class ReportFragment extends Fragment {

    /**
     * Set in onCreateView. The back button and the cloud callback both use these fields later.
     */
    HomeActivity mHomeActivity;
    TextView requestsCount, appointmentsCount, clientsCount, depositIncome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_report, container, false);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        TextView mainTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        mainTitle.setTypeface(custom_font);
        mainTitle.setText("Reports");

        mHomeActivity = (HomeActivity) getActivity();

        ImageButton mBackButton = (ImageButton) view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this instance rather than a new fragment, so the screen that is showing
                // is the one removed.
                mHomeActivity.removefragmentBackStack(ReportFragment.this);
            }
        });

        requestsCount = (TextView) view.findViewById(R.id.requests_count);
        appointmentsCount = (TextView) view.findViewById(R.id.appointments_count);
        clientsCount = (TextView) view.findViewById(R.id.clients_count);
        depositIncome = (TextView) view.findViewById(R.id.deposit_income);

        reports();
        return view;
    }

    private void reports(){

        // Sends an empty parameter map. The reply is read as a map keyed by the four counter
        // names.
        ParseCloud.callFunctionInBackground("getArtistReports", new HashMap<String, Object>(), new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if (e == null) {
                    // String.valueOf turns a missing key into the text "null" instead of throwing.
                    requestsCount.setText(String.valueOf(map.get("requestsCount")));
                    appointmentsCount.setText(String.valueOf(map.get("appointmentsCount")));
                    clientsCount.setText(String.valueOf(map.get("clientsCount")));
                    // The value is cast to Number before formatting. A value of any other type
                    // would throw ClassCastException inside the callback.
                    depositIncome.setText(NumberUtil.currencyUS((Number) map.get("depositIncome")));
                } else {
                    // On failure nothing is written, so the counters keep the text the layout gave
                    // them.
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
