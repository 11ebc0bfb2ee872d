/*
 * Drives the account screens under Robolectric against the Parse server: the first-run tutorial,
 * sign-up and log-in on LoginActivity, log-out from the profile and from the account switcher, and
 * the artist-only post tab. Each test builds activities directly and follows the intents they
 * queue through shadowOf. When a test needs Home, it either follows LoginActivity's started intent
 * or sets the GlobalVariables session fields itself before building HomeActivity. setUp runs
 * before every test and clears the Parse session and the tutorial preference, so each test starts
 * from the login form.
 */
package com.wellenor.androidapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.rd.PageIndicatorView;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.LoginActivity;
import com.wellenor.androidapp.Activities.SwitchAccountTypeActivity;
import com.wellenor.androidapp.Activities.TutorialActivity;
import com.wellenor.androidapp.Activities.UploadVideoActivity;
import com.wellenor.androidapp.Fragments.ExploreFragment;
import com.wellenor.androidapp.Fragments.FeedFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 to J4: first-run tutorial, sign-up and log-in, log-out, Home's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    @Before
    public void setUp() {
        // Logs out and turns the tutorial off, so LoginActivity shows its form unless a test turns
        // the tutorial back on.
        ParseUser.logOut();
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setShowTutorial(false);
    }

    private HomeActivity startedHome(final LoginActivity login) {
        // Log-in finishes in the background, so the test waits until LoginActivity has queued an
        // intent, then checks that it targets Home.
        TestSupport.waitFor("Home started", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Builds Home from that same intent, so anything LoginActivity put in it reaches the
        // activity.
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void firstRunShowsTutorialUntilSkipped() throws Exception {
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setShowTutorial(true);
        // With the preference on, LoginActivity sends the user straight to TutorialActivity during
        // setup.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent tutorialIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        // The tutorial has three pages; moving to the last one, index 2, must move the indicator
        // too.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Reads the indicator's private selection field by reflection to confirm that it follows
        // the pager.
        java.lang.reflect.Field selected = PageIndicatorView.class.getDeclaredField("selection");
        selected.setAccessible(true);
        assertEquals(2, selected.getInt(tutorial.findViewById(R.id.pageIndicatorView)));

        // skip takes the clicked view; null works here, and the call both starts LoginActivity and
        // clears the preference.
        tutorial.skip(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferencesUtil.getInstance(tutorial).showTutorial());
        // Next start: the form, not the tutorial.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no started activity, this second launch stayed on the login form.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void signUpThenLogInOpensHomeOnExplore() throws Exception {
        String name = TestSupport.unique("j2_");
        // The form is filled with an empty email, so the first sign-up attempt is refused on
        // screen and no user is created.
        LoginActivity signup = TestSupport.loginForm(name, "pw123", "");
        signup.findViewById(R.id.signup_button).performClick();
        assertEquals("Enter your email to sign up.", ((TextView) signup.findViewById(R.id.login_message)).getText().toString());
        assertNull(ParseUser.getCurrentUser());
        ((EditText) signup.findViewById(R.id.login_email)).setText(name + "@example.com");
        // With an email entered, the same button signs up and opens Home on Explore, with the
        // globals set for a plain user.
        signup.findViewById(R.id.signup_button).performClick();
        HomeActivity home = startedHome(signup);
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
        assertEquals(name + "@example.com", ParseUser.getCurrentUser().getEmail());
        assertEquals(ParseUser.getCurrentUser(), GlobalVariables.current_user);
        assertEquals("user", GlobalVariables.accountType);
        assertFalse(GlobalVariables.artist || GlobalVariables.convention);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof ExploreFragment);

        // Logs out and logs back in with the same credentials, which must open Home again as the
        // same user.
        ParseUser.logOut();
        LoginActivity login = TestSupport.loginForm(name, "pw123", "");
        login.findViewById(R.id.login_button).performClick();
        startedHome(login);
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreAnsweredOnScreen() throws Exception {
        ParseUser user = TestSupport.signUp("j2b_", "user");
        ParseUser.logOut();
        // A wrong password: the server's answer arrives later, so the test waits for the message
        // view to become visible.
        final LoginActivity login = TestSupport.loginForm(user.getUsername(), "not-the-password", "");
        login.findViewById(R.id.login_button).performClick();
        final TextView message = login.findViewById(R.id.login_message);
        TestSupport.waitFor("error shown", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("Wrong username or password.", message.getText().toString());
        assertNull(ParseUser.getCurrentUser());

        ((EditText) login.findViewById(R.id.login_password)).setText("");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Enter your username and password.", message.getText().toString());
        assertEquals("Required", ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutFromProfileAndFromAccountSwitcher() throws Exception {
        ParseUser user = TestSupport.signUp("j3_", "user");
        // Sets the session globals by hand, because Home is built directly here rather than
        // through log-in.
        GlobalVariables.current_user = user;
        GlobalVariables.accountType = "user";
        GlobalVariables.convention = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_profile).performClick();
        TestSupport.idle(300);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof ProfileFragment);
        // On the profile tab, the right button opens a confirmation dialog; its yes button logs
        // out, starts Login and finishes Home.
        home.findViewById(R.id.right_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_yes).performClick();
        assertNull(ParseUser.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        GlobalVariables.current_user = TestSupport.signUp("j3b_", "user");
        GlobalVariables.accountType = "user";
        SwitchAccountTypeActivity switcher = Robolectric.buildActivity(SwitchAccountTypeActivity.class).setup().get();
        // The switcher's right button asks through an AlertDialog; its positive button logs out.
        switcher.findViewById(R.id.right_button).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper's pending work, so the log-out and the Login intent are in place before
        // the checks.
        TestSupport.idle(0);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(switcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postTabIsForArtistsOnly() throws Exception {
        // A plain user: the post tab answers with an alert and starts no activity.
        GlobalVariables.current_user = TestSupport.signUp("j4_", "user");
        GlobalVariables.accountType = "user";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_post).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Only artist can post. Complete registration in your profile first.",
                ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        // An artist: the same tab starts UploadVideoActivity, and the home tab shows FeedFragment
        // once the transaction has run.
        GlobalVariables.current_user = TestSupport.signUp("j4b_", "artist");
        GlobalVariables.accountType = "artist";
        HomeActivity artistHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        artistHome.findViewById(R.id.tab_post).performClick();
        assertEquals(UploadVideoActivity.class.getName(), shadowOf(artistHome).getNextStartedActivity().getComponent().getClassName());
        artistHome.findViewById(R.id.tab_home).performClick();
        TestSupport.idle(200);
        assertTrue(artistHome.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof FeedFragment);
    }
}
