/*
 * Lists the requests returned by the getArtistRequests cloud function: onCreateView sets up the
 * toolbar and a RecyclerView with a RequestAdapter, then starts the call and fills the adapter
 * when the result arrives. The back button removes this fragment and pops the back stack, and
 * onResume clears the request values other screens leave in GlobalVariables.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.RequestAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class AppointmentRequestFragment extends Fragment
{
    HomeActivity mHomeActivity;
    /**
     * Sent empty with the cloud call; nothing here adds entries.
     */
    HashMap<String, Object> params = new HashMap<>();
    RequestAdapter mRequestAdapter;
    ArrayList<ParseObject> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_appointment_request, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView textView = rootView.findViewById(R.id.toolbar_title_center);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        textView.setTypeface(typeface);
        textView.setText("Appointments");

        RecyclerView recyclerView = rootView.findViewById(R.id.appointment_request_recycler);

        // Built before any data is loaded; the cloud callback fills it later through setData.
        mRequestAdapter = new RequestAdapter(getActivity(), mList);
        recyclerView.setAdapter(mRequestAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ParseCloud.callFunctionInBackground("getArtistRequests", params, new FunctionCallback<ArrayList<ParseObject>>()
        {
            public void done(ArrayList<ParseObject> list, ParseException e)
            {
                if (e == null)
                {
                    // mList keeps the latest loaded list, while the adapter received the field's
                    // earlier value at construction.
                    mList = list;
                    mRequestAdapter.setData(list);
                }
                else
                {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        mHomeActivity = (HomeActivity) getActivity();
        ImageButton backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Removes this fragment in a transaction, then pops the back stack so the previous
                // screen returns.
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(AppointmentRequestFragment.this);
                ft.commit();
                fm.popBackStack();
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resets the shared request values each time this list shows, so values left from a visit
        // to another screen do not carry over.
        GlobalVariables.requestAppointment = null;
        GlobalVariables.requestFulfilled = null;
        GlobalVariables.requestConfirmed = false;
    }
}
