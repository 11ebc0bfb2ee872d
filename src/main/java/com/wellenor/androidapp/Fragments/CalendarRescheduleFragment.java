/*
 * Lets the user move an existing appointment, held in GlobalVariables.appointmentReschedule, to
 * another free slot of that appointment's artist. When the view is created, and on each day tap,
 * getSpaces asks the "getArtistSchedule" cloud function for that day's free spaces long enough for
 * the appointment's totalHours and shows them in a swipeable list. Month scrolling calls
 * getSpacesInMonth, which marks each free space of the month as a green calendar event.
 * getLocation loads the day's TimePlace record into the location field. Confirming a swiped space
 * writes its times onto the appointment, and a successful save clears the reschedule globals and
 * pops the screen.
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
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.AppointmentCalendarAdapter;
import com.wellenor.androidapp.Controllers.SwipeController;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Controllers.SwipeControllerButton;
import com.wellenor.androidapp.Controllers.SwipeControllerItem;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.DateHelper;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarRescheduleFragment extends Fragment {

    TextView calendarCurrentMonth;
    CompactCalendarView compactCalendar;
    /**
     * Formats the month header as the full month name, a hyphen, a space and the four-digit year,
     * in the device locale.
     */
    private SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMMM- yyyy", Locale.getDefault());
    HomeActivity mHomeActivity;
    EditText locationToday;
    Button editLocation;
    RecyclerView appointment_times;
    AppointmentCalendarAdapter mAppointmentCalendarAdapter;
    ArrayList<Object> mList;
    /**
     * Start of the day most recently passed to getLocation, set before the request returns; it
     * becomes the "date" of a TimePlace created by the edit button.
     */
    Date currentDateLocation;
    /**
     * TimePlace record for the shown day, or null when getLocation found none or failed; the edit
     * button creates a new record only when this is null.
     */
    ParseObject currentLocation;
    HashMap<String,Object> hm = new HashMap<>();
    ScrollView scrollView;
    SwipeController swipeController = null;
    ItemTouchHelper itemTouchhelper;
    ImageButton top_right;
    /**
     * While false, the scroll view's touch listener consumes every touch; nothing in this class
     * sets it to false.
     */
    boolean enable = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView toolbar_title_center = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf");
        toolbar_title_center.setTypeface(myFont);
        toolbar_title_center.setText("Calendar");

        mHomeActivity = (HomeActivity) getActivity();
        ImageButton back_button = (ImageButton) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHomeActivity.removefragmentBackStack(new CalendarFragment());

            }
        });


        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        editLocation = view.findViewById(R.id.edit_location);
        locationToday = (EditText) view.findViewById(R.id.location_today);
        calendarCurrentMonth = view.findViewById(R.id.calendar_current_month);
        compactCalendar =  view.findViewById(R.id.compactcalendar_view);
        compactCalendar.setUseThreeLetterAbbreviation(true);
        // The location field starts read-only, and the edit button switches it between read-only
        // and editable.
        locationToday.setEnabled(false);
        // Consumes touches (blocking scrolling) while disabled
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
        editLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The button works as a two-state toggle: if the field is editable it saves the text
            // and locks the field, otherwise it unlocks the field and relabels itself "Save".
            if(locationToday.isEnabled()){
                String location = locationToday.getText().toString();
                // With no TimePlace for the day a new one is built, dated with
                // currentDateLocation, with both "user" and "artist" set to the current user.
                if(currentLocation == null) {
                    currentLocation = new ParseObject("TimePlace");
                    currentLocation.put("user",GlobalVariables.current_user);
                    currentLocation.put("artist",GlobalVariables.current_user);
                    currentLocation.put("date",currentDateLocation);

                }
                currentLocation.put("defaultLocation",location);
                // The save runs in the background with no callback, so the field is locked and
                // relabelled "Edit" whether or not the save succeeds.
                currentLocation.saveInBackground();
                locationToday.setEnabled(false);
                editLocation.setText("Edit");

            }else{
                locationToday.setEnabled(true);
                editLocation.setText("Save");
            }
            }
        });


        compactCalendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {



                // The tapped date is widened to the whole day before both requests; the two cloud
                // calls run in parallel and their results may arrive in either order.
                Date startDay = DateHelper.startOfDay(dateClicked);
                Date endDay = DateHelper.endOfDay(startDay);
                Log.wtf("onDay start: ",startDay.toString());
                Log.wtf("onDay end:",endDay.toString());

                                getSpaces(startDay,endDay);

                getLocation(startDay,endDay);
          }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Only the header and the calendar markers change on a month scroll; the list
                // keeps the last tapped day's spaces.
                calendarCurrentMonth.setText(dateFormatMonth.format(firstDayOfNewMonth));

                Date startDay = DateHelper.startOfMonth(firstDayOfNewMonth);
                Date endDay = DateHelper.endOfMonth(startDay);
                Log.wtf("onMonth start: ",startDay.toString());
                Log.wtf("onMonth end:",endDay.toString());
                getSpacesInMonth(startDay,endDay);
            }
        });

            final Calendar c = Calendar.getInstance();
            hm.put("date",  c.getTime() );


            appointment_times = view.findViewById(R.id.appointment_calendar_recycler);
            // The adapter rows are mixed: appointment rows are ParseObjects and free-space rows
            // are HashMaps with "startDate", "endDate" and "time" keys, and the swipe callbacks
            // below tell them apart by cast.
            mAppointmentCalendarAdapter = new AppointmentCalendarAdapter(getActivity(), mList);

            appointment_times.setAdapter(mAppointmentCalendarAdapter);
            appointment_times.setLayoutManager(new LinearLayoutManager(getActivity()));

            swipeController = new SwipeController(new SwipeControllerActions() {
                @Override
                public void onRightClicked(int position, int buttonIndex) {
                    ParseObject object = null;
                    HashMap hashMap = null;

                    // An item is either an appointment (ParseObject) or a free space (HashMap)
                    List<Object> data = mAppointmentCalendarAdapter.getData();
                    // Both casts are tried and a ClassCastException is ignored, so a ParseObject
                    // sets only object and a HashMap sets only hashMap. An index outside the list
                    // is not caught.
                    try {
                        object = (ParseObject) data.get(position);
                    }catch (ClassCastException e){

                    }
                    try {

                        hashMap = (HashMap) data.get(position);
                    }catch (ClassCastException e){

                    }

                    if (hashMap != null) {
                        // The prompt shows the space's start as an abbreviated month, day and
                        // year, followed by the hour, minutes and AM/PM marker, for example
                        // "...appointment Mar 5, 2024 at 3:30 PM?".
                        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
                        SimpleDateFormat newSDF = new SimpleDateFormat("h:mm a", Locale.getDefault());
                        Date startTime = (Date) hashMap.get("startDate");
                        String dateTime = sdfDate.format(startTime);
                        String newDateTime = newSDF.format(startTime);
                        String result = "Are you sure you want to reschedule your appointment "+dateTime+" at "+newDateTime+"?";
                        // Copied to a final local so the dialog's listener can read it after this
                        // method has returned.
                        final HashMap newSpace = hashMap;

                        Alerts.simple(mHomeActivity, "Alert", result, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The space's start is written to both "startDate" and
                                // "appointmentDate"; "endDate" and "time" come from the same
                                // space.
                                GlobalVariables.appointmentReschedule.put("startDate",newSpace.get("startDate"));
                                GlobalVariables.appointmentReschedule.put("appointmentDate",newSpace.get("startDate"));
                                GlobalVariables.appointmentReschedule.put("endDate",newSpace.get("endDate"));
                                GlobalVariables.appointmentReschedule.put("time",newSpace.get("time"));
                                // Only a successful save clears the globals and leaves the screen;
                                // on failure nothing is shown and the appointment keeps the
                                // unsaved new values in memory.
                                GlobalVariables.appointmentReschedule.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if(e == null){
                                            GlobalVariables.appointmentReschedule = null;
                                            GlobalVariables.reschedule = false;
                                            mHomeActivity.removefragmentBackStack(new CalendarRescheduleFragment());
                                        }
                                    }
                                });
                            }
                        }, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {




                            }
                        });


                    }
                }
            },new SwipeControllerItem() {
                @Override
                public List<SwipeControllerButton> onItemButtons(int position) {

                    ParseObject object = null;
                    HashMap hashMap = null;

                    List<Object> data = mAppointmentCalendarAdapter.getData();
                    try {
                        object = (ParseObject) data.get(position);
                    }catch (ClassCastException e){

                    }
                    try {

                        hashMap = (HashMap) data.get(position);
                    }catch (ClassCastException e){

                    }
                    List<SwipeControllerButton> itemButtons = new ArrayList<SwipeControllerButton>();

                    if(object != null) {
                        SwipeControllerButton infoButton = new SwipeControllerButton();
                        infoButton.textColor = Color.BLACK;
                        infoButton.title = "Info";
                        itemButtons.add(infoButton);


                        SwipeControllerButton rescheduleButton = new SwipeControllerButton();
                        rescheduleButton.textColor = Color.BLUE;
                        rescheduleButton.title = "Reschedule";
                        itemButtons.add(rescheduleButton);
                    }else{
                        SwipeControllerButton closeButton = new SwipeControllerButton();
                        closeButton.textColor = Color.RED;
                        closeButton.title = "Close";
                        itemButtons.add(closeButton);

                    }

                    return itemButtons;
                }
                @Override
                public float onSwipingWidthSpace(int position) {

                    ParseObject object = null;
                    HashMap hashMap = null;

                    List<Object> data = mAppointmentCalendarAdapter.getData();
                    try {
                        object = (ParseObject) data.get(position);
                    }catch (ClassCastException e){

                    }
                    try {

                        hashMap = (HashMap) data.get(position);
                    }catch (ClassCastException e){

                    }

                    if(object != null)
                    return 0;
                    else
                        return 0;
                }
            });

            // The ItemTouchHelper feeds swipe gestures to the controller, and the decoration below
            // calls the controller's onDraw on each list draw pass so that it can paint its
            // buttons.
            itemTouchhelper = new ItemTouchHelper(swipeController);
            itemTouchhelper.attachToRecyclerView(appointment_times);

            appointment_times.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    swipeController.onDraw(c);
                }
            });


            if(GlobalVariables.appointmentUserQuote)
            editLocation.setVisibility(View.INVISIBLE);




                // The first load repeats what a tap on today and a scroll to this month would do:
                // today's spaces and location, then this month's markers.
                Date todaysDate = new Date();
                Date startDay = DateHelper.startOfDay(todaysDate);
                Date endDay = DateHelper.endOfDay(todaysDate);
                Log.wtf("day start: ",startDay.toString());
                Log.wtf("day end:",endDay.toString());
                calendarCurrentMonth.setText(dateFormatMonth.format(startDay));

                getSpaces(startDay,endDay);

                getLocation(startDay,endDay);

                Date startDayMonth = DateHelper.startOfMonth(todaysDate);
                Date endDayMonth = DateHelper.endOfMonth(startDayMonth);
                Log.wtf("month start: ",startDayMonth.toString());
                Log.wtf("month end:",endDayMonth.toString());
                getSpacesInMonth(startDayMonth,endDayMonth);
            // The edit button is hidden on this screen whatever appointmentUserQuote holds, so the
            // location cannot be edited here.
            editLocation.setVisibility(View.INVISIBLE);
            // Stays true while rescheduling is in progress; the successful save in the swipe
            // confirmation resets it to false.
            GlobalVariables.reschedule = true;


        return  view;
    }

    /**
     * Loads the current user's booked appointments for the range (fullMonth false) into the list.
     * The list is emptied before the request, so it stays empty if the request fails.
     */
    public void getSchedule(Date startDate,Date endDate){

        HashMap<String,Object> params = new HashMap();

        params.put("startDate",startDate);
        params.put("endDate",endDate);
        params.put("artistId",GlobalVariables.current_user.getObjectId());
        params.put("fullMonth",false);

        mAppointmentCalendarAdapter.removeAll();
        ParseCloud.callFunctionInBackground("getArtistAppointments", params, new FunctionCallback<List<Object>>() {
            @Override
            public void done(List<Object> appointments, ParseException e) {
                if(e == null){
                    // Any open swipe is reset before the rows are replaced, so swipe state is not
                    // carried over onto new rows at the same positions.
                    swipeController.resetState();
                    mAppointmentCalendarAdapter.setData(appointments);


                }else{
                    Log.wtf("day results error",e.toString());
                }
            }
        });


    }

    /**
     * Month variant of getSchedule with fullMonth true: the result is cast to a list of
     * ParseObjects, the calendar's events are cleared, and one green event is added at each
     * appointment's startDate.
     */
    public void getScheduleInMonth(Date startDate,Date endDate){

        HashMap<String,Object> params = new HashMap();

        params.put("startDate",startDate);
        params.put("endDate",endDate);
        params.put("artistId",GlobalVariables.current_user.getObjectId());
        params.put("fullMonth",true);
        Log.wtf("month results endpoint","executing endpoint");
        Log.wtf("month results endpoint", startDate+"");
        Log.wtf("month results endpoint", endDate+"");
        ParseCloud.callFunctionInBackground("getArtistAppointments", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object results, ParseException e) {
                if(e == null){
                    Log.wtf("month results","success");
                    List<ParseObject> appointments = (List<ParseObject>) results;
                    Log.wtf("month results","appointments"+appointments.size());
                    compactCalendar.removeAllEvents();
                    for (int y=0;y < appointments.size();y++){
                        ParseObject appointment = appointments.get(y);
                        Date startDate = appointment.getDate("startDate");
                        Event event = new Event(Color.GREEN, startDate.getTime(), "Appointment");
                        compactCalendar.addEvent(event);
                        Log.wtf("month results #","appointments"+appointments.size());
                    }


                }else{
                    Log.wtf("month results error",e.toString());
                }
            }
        });


    }

    /**
     * Fetches the artist's TimePlace for the day through "getArtistTimePlace", sending startDate
     * both as the range start and as "date". The first returned record fills the field; with no
     * record, or on any error, the field falls back to the user's own "defaultLocation" and
     * currentLocation becomes null.
     */
    public void getLocation(Date startDate,Date endDate){

        HashMap<String,Object> params = new HashMap();

        params.put("startDate",startDate);
        params.put("endDate",endDate);
        params.put("date",startDate);
        params.put("artistId",GlobalVariables.current_user.getObjectId());
        currentDateLocation = startDate;
        ParseCloud.callFunctionInBackground("getArtistTimePlace", params, new FunctionCallback<List<ParseObject>>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null){
                    Log.wtf("month results","success");

                    if(objects.size() >= 1 ) {
                        ParseObject timePlace = objects.get(0);
                        currentLocation = timePlace;
                        String defaultLocation = timePlace.getString("defaultLocation");
                        locationToday.setText(defaultLocation);

                    }else{
                        currentLocation = null;
                        locationToday.setText(GlobalVariables.current_user.getString("defaultLocation"));
                    }
                    // GlobalVariables.artistLocation always mirrors whatever text the field shows
                    // after the load, in both the success and the error branch.
                    GlobalVariables.artistLocation = locationToday.getText().toString();
                }else{
                    currentLocation = null;
                    locationToday.setText(GlobalVariables.current_user.getString("defaultLocation"));

                    GlobalVariables.artistLocation = locationToday.getText().toString();

                    Log.wtf("month results error",e.toString());
                }
            }
        });

    }


    /**
     * The artist and duration come from the appointment being rescheduled, not from the current
     * user, so GlobalVariables.appointmentReschedule must be non-null and hold an "artist" pointer
     * when this runs.
     */
    public void getSpaces(Date startDate, Date endDate){

        HashMap<String,Object> params = new HashMap();

        params.put("startDate",startDate);
        params.put("endDate",endDate);
        params.put("artistId",GlobalVariables.appointmentReschedule.getParseObject("artist").getObjectId());
        params.put("duration",GlobalVariables.appointmentReschedule.getInt("totalHours"));
        Log.wtf("request www",GlobalVariables.appointmentReschedule.getString("email"));

        // The old rows are removed at once, so the list is empty until the response arrives and
        // stays empty if the request fails.
        mAppointmentCalendarAdapter.removeAll();
        ParseCloud.callFunctionInBackground("getArtistSchedule", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, ParseException e) {

                if(e == null){
                    // The response map's "availables" entry is the list of free-space maps that
                    // the swipe callbacks read by key.
                    List<Object> data = (List<Object>) response.get("availables");
                    swipeController.resetState();
                    mAppointmentCalendarAdapter.setData(data);
                }else{
                    Log.wtf("day results error",e.toString());
                }
            }
        });


    }

    /**
     * Uses the same parameters as getSpaces over a whole month and turns each available space into
     * a green event at its startDate, so a day with three free spaces gets three events.
     */
    public void getSpacesInMonth(Date startDate, Date endDate){

        HashMap<String,Object> params = new HashMap();

        params.put("startDate",startDate);
        params.put("endDate",endDate);
        params.put("artistId",GlobalVariables.appointmentReschedule.getParseObject("artist").getObjectId());
        params.put("duration",GlobalVariables.appointmentReschedule.getInt("totalHours"));
        Log.wtf("request www",GlobalVariables.appointmentReschedule.getString("email"));
        Log.wtf("month results endpoint","executing endpoint");
        Log.wtf("month results endpoint", startDate+"");
        Log.wtf("month results endpoint", endDate+"");
        ParseCloud.callFunctionInBackground("getArtistSchedule", params, new FunctionCallback<HashMap>() {

            @Override
            public void done(HashMap response, ParseException e) {
                if(e == null){
                    Log.wtf("month results","success");
                    List<HashMap> appointments = (List<HashMap>) response.get("availables");
                    Log.wtf("month results","spaces in month"+appointments.size());
                    // All existing events are cleared first, so the previous month's markers do
                    // not remain once the new month is drawn.
                    compactCalendar.removeAllEvents();
                    for (int y=0;y < appointments.size();y++){
                        HashMap appointment = appointments.get(y);
                        Date startDate = (Date) appointment.get("startDate");
                        Event event = new Event(Color.GREEN, startDate.getTime(), "Appointment");
                        compactCalendar.addEvent(event);
                        Log.wtf("month results #","appointments"+appointments.size());
                    }

                }else{
                    Log.wtf("month results error",e.toString());
                }
            }
        });


    }

}
