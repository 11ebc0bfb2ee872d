/*
 * Shows a toolbar screen titled Manual Entry whose back button asks HomeActivity to pop the back
 * stack; the screen has no other logic.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;

public class BoothManualEntryFragment extends Fragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view=inflater.inflate(R.layout.fragment_booth_manual_entry,container,false);
    // The layout's toolbar becomes the activity's support action bar, which requires the host
    // activity to be an AppCompatActivity.
    Toolbar tool=(Toolbar)view.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(tool);
    TextView title=(TextView)view.findViewById(R.id.toolbar_title_center);
    Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
    title.setTypeface(face);
    title.setText("Manual Entry");
    ImageButton backButton=(ImageButton)view.findViewById(R.id.back_button);
    // Cast once and held final so the anonymous click listener can use it; the cast also requires
    // the host to be a HomeActivity.
    final HomeActivity homeActivity=(HomeActivity)getActivity();
    backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {

        homeActivity.removefragmentBackStack(new BoothManualEntryFragment());
      }
    });
    return view;
  }
}
