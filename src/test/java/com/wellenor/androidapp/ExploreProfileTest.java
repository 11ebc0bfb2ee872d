/*
 * Drives the explore, search, profile, follow, profile-editing, artist-registration,
 * account-switching, settings and category screens of HomeActivity under Robolectric against a
 * Parse server, one JUnit test for each scenario. Each test signs up fresh users through
 * TestSupport and writes server rows directly, either as ParseObject saves or as cloud-function
 * calls. It then sets the GlobalVariables the app reads and builds Home through home(), which
 * keeps the controller in a field so a test can pause and resume it. Interaction goes through real
 * clicks and the intents captured by the shadows. Asynchronous loads are awaited with
 * TestSupport.waitFor and idle, and the outcome is checked on screen and again by querying the
 * server.
 */
package com.wellenor.androidapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.CategoryActivity;
import com.wellenor.androidapp.Activities.CreateArtistActivity;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.LoginActivity;
import com.wellenor.androidapp.Activities.SwitchAccountTypeActivity;
import com.wellenor.androidapp.Activities.UploadVideoActivity;
import com.wellenor.androidapp.Adapters.FeedAdapter;
import com.wellenor.androidapp.Fragments.ProfileArtistFragment;
import com.wellenor.androidapp.Utility.CatergoryItem;
import com.wellenor.androidapp.Utility.GlobalVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Explore, search, profiles, follows, profile editing, artist registration, settings and categories (J12-J21). */
@RunWith(RobolectricTestRunner.class)
public class ExploreProfileTest {

    /**
     * Kept so a test can drive Home's lifecycle after setup. The explore test pauses and resumes
     * it so Home picks up the category chosen on CategoryActivity. Each call to home() replaces
     * it.
     */
    private ActivityController<HomeActivity> controller;

    /** Shared user state as LoginActivity.openHome sets it, then Home. */
    private HomeActivity home(ParseUser user, String type) {
        // GlobalVariables holds static state that outlives a test in the same JVM, so it is
        // cleared first. The fields below are set before the activity is built so they are already
        // in place when Home is created.
        GlobalVariables.clearAll();
        GlobalVariables.type = type;
        GlobalVariables.accountType = type;
        // The two flags follow from the type string: "artist" gives artist true and convention
        // false, and "user" gives both false.
        GlobalVariables.artist = "artist".equals(type);
        GlobalVariables.convention = "convention".equals(type);
        GlobalVariables.current_user = user;
        // setup() runs create, start, postCreate, resume and visible in a single call, so Home is
        // fully shown when it is returned.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /** A file the stand-in server names (it stores no uploads), as a saved ParseFile. */
    private static ParseFile picture() throws Exception {
        // ParseDecoder is reached by reflection, and setAccessible lets both calls go through
        // whatever their declared access. Decoding a File-typed JSON object yields a ParseFile
        // that already has a name and URL, so posts can reference it without uploading any bytes.
        Class<?> decoder = Class.forName("com.parse.ParseDecoder");
        Method get = decoder.getMethod("get");
        Method decode = decoder.getMethod("decode", Object.class);
        get.setAccessible(true);
        decode.setAccessible(true);
        // get is static, so it is invoked with a null target. Its result is the decoder instance
        // whose decode turns the JSON into the ParseFile.
        return (ParseFile) decode.invoke(get.invoke(null), new JSONObject(
                "{\"__type\":\"File\",\"name\":\"p.png\",\"url\":\"http://127.0.0.1:1337/parse/files/wellenor/p.png\"}"));
    }

    /** Posts saved as the current user, the way UploadVideoActivity saves one. */
    private static List<ParseObject> posts(int n, String category, String caption) throws Exception {
        // One file object is shared by all n posts as both media and imagen. Each post is saved
        // synchronously, so all of them exist on the server, in creation order, before the method
        // returns.
        ParseFile file = picture();
        List<ParseObject> made = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ParseObject post = new ParseObject("Post");
            post.put("media", file);
            post.put("imagen", file);
            post.put("mediaType", "video");
            // Captions are the given text plus the loop index, so posts(3, "Rock", "c") yields
            // captions c0, c1 and c2.
            post.put("caption", caption + i);
            post.put("accountType", "artist");
            // The owner is whoever is signed in at the moment of the call. The tests therefore
            // call posts right after signing up the intended author.
            post.put("user", ParseUser.getCurrentUser());
            post.put("postCategory", category);
            post.put("likes", 0);
            post.put("comments", 0);
            post.save();
            made.add(post);
        }
        return made;
    }

