/*
 * Robolectric tests that drive HomeActivity through the tattoo appointment flows against the Parse
 * server: references, requests from an artist's profile, declines and quotes, picking a free slot,
 * the artist's day view with rescheduling, and refused input. Each test first writes its data with
 * the static server helpers at the bottom. It then calls open to build the activity as one user,
 * and clicks through screens with the screen helpers. Replies from the server arrive later, so
 * every step waits with waitShown, waitRows or alertAfter instead of assuming the next screen is
 * already there. GlobalVariables is static state shared by the screens and the tests: reset clears
 * it before each test and open fills in the user, so open must come before any shown() call.
 */
package com.wellenor.androidapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.AgendaFragment;
import com.wellenor.androidapp.Fragments.AppointmentRequestFragment;
import com.wellenor.androidapp.Fragments.CalendarFragment;
import com.wellenor.androidapp.Fragments.CalendarRescheduleFragment;
import com.wellenor.androidapp.Fragments.CreateRequestAppointmentFragment;
import com.wellenor.androidapp.Fragments.CreditCardsFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.Fragments.QuoteFragment;
import com.wellenor.androidapp.Fragments.ReferenceFragment;
import com.wellenor.androidapp.Fragments.SettingsFragment;
import com.wellenor.androidapp.Utility.DateHelper;
import com.wellenor.androidapp.Utility.GlobalVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J34 to J38: references, tattoo requests, quotes, free slots and the artist's calendar. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    /**
     * The activity under test, rebuilt by each open call; shown() and every screen helper read it,
     * so it is null until open runs.
     */
    private HomeActivity home;

    @Before
    public void reset() {
        GlobalVariables.clearAll();
        // The reschedule flag and its appointment are set here on their own lines, so each test
        // starts with no reschedule under way, whatever clearAll covers.
        GlobalVariables.reschedule = false;
        GlobalVariables.appointmentReschedule = null;
    }

    @Test
    public void referenceAddEditDelete() throws Exception {
        ParseUser artist = artist("ref");
        // The client signs up after the artist, so request() below is written as this client's
        // request to the artist.
        TestSupport.signUp("refuser", "user");
        ParseObject booked = request(artist, "Skull", "Pending");
        // Booking 10:00 to 12:00 tomorrow makes the artist's calendar show one row, and sets the
        // status checked later.
        book(booked, tomorrow(10), tomorrow(12));
        // The artist logs in with the password the sign-up helper used, and the activity opens as
        // the artist.
        open(ParseUser.logIn(artist.getUsername(), "secret")); // an artist reaches Settings and the agenda from the own calendar
        openCalendarFromProfile(); // a booked appointment's Info first
        ((CalendarFragment) shown()).getSchedule(tomorrow(0), DateHelper.endOfDay(tomorrow(0)));
        waitRows(shown().getView().findViewById(R.id.appointment_calendar_recycler), 1);
        // Row 0, swipe button 0 is Info, which opens the request form for that booking; Back
        // returns to the calendar before the agenda is reached through Settings.
        TestSupport.swipeButton(shown(), 0, 0);
        waitShown(CreateRequestAppointmentFragment.class);
        shown().getView().findViewById(R.id.back_button).performClick();
        waitShown(CalendarFragment.class);
        openAgendaFromProfile();
        shown().getView().findViewById(R.id.right_button).performClick(); // "+"
        waitShown(ReferenceFragment.class);
        fillReference("Koi");
        // Both permissions are granted up front, so the picture dialog reaches its camera roll
        // choice instead of asking for permission.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 40 by 40 PNG on disk gives the picked Uri an image that can be read and uploaded.
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // For each slot, the click opens the picture dialog and "camera roll" starts an
        // ACTION_PICK intent. The shadow then hands back the temp file as if a photo had been
        // chosen.
        for (int slot : new int[]{R.id.ref1, R.id.ref4}) { // a reference picture and the photo of the area
            shown().getView().findViewById(slot).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.camera_roll).performClick();
            Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        shown().getView().findViewById(R.id.save).performClick();
        waitShown(AgendaFragment.class);
        // getReferences is a server function returning the current user's references; get(0) is
        // the only one so far.
        ParseObject saved = ((List<ParseObject>) TestSupport.call("getReferences")).get(0);
        assertEquals("Koi", saved.getString("name"));
        assertEquals("A koi", saved.getString("description"));
        // A URL starting with "http" shows that each chosen picture was uploaded as a ParseFile
        // when the reference was saved.
        assertTrue(saved.getParseFile("imageOne").getUrl().startsWith("http"));
        assertTrue(saved.getParseFile("imageFour").getUrl().startsWith("http"));
        // Fetching again reads the server copy; the booking made at 76 had set "Appointment", and
        // saving a reference from the agenda did not change it.
        assertEquals("Appointment", booked.fetch().getString("status")); // the artist's own reference left it alone
        assertEquals("Skull", booked.getString("referenceName"));

        RecyclerView list = shown().getView().findViewById(R.id.reference_appointment_recycler);
        waitRows(list, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reference_layout).performClick();
        waitShown(ReferenceFragment.class);
        assertEquals("Koi", text(shown(), R.id.tattoo_name));
        ((EditText) shown().getView().findViewById(R.id.tattoo_description)).setText("Blue koi, left arm");
        shown().getView().findViewById(R.id.save).performClick();
        waitShown(AgendaFragment.class);
        // The agenda can appear before the update reaches the server, so the test polls the stored
        // description rather than reading it once.
        TestSupport.waitFor("the edit saved", () -> "Blue koi, left arm".equals(
                ((List<ParseObject>) TestSupport.call("getReferences")).get(0).getString("description")));

        // A second reference is written directly on the server; reloading the agenda makes the
        // list fetch both.
        TestSupport.call("createReference", "name", "Rose", "description", "A rose", "size", "Small", "area", "Arm",
                "style", "Old School", "budget", "$100");
        home.loadfragmentBackStack(new AgendaFragment());
        waitShown(AgendaFragment.class);
        list = shown().getView().findViewById(R.id.reference_appointment_recycler);
        waitRows(list, 2); // newest first: Rose, Koi
        // Row 0 is Rose; its remove button removes it without a confirmation the test answers.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_reference).performClick();
        // Taken after the remove click, so any dialog that click raised is not mistaken for the
        // delete confirmation below.
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 0, swipe button 0 on the one remaining row, Koi, asks for confirmation, and the
        // positive button deletes it.
        TestSupport.swipeButton(shown(), 0, 0); // Delete on the remaining row, Koi
        alertAfter(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy lets the lambda read the list.
        final RecyclerView rows = list;
        TestSupport.waitFor("no rows", () -> rows.getAdapter().getItemCount() == 0);
        TestSupport.waitFor("both references gone", () -> ((List) TestSupport.call("getReferences")).isEmpty());
    }

    @Test
    public void requestFromArtistProfileShowsInAgenda() throws Exception {
        ParseUser artist = artist("reqart");
        ParseUser user = TestSupport.signUp("requser", "user");
        // Name and country are saved on the client, so the request form is filled in from them;
        // 154 checks the name.
        user.put("name", "Rita");
        user.put("country", "Chile");
        user.save();
        // A three-byte file is enough here: the test only compares its name after it travels with
        // the request.
        ParseFile photo = new ParseFile("rose.png", new byte[]{1, 2, 3});
        photo.save();
        TestSupport.call("createReference", "name", "Rose", "description", "A rose", "size", "Small", "area", "Arm",
                "style", "Old School", "budget", "$100", "imageOne", photo);
        open(user);
        // A leftover request from an earlier Info screen; the profile path must still create a new
        // request, which 180 to 184 check.
        GlobalVariables.requestAppointment = ParseObject.createWithoutData("Request", "stale"); // left by an earlier Info
        // The profile screen shows current_object, so setting it to the artist with type "artist"
        // opens the artist's profile instead of the user's own.
        GlobalVariables.current_object = artist;
        GlobalVariables.profileAccountType = "artist";
        home.loadfragmentBackStack(new ProfileFragment());
        waitShown(ProfileFragment.class);
        // On another artist's profile the right button opens the request form.
        shown().getView().findViewById(R.id.profile_image_right_btn).performClick();
        waitShown(CreateRequestAppointmentFragment.class);
        assertEquals("Rita", text(shown(), R.id.user_request_name));
        ((EditText) shown().getView().findViewById(R.id.user_request_age)).setText("29");
        ((EditText) shown().getView().findViewById(R.id.user_request_phone)).setText("555 0101");
        ((EditText) shown().getView().findViewById(R.id.user_request_email)).setText("rita@example.com");
        // With the form filled, the reference button opens the agenda in its "Send Reference"
        // mode, titled as checked next.
        shown().getView().findViewById(R.id.reference_btn).performClick();
        waitShown(AgendaFragment.class);
        assertEquals("Send Reference", text(shown(), R.id.toolbar_title_center));

        RecyclerView list = shown().getView().findViewById(R.id.reference_appointment_recycler);
        waitRows(list, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reference_layout).performClick();
        waitShown(ReferenceFragment.class);
        Dialog before = ShadowDialog.getLatestDialog();
        // In this mode, Save on a reference sends it with the request instead of editing it.
        shown().getView().findViewById(R.id.save).performClick(); // sends the reference with the request
        AlertDialog sent = alertAfter(before);
        // The message is compared word for word with the app's text.
        assertEquals("Your request has been send", message(sent));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A client's own profile button opens the client's agenda, titled "Agenda"; the
        // appointments tab lists requests instead of references.
        openFromProfile(AgendaFragment.class);
        assertEquals("Agenda", text(shown(), R.id.toolbar_title_center));
        shown().getView().findViewById(R.id.appointments_tab).performClick();
        list = shown().getView().findViewById(R.id.reference_appointment_recycler);
        waitRows(list, 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the artist's ART_name set by artist(), and the country saved on the client
        // at 140.
        assertEquals("Ink Artist", ((TextView) row.findViewById(R.id.artist_appointment_name)).getText().toString());
        assertEquals("Chile", ((TextView) row.findViewById(R.id.artist_appointment_place)).getText().toString());
        ParseObject request = ((List<ParseObject>) TestSupport.call("getAppointments")).get(0);
        assertEquals("Requested", request.getString("status"));
        assertEquals("Rose", request.getString("referenceName"));
        // The age typed as "29" is stored as a number.
        assertEquals(29, request.getNumber("age").intValue());
        assertEquals(artist.getObjectId(), request.getParseUser("artist").getObjectId());
        // Logging in as the artist lets getArtistRequests return the requests sent to this artist.
        ParseUser.logIn(artist.getUsername(), "secret"); // the artist sees the saved reference's photo
        ParseObject received = ((List<ParseObject>) TestSupport.call("getArtistRequests")).get(0);
        assertEquals(photo.getName(), received.getParseFile("imageOne").getName());
    }

    @Test
    public void artistDeclinesOneRequestAndQuotesAnother() throws Exception {
        ParseUser artist = artist("qart");
        TestSupport.signUp("quser", "user");
        // Two requests: the list is newest first, so Anchor is row 0 and Dragon row 1.
        ParseObject first = request(artist, "Dragon", "Requested");
        ParseObject second = request(artist, "Anchor", "Requested");
        open(ParseUser.logIn(artist.getUsername(), "secret"));

        openSettingsFromProfile();
        shown().getView().findViewById(R.id.appointment_request).performClick();
        waitShown(AppointmentRequestFragment.class);
        RecyclerView list = shown().getView().findViewById(R.id.appointment_request_recycler);
        waitRows(list, 2);
        assertTrue(TestSupport.rebindReplacesPicture(list, 0, R.id.artist_appointment_pic)); // a client with no photo
        // Row 1 is the older request, Dragon.
        openRequestReference(list, 1); // the older one, "Dragon"
        assertEquals("Dragon", text(shown(), R.id.tattoo_name));
        // Declining returns to the request list and sets the request to "Canceled" on the server;
        // the list then holds one row.
        shown().getView().findViewById(R.id.decline_btn).performClick();
        waitShown(AppointmentRequestFragment.class);
        TestSupport.waitFor("declined", () -> "Canceled".equals(first.fetch().getString("status")));

        list = shown().getView().findViewById(R.id.appointment_request_recycler);
        waitRows(list, 1);
        openRequestReference(list, 0);
        assertEquals("Anchor", text(shown(), R.id.tattoo_name));
        // Accepting opens the quote form for that request.
        shown().getView().findViewById(R.id.accept_btn).performClick();
        waitShown(QuoteFragment.class);
        ((EditText) shown().getView().findViewById(R.id.quote_price)).setText("300");
        ((EditText) shown().getView().findViewById(R.id.quote_deposit)).setText("50");
        ((EditText) shown().getView().findViewById(R.id.quote_hours)).setText("3");
        // Taken just before sending, so alertAfter waits for the alert that sending raises.
        Dialog before = ShadowDialog.getLatestDialog();
        shown().getView().findViewById(R.id.send_quote_btn).performClick();
        assertEquals("Your quote has been sent", message(alertAfter(before)));
        second.fetch();
        // Sending a quote makes the request "Pending" with the entered deposit 50 and 3 hours.
        assertEquals("Pending", second.getString("status"));
        assertEquals(50, second.getNumber("deposit").intValue());
        assertEquals(3, second.getInt("totalHours"));
    }

    @Test
    public void userOpensQuotePicksFreeSlotAndReachesPayment() throws Exception {
        ParseUser artist = artist("slotart");
        ParseUser user = TestSupport.signUp("slotuser", "user");
        ParseObject quoted = request(artist, "Wolf", "Pending");
        // A Canceled request sits next to the quoted one, so the list has two rows in an order the
        // test does not rely on.
        request(artist, "Lion", "Canceled");
        open(user);
        openFromProfile(AgendaFragment.class);
        shown().getView().findViewById(R.id.appointments_tab).performClick();
        RecyclerView list = shown().getView().findViewById(R.id.reference_appointment_recycler);
        waitRows(list, 2);
        // The Pending row is the one whose date cell reads "Review Quote"; pending is 0 or 1 and 1
        // - pending is the other row.
        int pending = "Review Quote".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appointment_date)).getText().toString()) ? 0 : 1;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pending);
        View row = holder.itemView;
        // The Pending row's holder, recycled for the Canceled row, no longer opens the quote.
        list.getAdapter().bindViewHolder(holder, 1 - pending);
        // After rebinding to the Canceled row, a click and 300 ms of idling leave the agenda
        // shown, so the click listener follows the data bound last.
        row.findViewById(R.id.appointment_linear).performClick();
        TestSupport.idle(300);
        assertTrue(shown() instanceof AgendaFragment);
        // Binding the holder back to the Pending row restores "Review Quote", and the click now
        // opens the quote.
        list.getAdapter().bindViewHolder(holder, pending);
        assertEquals("Review Quote", ((TextView) row.findViewById(R.id.appointment_date)).getText().toString());
        row.findViewById(R.id.appointment_linear).performClick();
        waitShown(QuoteFragment.class);
        // The deposit of 50.0 written by request() shows as "$50.00".
        assertEquals("$50.00", text(shown(), R.id.quote_deposit));
        shown().getView().findViewById(R.id.schedule_btn).performClick();
        waitShown(CalendarFragment.class);

        ((CalendarFragment) shown()).getSpaces(tomorrow(0), DateHelper.endOfDay(tomorrow(0))); // the day tap
        RecyclerView slots = shown().getView().findViewById(R.id.appointment_calendar_recycler);
        // Starts 10, 11, 12, 13, 14, 15 and 16 each end by 18:00, so there are 7 rows.
        waitRows(slots, 7); // 2-hour slots from 10:00 to 18:00, starting on the hour
        TestSupport.idle(300);
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 1 is the 11:00 start; confirming stores 11:00 to 13:00 and goes on to the credit
        // card screen with the quoted request.
        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.calendar_appointment_linear).performClick();
        alertAfter(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShown(CreditCardsFragment.class);
        assertEquals(tomorrow(11), GlobalVariables.appointmentDate.get("startDate"));
        assertEquals(tomorrow(13), GlobalVariables.appointmentDate.get("endDate"));
        assertEquals(quoted.getObjectId(), GlobalVariables.request.getObjectId());
    }

    @Test
    public void artistCalendarShowsDayAndReschedules() throws Exception {
        ParseUser artist = artist("calart");
        ParseUser user = TestSupport.signUp("caluser", "user");
        user.put("name", "Carl");
        user.save();
        ParseObject booked = request(artist, "Skull", "Pending");
        // The booking takes 10:00 to 12:00 tomorrow.
        book(booked, tomorrow(10), tomorrow(12));
        open(ParseUser.logIn(artist.getUsername(), "secret"));
        // A TimePlace for tomorrow at midnight gives the day a place, which getLocation shows in
        // location_today.
        ParseObject place = new ParseObject("TimePlace");
        place.put("artist", artist);
        place.put("user", artist);
        place.put("date", tomorrow(0));
        place.put("defaultLocation", "Studio 5, Main St");
        place.save();

        openCalendarFromProfile();
        CalendarFragment calendar = (CalendarFragment) shown();
        calendar.getSchedule(tomorrow(0), DateHelper.endOfDay(tomorrow(0))); // the day tap
        calendar.getLocation(tomorrow(0), DateHelper.endOfDay(tomorrow(0)));
        final RecyclerView list = calendar.getView().findViewById(R.id.appointment_calendar_recycler);
        waitRows(list, 1);
        TestSupport.waitFor("the day's place", () -> "Studio 5, Main St".equals(text(shown(), R.id.location_today)));
        TestSupport.idle(300);
        // The hour cell starts with the client's name, "Carl", then a line break.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.calendar_appointment_hour))
                .getText().toString().startsWith("Carl\n"));

        // Row 0, swipe button 1 is Reschedule, which opens the reschedule calendar for this
        // booking.
        TestSupport.swipeButton(calendar, 0, 1); // Reschedule
        waitShown(CalendarRescheduleFragment.class);
        ((CalendarRescheduleFragment) shown()).getSpaces(tomorrow(0), DateHelper.endOfDay(tomorrow(0)));
        RecyclerView slots = shown().getView().findViewById(R.id.appointment_calendar_recycler);
        // With 2 hours and a day ending at 18:00, starts run 10 to 16. Starts at 10 and 11 overlap
        // the booking's own 10 to 12, which leaves 12, 13, 14, 15 and 16.
        waitRows(slots, 5); // 12:00 to 16:00 starts: 10:00 and 11:00 overlap the booking itself
        TestSupport.idle(300);
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 0 is 12:00; confirming moves the booking to 12:00 to 14:00 and returns to the
        // calendar.
        slots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.calendar_appointment_linear).performClick();
        alertAfter(before).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitShown(CalendarFragment.class);
        booked.fetch();
        assertEquals(tomorrow(12), booked.getDate("startDate"));
        assertEquals(tomorrow(14), booked.getDate("endDate"));
    }

    @Test
    public void requiredFieldsAndTakenSlotsAreRefused() throws Exception {
        ParseUser artist = artist("errart");
        ParseUser user = TestSupport.signUp("erruser", "user");
        open(user);
        GlobalVariables.current_object = artist;
        // The form opens empty for the artist in current_object.
        home.loadfragmentBackStack(new CreateRequestAppointmentFragment());
        waitShown(CreateRequestAppointmentFragment.class);
        Dialog before = ShadowDialog.getLatestDialog();
        shown().getView().findViewById(R.id.reference_btn).performClick(); // nothing filled in
        assertEquals("Please fill all the information", message(alertAfter(before)));
        // The refused form must not have created any request.
        assertTrue(((List) TestSupport.call("getAppointments")).isEmpty());

        home.loadfragmentBackStack(new ReferenceFragment());
        waitShown(ReferenceFragment.class);
        // The form is filled in but no picture is chosen, so saving is refused and no reference is
        // stored.
        fillReference("No photos");
        before = ShadowDialog.getLatestDialog();
        shown().getView().findViewById(R.id.save).performClick();
        assertEquals("At least one picture of reference is required", message(alertAfter(before)));
        assertTrue(((List) TestSupport.call("getReferences")).isEmpty());

        ParseObject first = request(artist, "One", "Pending");
        ParseObject second = request(artist, "Two", "Pending");
        book(first, tomorrow(14), tomorrow(17));
        try {
            // 15:00 to 18:00 overlaps the booked 14:00 to 17:00, so the server call must throw
            // with the message checked below.
            book(second, tomorrow(15), tomorrow(18));
            fail("a taken slot was booked");
        } catch (ParseException e) {
            assertEquals("This time is no longer available.", e.getMessage());
        }
        // A search for 3-hour slots tomorrow. A start after 11 and before 17 would overlap 14 to
        // 17: start 12 ends at 15, while start 11 ends at 14 and only touches the booking.
        HashMap free = TestSupport.call("getArtistSchedule", "startDate", tomorrow(0), "endDate",
                DateHelper.endOfDay(tomorrow(0)), "artistId", artist.getObjectId(), "duration", 3);
        for (Object slot : (List) free.get("availables")) {
            Date start = (Date) ((HashMap) slot).get("startDate");
            assertTrue(start.compareTo(tomorrow(11)) <= 0 || start.compareTo(tomorrow(17)) >= 0);
        }
        // The refused booking left the second request as it was.
        assertEquals("Pending", second.fetch().getString("status"));
    }

    // --- the app's screens -------------------------------------------------------------------

    private void open(ParseUser user) {
        // The user's "type" fills three globals the screens read; GlobalVariables.artist is true
        // only for "artist".
        String type = user.getString("type");
        GlobalVariables.type = type;
        GlobalVariables.accountType = type;
        GlobalVariables.artist = "artist".equals(type);
        GlobalVariables.convention = false;
        GlobalVariables.current_user = user;
        GlobalVariables.current_object = user; // the explore rows Home starts with read it
        // The activity is built only after the globals are set, because Home reads them while it
        // starts.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Fragment shown() {
        // Screens are loaded into homeFrameLayout, so this is the screen on top, or null before
        // any is loaded.
        return home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
    }

    private void waitShown(final Class<? extends Fragment> type) {
        // Waiting for the screen to be resumed as well means its view exists and its listeners are
        // set before the test clicks.
        TestSupport.waitFor(type.getSimpleName(), () -> type.isInstance(shown()) && shown().isResumed());
    }

    private static void waitRows(final RecyclerView list, final int count) {
        // The wait is for an exact count, so a list that is still growing or shrinking does not
        // pass early. The 300 ms of idling then lets layout bind the rows, since
        // findViewHolderForAdapterPosition finds only bound rows.
        TestSupport.waitFor(count + " row(s)", () -> list.getAdapter().getItemCount() == count);
        TestSupport.idle(300);
    }

    /** Own profile tab, then its right button: an artist's own calendar, anyone else's own agenda. */
    private void openFromProfile(Class<? extends Fragment> expected) {
        TestSupport.ownProfileButton(home, R.id.profile_image_right_btn);
        waitShown(expected);
    }

    private void openCalendarFromProfile() {
        openFromProfile(CalendarFragment.class);
    }

    private void openSettingsFromProfile() {
        // Settings is reached from the calendar's right button, so this and openAgendaFromProfile
        // work only for an artist.
        openCalendarFromProfile();
        shown().getView().findViewById(R.id.right_button).performClick();
        waitShown(SettingsFragment.class);
    }

    private void openAgendaFromProfile() {
        openSettingsFromProfile();
        shown().getView().findViewById(R.id.agenda).performClick();
        waitShown(AgendaFragment.class);
    }

    /** Taps a request row, then "View Reference". */
    private void openRequestReference(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.appointment_linear).performClick();
        waitShown(CreateRequestAppointmentFragment.class);
        shown().getView().findViewById(R.id.reference_btn).performClick();
        waitShown(ReferenceFragment.class);
    }

    private void fillReference(String name) {
        View form = shown().getView();
        ((EditText) form.findViewById(R.id.tattoo_name)).setText(name);
        ((EditText) form.findViewById(R.id.tattoo_description)).setText("A " + name.toLowerCase());
        pick(form, R.id.tattoo_style, R.id.styleSpinner);
        pick(form, R.id.tattoo_area, R.id.areaSpinner);
        pick(form, R.id.tattoo_size, R.id.sizeSpinner);
        pick(form, R.id.tattoo_budget, R.id.budgetSpinner);
    }

    /** The picker button opens its spinner; choosing the second item puts it on the button. */
    private void pick(View form, int button, int spinner) {
        // The button's text before the pick is kept, so the wait below can tell that a choice was
        // written to it.
        final TextView shownValue = form.findViewById(button);
        final String placeholder = shownValue.getText().toString();
        shownValue.performClick();
        ((Spinner) form.findViewById(spinner)).setSelection(1);
        TestSupport.waitFor("a choice on " + placeholder, () -> !placeholder.equals(shownValue.getText().toString()));
    }

    private static AlertDialog alertAfter(final Dialog before) {
        TestSupport.waitFor("an alert", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is a new object that is showing, so the one saved before
            // the action is never returned.
            return d != null && d != before && d.isShowing();
        });
        // The new dialog is cast to AlertDialog, so the action must raise one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The alert's text sits in the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    // --- setup on the server -----------------------------------------------------------------

    private static ParseUser artist(String prefix) throws Exception {
        ParseUser artist = TestSupport.signUp(prefix, "artist");
        // "Ink Artist" is the name shown on the client's appointment row.
        artist.put("ART_name", "Ink Artist");
        artist.save();
        return artist;
    }

    /** A request the current user makes to the artist, with its reference, as the app writes it. */
    private static ParseObject request(ParseUser artist, String reference, String status) throws Exception {
        // createRequest makes a request from the current user to the artist; the fields below are
        // added as the app writes them.
        ParseObject request = TestSupport.call("createRequest", "name", "Client", "age", 30, "country", "Chile",
                "phone", "555", "email", "c@example.com", "accountType", "user", "artistId", artist.getObjectId());
        request.put("referenceName", reference);
        request.put("description", "A " + reference);
        request.put("size", "Small");
        request.put("area", "Arm");
        request.put("style", "Old School");
        request.put("budget", "$100");
        request.put("status", status);
        // Only Pending requests get a quote: price 200, deposit 50 shown as "$50.00", and 2 hours,
        // which sets the length of the free slots.
        if (status.equals("Pending")) {
            request.put("price", 200.0);
            request.put("deposit", 50.0);
            request.put("totalHours", 2);
        }
        request.save();
        return request;
    }

    private static void book(ParseObject request, Date start, Date end) throws Exception {
        // Books the request on the server with the same start as its appointment date; a taken
        // time makes the call throw a ParseException.
        TestSupport.call("createAppointment", "requestId", request.getObjectId(), "startDate", start,
                "appointmentDate", start, "endDate", end, "time", "slot");
    }

    /** Tomorrow at the given hour, in the device's time. */
    private static Date tomorrow(int hour) {
        Calendar c = Calendar.getInstance();
        // Starting from the start of today and adding one day rolls over month and year ends. Hour
        // 0 with DateHelper.endOfDay gives the whole of tomorrow as a search range.
        c.setTime(DateHelper.startOfDay(new Date()));
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }
}
