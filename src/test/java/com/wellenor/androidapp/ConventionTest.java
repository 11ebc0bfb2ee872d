/*
 * Robolectric tests that drive HomeActivity and CreateConventionActivity through convention and
 * booth flows against a Parse server, and check both what the screens show and what the server
 * stored. Setup helpers create convention accounts with fixed booth counts and prices, and send
 * booth requests through a cloud function. UI helpers click views, wait for fragments in
 * homeFrameLayout, pick spinner items and scan RecyclerView rows. Call order matters: the last
 * signUp or logIn is the signed-in user, so every request, going mark or save belongs to that
 * account, and tests log the convention back in before opening its home. The tests also share the
 * static GlobalVariables fields, which home(), openBooths and several tests set by hand.
 */
package com.wellenor.androidapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.CreateConventionActivity;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.BlockListFragment;
import com.wellenor.androidapp.Fragments.BoothRequestLineupFragment;
import com.wellenor.androidapp.Fragments.BoothsDataFragment;
import com.wellenor.androidapp.Fragments.BoothsFragment;
import com.wellenor.androidapp.Fragments.BoothsRequestFragment;
import com.wellenor.androidapp.Fragments.BuySelectionFragment;
import com.wellenor.androidapp.Fragments.ConventionInfoFragment;
import com.wellenor.androidapp.Fragments.ConventionProfileFragment;
import com.wellenor.androidapp.Fragments.ConventionReportsFragment;
import com.wellenor.androidapp.Fragments.ConventionSettingsFragment;
import com.wellenor.androidapp.Fragments.ConventionTabFragment;
import com.wellenor.androidapp.Fragments.PostFragment;
import com.wellenor.androidapp.Utility.Countries;
import com.wellenor.androidapp.Utility.GlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Conventions and booths (J25-J33), through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ConventionTest {

    /** A convention account as CreateConventionActivity and BoothsDataFragment leave it; stays signed in. */
    private static ParseUser convention(String country, int month) throws Exception {
        // The account is created with the convention type, and it stays the signed-in user until
        // the next signUp or logIn.
        ParseUser c = TestSupport.signUp("conv", "convention");
        Calendar day = Calendar.getInstance();
        // Calendar months are zero-based constants, so Calendar.MARCH picks the third month, day
        // 12 of a fixed year. The time-of-day fields keep the current time.
        day.set(2027, month, 12);
        c.put("CON_name", TestSupport.unique("Fest "));
        c.put("CON_country", country);
        // The start date is stored as text rather than a Date, formatted in the default locale;
        // for example, MARCH gives "Mar 12, " followed by the year when the locale is English.
        c.put("CON_startDate", new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(day.getTime()));
        c.put("conventionPaid", true);
        // J29 reads this back as "5" on the booth data screen, and the refusal test overwrites it
        // with 0.
        c.put("boothForSale", 5);
        // With 2 artists a booth and a Double price of 150, J30 expects a "$150.00" subtotal and
        // an artist count of 4 (2 × 2).
        c.put("artistPerBooth", 2);
        c.put("artistSingleBoothPrice", 100.0);
        c.put("artistDoubleBoothPrice", 150.0);
        c.put("artistTripleBoothPrice", 200.0);
        // The vendor Triple price of 110 and the artist Double price of 150 add up to the $260.00
        // total that J33 expects from its two paid requests.
        c.put("vendorSingleBoothPrice", 50.0);
        c.put("vendorDoubleBoothPrice", 80.0);
        c.put("vendorTripleBoothPrice", 110.0);
        // The save runs as this same signed-in account, and it must finish before other accounts
        // sign up or queries read the fields.
        c.save();
        return c;
    }

    private static String randomCountry() {
        ArrayList<String> all = Countries.initCountries2();
        // nextInt(size - 1) gives 0 to size - 2, so adding 1 skips index 0 and reaches the last
        // entry. The list needs at least two entries, because nextInt(0) throws.
        return all.get(1 + new Random().nextInt(all.size() - 1));
    }

    /** Home with the shared state LoginActivity.openHome sets. */
    private static HomeActivity home(ParseUser user, String type) {
        // These are set before the activity is built so that HomeActivity's startup reads them.
        // For "user", both artist and convention end up false.
        GlobalVariables.current_user = user;
        GlobalVariables.type = type;
        GlobalVariables.accountType = type;
        GlobalVariables.artist = "artist".equals(type);
        GlobalVariables.convention = "convention".equals(type);
        // setup() takes the activity through create, start and resume. The idle that follows gives
        // its startup work time to run before any view is touched.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle(200);
        return home;
    }

    private static ParseUser logIn(ParseUser user) throws ParseException {
        // This works only because the account was signed up with the same password. The returned
        // user becomes the current one, which is why callers reassign their variable.
        return ParseUser.logIn(user.getUsername(), "secret");
    }

    private static Fragment shown(final HomeActivity home, final Class<?> type) {
        // The wait uses the class's simple name as its label and polls until the fragment in
        // homeFrameLayout is an instance of the requested type. The same lookup then returns that
        // fragment.
        TestSupport.waitFor(type.getSimpleName(), () -> type.isInstance(home.getFragmentManager().findFragmentById(R.id.homeFrameLayout)));
        return home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
    }

    private static void click(HomeActivity home, int id) {
        // The id is looked up on the whole activity, so it finds the first matching view in any
        // fragment on screen. The idle lets the resulting fragment transactions and listeners run.
        home.findViewById(id).performClick();
        TestSupport.idle(200);
    }

    /** Picks an item of one of the app's hidden spinners, as the dropdown does. */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestSupport.idle(100);
        // The selection is checked only when a listener is attached, so a spinner without one
        // passes without any check.
        if (spinner.getOnItemSelectedListener() != null && !spinner.getSelectedItem().equals(spinner.getItemAtPosition(position))) {
            fail("spinner did not select " + position);
        }
    }

    /** The row of a list whose TextView textId shows text, or null. */
    private static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows that are off screen have no view holder. Scrolling each position into view and
            // idling makes the RecyclerView bind it, so findViewHolderForAdapterPosition can
            // return it.
            list.scrollToPosition(i);
            TestSupport.idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The first row whose text matches wins. textId must name a TextView in every bound
            // row, or the cast or getText call fails.
            if (holder != null && text.equals(((TextView) holder.itemView.findViewById(textId)).getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static String latestAlert() {
        // This is whichever dialog was shown most recently, so an earlier alert that has not been
        // replaced can still be read here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("an alert is shown", dialog);
        // android.R.id.message is the platform AlertDialog's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Opens the signed-in convention's Settings: profile tab, picture (Convention Info), settings icon. */
    private static void openSettings(HomeActivity home) {
        // Each step waits for the next fragment before clicking, because the ids it clicks exist
        // only once that fragment is shown.
        click(home, R.id.tab_profile);
        shown(home, ConventionProfileFragment.class);
        click(home, R.id.convention_picture);
        shown(home, ConventionInfoFragment.class);
        click(home, R.id.right_button);
        shown(home, ConventionSettingsFragment.class);
    }

    /** A booth request as BoothsFragment sends it, made by the signed-in user. */
    private static ParseObject boothRequest(ParseUser convention, String boothType, double price, ParseUser... artists) throws Exception {
        List<String> ids = new ArrayList<>();
        // The artists' object ids are sent, not the users themselves, and totalArtists is their
        // count.
        for (ParseUser a : artists) ids.add(a.getObjectId());
        // isArtist and businessName are derived from the type's prefix. For example, "Vendor
        // Triple" with no artists sends isArtist false, businessName "Inkware" and totalArtists 0.
        // The caller must sign in the buyer first, because the request belongs to the signed-in
        // user.
        return TestSupport.call("createBoothRequest", "conventionId", convention.getObjectId(), "boothType", boothType,
                "boothPrice", price, "type", "booth", "isArtist", boothType.startsWith("Artist"), "businessName",
                boothType.startsWith("Vendor") ? "Inkware" : "", "artistsId", ids, "totalArtists", ids.size());
    }

    // J25
    @Test
    public void conventionsByCountryAndMonthThenGoingAndNotGoing() throws Exception {
        // Both conventions share a random country, so the country filter separates them only by
        // month.
        String country = randomCountry();
        ParseUser march = convention(country, Calendar.MARCH);
        ParseUser june = convention(country, Calendar.JUNE);
        ParseUser fan = TestSupport.signUp("fan", "user");
        // The fan signed up last and is the signed-in user, so the going marks below are the
        // fan's.
        HomeActivity home = home(fan, "user");

        click(home, R.id.tab_notifications); // the fourth tab, with the convention icon
        click(home, R.id.convention_feed_tab);
        final RecyclerView list = home.findViewById(R.id.convention_item_recycler);
        // The list has to load once before filtering, or the count wait below could pass on an
        // empty list.
        TestSupport.waitFor("conventions", () -> list.getAdapter().getItemCount() > 0);

        click(home, R.id.country);
        // The position is the country's index in the same list as randomCountry, which assumes the
        // spinner shows that list in the same order.
        pick((Spinner) home.findViewById(R.id.countrySpinner), Countries.initCountries2().indexOf(country));
        click(home, R.id.month);
        pick((Spinner) home.findViewById(R.id.monthSpinner), 3); // "All", "January", "February", "March"
        assertEquals("March", text(home, R.id.month));
        // Exactly one row is expected: the March convention. The June one is filtered out by
        // month.
        TestSupport.waitFor("March in " + country, () -> list.getAdapter().getItemCount() == 1);
        View item = row(list, R.id.convention_user_name, march.getString("CON_name"));
        assertNotNull(item);
        assertTrue(TestSupport.rebindReplacesPicture(list, 0, R.id.convention_image)); // a convention with no picture
        // A null here shows that the June convention has no bound row.
        assertNull(row(list, R.id.convention_user_name, june.getString("CON_name")));
        assertEquals(country, ((TextView) item.findViewById(R.id.convention_user_location)).getText().toString());

        Button going = item.findViewById(R.id.going);
        going.performClick();
        // The button label flips as soon as the going mark is stored. getGoings then lists only
        // the March convention's id for the signed-in fan.
        TestSupport.waitFor("Ungoing", () -> "Ungoing".equals(going.getText().toString()));
        List<String> goings = TestSupport.call("getGoings");
        assertEquals(Arrays.asList(march.getObjectId()), goings);
        going.performClick();
        // A second tap undoes the mark, so the label returns to "Going" and the fan's goings list
        // is empty.
        TestSupport.waitFor("Going", () -> "Going".equals(going.getText().toString()));
        assertTrue(((List<?>) TestSupport.call("getGoings")).isEmpty());

        item.findViewById(R.id.convention_user_name).performClick();
        shown(home, ConventionProfileFragment.class);
        // Tapping the name sets current_object to the tapped convention before the profile opens,
        // and the profile's title shows CON_name.
        assertEquals(march.getObjectId(), GlobalVariables.current_object.getObjectId());
        assertEquals(march.getString("CON_name"), text(home, R.id.toolbar_title_center));
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) { // tabs live in their parent
            assertFalse(f.getClass().getSimpleName(), f instanceof ConventionTabFragment || f instanceof PostFragment);
        }
    }

    /** Creates a post the way UploadVideoActivity saves it (the media file named, not uploaded). */
    private static void post(ParseUser user, String caption) throws Exception {
        // The post is created through the Parse REST API directly, not through the SDK, so the
        // media field can name a file without uploading one.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/Post").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "wellenor");
        c.setRequestProperty("X-Parse-Client-Key", "wellenor-client");
        // The session token makes the server create the object as this user.
        c.setRequestProperty("X-Parse-Session-Token", user.getSessionToken());
        c.setRequestProperty("Content-Type", "application/json");
        // The user field is a pointer to the _User class, so the feed can show the owner's
        // CON_name.
        String body = "{\"media\":{\"__type\":\"File\",\"name\":\"clip.mp4\"},\"mediaType\":\"video\",\"caption\":\"" + caption
                + "\",\"accountType\":\"convention\",\"likes\":0,\"comments\":0,\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + user.getObjectId() + "\"}}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // 201 Created is the REST status for a newly created object. Any other status fails the
        // test here.
        assertEquals(201, c.getResponseCode());
    }

    // J26
    @Test
    public void conventionPostsShowInTheConventionsFeed() throws Exception {
        ParseUser conv = convention(randomCountry(), Calendar.MAY);
        String caption = TestSupport.unique("Opening night ");
        post(conv, caption);
        ParseUser fan = TestSupport.signUp("fan", "user");
        HomeActivity home = home(fan, "user");

        // The convention tab opens on its feed, so no second tab click is needed, unlike J25.
        click(home, R.id.tab_notifications);
        final RecyclerView feed = home.findViewById(R.id.convention_feed_recycler);
        TestSupport.waitFor("convention posts", () -> feed.getAdapter().getItemCount() > 0);
        // The extra idle lets the feed finish binding, since the count wait passes as soon as any
        // post arrives.
        TestSupport.idle(300);
        View item = row(feed, R.id.caption, caption);
        assertNotNull(item);
        // For a convention post, the feed shows CON_name in the user-name field.
        assertEquals(conv.getString("CON_name"), ((TextView) item.findViewById(R.id.feed_user_name)).getText().toString());
    }

    // J27
    @Test
    public void createConventionAccountSavesTheProfileAndOpensHome() throws Exception {
        // The account starts as a plain user, and the globals are set by hand because this screen
        // is opened without home().
        final ParseUser user = TestSupport.signUp("newconv", "user");
        GlobalVariables.current_user = user;
        GlobalVariables.accountType = "user";
        CreateConventionActivity screen = Robolectric.buildActivity(CreateConventionActivity.class).setup().get();
        final String name = TestSupport.unique("Tattoo Days ");
        ((EditText) screen.findViewById(R.id.conv_name)).setText(name);
        ((EditText) screen.findViewById(R.id.conv_place)).setText("Harbour Hall");
        ((Button) screen.findViewById(R.id.conv_countries)).setText("Spain"); // the country picker's choice
        ((EditText) screen.findViewById(R.id.conv_tickets)).setText("https://tickets.example/days");

        screen.findViewById(R.id.create_or_save_convention).performClick();
        // Either the next started activity or the screen finishing counts as leaving the form,
        // whichever happens first.
        TestSupport.waitFor("Home opened", () -> shadowOf(screen).getNextStartedActivity() != null || screen.isFinishing());
        ParseUser saved = ParseQuery.getUserQuery().get(user.getObjectId());
        // The server copy is read fresh, so these checks see what the save stored, not the local
        // object.
        assertEquals(name, saved.getString("CON_name"));
        assertEquals("Spain", saved.getString("CON_country"));
        assertEquals("https://tickets.example/days", saved.getString("CON_ticketUrl"));
        // Saving the form marks the convention as paid and switches the shared account type to
        // convention.
        assertTrue(saved.getBoolean("conventionPaid"));
        assertEquals("convention", GlobalVariables.accountType);
        assertTrue(GlobalVariables.convention);
    }

    // J28
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editConventionInfoIsSaved() throws Exception {
        ParseUser conv = convention("Spain", Calendar.APRIL);
        HomeActivity home = home(conv, "convention");
        click(home, R.id.tab_profile);
        shown(home, ConventionProfileFragment.class);
        assertEquals(conv.getString("CON_name"), text(home, R.id.toolbar_title_center));
        click(home, R.id.convention_picture);
        shown(home, ConventionInfoFragment.class);
        assertEquals(conv.getString("CON_name"), text(home, R.id.conv_name));

        // The picture: camera dialog, gallery, and the picker's answer (an 80x40 red PNG).
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.conv_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_roll).performClick();
        // Choosing the camera roll starts an ACTION_PICK intent, which is captured here instead of
        // opening a gallery.
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(home.getCacheDir(), "con.png");
        // An 80×40 solid red bitmap is written as a PNG to the cache directory and returned as the
        // picker's result, as a file Uri.
        Bitmap red = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        click(home, R.id.conv_image); // a second pick, cancelled, leaves the picked picture alone
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_roll).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // After the cancelled pick, the PNG's Uri must not appear among the content resolver's
        // deleted Uris.
        assertFalse(shadowOf(home.getContentResolver()).getDeletedUris().contains(Uri.fromFile(png)));

        ((EditText) home.findViewById(R.id.conv_place)).setText("Old Mill");
        ((EditText) home.findViewById(R.id.conv_hotel)).setText("https://hotel.example");
        click(home, R.id.create_or_save_convention);
        final String id = conv.getObjectId();
        // The wait needs both the place and the photo to be stored before the stored user is read.
        TestSupport.waitFor("saved", () -> "Old Mill".equals(ParseQuery.getUserQuery().get(id).getString("CON_place"))
                && ParseQuery.getUserQuery().get(id).getParseFile("CON_foto") != null);
        ParseUser saved = ParseQuery.getUserQuery().get(id);
        assertEquals("https://hotel.example", saved.getString("CON_hotelsUrl"));
        // The stored file name ends in "_photo.jpg" whatever the picked file was called.
        assertTrue(saved.getParseFile("CON_foto").getName().endsWith("_photo.jpg"));
        byte[] foto = saved.getParseFile("CON_foto").getData(); // scaled to a quarter, as JPEG
        Bitmap stored = BitmapFactory.decodeByteArray(foto, 0, foto.length);
        // A quarter of each side: 80×40 becomes 20×10.
        assertEquals(20, stored.getWidth());
        assertEquals(10, stored.getHeight());
        // The pixel at (10, 5) is near the center. The loose bounds allow for JPEG's lossy colors
        // while still requiring it to be mostly red.
        assertTrue(Color.red(stored.getPixel(10, 5)) > 200 && Color.green(stored.getPixel(10, 5)) < 50);

        shown(home, ConventionProfileFragment.class); // Save went back; the form's Block List opens the list
        click(home, R.id.convention_picture);
        shown(home, ConventionInfoFragment.class);
        click(home, R.id.block_list);
        shown(home, BlockListFragment.class);
    }

    // J29
    @Test
    public void boothSettingsAreSavedAndReadBack() throws Exception {
        ParseUser conv = convention("Spain", Calendar.APRIL);
        HomeActivity home = home(conv, "convention");
        openSettings(home);
        click(home, R.id.booth_data);
        shown(home, BoothsDataFragment.class);
        // Opening the booth data screen always shows this warning first.
        assertEquals("Any changes may affect the Convention report.", latestAlert());
        // The alert is dismissed so that it cannot be mistaken for the later one that latestAlert
        // reads.
        ShadowDialog.getLatestDialog().dismiss();
        // The field starts from the boothForSale value of 5 that convention() stored.
        assertEquals("5", text(home, R.id.boothsForSale));

        ((EditText) home.findViewById(R.id.conventionBooths)).setText("20");
        ((EditText) home.findViewById(R.id.boothsForSale)).setText("");
        click(home, R.id.save_btn);
        // One empty field is enough to block the save. The wait below shows that the later, valid
        // save is the one stored.
        assertEquals("All fields are required.", latestAlert());

        ((EditText) home.findViewById(R.id.boothsForSale)).setText("12");
        ((EditText) home.findViewById(R.id.availableArtistBooths)).setText("8");
        click(home, R.id.singleBoothSize);
        // The size field opens the artist-per-booth spinner. Position 1 stores artistPerBooth 1,
        // and the field then reads "1".
        pick((Spinner) home.findViewById(R.id.artistPerBoothSpinner), 1);
        ((EditText) home.findViewById(R.id.doubleBoothCost)).setText("$175.50");
        // On a device set to German, a price edited twice still reads as dollars.
        Locale device = Locale.getDefault();
        // The default locale is switched to test the price field's formatting. The finally block
        // restores it, because the default is shared by every later test in the same JVM.
        Locale.setDefault(Locale.GERMANY);
        try {
            EditText single = (EditText) home.findViewById(R.id.singleBoothCost);
            single.setText("$1.00");
            single.append("5");
            // "$1.00" with a "5" appended becomes "$10.05": the digits 1, 0, 0, 5 are read as 1005
            // cents and shown with a period, not a German comma.
            assertEquals("$10.05", single.getText().toString());
        } finally {
            Locale.setDefault(device);
        }
        click(home, R.id.save_btn);
        final String id = conv.getObjectId();
        // The wait keys on boothForSale reaching 12, which only the second save sets.
        TestSupport.waitFor("saved", () -> ParseQuery.getUserQuery().get(id).getInt("boothForSale") == 12);
        ParseUser saved = ParseQuery.getUserQuery().get(id);
        assertEquals(20, saved.getInt("conventionBooths"));
        // availableArtistBooths is stored as artistBooth, and the "$175.50" text is stored as the
        // number 175.5.
        assertEquals(8, saved.getInt("artistBooth"));
        assertEquals(1, saved.getInt("artistPerBooth"));
        assertEquals(175.5, saved.getNumber("artistDoubleBoothPrice").doubleValue(), 0.001);

        // Saving returns to the settings screen, and reopening the booth data screen reads the
        // values back from the account.
        shown(home, ConventionSettingsFragment.class);
        click(home, R.id.booth_data);
        shown(home, BoothsDataFragment.class);
        assertEquals("12", text(home, R.id.boothsForSale));
        assertEquals("1", text(home, R.id.singleBoothSize));
        assertEquals("$175.50", text(home, R.id.doubleBoothCost));
    }

    /** Opens BoothsFragment for conv the way a visitor does: its profile, Buy, Booths. */
    private static BoothsFragment openBooths(HomeActivity home, ParseUser conv) {
        // The global is set first because the profile fragment reads it when it is created.
        GlobalVariables.current_object = conv; // as the conventions list does on a tap
        GlobalVariables.profileAccountType = "convention";
        home.loadfragmentBackStack(new ConventionProfileFragment());
        shown(home, ConventionProfileFragment.class);
        // Buy opens the buy selection screen, and Booths opens the booth form from there. J30 pops
        // back to the buy selection screen.
        click(home, R.id.buy_btn);
        click(home, R.id.booths);
        return (BoothsFragment) shown(home, BoothsFragment.class);
    }

    // J30
    @Test
    public void buyingAnArtistBoothWithTwoArtistsSendsTheRequest() throws Exception {
        ParseUser conv = convention("Spain", Calendar.APRIL);
        conv.put("CON_hotelsUrl", "www.hotel.example"); // typed without a scheme
        conv.save();
        // The buyer signs up last, so the booth request is sent as the buyer.
        ParseUser artist1 = TestSupport.signUp("art", "artist");
        ParseUser artist2 = TestSupport.signUp("art", "artist");
        final ParseUser buyer = TestSupport.signUp("buyer", "artist");
        HomeActivity home = home(buyer, "artist");
        openBooths(home, conv);
        // Back on Buy, a hotel link that no app opens is answered.
        home.getFragmentManager().popBackStack();
        shown(home, BuySelectionFragment.class);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // matches an intent, so the hotel link fails and its toast shows.
        shadowOf(home.getApplication()).checkActivities(true);
        click(home, R.id.hotels);
        assertEquals("No app can open www.hotel.example", ShadowToast.getTextOfLatestToast());
        click(home, R.id.booths);
        shown(home, BoothsFragment.class);
        assertEquals("$0.00", text(home, R.id.subtotal)); // nothing chosen yet

        click(home, R.id.buy_btn);
        // Buying with neither type nor quantity chosen shows this alert.
        assertEquals("Please fill all the information.", latestAlert());

        click(home, R.id.booth_type);
        pick((Spinner) home.findViewById(R.id.booth_type_spinner), 1);
        click(home, R.id.booth_quantity);
        // Quantity position 2 gives Double, so the subtotal shows artistDoubleBoothPrice, 150.
        pick((Spinner) home.findViewById(R.id.booth_quantity_spinner), 2);
        assertEquals("Artist", text(home, R.id.booth_type));
        assertEquals("$150.00", text(home, R.id.subtotal));
        assertEquals(4, GlobalVariables.artistsCount); // 2 artists a booth, Double

        // The add-artist click opens the search screen. The test then adds the artists straight to
        // the shared list, as that list would.
        click(home, R.id.add_artist);
        // ExploreSearchFragment's list, in lineup mode, adds the tapped artist and goes back.
        GlobalVariables.artists.add(artist1);
        GlobalVariables.artists.add(artist2);
        home.getFragmentManager().popBackStack();
        shown(home, BoothsFragment.class);
        // The count is still 4 after adding two artists, so it is the booth's capacity, not the
        // number still to be filled.
        assertEquals(4, GlobalVariables.artistsCount);

        click(home, R.id.buy_btn);
        TestSupport.waitFor("request sent", () -> "Your request have been send.".equals(latestAlert()));
        // The request is found by its user pointer, which is the signed-in buyer.
        ParseObject sent = ParseQuery.getQuery("BoothRequest").whereEqualTo("user", buyer).getFirst();
        // The type and quantity are stored joined in boothType, and every new request gets the
        // status "BoothRequested".
        assertEquals("Artist Double", sent.getString("boothType"));
        assertEquals(150.0, sent.getNumber("boothPrice").doubleValue(), 0.001);
        assertEquals("booth", sent.getString("type"));
        assertEquals("BoothRequested", sent.getString("status"));
        assertEquals(2, sent.getList("artists").size());
        assertEquals(conv.getObjectId(), sent.getString("conventionId"));
    }

    // J30, rules: no booth left, and the server's own check of type and quantity
    @Test
    public void boothRequestRefusedWithoutBoothsOrQuantity() throws Exception {
        final ParseUser conv = convention("Spain", Calendar.APRIL);
        // With no booths for sale, the form must refuse before anything reaches the server.
        conv.put("boothForSale", 0);
        conv.save();
        final ParseUser buyer = TestSupport.signUp("vendor", "user");
        HomeActivity home = home(buyer, "user");
        openBooths(home, conv);
        click(home, R.id.booth_type);
        pick((Spinner) home.findViewById(R.id.booth_type_spinner), 2);
        ((EditText) home.findViewById(R.id.businessName)).setText("Inkware");
        click(home, R.id.buy_btn);
        // The alert is checked on a fully filled form, so it is the booth count, not a missing
        // field, that refuses the buy.
        assertEquals("There are no booths available.", latestAlert());

        try {
            // Called directly with "Vendor " and price 0, the server rejects the request and the
            // ParseException carries its message.
            boothRequest(conv, "Vendor ", 0);
            fail("a request without quantity is refused");
        } catch (ParseException e) {
            assertEquals("Choose the booth type and quantity.", e.getMessage());
        }
        // Neither the refused form nor the rejected call stored a request for this buyer.
        assertEquals(0, ParseQuery.getQuery("BoothRequest").whereEqualTo("user", buyer).count());
    }

    // J31 and J32
    @Test
    public void conventionAcceptsOneRequestDeclinesAnotherAndTheLineupShowsTheAccepted() throws Exception {
        ParseUser conv = convention("Spain", Calendar.APRIL);
        ParseUser a1 = TestSupport.signUp("art", "artist");
        ParseUser a2 = TestSupport.signUp("art", "artist");
        ParseUser a3 = TestSupport.signUp("art", "artist");
        // This buyer signs up last and sends both requests. Logging the convention in afterwards
        // makes it the owner of the settings screens.
        TestSupport.signUp("buyer", "artist");
        ParseObject accepted = boothRequest(conv, "Artist Double", 150.0, a1, a2);
        ParseObject declined = boothRequest(conv, "Artist Single", 100.0, a3);

        conv = logIn(conv);
        HomeActivity home = home(conv, "convention");
        openSettings(home);
        click(home, R.id.booth_request);
        final BoothsRequestFragment requests = (BoothsRequestFragment) shown(home, BoothsRequestFragment.class);
        final RecyclerView list = home.findViewById(R.id.booth_request_recycler);
        // Both requests must be loaded before the adapter's data is walked below.
        TestSupport.waitFor("requests", () -> list.getAdapter().getItemCount() == 2);
        TestSupport.idle(200);
        assertNotNull(row(list, R.id.boothType, "Artist Double"));

        // The Accept and Cancel swipe buttons call this.
        for (int i = 0; i < 2; i++) {
            ParseObject r = ((com.wellenor.androidapp.Adapters.BoothRequestsAdapter) list.getAdapter()).getData().get(i);
            // The request matching the accepted id is accepted and the other is cancelled,
            // whatever order the adapter lists them in.
            requests.updateBoothRequestStatus(r, r.getObjectId().equals(accepted.getObjectId()) ? "BoothAccepted" : "BoothCancelled");
        }
        final String acceptedId = accepted.getObjectId(), declinedId = declined.getObjectId();
        // Both statuses are read back from the server before the lineup is opened.
        TestSupport.waitFor("statuses saved", () -> "BoothCancelled".equals(ParseQuery.getQuery("BoothRequest").get(declinedId).getString("status"))
                && "BoothAccepted".equals(ParseQuery.getQuery("BoothRequest").get(acceptedId).getString("status")));

        // The View swipe button: the request's lineup.
        for (ParseObject r : ((com.wellenor.androidapp.Adapters.BoothRequestsAdapter) list.getAdapter()).getData()) {
            // The lineup fragment reads GlobalVariables.request, so it must be set to the accepted
            // request before the fragment loads.
            if (r.getObjectId().equals(acceptedId)) GlobalVariables.request = r;
        }
        home.loadfragmentBackStack(new BoothRequestLineupFragment());
        shown(home, BoothRequestLineupFragment.class);
        RecyclerView review = home.findViewById(R.id.booth_request_recycler);
        TestSupport.idle(200);
        // The accepted request has two artists, a1 and a2.
        assertEquals(2, review.getAdapter().getItemCount());
        assertTrue(TestSupport.rebindReplacesPicture(review, 0, R.id.avatar)); // an artist with no photo
        assertNotNull(row(review, R.id.name, a2.getUsername()));

        // The published lineup, from the convention's profile.
        home.getFragmentManager().popBackStack();
        home.getFragmentManager().popBackStack();
        home.getFragmentManager().popBackStack();
        home.getFragmentManager().popBackStack();
        shown(home, ConventionProfileFragment.class);
        click(home, R.id.lineup_btn);
        final RecyclerView lineup = home.findViewById(R.id.lineup_recycler);
        // Only the accepted request's two artists are expected. a3's request was cancelled.
        TestSupport.waitFor("lineup", () -> lineup.getAdapter().getItemCount() == 2);
        assertNotNull(row(lineup, R.id.name, a1.getUsername()));
        assertNotNull(row(lineup, R.id.name, a2.getUsername()));
    }

    // J33
    @Test
    public void reportsCountWhatWasPaidAndClientsAreListed() throws Exception {
        ParseUser conv = convention("Spain", Calendar.APRIL);
        ParseUser a1 = TestSupport.signUp("art", "artist");
        ParseUser fan = TestSupport.signUp("fan", "user");
        // The fan, signed in at this point, marks going, which the report shows as 1.
        TestSupport.call("going", "conventionId", conv.getObjectId());
        TestSupport.signUp("buyer", "artist");
        // The fan is listed as one of the two artists, so the attending-artists count is 2.
        ParseObject paid = boothRequest(conv, "Artist Double", 150.0, a1, fan);
        // This request stays unpaid, so its 50 is in no total.
        boothRequest(conv, "Vendor Single", 50.0);
        ParseObject vendorPaid = boothRequest(conv, "Vendor Triple", 110.0);
        for (ParseObject r : new ParseObject[]{paid, vendorPaid}) { // as the convention accepts and PayFragment.submitOrder saves
            r.put("status", "BoothPaid");
            // Each save runs as the buyer who sent the request.
            r.save();
        }

        conv = logIn(conv);
        HomeActivity home = home(conv, "convention");
        openSettings(home);
        click(home, R.id.reports);
        shown(home, ConventionReportsFragment.class);
        // 150 from the paid artist Double plus 110 from the paid vendor Triple makes $260.00. The
        // unpaid Vendor Single is left out.
        TestSupport.waitFor("reports", () -> "$260.00".equals(text(home, R.id.totalIncome)));
        assertEquals("1", text(home, R.id.goinsClick));
        assertEquals("2", text(home, R.id.totalAttendingArtists));
        assertEquals("1", text(home, R.id.artistBoothSold));
        assertEquals("1", text(home, R.id.vendorBoothSold));
        assertEquals("$150.00", text(home, R.id.artistBoothIncome));
        assertEquals("$110.00", text(home, R.id.vendorBoothIncome));

        // The client list: who paid a booth (getClients, from the appointments area).
        home.getFragmentManager().popBackStack();
        shown(home, ConventionSettingsFragment.class);
        click(home, R.id.contact_list);
        final RecyclerView clients = home.findViewById(R.id.client_list);
        // Two requests were paid, both by the same buyer, and the list shows one client.
        TestSupport.waitFor("clients", () -> clients.getAdapter().getItemCount() == 1);
    }
}
