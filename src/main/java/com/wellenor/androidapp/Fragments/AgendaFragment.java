/*
 * Shows an agenda as two tabs on one RecyclerView: references, loaded by the getReferences cloud
 * function, and requests, loaded by getAppointments. Each tab method sets isRequests, installs a
 * fresh adapter and starts the fetch. The single SwipeController built in onCreateView reads
 * isRequests and each row's type and status to decide which swipe buttons the row gets, how wide
 * they open and what each tap does. Taps cancel or delete rows, change a booth request's status,
 * send push notifications, or hand the row through GlobalVariables to another fragment. onResume
 * clears the flags those fragments read and restores the tab named by GlobalVariables.agendaTab.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.AgendaAppointmentAdapter;
import com.wellenor.androidapp.Adapters.AgendaReferenceAdapter;
import com.wellenor.androidapp.Controllers.SwipeController;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Controllers.SwipeControllerButton;
import com.wellenor.androidapp.Controllers.SwipeControllerItem;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgendaFragment extends Fragment
{
    /**
     * Argument map for the getAppointments cloud call; nothing in this class puts entries in it,
     * so the call goes out with an empty map.
     */
    HashMap<String, Object> hm = new HashMap<>();
    /**
     * Argument map for getReferences, likewise sent empty because nothing in this class fills it.
     */
    HashMap<String, Object> params = new HashMap<>();

    Button reference_tab, appointments_tab;
    TextView textViewCache;
    RecyclerView recyclerView;
    /**
     * Passed to each new adapter when a tab is picked; fetched lists reach the adapters through
     * setData rather than through this field.
     */
    ArrayList<ParseObject> mList;
    AgendaAppointmentAdapter mAgendaAppointmentAdapter;
    AgendaReferenceAdapter mAgendaReferenceAdapter;
    HomeActivity mHomeActivity;
    /**
     * Which tab is showing: false for references, true for requests. The swipe callbacks read it
     * to choose between mAgendaReferenceAdapter and mAgendaAppointmentAdapter, so it must change
     * together with the adapter, as referenceClicked and requestsClicked do.
     */
    Boolean isRequests = false;
    SwipeController swipeController;
    ItemTouchHelper itemTouchhelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_agenda, container, false);
        // The fragment relies on being hosted by HomeActivity; the listeners below use this field
        // for alerts and navigation.
        mHomeActivity = (HomeActivity) getActivity();
        TextView textView = rootView.findViewById(R.id.toolbar_title_center);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        textView.setTypeface(typeface);

        // Own agenda when no other profile is selected or the selected one is the current user:
        // titled Agenda, and back also resets agendaTab so the next visit opens on references.
        // Viewing someone else gives the Send Reference title and a back button that leaves
        // agendaTab as it is.
        if (GlobalVariables.current_object == null || GlobalVariables.current_object.getObjectId().equals(GlobalVariables.current_user.getObjectId()))
        {
            textView.setText("Agenda");
            ImageButton backButton = rootView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    GlobalVariables.agendaTab = "references";
                    mHomeActivity.removefragmentBackStack(new AgendaFragment());
                }
            });
        }
        else
        {
            textView.setText("Send Reference");
            ImageButton backButton = rootView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mHomeActivity.removefragmentBackStack(new AgendaFragment());
                }
            });
        }

        // Shown in both cases; it clears the shared reference and stores the activity in
        // GlobalVariables before opening ReferenceFragment.
        ImageButton imageButton = rootView.findViewById(R.id.right_button);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Setting reference to null
                GlobalVariables.reference = null;
                GlobalVariables.homeActivity = mHomeActivity;
                mHomeActivity.loadfragmentBackStack(new ReferenceFragment());
            }
        });

        reference_tab = rootView.findViewById(R.id.reference_tab);
        appointments_tab = rootView.findViewById(R.id.appointments_tab);
        textViewCache = rootView.findViewById(R.id.uicache);
        recyclerView = rootView.findViewById(R.id.reference_appointment_recycler);
        // One controller serves both tabs. onItemButtons builds a row's buttons,
        // onSwipingWidthSpace says how wide the row opens, and onRightClicked gets the row
        // position and the index of the tapped button within that same list.
        swipeController = new SwipeController(new SwipeControllerActions()
        {
            @Override
            public void onRightClicked(final int pos, final int btn_index)
            {
                // Requests tab: the row comes from the appointment adapter, and its type and
                // status pick the branch exactly as in onItemButtons, so btn_index means the
                // button at that place in the list built there.
                if (isRequests)
                {
                    final ParseObject request = mAgendaAppointmentAdapter.getData().get(pos);
                    final String status = request.getString("status");
                    String type = request.getString("type");
                    // tattoo rows carry one artist; any other type is handled as a booth request
                    // with an artists list and a convention.
                    if (type.contentEquals("tattoo"))
                    {
                        final ParseUser artist = request.getParseUser("artist");
                        if (status.contentEquals("Appointment"))
                        {
                            // Appointment-status rows have only an Info button. The row and
                            // requestConfirmed are left in GlobalVariables for
                            // CreateRequestAppointmentFragment, and onResume clears the flag again
                            // on return.
                            if (btn_index == 0) //Info
                            {
                                GlobalVariables.requestAppointment = request;
                                GlobalVariables.requestConfirmed = true;
                                mHomeActivity.loadfragmentBackStack(new CreateRequestAppointmentFragment());
                            }
                        }
                        else
                        {
                            // Every other tattoo status gets only Delete, which marks the record
                            // canceled instead of removing it.
                            if (btn_index == 0) //Delete
                            {
                                Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to delete the request?", "Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // pos is looked up again when Yes is tapped, in the
                                        // adapter's data as it stands at that moment.
                                        final ParseObject appointmentRequest = mAgendaAppointmentAdapter.getData().get(pos);
                                        appointmentRequest.put("canceled", true);
                                        appointmentRequest.put("status", "Canceled");
                                        appointmentRequest.saveInBackground(new SaveCallback()
                                        {
                                            public void done(ParseException e)
                                            {
                                                // Only after a successful save is the row dropped
                                                // locally and the list reloaded; on failure nothing
                                                // changes and no error is shown. The artist captured
                                                // at swipe time gets a push naming the current user.
                                                if (e == null)
                                                {
                                                    List<ParseObject> list = mAgendaAppointmentAdapter.getData();
                                                    list.remove(pos);
                                                    mAgendaAppointmentAdapter.setData(list);
                                                    getRequests();
                                                    String text = ((ParseUser) GlobalVariables.current_user).getUsername() + " canceled the appointment request";
                                                    Alerts.sendPush(artist.getObjectId(), "Notification", text);
                                                }
                                            }
                                        });
                                    }
                                }, "Cancel", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        final List artists = (List) request.get("artists");
                        final ParseUser convention = request.getParseUser("convention");
                        // Booth statuses map to button lists: BoothRequested has Delete;
                        // BoothReview has Delete, Request, Review; BoothAccepted has Delete, Pay.
                        // The btn_index checks below follow that order.
                        if (status.contentEquals("BoothRequested"))
                        {
                            if (btn_index == 0) //Delete
                            {
                                Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to delete the Booth request?", "Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        List<ParseObject> listRequest = mAgendaAppointmentAdapter.getData();
                                        ParseObject boothRequest = listRequest.get(pos);
                                        boothRequest.put("canceled", true);
                                        boothRequest.put("status", "BoothCancelled");
                                        // Unlike the tattoo case, the row leaves the list at once
                                        // without waiting for the save; boothCanceled then reloads
                                        // from the server whatever the result.
                                        boothRequest.saveInBackground(boothCanceled(convention));
                                        listRequest.remove(pos);
                                        mAgendaAppointmentAdapter.setData(listRequest);
                                    }
                                }, "Cancel", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                });
                            }
                        }
                        else if (status.contentEquals("BoothReview"))
                        {
                            if (btn_index == 0) //Delete
                            {
                                Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to delete the Booth request?", "Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        List<ParseObject> listRequest = mAgendaAppointmentAdapter.getData();
                                        ParseObject boothRequest = listRequest.get(pos);
                                        boothRequest.put("canceled", true);
                                        boothRequest.put("status", "BoothCancelled");
                                        // Same cancel flow as the BoothRequested delete above.
                                        boothRequest.saveInBackground(boothCanceled(convention));
                                        listRequest.remove(pos);
                                        mAgendaAppointmentAdapter.setData(listRequest);
                                    }
                                }, "Cancel", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                });
                            }
                            else if (btn_index == 1) //Request
                            {
                                // A request needs at least one artist in the lineup; returning
                                // here leaves the status at BoothReview and saves nothing.
                                if (artists.size() == 0)
                                {
                                    Alerts.simple(mHomeActivity, "Alert", "You must add artist in lineup.", "OK");
                                    return;
                                }

                                // Moves the row from BoothReview to BoothRequested, after which
                                // its only button is Delete. Push, confirmation and reload wait
                                // for a successful save; a failed save is silent.
                                request.put("status", "BoothRequested");
                                request.saveInBackground(new SaveCallback()
                                {
                                    public void done(ParseException e)
                                    {
                                        if (e == null)
                                        {
                                            String text = ParseUser.getCurrentUser().getUsername() + " send a Booth request";
                                            Alerts.sendPush(convention.getObjectId(), "Notification", text);
                                            Alerts.simple(mHomeActivity, "Alert", "Your Booth request has been send to the convention", "OK");
                                            getRequests();
                                        }
                                    }
                                });
                            }
                            else if (btn_index == 2) //Review
                            {
                                // Hands the row, its lineup and its totalArtists count to
                                // AddArtistFragment through GlobalVariables; intValue() needs
                                // totalArtists present on the record. isReviewLineup is cleared
                                // again in onResume.
                                GlobalVariables.request = request;
                                GlobalVariables.artists = artists;
                                GlobalVariables.artistsCount = request.getNumber("totalArtists").intValue();
                                GlobalVariables.isReviewLineup = true;

                                mHomeActivity.loadfragmentBackStack(new AddArtistFragment());
                            }
                        }
                        else if (status.contentEquals("BoothAccepted"))
                        {
                            if (btn_index == 0) //Delete
                            {
                                Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to delete the Booth request?", "Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        List<ParseObject> listRequest = mAgendaAppointmentAdapter.getData();
                                        ParseObject boothRequest = listRequest.get(pos);
                                        boothRequest.put("canceled", true);
                                        boothRequest.put("status", "BoothCancelled");
                                        boothRequest.saveInBackground(boothCanceled(convention));
                                        listRequest.remove(pos);
                                        mAgendaAppointmentAdapter.setData(listRequest);
                                    }
                                }, "Cancel", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                });
                            }
                            else if (btn_index == 1) //Payment
                            {
                                // onResume resets payBooth when this fragment shows again, so the
                                // flag covers only this one trip to CreditCardsFragment.
                                GlobalVariables.payBooth = true;
                                GlobalVariables.request = request;
                                mHomeActivity.loadfragmentBackStack(new CreditCardsFragment());
                            }
                        }
                    }
                }
                else    // reference delete
                {
                    // References tab: every row has a single Delete button, so btn_index is not
                    // checked.
                    Alerts.simple(mHomeActivity, "Alert", "Are you sure do you want to delete the reference?", "Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            List<ParseObject> references = mAgendaReferenceAdapter.getData();
                            ParseObject objReference = references.get(pos);
                            // Marked deleted, as the row's close button does. The save is not
                            // awaited, and the row leaves the list right away whatever the result.
                            objReference.put("deleted", true);
                            objReference.saveInBackground();
                            references.remove(pos);
                            mAgendaReferenceAdapter.setData(references);
                        }
                    }, "Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {

                        }
                    });
                }
            }
        }, new SwipeControllerItem()
        {
            // Builds the buttons for row p. The order they are added in is the btn_index that
            // onRightClicked receives, so reordering or inserting a button here needs the same
            // change there.
            @Override
            public List<SwipeControllerButton> onItemButtons(int p)
            {
                List<SwipeControllerButton> buttons = new ArrayList<SwipeControllerButton>();
                if (isRequests)
                {
                    final ParseObject request = mAgendaAppointmentAdapter.getData().get(p);
                    final String status = request.getString("status");
                    String type = request.getString("type");
                    if (type.contentEquals("tattoo"))
                    {
                        final ParseUser artist = request.getParseUser("artist");
                        if (status.contentEquals("Appointment"))
                        {
                            // Accepted tattoo appointments can only be viewed from here, not
                            // deleted.
                            SwipeControllerButton button2 = new SwipeControllerButton();
                            button2.textColor = Color.BLACK;
                            button2.title = "Info";
                            buttons.add(button2);
                        }
                        else
                        {
                            SwipeControllerButton button = new SwipeControllerButton();
                            button.textColor = Color.RED;
                            button.title = "Delete";
                            buttons.add(button);
                        }
                    }
                    else
                    {
                        final List artists = (List) request.get("artists");
                        final ParseUser convention = request.getParseUser("convention");
                        if (status.contentEquals("BoothRequested"))
                        {
                            SwipeControllerButton button = new SwipeControllerButton();
                            button.textColor = Color.RED;
                            button.title = "Delete";
                            buttons.add(button);
                        }
                        else if (status.contentEquals("BoothReview"))
                        {
                            SwipeControllerButton button = new SwipeControllerButton();
                            button.textColor = Color.RED;
                            button.title = "Delete";
                            buttons.add(button);

                            SwipeControllerButton button2 = new SwipeControllerButton();
                            button2.textColor = Color.BLACK;
                            button2.title = "Request";
                            buttons.add(button2);

                            SwipeControllerButton button3 = new SwipeControllerButton();
                            button3.textColor = Color.BLUE;
                            button3.title = "Review";
                            buttons.add(button3);
                        }
                        else if (status.contentEquals("BoothAccepted"))
                        {
                            SwipeControllerButton button = new SwipeControllerButton();
                            button.textColor = Color.RED;
                            button.title = "Delete";
                            buttons.add(button);

                            SwipeControllerButton button2 = new SwipeControllerButton();
                            button2.textColor = Color.BLACK;
                            // Titled Pay; onRightClicked treats index 1 of a BoothAccepted row as
                            // payment.
                            button2.title = "Pay";
                            buttons.add(button2);
                        }
                    }
                }
                else    // references
                {
                    SwipeControllerButton button = new SwipeControllerButton();
                    button.textColor = Color.RED;
                    button.title = "Delete";
                    buttons.add(button);
                }
                return buttons;
            }

            @Override
            public float onSwipingWidthSpace(int p)
            {
                // Widths run at 300 per button: one button gives 300, BoothAccepted's two give
                // 600, BoothReview's three give 900. This default covers the references tab and
                // both tattoo cases.
                float width = 300.0f;
                if (isRequests)
                {
                    final ParseObject request = mAgendaAppointmentAdapter.getData().get(p);
                    final String status = request.getString("status");
                    String type = request.getString("type");
                    if (type.contentEquals("tattoo"))
                    {
                        final ParseUser artist = request.getParseUser("artist");
                        if (status.contentEquals("Appointment"))
                        {
                            width = 300.0f;
                        }
                        else
                        {
                            width = 300.0f;
                        }
                    }
                    else
                    {
                        final List artists = (List) request.get("artists");
                        final ParseUser convention = request.getParseUser("convention");
                        if (status.contentEquals("BoothRequested"))
                        {
                            width = 300.0f;
                        }
                        else if (status.contentEquals("BoothReview"))
                        {
                            width = 900.0f;
                        }
                        else if (status.contentEquals("BoothAccepted"))
                        {
                            width = 600.0f;
                        }
                        else
                        {
                            // A booth status not listed here gets no buttons in onItemButtons and
                            // a width of 0.
                            width = 0.0f;
                        }
                    }
                }
                return width;
            }
        });

        // One helper for both tabs, attached once, which is why onRightClicked also handles
        // reference rows.
        itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);
        // RecyclerView draws its decorations before its rows on each pass, so whatever
        // swipeController paints here lies beneath the rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                swipeController.onDraw(c);
            }
        });

        reference_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                referenceClicked();
            }
        });

        appointments_tab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                requestsClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the flags set before opening CreateRequestAppointmentFragment, AddArtistFragment
        // or CreditCardsFragment, so each holds only for one visit there and back.
        GlobalVariables.requestConfirmed = false;
        GlobalVariables.isReviewLineup = false;
        GlobalVariables.payBooth = false;

        // Restores the tab saved in agendaTab; each tab method also reloads its list, so the list
        // is fetched again on every resume.
        if (GlobalVariables.agendaTab.contentEquals("references"))
        {
            referenceClicked();
        }
        else
        {
            requestsClicked();
        }
    }

    /**
     * Switches to references: records the tab globally and in textViewCache, styles both buttons,
     * installs a new reference adapter and starts the fetch. isRequests and the adapter field are
     * set before getReferences, whose callback writes to that field.
     */
    private void referenceClicked()
    {
        GlobalVariables.agendaTab = "references";
        textViewCache.setText("references");
        isRequests = false;

        // The selected tab gets accent text and the selected rounded background; the other gets
        // light_white text and the unselected one.
        reference_tab.setTextColor(getResources().getColor(R.color.colorAccent));
        reference_tab.setBackgroundResource(R.drawable.left_round_corner_selected);
        appointments_tab.setBackgroundResource(R.drawable.right_round_corner_unselected);
        appointments_tab.setTextColor(getResources().getColor(R.color.light_white));
        mAgendaReferenceAdapter = new AgendaReferenceAdapter(mHomeActivity, mList);
        recyclerView.setAdapter(mAgendaReferenceAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));

        getReferences();
    }

    /**
     * Mirror of referenceClicked for the requests tab, with getRequests filling the new
     * appointment adapter.
     */
    private void requestsClicked()
    {
        GlobalVariables.agendaTab = "requests";
        textViewCache.setText("requests");
        isRequests = true;

        reference_tab.setTextColor(getResources().getColor(R.color.light_white));
        reference_tab.setBackgroundResource(R.drawable.left_round_corner_unselected);
        appointments_tab.setBackgroundResource(R.drawable.right_round_corner_selected);
        appointments_tab.setTextColor(getResources().getColor(R.color.colorAccent));
        mAgendaAppointmentAdapter = new AgendaAppointmentAdapter(mHomeActivity, mList);
        recyclerView.setAdapter(mAgendaAppointmentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));

        getRequests();
    }

    private void getReferences()
    {
        // Runs in the background; on success the whole list replaces the adapter's data, and on
        // failure only a log line is written, leaving the list as it was.
        ParseCloud.callFunctionInBackground("getReferences", params, new FunctionCallback<ArrayList<ParseObject>>()
        {
            public void done(ArrayList<ParseObject> list, ParseException e)
            {
                if (e == null)
                {
                    mAgendaReferenceAdapter.setData(list);
                }
                else
                {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Called when a canceled booth request has been saved: the list is reloaded, and the
     * convention is told only when the save succeeded.
     */
    private SaveCallback boothCanceled(final ParseUser convention)
    {
        return new SaveCallback()
        {
            public void done(ParseException e)
            {
                // Reloads first, on success or failure, so the list matches the server again;
                // after a failed save this brings back the row already removed locally.
                getRequests();
                // A failed save shows its message and sends no push.
                if (e != null)
                {
                    Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                    return;
                }
                ParseUser artist = (ParseUser) GlobalVariables.current_user;

                Alerts.sendPush(convention.getObjectId(), "Notification", artist.getUsername() + " canceled the Booth request");
            }
        };
    }

    private void getRequests()
    {
        // Also called after cancels and status changes to refresh the tab. On success the fetched
        // list replaces the appointment adapter's data and its size is logged; errors are only
        // logged.
        ParseCloud.callFunctionInBackground("getAppointments", hm, new FunctionCallback<ArrayList<ParseObject>>()
        {
            public void done(ArrayList<ParseObject> list, ParseException e)
            {
                if (e == null)
                {
                    mAgendaAppointmentAdapter.setData(list);
                    Log.wtf("Size App", "" + list.size());
                }
                else
                {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