    private static Fragment shown(Activity home) {
        // This is the fragment currently in Home's main frame. After a tab click or
        // loadfragmentBackStack, it is the new screen only once the main looper has idled.
        return home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
    }

    private static int count(final View root, final int recyclerId) {
        RecyclerView r = (RecyclerView) root.findViewById(recyclerId);
        // Returns -1 while the list is not inflated or has no adapter yet. A waitFor condition
        // that compares the result with 0 or more therefore keeps polling instead of throwing.
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /** The texts of a list's laid-out rows. */
    private static List<String> texts(View view) {
        // Walks the tree depth-first: a TextView's own text is added, then each child of a
        // ViewGroup in turn. Texts therefore come out in layout order, and views of other kinds
        // add nothing.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int position, int id) {
        // The scroll and the idle let the RecyclerView lay the row out, because
        // findViewHolderForAdapterPosition only finds attached holders. An id of 0 clicks the
        // whole row, and any other id clicks the child with that id.
        list.scrollToPosition(position);
        TestSupport.idle(300);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** The account switcher, from the own profile's left button. */
    private static SwitchAccountTypeActivity switcher(HomeActivity home) {
        TestSupport.ownProfileButton(home, R.id.profile_image_left_btn);
        // The left button on one's own profile starts SwitchAccountTypeActivity. The captured
        // intent is then used to build that activity as the system would.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SwitchAccountTypeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SwitchAccountTypeActivity.class, next).setup().get();
    }

    /** Opens another person's profile the way SearchAdapter does. */
    private View openProfile(HomeActivity home, ParseUser who, String type) {
        // The profile fragment reads these two globals to decide whose profile to show and with
        // which account type. They must be set before the fragment is loaded.
        GlobalVariables.current_object = who;
        GlobalVariables.profileAccountType = type;
        home.loadfragmentBackStack(new com.wellenor.androidapp.Fragments.ProfileFragment());
        // The idle lets the fragment transaction commit so that shown(home) returns the new
        // profile with its view created.
        TestSupport.idle(300);
        return shown(home).getView();
    }

    // J12
    @Test
    public void exploreShowsThePickedCategoryAndPagesOn() throws Exception {
        TestSupport.signUp("exa", "artist");
        // Twenty-three Comedy posts make two full pages of 10 and a third page of 3, so all three
        // page loads can be exercised.
        posts(23, "Comedy", TestSupport.unique("c"));
        ParseUser viewer = TestSupport.signUp("exv", "user");
        HomeActivity home = home(viewer, "user");
        // The first explore load is awaited before the category changes, so its late answer cannot
        // land after the category's pages.
        final FeedAdapter first = (FeedAdapter) ((RecyclerView) home.findViewById(R.id.explore_recycler)).getAdapter();
        TestSupport.waitFor("explore", () -> first.list != null);
        // The left button of Explore starts CategoryActivity as a separate activity, and its
        // intent is built and driven by hand.
        home.findViewById(R.id.left_button).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), pick.getComponent().getClassName());
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
        // Comedy's index in sCatergoryItemsFilter is used as the picker row to click, found by a
        // linear scan.
        int comedy = 0;
        while (!CatergoryItem.sCatergoryItemsFilter[comedy].getName().equals("Comedy")) comedy++;
        clickRow((RecyclerView) categories.findViewById(R.id.category_recycler), comedy, 0);
        // Picking a row finishes the picker. Pausing and resuming Home is what brings the choice
        // into the explore list, which is why the list and its adapter are looked up again below.
        assertTrue(categories.isFinishing());
        controller.pause().resume();

        final RecyclerView list = (RecyclerView) home.findViewById(R.id.explore_recycler);
        final FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // The first page of the chosen category holds exactly 10 posts.
        TestSupport.waitFor("first page", () -> adapter.list != null && adapter.list.size() == 10);
        // Binding rows near the end of the first page asks for the next page, which must bring the
        // list to 20.
        list.scrollToPosition(6);
        TestSupport.waitFor("second page", () -> adapter.list.size() == 20);
        list.scrollToPosition(16); // asked for only once ExploreFragment has handed in the second page
        // More than 20 is enough to show that a third page arrived after the second.
        TestSupport.waitFor("third page", () -> adapter.list.size() > 20);
        // Every loaded post must be in Comedy, and a repeated objectId means a page was appended
        // twice or two pages overlapped.
        HashSet<String> ids = new HashSet<>();
        for (ParseObject post : adapter.list) {
            assertEquals("Comedy", post.getString("postCategory"));
            assertTrue("no repeats", ids.add(post.getObjectId()));
        }
    }

