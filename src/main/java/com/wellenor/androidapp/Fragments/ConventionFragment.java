/*
 * Shows a two-button tab bar and swaps the child fragment inside R.id.convention_container. The
 * feed fragment is loaded as soon as the view is built. The first button reloads the feed, and the
 * second loads ConventionTabFragment. Each tap restyles both buttons so only the tapped one looks
 * selected, then loads a new child instance through loadfragment.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellenor.androidapp.R;

public class ConventionFragment extends Fragment {

    /**
     * Looked up in onCreateView; the click listeners restyle both buttons.
     */
    Button convention_tab;
    Button convention_feed_tab;
    public ConventionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_convention, container, false);


        // The action bar title is hidden, so the centered TextView below is the only title shown.
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(myToolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);


        TextView textView = (TextView) view.findViewById(R.id.toolbar_title_center);

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Quicksand-Regular.ttf");

        textView.setTypeface(typeface);
        textView.setText("Conventions");


        // Loaded before the listeners are set, so the container is never left empty; each view
        // creation adds a fresh feed child.
        loadfragment(new ConventionFeedFragment());

        convention_tab=(Button)view.findViewById(R.id.convention_tab);
        convention_feed_tab=(Button)view.findViewById(R.id.convention_feed_tab);

        // This button loads the feed fragment. It takes the accent color and the selected left
        // background, and the other button is set unselected.
        convention_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                convention_feed_tab.setTextColor(getResources().getColor(R.color.light_white));
                convention_tab.setTextColor(getResources().getColor(R.color.colorAccent));

                convention_tab.setBackgroundResource(R.drawable.left_round_corner_selected);
                convention_feed_tab.setBackgroundResource(R.drawable.right_round_corner_unselected);

                // A new instance is made even if the feed is already shown, so both of its cloud
                // requests run again.
                loadfragment(new ConventionFeedFragment());

            }
        });

        // This button loads ConventionTabFragment and takes the selected right-side style.
        convention_feed_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                convention_feed_tab.setTextColor(getResources().getColor(R.color.colorAccent));
                convention_tab.setTextColor(getResources().getColor(R.color.light_white));

                convention_tab.setBackgroundResource(R.drawable.left_round_corner_unselected);
                convention_feed_tab.setBackgroundResource(R.drawable.right_round_corner_selected);

                loadfragment(new ConventionTabFragment());

            }
        });


        return view;
    }


    /**
     * The replace removes whatever child is in the container, so only one tab's fragment is
     * attached at a time.
     */
    public void loadfragment(Fragment fragment){

        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.convention_container, fragment);

        // commit only schedules the transaction on the main thread. It throws
        // IllegalStateException if called after the host's state has been saved.
        fragmentTransaction.commit();

    }


}
