/*
 * Lists clients returned by the "getClients" cloud function in a vertical RecyclerView. The
 * request sends the current account type, and the status filter depends on it: convention accounts
 * ask for "BoothPaid" and all other accounts ask for "Appointment". The adapter starts on an empty
 * list and receives the response list when the call succeeds. On failure the error message is only
 * logged and the list stays empty.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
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
import com.wellenor.androidapp.Adapters.ClientListAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientListFragment extends Fragment {

    HomeActivity mHomeActivity;
    RecyclerView recyclerView;
    /**
     * Starts as an empty list so the adapter has non-null data before the response; it is then
     * replaced by the list the cloud function returns.
     */
    List<ParseObject> mList = new ArrayList<>();
    ClientListAdapter clientListAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clientlist, container, false);


        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView toolbar_title_center = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf");
        toolbar_title_center.setTypeface(myFont);
        toolbar_title_center.setText("Client List");

        mHomeActivity = (HomeActivity) getActivity();
        final ImageButton back_button = (ImageButton) view.findViewById(R.id.back_button);
        recyclerView = view.findViewById(R.id.client_list);
        clientListAdapter = new ClientListAdapter(mHomeActivity,mList);
        recyclerView.setAdapter(clientListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this same instance to removefragmentBackStack.
                mHomeActivity.removefragmentBackStack(ClientListFragment.this);
            }
        });

        // The request starts on every view creation, so coming back to the screen fetches the list
        // again.
        getClients();

        return view;
    }



    private void getClients(){


        HashMap<String, Object> params = new HashMap<String, Object>();

        // GlobalVariables.accountType must be non-null, because contentEquals is called on it;
        // only the exact string "convention" selects the booth filter.
        if(GlobalVariables.accountType.contentEquals("convention")){
            params.put("accountType", GlobalVariables.accountType);
            params.put("status", "BoothPaid");
        }
        else {
            params.put("accountType", GlobalVariables.accountType);
            params.put("status", "Appointment");
        }

        ParseCloud.callFunctionInBackground("getClients", params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> appointments, ParseException e) {
                if (e == null) {

                    // The field and the adapter end up holding the same response list.
                    mList = appointments;
                    clientListAdapter.setData(appointments);

                } else {
                    Log.wtf("clientlist Error", "" + e.getMessage());
                }
            }
        });
    }





}