    // J13
    @Test
    public void searchFindsPeopleByPartOfTheirName() throws Exception {
        // A unique prefix makes the query match only the two people signed up here, so exactly two
        // rows are expected.
        String part = TestSupport.unique("q");
        TestSupport.signUp(part + "ann", "user");
        TestSupport.signUp(part + "bob", "user");
        ParseUser viewer = TestSupport.signUp("sv", "user");
        HomeActivity home = home(viewer, "user");
        // The right button opens the search screen inside Home's main frame.
        home.findViewById(R.id.right_button).performClick();
        TestSupport.idle(300);
        final View screen = shown(home).getView();
        ((SearchView) screen.findViewById(R.id.search)).setQuery(part, true);
        // setQuery with submit set to true runs the search. Both names contain the prefix, so the
        // list settles at 2.
        TestSupport.waitFor("two people", () -> count(screen, R.id.search_recycler) == 2);
        TestSupport.idle(300);
        // The extra idle lets the rows lay out so that their TextViews hold the names read here.
        String shown = texts(screen.findViewById(R.id.search_recycler)).toString();
        assertTrue(shown, shown.contains(part + "ann") && shown.contains(part + "bob"));

        ((SearchView) screen.findViewById(R.id.search)).setQuery("", true);
        // An empty query must clear the list rather than list everyone.
        TestSupport.waitFor("an empty search finds nobody", () -> count(screen, R.id.search_recycler) == 0);
    }

    // J14
    @Test
    public void profileShowsCountsPostsAndTheButtonsOfItsType() throws Exception {
        ParseUser artist = TestSupport.signUp("pa", "artist");
        // The artist's two posts make the profile's post count 2.
        posts(2, "Rock", "p");
        ParseUser fan = TestSupport.signUp("pf", "user");
        // The followNew cloud function records the fan as following the artist. That gives the
        // artist one follower and leaves the artist's following count at zero.
        TestSupport.call("followNew", "followerId", fan.getObjectId(), "followerType", "user",
                "followingId", artist.getObjectId(), "followingType", "artist");
        // A third user views the profile, so it is shown as someone else's and not as one's own.
        ParseUser viewer = TestSupport.signUp("pv", "user");
        HomeActivity home = home(viewer, "user");
        final View profile = openProfile(home, artist, "artist");
        // All three counts load asynchronously and are polled together: 2 posts, 1 follower (the
        // fan) and 0 followings.
        TestSupport.waitFor("counts", () -> text(profile, R.id.post_count).equals("2")
                && text(profile, R.id.followers_count).equals("1") && text(profile, R.id.following_count).equals("0"));
        assertEquals(artist.getUsername(), text(profile, R.id.toolbar_title_center));
        // On an artist's profile viewed by another user, both right-hand buttons are shown.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_image_right_btn).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.right_button).getVisibility());

        // post_tab switches the profile to its grid of posts, held in explore_recycler, which must
        // list the artist's two posts.
        profile.findViewById(R.id.post_tab).performClick();
        TestSupport.waitFor("the posts grid", () -> count(profile, R.id.explore_recycler) == 2);
    }

