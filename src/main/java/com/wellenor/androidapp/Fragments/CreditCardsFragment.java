/*
 * Shows the current user's saved cards in a vertical list, with a toolbar button that opens
 * CreditCardFragment to add a card. The list comes from the getStripeUserCards cloud function each
 * time the fragment resumes, so coming back from the add screen fetches it again. Each reply
 * replaces the cards field and is pushed into the adapter built in onCreateView.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.CreditCardAdapter;
import com.wellenor.androidapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CreditCardsFragment extends Fragment {

    HomeActivity mHomeActivity;

    RecyclerView recyclerView;

    /**
     * Assigned only in the fetch callback. It is therefore null when the adapter is first built,
     * and the real data reaches the adapter through setData.
     */
    ArrayList<HashMap> cards;

    CreditCardAdapter creditCardAdapter;

    public CreditCardsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_creditcards, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView title = (TextView) v.findViewById(R.id.toolbar_title_center);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(type);
        title.setText("CreditCards");

        mHomeActivity = (HomeActivity) getActivity();

        ImageButton backButton = (ImageButton) v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.removefragmentBackStack(new CreditCardsFragment());
            }
        });

        final ImageButton rightButton = (ImageButton) v.findViewById(R.id.right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add-card form on the back stack; once that form is popped, onResume
                // runs here again and reloads the list.
                mHomeActivity.loadfragmentBackStack(new CreditCardFragment());
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        creditCardAdapter = new CreditCardAdapter(mHomeActivity, cards);
        recyclerView.setAdapter(creditCardAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView, so creditCardAdapter already exists by the time the
        // callback uses it.
        getCreditCards();
    }

    private void getCreditCards() {

        // Sent empty: the cloud function gets no arguments from the client.
        HashMap<String, Object> params = new HashMap<String, Object>();

        ParseCloud.callFunctionInBackground("getStripeUserCards", params, new FunctionCallback<ArrayList<HashMap>>() {
            @Override
            public void done(ArrayList<HashMap> list, ParseException e) {
                // On failure the error is only logged, and the list keeps whatever it showed last.
                if (e == null) {
                    Log.wtf("object size", "" + list.size());
                    Log.wtf("creditcards", list.toString());

                    // The whole list is replaced rather than merged, so the screen shows exactly
                    // the latest reply.
                    cards = list;

                    creditCardAdapter.setData(cards);

                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }

}
