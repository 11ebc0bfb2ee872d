/*
 * Shows the artists attached to the booth request in GlobalVariables.request and lets the user
 * swipe a row to reveal View and Decline buttons. Declining removes the artist from the request's
 * own artists list, writes that list back with status BoothReview, saves the request and refreshes
 * the adapter. View stores the row in GlobalVariables and opens a ProfileFragment. onCreateView
 * wires the swipe handling, and onResume builds the adapter.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.BoothRequestLineupAdapter;
import com.wellenor.androidapp.Controllers.SwipeController;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Controllers.SwipeControllerButton;
import com.wellenor.androidapp.Controllers.SwipeControllerItem;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

public class BoothRequestLineupFragment extends Fragment
{
  View view;
  HomeActivity mHomeActivity;
  BoothRequestLineupAdapter adapter;
  RecyclerView boothRequestsRecycler;
  ArrayList<ParseObject> mList;
  ParseObject request;
  SwipeController swipeController; 
  ItemTouchHelper itemTouchhelper;
  List<ParseUser> lineup;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    view=inflater.inflate(R.layout.fragment_booth_request_lineup,container,false);
    Toolbar tool=(Toolbar)view.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(tool);
    TextView title=(TextView)view.findViewById(R.id.toolbar_title_center);
    Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
    title.setTypeface(face);
    title.setText("Artist Lineup");
    ImageButton backButton=(ImageButton)view.findViewById(R.id.back_button);
    mHomeActivity=(HomeActivity)getActivity();
    boothRequestsRecycler =(RecyclerView)view.findViewById(R.id.booth_request_recycler);

    backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        mHomeActivity.removefragmentBackStack(new BoothRequestLineupFragment());

      }
    });
    // GlobalVariables.request must be set before this view is created. lineup is read once from
    // its artists field and is shared by the adapter and the decline path.
    request= GlobalVariables.request;
    lineup = (List<ParseUser>) request.get("artists");

    swipeController =new SwipeController(new SwipeControllerActions()
    {
      @Override
      public void onRightClicked(final int pos,int action)
      {
        // Takes the row object at the swiped position from the adapter's data. The two branches
        // match the View and Decline buttons that onItemButtons builds in that order.
        final ParseObject lineupObj = adapter.getData().get(pos);

        if(action==0){

          Boolean visibility = lineupObj.getBoolean("ARTISTPAYD");

          GlobalVariables.current_object=lineupObj;
          // A true ARTISTPAYD flag opens the profile as an artist, while false or a missing field
          // opens it as a plain user.
          GlobalVariables.profileAccountType=visibility?"artist":"user";
          mHomeActivity.loadfragmentBackStack(new ProfileFragment());
        }
        else if(action==1){
          Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to decline this artist?", "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

              // Removal happens only after Yes is tapped, using the position captured when the row
              // was swiped. The same list is then written back to the request.
              lineup.remove(pos);
              GlobalVariables.request.put("artists",lineup);
              GlobalVariables.request.put("status","BoothReview");
              // The save runs in the background without a callback, and the next line refreshes
              // the rows right away rather than after the save finishes.
              GlobalVariables.request.saveInBackground();
              adapter.setData(lineup);
            }
          }, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Choosing No leaves the lineup and the request unchanged.
              return;
            }
          });

        }
      }
    }, new SwipeControllerItem()
    {
      @Override
      public List<SwipeControllerButton> onItemButtons(int position)
      {
        List<SwipeControllerButton> buttons=new ArrayList<>();

        SwipeControllerButton b1 = new SwipeControllerButton();
        b1.textColor = Color.BLACK;

        b1.title = "View";
        buttons.add(b1);

        SwipeControllerButton b2 = new SwipeControllerButton();
        b2.textColor = Color.RED;
        b2.title = "Decline";
        buttons.add(b2);

        return buttons;
      }

      @Override
      public float onSwipingWidthSpace(int position)
      {
        return 480;
      }
    });

    itemTouchhelper=new ItemTouchHelper(swipeController);
    itemTouchhelper.attachToRecyclerView(boothRequestsRecycler);// add  items  decorations
    boothRequestsRecycler.addItemDecoration(new RecyclerView.ItemDecoration()
    {
      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
      {
        // Delegating the draw pass lets the swipe controller paint its buttons each time the list
        // is redrawn.
        swipeController.onDraw(c);
      }
    });

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The adapter is rebuilt from lineup on every resume.
    showLineUp();

  }

  public void showLineUp()
  {
    adapter=new BoothRequestLineupAdapter(mHomeActivity, lineup, this);
    boothRequestsRecycler.setAdapter(adapter);
    boothRequestsRecycler.setLayoutManager(new LinearLayoutManager(mHomeActivity));
  }

  /**
   * Sets status on the given object. Only when the save succeeds does it pass the adapter's own
   * data back to setData to refresh the rows; on failure the screen stays as it was.
   */
  public void updateBoothRequestStatus(ParseObject obj, String status)
  {
    obj.put("status",status);
    obj.saveInBackground(new SaveCallback()
    {
      @Override
      public void done(ParseException e)
      {
        if(e==null)
        {
          adapter.setData(adapter.getData());
        }
      }
    });
  }
}