    // J15
    @Test
    public void followThenUnfollowChangesBothLists() throws Exception {
        ParseUser star = TestSupport.signUp("fs", "user");
        ParseUser me = TestSupport.signUp("fm", "user");
        HomeActivity home = home(me, "user");
        final View profile = openProfile(home, star, "user");
        // The zero follower count shows the profile has loaded for a viewer who does not yet
        // follow.
        TestSupport.waitFor("counts", () -> text(profile, R.id.followers_count).equals("0"));
        TestSupport.idle(500);

        // The left button toggles following. The first press follows, which raises the star's
        // follower count to 1 and gives the viewer one following according to getFollowingsNew.
        profile.findViewById(R.id.profile_image_left_btn).performClick();
        TestSupport.waitFor("followed", () -> text(profile, R.id.followers_count).equals("1"));
        assertEquals(1, ((List<?>) TestSupport.call("getFollowingsNew", "accountType", "user")).size());
        // The followers tab lists the viewer under the "@" form of the username.
        profile.findViewById(R.id.follower_tab).performClick();
        TestSupport.waitFor("followers list", () -> count(profile, R.id.search_recycler) == 1);
        TestSupport.idle(300);
        assertTrue(texts(profile.findViewById(R.id.search_recycler)).contains("@" + me.getUsername()));

        // The second press undoes the follow. Both sides are then checked on the server: the
        // viewer follows no one and the star has no followers.
        profile.findViewById(R.id.profile_image_left_btn).performClick();
        TestSupport.waitFor("unfollowed", () -> text(profile, R.id.followers_count).equals("0"));
        assertEquals(0, ((List<?>) TestSupport.call("getFollowingsNew", "accountType", "user")).size());
        assertEquals(0, ((List<?>) TestSupport.call("getFollowersNew", "accountType", "user", "userId", star.getObjectId())).size());
    }

