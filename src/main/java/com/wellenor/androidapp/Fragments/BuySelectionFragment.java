/*
 * Presents a choice of what to buy for the current convention. Booths opens BoothsFragment through
 * the host activity. Tickets and hotels open a web link taken from the convention object held in
 * the shared GlobalVariables.current_object. Each link handler checks that the object and its URL
 * field exist, hands the URL to an ACTION_VIEW intent, and shows a toast when the field is
 * missing. The back button asks the host activity to remove this screen.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

public class BuySelectionFragment extends Fragment {


    Button booths, tickets, hotels;
    Toolbar toolbar;
    HomeActivity mHomeActivity;
    ImageButton top_left;
    TextView title;

    // on create fragment
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_buy_selection, container, false);

        // setup toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // setup toolbar title
        title = (TextView)view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/" + "Quicksand-Regular.ttf");
        title.setTypeface(custom_font);
        // The toolbar title is set to a single space, so the centred title shows no visible text.
        title.setText(" ");

        // The host must be a HomeActivity, since the back and booths handlers call its fragment
        // methods; any other activity makes this cast throw ClassCastException.
        mHomeActivity = (HomeActivity) getActivity();

        booths = (Button) view.findViewById(R.id.booths);
        tickets = (Button) view.findViewById(R.id.tickets);
        hotels = (Button) view.findViewById(R.id.hotels);


        // hotels clicked
        hotels.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v)
            {

                // Both the convention object and its CON_hotelsUrl value must be present. If
                // either is missing, the "No preferred hotel" toast appears instead of a link
                // being opened.
                if (GlobalVariables.current_object != null && GlobalVariables.current_object.get("CON_hotelsUrl") != null){

                    String url = GlobalVariables.current_object.get("CON_hotelsUrl").toString();
                    // ACTION_VIEW hands the URL to whatever app handles it; if no app can, a toast says so.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try { startActivity(intent); } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(),"No app can open "+url,Toast.LENGTH_LONG).show(); }
                }
                else{
                    Toast.makeText(getActivity(),"No preferred hotel for the convention",Toast.LENGTH_LONG).show();
                }


            }
        });

        // tickets clicked
        tickets.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onClick(View v)
            {

                // Follows the same flow as the hotels handler, but reads CON_ticketUrl and shows
                // "No tickets available" when it is absent.
                if (GlobalVariables.current_object != null && GlobalVariables.current_object.get("CON_ticketUrl") != null){

                    String url = GlobalVariables.current_object.get("CON_ticketUrl").toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try { startActivity(intent); } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(),"No app can open "+url,Toast.LENGTH_LONG).show(); }
                }
                else{
                    Toast.makeText(getActivity(),"No tickets available",Toast.LENGTH_LONG).show();
                }

            }
        });



        // back button
         top_left = (ImageButton) view.findViewById(R.id.back_button);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A new BuySelectionFragment, not this instance, is passed to the activity's
                // removal method.
                mHomeActivity.removefragmentBackStack(new BuySelectionFragment());
            }
        });

        // booths clicked
        booths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Booths stay inside the app, loading BoothsFragment through the host activity's
                // back-stack method instead of opening a link.
                mHomeActivity.loadfragmentBackStack(new BoothsFragment());

            }
        });

        return view;
    }



}
