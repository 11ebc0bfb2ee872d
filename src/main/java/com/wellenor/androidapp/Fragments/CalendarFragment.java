/*
 * Shows a calendar screen for one of two modes, chosen by GlobalVariables.appointmentUserQuote.
 * When it is true, the list holds open slots of the request's artist that fit the request's
 * totalHours, fetched from the "getArtistSchedule" cloud function. When it is false, the list
 * holds the current user's appointments from "getArtistAppointments". onCreateView wires the views
 * and then loads today and the current month, and day clicks and month scrolls reload the list,
 * the month dots and the day's location. getLocation and the location Save button share
 * currentLocation and currentDateLocation. Swipe buttons on appointment rows hand the ParseObject
 * to other fragments through GlobalVariables, and onResume clears those values again.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.AppointmentCalendarAdapter;
import com.wellenor.androidapp.Controllers.SwipeController;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Controllers.SwipeControllerButton;
import com.wellenor.androidapp.Controllers.SwipeControllerItem;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.DateHelper;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarFragment extends Fragment  {
    HashMap<String,Object> hm = new HashMap<String, Object>();
    ImageButton top_right;
    RecyclerView appointment_times;
    HomeActivity mHomeActivity;
    /**
     * Handed to the adapter when it is created; the rows shown later come from setData in
     * getSchedule and getSpaces.
     */
    ArrayList<Object> mList;
    private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMMM- yyyy", Locale.getDefault());
    TextView calendarCurrentMonth;
    CompactCalendarView compactCalendar;
    AppointmentCalendarAdapter mAppointmentCalendarAdapter;
    /**
     * TimePlace record for the day last loaded by getLocation, or null when that day has none or
     * the lookup failed; the Save click updates it or creates a new one.
     */
    ParseObject currentLocation;
    EditText locationToday;
    Button editLocation;
    ScrollView scrollView;
    /**
     * Read by the scroll view's touch listener: while true, touches pass through and the view
     * scrolls normally.
     */
    boolean enable = true;
    /**
     * Start of the day most recently passed to getLocation, used as the "date" of a TimePlace
     * created on Save.
     */
    Date currentDateLocation;
    ItemTouchHelper itemTouchhelper;
    SwipeController swipeController;

    public CalendarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView toolbar_title = (TextView) rootView.findViewById(R.id.toolbar_title_center);
        toolbar_title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf"));
        toolbar_title.setText("Calendar");

        mHomeActivity = (HomeActivity)getActivity();

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.removefragmentBackStack(new CalendarFragment());
            }
        });
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        editLocation = (Button) rootView.findViewById(R.id.edit_location);
        locationToday = (EditText) rootView.findViewById(R.id.location_today);
        calendarCurrentMonth = (TextView) rootView.findViewById(R.id.calendar_current_month);
        compactCalendar = (CompactCalendarView) rootView.findViewById(R.id.compactcalendar_view);
        compactCalendar.setUseThreeLetterAbbreviation(true);
        // The location field starts read-only; the edit button below toggles it between viewing
        // and editing.
        locationToday.setEnabled(false);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the scroll view does not scroll; with
                // enable true this returns false and scrolling works as usual.
                return !enable;
            }
        });

        // Two-state toggle: a click while the field is read-only makes it editable and relabels
        // the button "Save"; the next click saves the text and returns to "Edit".
        editLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationToday.isEnabled()) {
                    String data = locationToday.getText().toString();
                    // No TimePlace exists for the loaded day, so a new one is built for the
                    // current user, dated currentDateLocation as set by the latest getLocation
                    // call.
                    if (currentLocation == null) {
                        currentLocation = new ParseObject("TimePlace");
                        currentLocation.put("user", GlobalVariables.current_user);
                        currentLocation.put("artist", GlobalVariables.current_user);
                        currentLocation.put("date", currentDateLocation);
                    }
                    currentLocation.put("defaultLocation", data);
                    // Saved in the background with no callback, so the field locks again right
                    // away without waiting for the save to finish.
                    currentLocation.saveInBackground();
                    locationToday.setEnabled(false);
                    editLocation.setText("Edit");
                } else {
                    // The toggle is disabled
                    locationToday.setEnabled(true);
                    editLocation.setText("Save");

                }
            }
        });

        compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Clicks are turned into whole-day bounds; the list source depends on the mode,
                // and the day's location is loaded in both modes.
                Date dayStart = DateHelper.startOfDay(dateClicked);
                Date dayEnd = DateHelper.endOfDay(dayStart);
                Log.wtf("onDay start: ", dayStart.toString());
                Log.wtf("onDay end:", dayEnd.toString());

                if(GlobalVariables.appointmentUserQuote) {
                    getSpaces(dayStart, dayEnd);
                    getLocation(dayStart, dayEnd);
                } else {
                    getSchedule(dayStart, dayEnd);
                    getLocation(dayStart, dayEnd);
                }

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The header shows the new month, and that month's dots are rebuilt from the
                // month-wide query for the current mode.
                calendarCurrentMonth.setText(dateFormatMonth.format(firstDayOfNewMonth));
                Date monthStart = DateHelper.startOfMonth(firstDayOfNewMonth);
                Date monthEnd = DateHelper.endOfMonth(monthStart);
                Log.wtf("onMonth start: ", monthStart.toString());
                Log.wtf("onMonth end:", monthEnd.toString());

                if(GlobalVariables.appointmentUserQuote)
                    getSpacesInMonth(monthStart, monthEnd);
                else
                    getScheduleInMonth(monthStart, monthEnd);
            }
        });


        final Calendar nowCalendar = Calendar.getInstance();
        hm.put("date", nowCalendar.getTime());
        appointment_times = (RecyclerView) rootView.findViewById(R.id.appointment_calendar_recycler);
        mAppointmentCalendarAdapter = new AppointmentCalendarAdapter(getActivity(), mList);
        appointment_times.setAdapter(mAppointmentCalendarAdapter);
        appointment_times.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows may be ParseObjects (appointments) or HashMaps (open slots from getArtistSchedule),
        // so each callback finds the row type by trying both casts and catching the failure.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, int button) {

                List<Object> data = mAppointmentCalendarAdapter.getData();
                ParseObject mParseObject = null;
                HashMap map = null;
                try {
                    mParseObject = (ParseObject) data.get(position);
                } catch (ClassCastException cce){}

                try {
                    map = (HashMap) data.get(position);
                } catch (ClassCastException cce){}
                if(mParseObject != null) {
                    // Button indexes follow the order built in onItemButtons: 0 is Info and 1 is
                    // Reschedule; a slot row's single Close button matches neither branch here
                    // because only ParseObject rows are handled.
                    if(button == 0) {
                        // The chosen appointment travels to the next fragment through
                        // GlobalVariables; onResume clears these values when this screen is shown
                        // again.
                        GlobalVariables.requestAppointment = mParseObject;
                        GlobalVariables.requestConfirmed = true;
                        mHomeActivity.loadfragmentBackStack(new CreateRequestAppointmentFragment());

                    } else if (button == 1) {
                        GlobalVariables.reschedule = true;
                        GlobalVariables.appointmentReschedule = mParseObject;
                        mHomeActivity.loadfragmentBackStack(new CalendarRescheduleFragment());
                    }
                }
            }
        }, new SwipeControllerItem() {
            @Override
            public List<SwipeControllerButton> onItemButtons(int position) {
                // Appointment rows get Info then Reschedule, whose list positions are the button
                // numbers passed to onRightClicked; all other rows get one Close button.
                List<Object> data = mAppointmentCalendarAdapter.getData();
                ParseObject mParseObject = null;
                HashMap map = null;
                try {
                    mParseObject = (ParseObject) data.get(position);
                } catch (ClassCastException cce){}

                try {
                    map = (HashMap) data.get(position);
                } catch (ClassCastException cce){}
                List<SwipeControllerButton> buttons = new ArrayList<>();
                if(mParseObject != null) {
                    SwipeControllerButton infoButton = new SwipeControllerButton();
                    infoButton.textColor = Color.BLACK;
                    infoButton.title = "Info";
                    buttons.add(infoButton);

                    SwipeControllerButton rescheduleButton = new SwipeControllerButton();
                    rescheduleButton.textColor = Color.BLUE;
                    rescheduleButton.title = "Reschedule";

                    buttons.add(rescheduleButton);
                } else {
                    SwipeControllerButton closeButton = new SwipeControllerButton();
                    closeButton.textColor = Color.RED;
                    closeButton.title = "Close";
                    buttons.add(closeButton);
                }

                return buttons;
            }

            @Override
            public float onSwipingWidthSpace(int position) {
                List<Object> data = mAppointmentCalendarAdapter.getData();
                ParseObject mParseObject = null;
                HashMap map = null;
                try {
                    mParseObject = (ParseObject) data.get(position);
                } catch (ClassCastException cce){}

                try {
                    map = (HashMap) data.get(position);
                } catch (ClassCastException cce){}

                if(mParseObject != null)
                    return 700;

                return 300;
            }
        });

        itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(appointment_times);

        // This decoration passes each list redraw to the swipe controller so it can paint the
        // buttons behind a swiped row.
        appointment_times.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

        // In quote mode the location shown belongs to the request's artist, so the edit button is
        // hidden; INVISIBLE keeps its space in the layout.
        if(GlobalVariables.appointmentUserQuote) {
            editLocation.setVisibility(View.INVISIBLE);
        }
        // Set current date
        Date dateToday =  new Date();
        Date dayStart = DateHelper.startOfDay(dateToday);
        Date dayEnd = DateHelper.endOfDay(dateToday);

        // The first load does for today what a day click and a month scroll do, and also sets the
        // month header, because onMonthScroll has not fired yet.
        if(GlobalVariables.appointmentUserQuote) {
            Log.wtf("day start: ", dayStart.toString());
            Log.wtf("day end:", dayEnd.toString());
            calendarCurrentMonth.setText(dateFormatMonth.format(dayStart));
            getSpaces(dayStart, dayEnd);
            getLocation(dayStart, dayEnd);

            Date monthStart = DateHelper.startOfMonth(dateToday);
            Date monthEnd = DateHelper.endOfMonth(monthStart);

            Log.wtf("month start: ", monthStart.toString());
            Log.wtf("month end:", monthEnd.toString());
            getSpacesInMonth(monthStart, monthEnd);
        }
        else {
            calendarCurrentMonth.setText(dateFormatMonth.format(dayStart));
            getSchedule(dayStart, dayEnd);
            getLocation(dayStart, dayEnd);

            Date monthStart = DateHelper.startOfMonth(dateToday);
            Date monthEnd = DateHelper.endOfMonth(monthStart);
            getScheduleInMonth(monthStart, monthEnd);
        }

        top_right = (ImageButton) rootView.findViewById(R.id.right_button);
        top_right.setVisibility(View.VISIBLE);
        top_right.setImageResource(R.drawable.ic_settings_white_24dp);

        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.loadfragmentBackStack(new SettingsFragment());
                // Settings is opened first, and then this fragment is removed in a separate
                // transaction.
                getActivity().getFragmentManager().beginTransaction().remove(CalendarFragment.this).commit();
            }
        });
        return rootView;
    }

    /**
     * Clears the list at once, then fills it when the cloud call returns; fullMonth false asks for
     * the given day range only.
     */
    public void getSchedule(Date dateStart, Date dateEnd) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startDate", dateStart);
        params.put("endDate", dateEnd);
        params.put("artistId", GlobalVariables.current_user.getObjectId());
        params.put("fullMonth", false);

        mAppointmentCalendarAdapter.removeAll();

        ParseCloud.callFunctionInBackground("getArtistAppointments", params, new FunctionCallback<List<Object>>() {
            public void done(List<Object> results, ParseException e) {
                if (e == null) {
                    // The swipe state is reset before the rows are replaced, so no open swipe
                    // stays tied to a position whose row has changed.
                    swipeController.resetState();
                    mAppointmentCalendarAdapter.setData(results);
                }
                else {
                    Log.wtf("day results error", e.toString());

                }
            }
        });
    }

    /**
     * Rebuilds the month dots from the current user's appointments: each returned ParseObject's
     * startDate becomes one green event, so three appointments in a month give three dots.
     */
    public void getScheduleInMonth(Date dateStart, Date dateEnd) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startDate", dateStart);
        params.put("endDate", dateEnd);
        params.put("artistId", GlobalVariables.current_user.getObjectId());
        params.put("fullMonth", true);
        Log.wtf("month results endpoint", "executing endpoint");
        Log.wtf("month results endpoint", "" + dateStart);
        Log.wtf("month results endpoint", "" + dateEnd);
        ParseCloud.callFunctionInBackground("getArtistAppointments", params, new FunctionCallback<Object>() {
            public void done(Object results, ParseException e) {
                if (e == null) {
                    Log.wtf("month results", "success");
                    List<Object> appointmentsInMonth = (List<Object>) results;
                    Log.wtf("month results", "appointments " + appointmentsInMonth.size());
                    // Old events are removed first, so dots from the previously shown month do not
                    // stay on the calendar.
                    compactCalendar.removeAllEvents();
                    for (int i = 0; i < appointmentsInMonth.size(); i++) {
                        Date startDate = ((ParseObject)appointmentsInMonth.get(i)).getDate("startDate");
                        Event event = new Event(Color.GREEN, startDate.getTime(), "Appointment");
                        compactCalendar.addEvent(event);
                        Log.wtf("month results #", "appointments" + appointmentsInMonth.size());
                    }
                }
                else {
                    Log.wtf("month results error", e.toString());

                }

            }
        });
    }

    /**
     * Loads the artist's location for a day: the request's artist in quote mode, otherwise the
     * current user. Both outcomes store the shown text in GlobalVariables.artistLocation.
     */
    public void getLocation(Date dateStart, Date dateEnd) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startDate", dateStart);
        params.put("endDate", dateEnd);
        params.put("date", dateStart);
        if(GlobalVariables.appointmentUserQuote)
            params.put("artistId",GlobalVariables.request.getParseObject("artist").getObjectId());
        else
            params.put("artistId", GlobalVariables.current_user.getObjectId());
        // Set before the async call, so a Save made while the call is still running uses the newly
        // chosen day.
        currentDateLocation = dateStart;
        ParseCloud.callFunctionInBackground("getArtistTimePlace", params, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> results, ParseException e) {
                if (e == null) {
                    Log.wtf("month results", "success");
                    // When the day has a TimePlace, the first result is used and any further ones
                    // are ignored; otherwise currentLocation is cleared so the next Save creates a
                    // record.
                    if(results.size() >= 1) {
                        currentLocation = results.get(0);
                        locationToday.setText(currentLocation.getString("defaultLocation"));
                    }
                    else {
                        currentLocation = null;
                        if(GlobalVariables.appointmentUserQuote)
                            locationToday.setText(GlobalVariables.request.getParseObject("artist").getString("defaultLocation"));
                        else
                            locationToday.setText(GlobalVariables.current_user.getString("defaultLocation"));
                    }
                    GlobalVariables.artistLocation = locationToday.getText().toString();
                }
                else {
                    // A failed lookup falls back exactly like an empty result: there is no day
                    // record, and the artist's defaultLocation is shown.
                    currentLocation = null;
                    if(GlobalVariables.appointmentUserQuote)
                        locationToday.setText(GlobalVariables.request.getParseObject("artist").getString("defaultLocation"));
                    else
                        locationToday.setText(GlobalVariables.current_user.getString("defaultLocation"));
                    GlobalVariables.artistLocation = locationToday.getText().toString();
                    Log.wtf("month results error", e.toString());
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reschedule flags are set just before opening CalendarRescheduleFragment, and the request
        // just before an appointment's Info. Clearing them on resume means coming back here leaves
        // no reschedule or request pending.
        GlobalVariables.reschedule = false;
        GlobalVariables.appointmentReschedule = null;
        GlobalVariables.requestAppointment = null;
        GlobalVariables.requestConfirmed = false;
    }

    /**
     * Lists the request artist's open slots for the day that fit the request's totalHours, taken
     * from the "availables" entry of the response map. These rows are HashMaps, so the swipe code
     * offers them only Close.
     */
    public void getSpaces(Date dateStart, Date dateEnd) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startDate", dateStart);
        params.put("endDate", dateEnd);
        params.put("artistId", GlobalVariables.request.getParseObject("artist").getObjectId());
        params.put("duration", GlobalVariables.request.getInt("totalHours"));
        Log.wtf("request www", GlobalVariables.request.getString("email"));

        // The list empties right away and refills in the callback; on error it stays empty and the
        // error is only logged.
        mAppointmentCalendarAdapter.removeAll();

        ParseCloud.callFunctionInBackground("getArtistSchedule", params, new FunctionCallback<HashMap>() {
            public void done(HashMap response, ParseException e) {
                if (e == null) {
                    List<Object> results = (List<Object>) response.get("availables");
                    swipeController.resetState();
                    mAppointmentCalendarAdapter.setData(results);
                }
                else {
                    Log.wtf("day results error", e.toString());

                }
            }
        });
    }

    /**
     * Marks each open slot of the month: every HashMap in "availables" gives its startDate as one
     * green event after the old events are cleared.
     */
    public void getSpacesInMonth(Date dateStart, Date dateEnd) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startDate", dateStart);
        params.put("endDate", dateEnd);
        params.put("artistId", GlobalVariables.request.getParseObject("artist").getObjectId());
        params.put("duration", GlobalVariables.request.getInt("totalHours"));
        Log.wtf("request www", GlobalVariables.request.getString("email"));
        Log.wtf("month results endpoint", "executing endpoint");
        Log.wtf("month results endpoint", "" + dateStart);
        Log.wtf("month results endpoint", "" + dateEnd);
        ParseCloud.callFunctionInBackground("getArtistSchedule", params, new FunctionCallback<HashMap>() {
            public void done(HashMap response, ParseException e) {
                if (e == null) {
                    Log.wtf("month results", "success");
                    List<HashMap> appointmentsInMonth = (List<HashMap>) response.get("availables");
                    Log.wtf("month results", "spaces in month" + appointmentsInMonth.size());
                    compactCalendar.removeAllEvents();
                    for (int i = 0; i < appointmentsInMonth.size(); i++) {
                        // Slot entries are maps, so startDate is read by key and cast to Date,
                        // unlike the ParseObject getDate used for appointments.
                        Date startDate = (Date) appointmentsInMonth.get(i).get("startDate");
                        Event event = new Event(Color.GREEN, startDate.getTime(), "Appointment");
                        compactCalendar.addEvent(event);
                        Log.wtf("month results #", "appointments" + appointmentsInMonth.size());
                    }
                }
                else {
                    Log.wtf("month results error", e.toString());

                }

            }
        });
    }

}
