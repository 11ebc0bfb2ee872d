/*
 * Shows the artists in the current lineup and lets the user remove one or go to a search screen to
 * add more, all driven by static state in GlobalVariables. The artist list, the review and booth
 * flags and the pending request are shared through that class rather than passed in. onCreateView
 * sets up the toolbar, buttons and a swipe-to-reveal RecyclerView backed by
 * GlobalVariables.artists. Deleting or returning to the screen in review mode writes the list back
 * to the request and saves it in the background.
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

import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.AddArtistAdapter;
import com.wellenor.androidapp.Controllers.SwipeController;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Controllers.SwipeControllerButton;
import com.wellenor.androidapp.Controllers.SwipeControllerItem;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

public class AddArtistFragment extends Fragment {

    RecyclerView recyclerView;
    AddArtistAdapter adapter;
    List<ParseUser> artists;
    HomeActivity mHomeActivity;
    /**
     * Shared by the ItemTouchHelper, which feeds it swipe gestures, and the item decoration, which
     * asks it to draw the revealed buttons.
     */
    SwipeController swipeController;
    ItemTouchHelper itemTouchhelper;

    public AddArtistFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_artist, container, false);

        // The cast assumes the host is a HomeActivity; every navigation call below goes through
        // it.
        mHomeActivity = (HomeActivity)getActivity();

        // find toolbar and set text title
        Toolbar tool = (Toolbar) view.findViewById(R.id.toolbar);
        (((AppCompatActivity)getActivity())).setSupportActionBar(tool);

        TextView title_text = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title_text.setTypeface(face);


        // The same screen serves reviewing an existing lineup and building a new one; only the
        // title differs here.
        if(GlobalVariables.isReviewLineup) {
            title_text.setText("Review Artist");
        }
        else {
            title_text.setText("Add Artists");
        }

        // back button
        ImageButton back_button = (ImageButton) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the booth flag before leaving, so the flag is only set while the search
                // screen opened from here is active.
                GlobalVariables.isBoothLineup = false;
                mHomeActivity.removefragmentBackStack(new AddArtistFragment());
            }
        });

        // right button
        ImageButton right_button = (ImageButton) view.findViewById(R.id.right_button);
        right_button.setVisibility(View.VISIBLE);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This runs on click, after the null guard below has already created the list. A
                // lineup holding artistsCount artists is treated as full and the search screen is
                // not opened.
                if(GlobalVariables.artists.size() == GlobalVariables.artistsCount) {
                    Alerts.simple(mHomeActivity, "Alert", "Lineup is full, you cannot add more artists.", "OK");
                    return;
                }

                // Set before opening the search; onResume resets it when the user comes back.
                GlobalVariables.isBoothLineup = true;
                mHomeActivity.loadfragmentBackStack(new ExploreSearchFragment());
            }
        });

        // Must run before the adapter is built, because the adapter and the delete handler both
        // work on this same list.
        if(GlobalVariables.artists == null) {
            GlobalVariables.artists = new ArrayList<ParseUser>();
        }

        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(final int pos, int index) {

                final List<ParseUser> data = adapter.getData();
                List<ParseUser> temp = new ArrayList<>();

                // Swipe callbacks can report a position past the adapter's data, so such positions
                // are ignored.
                if (pos >= data.size()) {
                    return;
                }

                // Index 0 is the "Delete" button, since onItemButtons adds it first; index 1
                // ("View") has no action here.
                if (index == 0) {
                    // delete
                    Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to cancel the request?", "Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes from the shared global list itself, then rebinds the adapter
                            // so the row disappears.
                            GlobalVariables.artists.remove(pos);
                            adapter.setData(GlobalVariables.artists);

                            // In review mode the deletion is saved to the request at once, and the
                            // change flag is cleared so onResume does not save it a second time.
                            if (GlobalVariables.isReviewLineup) {
                                GlobalVariables.request.put("artists", GlobalVariables.artists);
                                GlobalVariables.request.saveInBackground();
                                GlobalVariables.isReviewLineupChange = false;
                            }
                        }
                    }, "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        }, new SwipeControllerItem() {
            @Override
            public List<SwipeControllerButton> onItemButtons(int position) {

                List<ParseUser> data = adapter.getData();
                List<SwipeControllerButton> buttons = new ArrayList<>();

                if (position >= data.size()) {
                    return buttons;
                }

                // The order of this list defines the index passed to onRightClicked: Delete is 0
                // and View is 1.
                SwipeControllerButton button1 = new SwipeControllerButton();
                button1.textColor = Color.RED;
                button1.title = "Delete";
                buttons.add(button1);

                SwipeControllerButton button2 = new SwipeControllerButton();
                button2.textColor = Color.BLACK;
                button2.title = "View";

                buttons.add(button2);
                return  buttons;
            }

            @Override
            public float onSwipingWidthSpace(int position) {

                // Returning 0 for a position with no data means nothing is revealed for it; valid
                // rows open by 480 to make room for both buttons.
                if (position >= adapter.getData().size()) {
                    return 0;
                }

                return 480;
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new AddArtistAdapter(mHomeActivity, GlobalVariables.artists);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));

        // Attaching the helper is what routes swipe gestures on the list to swipeController.
        itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // The decoration is called on every redraw of the list, which lets the controller paint
        // the buttons behind a swiped row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning here, for example from the search screen, ends booth mode.
        GlobalVariables.isBoothLineup = false;

        // Saves only in review mode when isReviewLineupChange is set, so an unchanged list is not
        // written back each time the screen resumes.
        if(GlobalVariables.isReviewLineup && GlobalVariables.isReviewLineupChange) {
            GlobalVariables.request.put("artists", GlobalVariables.artists);
            GlobalVariables.request.saveInBackground();
            GlobalVariables.isReviewLineupChange = false;
        }
    }
}
