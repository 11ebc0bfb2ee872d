/*
 * Shows a settings screen where the user's schedule fields can be viewed and, after tapping Edit,
 * changed: work days, start and end work times, booking open and close dates, an open/close flag
 * and a default location. onCreateView binds the views, copies current values from the shared
 * GlobalVariables.current_user object into them, wires the listeners and then disables the inputs.
 * The toolbar's right-hand text doubles as the mode flag: Edit enables the inputs through
 * activeInputs, and Save copies the flag, location and day list into current_user, calls
 * saveInBackground and disables the inputs again. Time and date pickers put their choice on
 * current_user as soon as it is picked, and toggleWorkingDay keeps the workingDays list in week
 * order using dayIndex. The back and menu buttons hand navigation to HomeActivity and take this
 * fragment off screen.
 */
package com.wellenor.androidapp.Fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Extends the platform android.app.Fragment, so the removal transactions below go through the
 * activity's getFragmentManager; screen state lives in the view fields bound in onCreateView and
 * on GlobalVariables.current_user.
 */
public class SettingsFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView; the picker dialogs, Util colour calls and navigation
     * all use it, so it is null until the view has been created.
     */
    HomeActivity mHomeActivity;

    /**
     * Right-hand toolbar text whose own label, Edit or Save, is the only record of whether the
     * screen is in edit mode.
     */
    TextView right_button_title;

    Button reports, appointments, booths, manualEntry, clientList, agenda;

    Button sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    /**
     * open is a two-state toggle whose label, Open or Close, is read back on Save; start and end
     * show times, and openBooking and closeBooking show dates, chosen in picker dialogs.
     */
    Button open, start, end, openBooking, closeBooking;

    EditText defaultLocation;

    /**
     * Day codes (S, M, T, W, Th, F, Sat) in the week order kept by toggleWorkingDay; null until
     * loaded from workDays or until the first day is tapped, and replaced by an empty list on Save
     * if still null.
     */
    List<String> workingDays;

    /**
     * Holds the value written to ART_calendarClose on Save: true when the open button reads
     * anything other than Open.
     */
    Boolean isOpen = false;

    final int sdk = Build.VERSION.SDK_INT;

    private SimpleDateFormat dateFormatDate, dateFormatNumeric, dateFormatTime;

    /**
     * Builds the formatters once with the device locale: h:mm a gives 12-hour text such as 9:05 PM
     * for the start and end buttons, and M/d/yyyy gives unpadded numeric dates for the booking
     * buttons.
     */
    public SettingsFragment() {
        dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        dateFormatNumeric = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
        dateFormatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The cast requires the host to be an AppCompatActivity; setSupportActionBar then makes
        // this layout's toolbar the action bar.
        Toolbar mToolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title_center);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        toolbarTitle.setTypeface(font);
        toolbarTitle.setText("Settings");

        reports = rootView.findViewById(R.id.reports);
        appointments = rootView.findViewById(R.id.appointment_request);
        booths = rootView.findViewById(R.id.booth_request);
        manualEntry = rootView.findViewById(R.id.manual_entry);
        clientList = rootView.findViewById(R.id.client_list);
        agenda = rootView.findViewById(R.id.agenda);

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // HomeActivity.
        mHomeActivity = (HomeActivity) getActivity();

        ImageButton back_button = rootView.findViewById(R.id.back_button);

        right_button_title = rootView.findViewById(R.id.right_button_title);
        right_button_title.setTextColor(ContextCompat.getColor(mHomeActivity, R.color.blue_toolbar));
        right_button_title.setText("Edit");
        right_button_title.setVisibility(View.VISIBLE);
        right_button_title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The label is the mode state: from Edit, a tap switches the label to Save and
                // enables the inputs; the next tap takes the else branch.
                if (right_button_title.getText().toString().contentEquals("Edit")) {

                    right_button_title.setText("Save");
                    activeInputs();
                }
                else {

                    // Label Close gives true and Open gives false; the loading code below maps
                    // true back to Close, so the value round-trips.
                    isOpen = !open.getText().toString().contentEquals("Open");

                    GlobalVariables.current_user.put("ART_calendarClose", isOpen);
                    GlobalVariables.current_user.put("defaultLocation", defaultLocation.getText().toString());

                    // Stores an empty list rather than null when no day was ever selected.
                    if (workingDays == null) workingDays = new ArrayList<String>();
                    GlobalVariables.current_user.put("workDays", workingDays);

                    // Persists everything put on current_user so far, including start and end
                    // times and booking dates picked while editing; no completion callback is
                    // passed, so the screen turns read-only without knowing whether the save
                    // succeeded.
                    GlobalVariables.current_user.saveInBackground();

                    right_button_title.setText("Edit");

                    inactiveInputs();
                }
            }
        });

        sunday = rootView.findViewById(R.id.sunday);
        monday = rootView.findViewById(R.id.monday);
        tuesday = rootView.findViewById(R.id.tuesday);
        wednesday = rootView.findViewById(R.id.wednesday);
        thursday = rootView.findViewById(R.id.thursday);
        friday = rootView.findViewById(R.id.friday);
        saturday = rootView.findViewById(R.id.saturday);

        open = rootView.findViewById(R.id.open);
        start = rootView.findViewById(R.id.start);
        end = rootView.findViewById(R.id.end);

        openBooking = rootView.findViewById(R.id.openBooking);
        closeBooking = rootView.findViewById(R.id.closeBooking);

        defaultLocation = rootView.findViewById(R.id.defaultLocation);

        open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only flips the label; the stored flag changes when the Save branch reads this
                // label.
                if (open.getText().toString().contentEquals("Open"))
                    open.setText("Close");
                else
                    open.setText("Open");
            }
        });
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Get Current Time
                final Calendar c = Calendar.getInstance();
                // The dialog opens at the saved start time when one exists, otherwise at the
                // current time.
                if (GlobalVariables.current_user.getDate("startWork") != null)
                    c.setTime(GlobalVariables.current_user.getDate("startWork"));

                // HOUR_OF_DAY gives 0 to 23, the range the dialog takes; the false passed below
                // makes the dialog show a 12-hour picker.
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(mHomeActivity,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                // Starts from now and replaces only hour and minute, so the stored
                                // Date carries today's date and the current seconds; picking 21:05
                                // shows 9:05 PM. No save call is made here; the value is persisted
                                // by the Save branch's saveInBackground.
                                Calendar time = Calendar.getInstance();
                                time.set(Calendar.HOUR_OF_DAY, selectedHour);
                                time.set(Calendar.MINUTE, selectedMinute);
                                GlobalVariables.current_user.put("startWork", time.getTime());
                                start.setText(dateFormatTime.format(time.getTime()));
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Get Current Time
                final Calendar c = Calendar.getInstance();
                // Same steps as the start picker, but read from and stored under endWork.
                if (GlobalVariables.current_user.getDate("endWork") != null)
                    c.setTime(GlobalVariables.current_user.getDate("endWork"));

                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(mHomeActivity,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                Calendar time = Calendar.getInstance();
                                time.set(Calendar.HOUR_OF_DAY, selectedHour);
                                time.set(Calendar.MINUTE, selectedMinute);
                                GlobalVariables.current_user.put("endWork", time.getTime());
                                end.setText(dateFormatTime.format(time.getTime()));
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });

        openBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                if (GlobalVariables.current_user.getDate("openBooking") != null)
                    c.setTime(GlobalVariables.current_user.getDate("openBooking"));

                // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes and
                // returns, so no adjustment is needed either way.
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(mHomeActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                        // Keeps the current time of day and replaces only year, month and day; a
                        // selectedMonth of 2 shows as 3 in the M/d/yyyy text.
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, selectedYear);
                        date.set(Calendar.MONTH, selectedMonth);
                        date.set(Calendar.DAY_OF_MONTH, selectedDay);
                        GlobalVariables.current_user.put("openBooking", date.getTime());
                        openBooking.setText(dateFormatNumeric.format(date.getTime()));
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        closeBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // Same steps as the openBooking picker, but read from and stored under
                // closeBooking.
                if (GlobalVariables.current_user.getDate("closeBooking") != null)
                    c.setTime(GlobalVariables.current_user.getDate("closeBooking"));

                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(mHomeActivity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, selectedYear);
                        date.set(Calendar.MONTH, selectedMonth);
                        date.set(Calendar.DAY_OF_MONTH, selectedDay);
                        GlobalVariables.current_user.put("closeBooking", date.getTime());
                        closeBooking.setText(dateFormatNumeric.format(date.getTime()));
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


        // Fills the views from saved values; a missing field leaves the button with its layout
        // text.
        if (GlobalVariables.current_user.getDate("startWork") != null)
            start.setText(dateFormatTime.format(GlobalVariables.current_user.getDate("startWork")));
        if (GlobalVariables.current_user.getDate("endWork") != null)
            end.setText(dateFormatTime.format(GlobalVariables.current_user.getDate("endWork")));
        if (GlobalVariables.current_user.getDate("openBooking") != null)
            openBooking.setText(dateFormatNumeric.format(GlobalVariables.current_user.getDate("openBooking")));
        if (GlobalVariables.current_user.getDate("closeBooking") != null)
            closeBooking.setText(dateFormatNumeric.format(GlobalVariables.current_user.getDate("closeBooking")));

        // True shows Close and anything else shows Open, the inverse of the mapping in the Save
        // branch.
        if (GlobalVariables.current_user.getBoolean("ART_calendarClose"))
            open.setText("Close");
        else
            open.setText("Open");

        if (GlobalVariables.current_user.getString("defaultLocation") != null)
            defaultLocation.setText(GlobalVariables.current_user.getString("defaultLocation"));

        // The stored value is cast unchecked to a list of day codes and becomes workingDays, which
        // toggleWorkingDay edits and Save writes back under workDays.
        workingDays = (List<String>) GlobalVariables.current_user.get("workDays");
        if (workingDays != null)
        {
            for (int i = 0; i < workingDays.size(); i++) {

                // Highlights each listed day's button; codes must match exactly and
                // case-sensitively, so T and Th, or S and Sat, pick different buttons, and an
                // unknown code is ignored.
                if (workingDays.get(i).contentEquals("S")) {

                    Util.setBackground(mHomeActivity, sunday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, sunday, R.color.colorAccent);
                    sunday.setTag(10);
                }
                else if (workingDays.get(i).contentEquals("M")) {

                    Util.setBackground(mHomeActivity, monday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, monday, R.color.colorAccent);
                    monday.setTag(10);
                }
                else if (workingDays.get(i).contentEquals("T")) {

                    Util.setBackground(mHomeActivity, tuesday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, tuesday, R.color.colorAccent);
                    tuesday.setTag(10);
                }
                else if (workingDays.get(i).contentEquals("W")) {

                    Util.setBackground(mHomeActivity, wednesday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, wednesday, R.color.colorAccent);
                    wednesday.setTag(10);
                }
                else if (workingDays.get(i).contentEquals("Th")) {

                    Util.setBackground(mHomeActivity, thursday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, thursday, R.color.colorAccent);
                    thursday.setTag(10);
                }
                else if (workingDays.get(i).contentEquals("F")) {

                    Util.setBackground(mHomeActivity, friday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, friday, R.color.colorAccent);
                    friday.setTag(10);
                }
                else if (workingDays.get(i).contentEquals("Sat")) {

                    Util.setBackground(mHomeActivity, saturday, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, saturday, R.color.colorAccent);
                    saturday.setTag(10);
                }
            }
        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back takes this fragment off through HomeActivity's back-stack helper.
                mHomeActivity.removefragmentBackStack(SettingsFragment.this);
            }
        });

        reports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each menu button opens its screen through HomeActivity's back-stack loader and
                // then removes this fragment in a separate committed transaction.
                mHomeActivity.loadfragmentBackStack(new ReportFragment());
                getActivity().getFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();
            }
        });
        appointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GlobalVariables.appointmentUserQuote = false;
                mHomeActivity.loadfragmentBackStack(new AppointmentRequestFragment());
                getActivity().getFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();
            }
        });
        clientList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHomeActivity.loadfragmentBackStack(new ClientListFragment());
                getActivity().getFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();
            }
        });
        manualEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GlobalVariables.request = null;
                mHomeActivity.loadfragmentBackStack(new ManualEntryFragment());
                getActivity().getFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();
            }
        });
        agenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mHomeActivity.loadfragmentBackStack(new AgendaFragment());
                getActivity().getFragmentManager().beginTransaction().remove(SettingsFragment.this).commit();
            }
        });

        // Each day button routes to toggleWorkingDay, which uses the tapped button's own label as
        // the day code.
        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });
        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWorkingDay((Button) v);
            }
        });

        // Runs after values are loaded so the screen opens read-only, matching the Edit label set
        // above.
        inactiveInputs();

        return rootView;
    }

    /**
     * Enables each editable control for edit mode; a new input has to be added both here and in
     * inactiveInputs to follow the Edit and Save cycle.
     */
    private void activeInputs() {

        sunday.setEnabled(true);
        monday.setEnabled(true);
        tuesday.setEnabled(true);
        wednesday.setEnabled(true);
        thursday.setEnabled(true);
        friday.setEnabled(true);
        saturday.setEnabled(true);

        open.setEnabled(true);
        start.setEnabled(true);
        end.setEnabled(true);
        openBooking.setEnabled(true);
        closeBooking.setEnabled(true);
        defaultLocation.setEnabled(true);
    }
    /**
     * Counterpart of activeInputs, called at startup and after Save; disabled buttons also keep
     * the picker and day-toggle listeners from firing.
     */
    private void inactiveInputs() {

        sunday.setEnabled(false);
        monday.setEnabled(false);
        tuesday.setEnabled(false);
        wednesday.setEnabled(false);
        thursday.setEnabled(false);
        friday.setEnabled(false);
        saturday.setEnabled(false);

        open.setEnabled(false);
        start.setEnabled(false);
        end.setEnabled(false);
        openBooking.setEnabled(false);
        closeBooking.setEnabled(false);
        defaultLocation.setEnabled(false);
    }

    /**
     * Adds or removes the tapped day in workingDays and sets its highlight. The day code is the
     * button's label, so it only sorts by week when the label is one of the codes dayIndex knows.
     * Selected days get border_btn_selected with colorAccent text, removed ones
     * border_btn_unselected with light_white.
     */
    private void toggleWorkingDay(Button btn) {

        String day = btn.getText().toString();

        if (workingDays == null) {

            workingDays = new ArrayList<String>();
            workingDays.add(day);

            Util.setBackground(mHomeActivity, btn, R.drawable.border_btn_selected);
            Util.setTextColor(mHomeActivity, btn, R.color.colorAccent);
        }
        else {

            if (workingDays.contains(day)) {

                // day is a String, so this is List.remove(Object), which drops the first equal
                // entry rather than an index.
                workingDays.remove(day);

                Util.setBackground(mHomeActivity, btn, R.drawable.border_btn_unselected);
                Util.setTextColor(mHomeActivity, btn, R.color.light_white);
            }
            else {

                // A new day goes before the first listed day that falls later in the week, keeping
                // the list in week order. Example: with [M, W], tapping T (index 2) stops at W
                // (index 3) and gives [M, T, W]; tapping F (index 5) finds no later day and is
                // appended.
                int newDayIndex = dayIndex(day);
                // list position to insert at, -1 when the day goes last
                int insertPosition = -1;

                if (workingDays.size() != 0) {

                    for (int i = 0; i < workingDays.size(); i++) {

                        String listedDay = workingDays.get(i);
                        int listedDayIndex = dayIndex(listedDay);

                        // A label unknown to dayIndex gets -1, which is below every recognised
                        // index, so it lands before the first recognised day.
                        if (newDayIndex < listedDayIndex || day.contentEquals(listedDay)) {

                            insertPosition = i;
                            break;
                        }
                    }

                    // insertPosition stays -1 when every listed day comes earlier in the week, so
                    // the day goes last.
                    if (insertPosition == -1 || workingDays.size() < insertPosition) {

                        workingDays.add(day);

                        Util.setBackground(mHomeActivity, btn, R.drawable.border_btn_selected);
                        Util.setTextColor(mHomeActivity, btn, R.color.colorAccent);
                    }
                    else {

                        workingDays.add(insertPosition, day);

                        Util.setBackground(mHomeActivity, btn, R.drawable.border_btn_selected);
                        Util.setTextColor(mHomeActivity, btn, R.color.colorAccent);
                    }
                } else {

                    // An empty but non-null list, as after every day has been deselected, is
                    // appended to directly.
                    workingDays.add(day);

                    Util.setBackground(mHomeActivity, btn, R.drawable.border_btn_selected);
                    Util.setTextColor(mHomeActivity, btn, R.color.colorAccent);
                }
            }
        }
    }
    /**
     * Maps a day code to its week position, from S as 0 to Sat as 6; any other text, including a
     * differently cased code, gives -1.
     */
    private int dayIndex(String day) {

        if (day.contentEquals("S"))        return 0;
        else if (day.contentEquals("M"))   return 1;
        else if (day.contentEquals("T"))   return 2;
        else if (day.contentEquals("W"))   return 3;
        else if (day.contentEquals("Th"))  return 4;
        else if (day.contentEquals("F"))   return 5;
        else if (day.contentEquals("Sat")) return 6;
        else return -1;
    }
    private String dayString(int index) {

        if (index == 0)      return "S";
        else if (index == 1) return "M";
        else if (index == 2) return "T";
        else if (index == 3) return "W";
        else if (index == 4) return "Th";
        else if (index == 5) return "F";
        else if (index == 6) return "Sat";
        else return "";
    }
}