    // J16
    @Test
    public void editingOwnProfileSavesItAndItsPhoto() throws Exception {
        // Signing up through the real form, after logging out, gives a user whose email is set,
        // which the final assertions check.
        ParseUser.logOut();
        final String name = TestSupport.unique("ed");
        final LoginActivity signup = TestSupport.loginForm(name, "secret", name + "@example.com");
        signup.findViewById(R.id.signup_button).performClick();
        // Sign-up is treated as done once the form starts its next activity.
        TestSupport.waitFor("signed up", () -> shadowOf(signup).peekNextStartedActivity() != null);
        ParseUser me = ParseUser.getCurrentUser();
        HomeActivity home = home(me, "user");
        // The user_picture button on one's own profile opens the edit form as a
        // ProfileArtistFragment.
        TestSupport.ownProfileButton(home, R.id.user_picture);
        ProfileArtistFragment form = (ProfileArtistFragment) shown(home);
        View v = form.getView();
        ((TextView) v.findViewById(R.id.gender_text_spinner)).setText("Female");
        ((TextView) v.findViewById(R.id.user_country)).setText("Chile");
        ((EditText) v.findViewById(R.id.artistname)).setText("Inky");
        ((EditText) v.findViewById(R.id.phone_number)).setText("555");

        // Saving with every field but the legal name filled in is refused with a dialog. The fetch
        // that follows confirms that nothing reached the server.
        v.findViewById(R.id.user_save_btn).performClick();
        assertEquals("You must write your name.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        me.fetch();
        assertNull(me.getString("name"));

        // Camera and storage permissions are granted so that tapping the picture opens the source
        // chooser instead of asking for permission.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.findViewById(R.id.user_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_roll).performClick();
        // camera_roll starts an ACTION_PICK intent. The gallery's answer is then handed to the
        // fragment directly through onActivityResult.
        assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivity().getAction());
        Uri photo = Uri.parse("content://test/photo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 40x40 PNG is registered under the URI so that the fragment can read and decode it
        // through the content resolver.
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // Both results carry the same request code. The first sets the photo; the cancelled
        // second, with null data, must leave it in place.
        form.onActivityResult(0x7b, Activity.RESULT_OK, new Intent().setData(photo));
        form.onActivityResult(0x7b, Activity.RESULT_CANCELED, null); // a later pick, cancelled, leaves the gallery photo alone
        // An empty list of deleted URIs shows the picked gallery picture was not removed.
        assertTrue(shadowOf(home.getContentResolver()).getDeletedUris().isEmpty());

        ((EditText) v.findViewById(R.id.legalname)).setText("Ed Wood");
        v.findViewById(R.id.user_save_btn).performClick();
        // A fresh pointer fetched from the server shows what the save actually wrote, independent
        // of the local user object.
        final ParseUser server = ParseUser.createWithoutData(ParseUser.class, me.getObjectId());
        // The save is asynchronous, and a non-null name on the server marks it as finished.
        TestSupport.waitFor("saved", () -> server.fetch().getString("name") != null);
        assertEquals("Ed Wood", server.getString("name"));
        assertEquals("Chile", server.getString("country"));
        assertEquals("Female", server.getString("gender"));
        assertEquals(name + "@example.com", server.getEmail());
        // The photo was uploaded, so foto holds a file with an http URL.
        assertTrue(server.getParseFile("foto").getUrl().startsWith("http"));
    }

    // J17
    @Test
    public void registeringAsArtistMakesTheUserAnArtistWhoCanPost() throws Exception {
        ParseUser me = TestSupport.signUp("ra", "user");
        // The user has no artist profile yet, so the switcher's artist button opens the
        // registration form instead of switching.
        SwitchAccountTypeActivity switcher = switcher(home(me, "user"));
        switcher.findViewById(R.id.artist).performClick();
        Intent next = shadowOf(switcher).getNextStartedActivity();
        assertEquals(CreateArtistActivity.class.getName(), next.getComponent().getClassName());
        CreateArtistActivity form = Robolectric.buildActivity(CreateArtistActivity.class, next).setup().get();

        // With the artist name empty, a toast refuses the request and no activity starts.
        form.findViewById(R.id.create_or_save).performClick();
        TestSupport.waitFor("an empty name refused", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You must write your artist name.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.artist_name)).setText("Inkwell");
        ((EditText) form.findViewById(R.id.artist_email)).setText("ink@example.com");
        // With a name and an email filled in, registration saves, sets the global account type to
        // artist and opens Home.
        form.findViewById(R.id.create_or_save).performClick();
        TestSupport.waitFor("home opened", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("artist", GlobalVariables.accountType);
        // On the server, the user gains isArtist and ART_name. An Artist row that points at the
        // user through USER carries the email.
        me.fetch();
        assertTrue(me.getBoolean("isArtist"));
        assertEquals("Inkwell", me.getString("ART_name"));
        ParseObject profile = ParseQuery.getQuery("Artist").whereEqualTo("USER", me).getFirst();
        assertEquals("ink@example.com", profile.getString("email"));

        // A new Home, built on the globals as registration left them, lets the new artist reach
        // the upload screen from the post tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_post).performClick();
        assertEquals(UploadVideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // J18
    @Test
    public void switchingAccountTypeBetweenUserAndArtist() throws Exception {
        ParseUser me = TestSupport.signUp("sw", "user");
        // The artist profile is created beforehand through createArtistProfile. Choosing artist
        // therefore switches straight to Home instead of opening the registration form.
        TestSupport.call("createArtistProfile", "name", "Switchy", "email", "sw@example.com");
        SwitchAccountTypeActivity switcher = switcher(home(me, "user"));
        // The option for the current type is hidden, so a user sees no user button.
        assertEquals(View.GONE, switcher.findViewById(R.id.user).getVisibility());
        switcher.findViewById(R.id.artist).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals("artist", GlobalVariables.accountType);

        // A second switcher, built while the type is artist, hides the artist option. Choosing
        // user sets the type back and clears the artist flag.
        switcher = Robolectric.buildActivity(SwitchAccountTypeActivity.class).setup().get();
        assertEquals(View.GONE, switcher.findViewById(R.id.artist).getVisibility());
        switcher.findViewById(R.id.user).performClick();
        assertEquals("user", GlobalVariables.accountType);
        assertFalse(GlobalVariables.artist);
    }

    // J19
    @Test
    public void blockListShowsTheBlockedPeople() throws Exception {
        ParseUser blocked = TestSupport.signUp("bb", "user");
        ParseUser me = TestSupport.signUp("bm", "user");
        // The Block row is saved directly, with the blocker under user and the blocked person
        // under blocked.
        ParseObject block = new ParseObject("Block");
        block.put("user", me);
        block.put("blocked", blocked);
        block.save();
        HomeActivity home = home(me, "user");
        // On the profile edit form, user_block_list opens the "Blocked Accounts" list in the main
        // frame.
        TestSupport.ownProfileButton(home, R.id.user_picture);
        shown(home).getView().findViewById(R.id.user_block_list).performClick();
        TestSupport.idle(300);
        final View list = shown(home).getView();
        assertEquals("Blocked Accounts", text(list, R.id.toolbar_title_center));
        // The list must hold the single blocked person, shown under the "@" form of the username.
        TestSupport.waitFor("blocked people", () -> count(list, R.id.feed_recycler) == 1);
        TestSupport.idle(300);
        assertTrue(texts(list.findViewById(R.id.feed_recycler)).contains("@" + blocked.getUsername()));
    }

    // J19, J21
    @Test
    public void artistReachesSettingsAndReports() throws Exception {
        ParseUser me = TestSupport.signUp("rp", "artist");
        HomeActivity home = home(me, "artist");
        // The own profile tab, then its right image button, then the right toolbar button lead to
        // SettingsFragment, which is checked by simple class name.
        home.findViewById(R.id.tab_profile).performClick();
        TestSupport.idle(300);
        shown(home).getView().findViewById(R.id.profile_image_right_btn).performClick();
        TestSupport.idle(500);
        shown(home).getView().findViewById(R.id.right_button).performClick();
        TestSupport.idle(300);
        assertEquals("SettingsFragment", shown(home).getClass().getSimpleName());
        shown(home).getView().findViewById(R.id.reports).performClick();
        TestSupport.idle(300);
        final View reports = shown(home).getView();
        // The reports are loaded once requests_count shows digits. The other counts must equal
        // what getArtistReports returns for the same artist, and a new artist's deposit income
        // reads $0.00.
        TestSupport.waitFor("reports", () -> text(reports, R.id.requests_count).matches("\\d+"));
        Map<?, ?> expected = TestSupport.call("getArtistReports");
        assertEquals(String.valueOf(expected.get("appointmentsCount")), text(reports, R.id.appointments_count));
        assertEquals(String.valueOf(expected.get("clientsCount")), text(reports, R.id.clients_count));
        assertEquals("$0.00", text(reports, R.id.deposit_income));
    }

    // J19
    @Test
    public void deletingTheArtistAccountLeavesAUserProfile() throws Exception {
        ParseUser me = TestSupport.signUp("da", "artist");
        // ARTISTPAYD is set to true first so the test can see the delete turn it back to false.
        me.put("ARTISTPAYD", true);
        me.save();
        HomeActivity home = home(me, "artist");
        home.findViewById(R.id.tab_profile).performClick();
        TestSupport.idle(300);
        // user_picture on the artist's own profile opens the edit form, which holds the delete
        // button.
        shown(home).getView().findViewById(R.id.user_picture).performClick();
        TestSupport.idle(300);
        shown(home).getView().findViewById(R.id.user_delete_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation, Home shows a ProfileFragment and the type is user. On the
        // server, artistDeleted becomes true and ARTISTPAYD false.
        TestSupport.idle(500);
        assertEquals("ProfileFragment", shown(home).getClass().getSimpleName());
        assertEquals("user", GlobalVariables.accountType);
        final ParseUser server = ParseUser.createWithoutData(ParseUser.class, me.getObjectId());
        TestSupport.waitFor("deleted", () -> server.fetch().getBoolean("artistDeleted"));
        assertFalse(server.getBoolean("ARTISTPAYD"));
    }

    // J19
    @Test
    public void deletedUserAccountIsRefusedAtLogIn() throws Exception {
        ParseUser me = TestSupport.signUp("du", "user");
        final HomeActivity home = home(me, "user");
        TestSupport.ownProfileButton(home, R.id.user_picture);
        // Deleting a user-type account asks for confirmation, then signs out and starts
        // LoginActivity.
        shown(home).getView().findViewById(R.id.user_delete_btn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("sign-in opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());

        // Logging back in with the deleted account is refused with a visible message. No user is
        // signed in afterwards and no activity starts.
        final LoginActivity login = TestSupport.loginForm(me.getUsername(), "secret", "");
        login.findViewById(R.id.login_button).performClick();
        final TextView message = login.findViewById(R.id.login_message);
        TestSupport.waitFor("refused", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("This account has been deleted.", message.getText().toString());
        assertNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // J20
    @Test
    public void browsingACategoryShowsItsPostsAndLikesThem() throws Exception {
        TestSupport.signUp("ca", "artist");
        String caption = TestSupport.unique("rock");
        // The older post is saved first under caption+"b", so its caption is caption+"b0" and the
        // newer post's is caption+"0". The newer post is expected at row 0.
        ParseObject older = posts(1, "Rock", caption + "b").get(0);
        ParseObject post = posts(1, "Rock", caption).get(0);
        ParseUser me = TestSupport.signUp("cv", "user");
        HomeActivity home = home(me, "user");
        // A long click on the left button opens the category list inside Home's main frame.
        home.findViewById(R.id.left_button).performLongClick();
        TestSupport.idle(300);
        View row = firstRockPost(home);
        assertEquals(caption + "0", text(row, R.id.caption));
        // Liking updates the row's count at once and saves exactly one Like row for this user and
        // this post.
        row.findViewById(R.id.like_btn).performClick();
        assertEquals("1", text(row, R.id.like_count));
        assertEquals(1, ParseQuery.getQuery("Like").whereEqualTo("post", post).whereEqualTo("user", me).count());
        // The liked row's holder, rebound for the older post, starts unliked: a tap likes that post.
        RecyclerView feed = (RecyclerView) row.getParent();
        // Binding position 1 into the same holder checks that its liked state is set per post. The
        // tap therefore likes the older post instead of unliking.
        feed.getAdapter().bindViewHolder(feed.getChildViewHolder(row), 1);
        assertEquals(caption + "b0", text(row, R.id.caption));
        row.findViewById(R.id.like_btn).performClick();
        assertEquals(1, ParseQuery.getQuery("Like").whereEqualTo("post", older).whereEqualTo("user", me).count());

        // Reopened, the post shows liked: a second tap takes the like back.
        shown(home).getView().findViewById(R.id.left_button).performClick();
        TestSupport.idle(300);
        // After the back click, reopening Rock loads the liked state from the server. The count
        // shows 1, and a tap removes the like, bringing both the count and the Like rows to 0.
        row = firstRockPost(home);
        assertEquals("1", text(row, R.id.like_count));
        row.findViewById(R.id.like_btn).performClick();
        assertEquals("0", text(row, R.id.like_count));
        assertEquals(0, ParseQuery.getQuery("Like").whereEqualTo("post", post).whereEqualTo("user", me).count());
    }

    /** From the categories screen: Rock, then its first post's row once the liked posts are in. */
    private static View firstRockPost(HomeActivity home) {
        // The index in sCatergoryItems, not the filter array used by the picker activity, is the
        // row position on this screen.
        int rock = 0;
        while (!CatergoryItem.sCatergoryItems[rock].getName().equals("Rock")) rock++;
        clickRow((RecyclerView) shown(home).getView().findViewById(R.id.category_recycler), rock, 0);
        TestSupport.idle(300);
        final View screen = shown(home).getView();
        assertEquals("Rock", text(screen, R.id.toolbar_title_center));
        // After the posts appear, the extra idle gives the liked-post lookup time to finish before
        // row 0 is read.
        TestSupport.waitFor("the category's posts", () -> count(screen, R.id.feed_recycler) > 0);
        TestSupport.idle(500);
        return ((RecyclerView) screen.findViewById(R.id.feed_recycler)).findViewHolderForAdapterPosition(0).itemView;
    }
}
