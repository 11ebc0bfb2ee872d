/*
 * Shows the artists of the convention held in GlobalVariables.current_object in a vertical list,
 * with a back button that asks HomeActivity to pop the back stack. onCreateView builds the adapter
 * from whatever mList holds. Every onResume, which runs after that, asks the getConventionLineup
 * cloud function for the lineup users and hands them to the same adapter through setData.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.BoothRequestLineupAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.HashMap;
import java.util.List;

public class ArtistLineupFragment extends Fragment
{

    HomeActivity mHomeActivity;
    View view;
    RecyclerView recyclerView;
    BoothRequestLineupAdapter adapter;
    /**
     * Holds the last fetched lineup and is only assigned in the getLineup callback, so a freshly
     * created fragment starts with it null.
     */
    List<ParseUser> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v=inflater.inflate(R.layout.fragment_artist_lineup, container, false);
        mHomeActivity=(HomeActivity)getActivity();
        TextView title=(TextView)v.findViewById(R.id.toolbar_title_center);
        Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf");
        title.setTypeface(face);
        title.setText("Artist Lineup");
        ImageButton backButton=(ImageButton)v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mHomeActivity.removefragmentBackStack(new ArtistLineupFragment());
            }
        });
        recyclerView=(RecyclerView)v.findViewById(R.id.lineup_recycler);
        // The adapter has to exist before onResume runs getLineup, because the callback only calls
        // setData on it and never creates one.
        showLineUp();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        getLineup();
    }

    private void showLineUp()
    {
        adapter=new BoothRequestLineupAdapter(mHomeActivity,mList,null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));
    }

    private void getLineup() {
        HashMap<String, Object> params = new HashMap<>();
        // current_object must be set before this fragment resumes, since its object id is the only
        // parameter sent to the cloud function.
        params.put("conventionId", GlobalVariables.current_object.getObjectId());

        ParseCloud.callFunctionInBackground("getConventionLineup",params, new FunctionCallback<List<ParseUser>>() {
            @Override
            public void done(List<ParseUser> list, ParseException e) {
                if (e == null)
                {
                    mList=list;
                    adapter.setData(mList);

                } else
                    {
                    // On failure the message is only logged, and the adapter keeps whatever rows
                    // it showed before.
                    Log.wtf("clientlist Error", ""+e.getMessage());
                }
            }
        });
    }

}
