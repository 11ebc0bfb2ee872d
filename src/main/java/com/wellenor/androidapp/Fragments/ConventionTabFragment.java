/*
 * Lists conventions returned by the Parse cloud function getConventionsNew in a RecyclerView and
 * lets the user narrow them by country and month. onCreateView shows a progress dialog, builds
 * both filter spinners, and starts two background calls. The first is an unfiltered
 * getConventionsNew whose result goes to the adapter's setData. The second is getGoings, whose
 * string list goes to setGoing and whose callback dismisses the dialog. Each filter button opens
 * its spinner; picking an item copies its text onto the button and calls getConventions, which
 * rebuilds the filter from both button labels and reloads the list.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Adapters.ConventionAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Countries;
import com.wellenor.androidapp.Utility.Months;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ConventionTabFragment extends Fragment {

    Button countries, months;
    ArrayList<String> item_months = new ArrayList<>();
    Spinner countriesSpinner, monthsSpinner;
    ArrayList<ParseObject> mList;
    ConventionAdapter mConventionAdapter;
    SpinnerDialog spinnerDialog;
    /**
     * Empty parameters for the first getConventionsNew call, so the initial load asks for
     * conventions with no country or month filter.
     */
    HashMap<String, Object> hm = new HashMap<>();
    /**
     * Empty parameters sent with the getGoings call.
     */
    HashMap<String, Object> params = new HashMap<>();
    ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_convention_tab, container, false);

        countries = (Button) view.findViewById(R.id.country);
        months = (Button) view.findViewById(R.id.month);
        countriesSpinner = (Spinner) view.findViewById(R.id.countrySpinner);
        monthsSpinner = (Spinner) view.findViewById(R.id.monthSpinner);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading Data");
        // The conventions call never touches this dialog; it stays up until the getGoings callback
        // dismisses it.
        mProgressDialog.show();



        //Countries spinner
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, Countries.initCountries2());
        countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner holds the country choices, but the user reaches it through the countries
        // button rather than by tapping it directly.
        countriesSpinner.setAdapter(countriesAdapter);

        //Months spinner
        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, Months.initMonths2());
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthsSpinner.setAdapter(monthsAdapter);

        months.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Opens the month dropdown from code. The selection listener is attached
                        // again on each tap and replaces the previous one.
                        monthsSpinner.performClick();

                        monthsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The button label is the only record of the chosen month;
                                // getConventions reads it back as the month filter.
                                months.setText(parent.getSelectedItem().toString());
                                getConventions();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
        });

        countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the month button: open the dropdown, then attach a listener that
                // labels the button and reloads the list.
                countriesSpinner.performClick();

                    countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            countries.setText(parent.getSelectedItem().toString());
                            getConventions();
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
            }
        });


        RecyclerView rv = (RecyclerView) view.findViewById(R.id.convention_item_recycler);
        // The adapter exists before any data arrives. setData and setGoing fill it later from the
        // two callbacks, in whichever order they finish.
        mConventionAdapter = new ConventionAdapter(getActivity(), mList);
        rv.setAdapter(mConventionAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        rv.setNestedScrollingEnabled(false);

        // On success the result replaces the adapter's data; on error the message is only logged
        // and the list stays as it was.
        ParseCloud.callFunctionInBackground("getConventionsNew", hm, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> conventions, ParseException e) {
                if (e == null) {
                    mConventionAdapter.setData(conventions);
                } else {
                    Log.wtf("Error","" +e.getMessage());
                }
            }
        });

        ParseCloud.callFunctionInBackground("getGoings", params, new FunctionCallback<ArrayList<String>>() {
            public void done(ArrayList<String> goings, ParseException e) {
                if (e == null) {
                    mConventionAdapter.setGoing(goings);
                    // The dialog is dismissed in both branches, so a failed getGoings call does
                    // not leave it on screen.
                    mProgressDialog.dismiss();
                    Log.wtf("going ARG", "" + goings.size());

                } else {
                    Log.wtf("Error", "" + e.getMessage());
                    mProgressDialog.dismiss();
                }
            }
        });

        return view;
    }

    public void openSpinner (final Button button, ArrayList<String> list, String message){
        spinnerDialog = new SpinnerDialog(getActivity(), list, message);
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                button.setText(item);
            }
        });
        spinnerDialog.showSpinerDialog();
    }

    /**
     * Reads the current filter from the two button labels rather than from the spinners, turns it
     * into cloud parameters, and reloads the list. A label that is empty, "All" or the prompt text
     * adds no key, so that dimension is left unfiltered.
     */
    public void getConventions(){
        String mcountry, mmonth;

        mcountry = countries.getText().toString();
        mmonth = months.getText().toString();

        HashMap<String, Object> mparams = new HashMap<>();

        if(!mcountry.isEmpty() && !mcountry.contentEquals("All") && !mcountry.contentEquals("Select Country"))
            mparams.put("country",mcountry);
        if(!mmonth.isEmpty() && !mmonth.contentEquals("All") && !mmonth.contentEquals("Select Month")) {

            // Months are sent zero-based. For example, country "France" with month "March" gives
            // {country=France, month=2}. Text that matches none of the twelve names adds no month
            // key.
            if(mmonth.contentEquals("January")) mparams.put("month",0);
            else if(mmonth.contentEquals("February")) mparams.put("month",1);
            else if(mmonth.contentEquals("March")) mparams.put("month",2);
            else if(mmonth.contentEquals("April")) mparams.put("month",3);
            else if(mmonth.contentEquals("May")) mparams.put("month",4);
            else if(mmonth.contentEquals("June")) mparams.put("month",5);
            else if(mmonth.contentEquals("July")) mparams.put("month",6);
            else if(mmonth.contentEquals("August")) mparams.put("month",7);
            else if(mmonth.contentEquals("September")) mparams.put("month",8);
            else if(mmonth.contentEquals("October")) mparams.put("month",9);
            else if(mmonth.contentEquals("November")) mparams.put("month",10);
            else if(mmonth.contentEquals("December")) mparams.put("month",11);
        }

        Log.wtf("conventions filter", mparams.toString());

        // Uses the same cloud function as the initial load. On success the new list replaces the
        // adapter data; on error it is logged and the current list stays.
        ParseCloud.callFunctionInBackground("getConventionsNew", mparams, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> conventions, ParseException e) {
                if (e == null) {
                    mConventionAdapter.setData(conventions);
                } else {
                    Log.wtf("Error","" +e.getMessage());
                }
            }
        });

    }

}
