/*
 * Drives the app's card and payment screens through Robolectric against a Parse server, and checks
 * both what the screens show and what the server stored. Each test signs up the accounts it needs
 * and opens HomeActivity with the app's global session fields set. It then clicks through the card
 * list, the card form, the agenda and PayFragment, and reads the message of the alert that
 * answers. Server state is set up and checked directly through TestSupport.call cloud functions,
 * ParseQuery and one REST write. Sign-ups change the current Parse user, so payees are made before
 * the payer, and helpers that act as another account log back in as the payer before they return.
 */
package com.wellenor.androidapp;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.AgendaAppointmentAdapter;
import com.wellenor.androidapp.Fragments.AgendaFragment;
import com.wellenor.androidapp.Fragments.CreditCardFragment;
import com.wellenor.androidapp.Fragments.CreditCardsFragment;
import com.wellenor.androidapp.Fragments.PayFragment;
import com.wellenor.androidapp.Fragments.ProfileArtistFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.Utility.GlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J39 (add and list cards) and J40 (pay for a booth or a deposit) against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Set by openHome. shown() and every screen helper read this activity's fragment manager, so
     * openHome (or payer) must run before any of them.
     */
    private HomeActivity home;

    @Test
    public void addTwoCardsAndSeeBothListed() throws Exception {
        // Signs up a plain user and opens Home for them, so the cards screen below belongs to this
        // new account.
        payer("card");
        openCards();
        // The first save must answer with the success alert. okAndBackToCards then presses its OK
        // and waits until the list shows exactly one row.
        assertEquals("Successfully credit card saved.", text(addCard("4242 4242 4242 4242", "1230", "123")));
        okAndBackToCards(1);
        assertEquals("Successfully credit card saved.", text(addCard("5555555555554444", "0631", "321")));
        okAndBackToCards(2);

        // Lets the RecyclerView lay out its rows, so findViewHolderForAdapterPosition returns
        // holders rather than null.
        TestSupport.idle(300);
        RecyclerView list = shown().getView().findViewById(R.id.recyclerView);
        assertEquals("**** **** ****4242", rowText(list, 0));
        assertEquals("**** **** ****4444", rowText(list, 1));
        // The server's card list comes back in the same order as the screen rows: index 0 is the
        // first card saved, index 1 the second.
        List<HashMap> cards = TestSupport.call("getStripeUserCards");
        assertEquals("Visa", cards.get(0).get("brand"));
        assertEquals("MasterCard", cards.get(1).get("brand"));
        // The user is fetched again after the first card, so PayFragment finds the stripeCustomer.
        TestSupport.waitFor("the user's stripeCustomer", () -> GlobalVariables.current_user.get("stripeCustomer") != null);
    }

    @Test
    public void wrongNumberAndExpiredDateAreRefused() throws Exception {
        // A fresh payer, so the count of 0 checked below covers only this test's attempts.
        payer("badcard");
        openCards();
        // A number the form refuses; the alert comes from the first save.
        assertEquals("Invalid card number.", text(addCard("4242 4242 4242 4241", "1230", "123")));
        // Corrects the number but gives an expiry that has already passed. The form is still
        // shown, so fill writes into it directly without going through addCard.
        fill("4242 4242 4242 4242", "0120", "123");
        assertEquals("Invalid card information, please check all fields have the correct information.", text(save()));
        // After a refusal the card form stays on top and nothing is saved, which the empty server
        // list confirms.
        assertTrue(shown() instanceof CreditCardFragment);
        assertEquals(0, ((List) TestSupport.call("getStripeUserCards")).size());
        try { // the server takes only a card token the Stripe stand-in made
            TestSupport.call("createStripeUser", "cardToken", "tok_visa_4242");
            fail("a made-up token was taken");
        } catch (ParseException e) {
            assertEquals(ParseException.VALIDATION_ERROR, e.getCode());
        }
    }

    @Test
    public void boothAndDepositPaymentsAreDeclined() throws Exception {
        // Payees sign up before the payer, because every sign-up makes its account the current
        // user.
        ParseUser convention = payee("conv", "convention");
        ParseUser artist = payee("art", "artist");
        // This convention has no stripeConnect map, so its booth request later has a payee with no
        // payout account.
        ParseUser unconnected = TestSupport.signUp("noconn", "convention"); // as CreateConventionActivity leaves it
        unconnected.put("CON_name", TestSupport.unique("Expo "));
        unconnected.save();
        // The payer signs up last, so the requests below are made by this user and the agenda
        // shown is theirs.
        TestSupport.signUp("decl", "user");
        ParseObject booth = boothRequest(convention);
        ParseObject unpayable = boothRequest(unconnected);
        ParseObject deposit = quotedRequest(artist);
        // cardOnFile stores one card for the current payer and returns the refreshed user, so Home
        // opens with a customer that has a card.
        openHome(cardOnFile());

        // A payee with no connected payout account: said on screen, nothing charged.
        assertEquals("This account can't receive payments yet.", text(payFromAgenda(unpayable, "$250.00", "$258.57")));
        // With this flag still set, the agenda route must still open a single PayFragment; the
        // back-stack check in payWithFirstCard would fail if a second one were pushed.
        GlobalVariables.appointmentUserQuote = true; // left set by an earlier quote: still one PayFragment
        // The payer has no BillingMode row, so the charge is declined, and the screen stays on
        // PayFragment.
        AlertDialog declined = payFromAgenda(booth, "$250.00", "$258.57");
        assertEquals("Oops an error occur, please try again", text(declined));
        assertTrue(shown() instanceof PayFragment);

        // The deposit is paid through pay() rather than the agenda swipe, so the booth flag is
        // cleared and a slot is handed in as the quote calendar would.
        GlobalVariables.payBooth = false;
        GlobalVariables.appointmentDate = slot();
        declined = pay(deposit, "$50.00", "$52.77");
        assertEquals("Oops an error occur, please try again", text(declined));
        // After all three refusals nothing changed on the server: both booth requests keep
        // BoothAccepted, the deposit stays Pending, and no Charge row refers to any of the three
        // ids.
        assertEquals("BoothAccepted", booth.fetch().getString("status"));
        assertEquals("Pending", deposit.fetch().getString("status"));
        assertEquals("BoothAccepted", unpayable.fetch().getString("status"));
        assertEquals(0, ParseQuery.getQuery("Charge").whereContainedIn("requestId",
                Arrays.asList(booth.getObjectId(), unpayable.getObjectId(), deposit.getObjectId())).count());
        // Calls the cloud function itself so the server's own decline message can be checked; on
        // screen the app shows only a generic error.
        try { // the same call, made straight, says why
            TestSupport.call("createSubscription", "type", "convention");
            fail("a subscription was paid");
        } catch (ParseException e) {
            assertEquals("Your card was declined.", e.getMessage());
        }
    }

    @Test
    public void paidByTheTestTheOrderAndTheAppointmentAreSubmitted() throws Exception {
        // Same setup as the declined test, except setPaid below writes the BillingMode row that
        // lets this payer's charges go through.
        ParseUser convention = payee("conv", "convention");
        ParseUser artist = payee("art", "artist");
        TestSupport.signUp("paid", "user");
        final ParseObject booth = boothRequest(convention);
        final ParseObject deposit = quotedRequest(artist);
        openHome(cardOnFile());
        setPaid(ParseUser.getCurrentUser());

        // Booth: $250.00 on screen, $258.57 in total. The Charge row must store that same total
        // and name the convention's connected account as its destination.
        AlertDialog thanks = payFromAgenda(booth, "$250.00", "$258.57");
        assertEquals("Your payment has been successfully", text(thanks));
        TestSupport.waitFor("the booth order paid", () -> "BoothPaid".equals(booth.fetch().getString("status")));
        ParseObject charge = ParseQuery.getQuery("Charge").whereEqualTo("requestId", booth.getObjectId()).getFirst();
        assertEquals(258.57, charge.getNumber("total").doubleValue(), 0.001);
        assertEquals(((HashMap) convention.get("stripeConnect")).get("stripe_user_id"), charge.getString("destination"));
        // Pressing OK on the thank-you alert is what clears GlobalVariables.request, and the
        // deposit flow below sets it again through pay().
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the request cleared", () -> GlobalVariables.request == null);

        // The deposit flow: booth flag off, quote flag on, and a slot that the appointment's dates
        // must match exactly once the status becomes Appointment.
        GlobalVariables.payBooth = false;
        GlobalVariables.appointmentUserQuote = true;
        final HashMap<String, Object> slot = slot();
        GlobalVariables.appointmentDate = slot;
        thanks = pay(deposit, "$50.00", "$52.77");
        assertEquals("Your payment has been successfully", text(thanks));
        TestSupport.waitFor("the appointment made", () -> "Appointment".equals(deposit.fetch().getString("status")));
        assertEquals(slot.get("startDate"), deposit.getDate("startDate"));
        assertEquals(slot.get("endDate"), deposit.getDate("endDate"));
        charge = ParseQuery.getQuery("Charge").whereEqualTo("requestId", deposit.getObjectId()).getFirst();
        // The deposit's Charge total is the $52.77 shown on screen, not the $50.00 deposit.
        assertEquals(52.77, charge.getNumber("total").doubleValue(), 0.001);
    }

    @Test
    public void artistProfileIsMarkedPaidOnlyWhenTheSubscriptionGoesThrough() throws Exception {
        // An artist account with a connected account; its ARTISTPAYD flag is checked before and
        // after paying.
        ParseUser artist = payee("sub", "artist"); // an artist account, its artist profile not paid yet
        openHome(cardOnFile());
        // The own-profile button of an artist without a paid profile opens ProfileArtistFragment,
        // whose save button reads "Create profile".
        TestSupport.ownProfileButton(home, R.id.user_picture);
        TestSupport.waitFor("the artist form", () -> shown() instanceof ProfileArtistFragment && shown().getView() != null);
        View form = shown().getView();
        assertEquals("Create profile", ((TextView) form.findViewById(R.id.user_save_btn)).getText().toString());
        ((EditText) form.findViewById(R.id.legalname)).setText("Pat Artist");
        ((EditText) form.findViewById(R.id.artistname)).setText("Pat Inks");
        ((TextView) form.findViewById(R.id.user_language1)).setText("English");
        // Records the latest dialog before the click, so alertAfter waits for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.user_save_btn).performClick();
        // First save without a BillingMode row: the subscription is declined and ARTISTPAYD stays
        // false even after the app has had time to work.
        assertEquals("Your card was declined.", text(alertAfter(before)));
        TestSupport.idle(500);
        assertFalse(artist.fetch().getBoolean("ARTISTPAYD"));

        // The same form is saved again after the payer is switched to paid; this time the flag is
        // set and GlobalVariables.createArtist goes back to false.
        setPaid(ParseUser.getCurrentUser());
        form.findViewById(R.id.user_save_btn).performClick();
        TestSupport.waitFor("the artist profile paid", () -> artist.fetch().getBoolean("ARTISTPAYD"));
        TestSupport.waitFor("the form's flag cleared", () -> !GlobalVariables.createArtist);
        // The new profile's own loads land here, not in the next test's set-up.
        TestSupport.waitFor("the new profile", () -> shown() instanceof ProfileFragment);
        TestSupport.idle(1000);
    }

    // --- the app's screens -------------------------------------------------------------------

    /** Signs a user up and opens Home the way LoginActivity.openHome does. */
    private ParseUser payer(String prefix) throws Exception {
        // Signs up a plain user and hands it to openHome, which returns the same user.
        return openHome(TestSupport.signUp(prefix, "user"));
    }

    /**
     * Copies the user's type into the globals that the app's screens read, and clears convention,
     * before Home is built. An artist user gets artist true; any other type gets false.
     */
    private ParseUser openHome(ParseUser user) {
        GlobalVariables.type = user.getString("type");
        GlobalVariables.accountType = user.getString("type");
        GlobalVariables.artist = "artist".equals(user.getString("type"));
        GlobalVariables.convention = false;
        GlobalVariables.current_user = user;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return user;
    }

    private Fragment shown() {
        // May be null while a transaction is pending. Callers wait for a fragment type and a view
        // before they use it.
        return home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
    }

    private void openCards() {
        // Pushes the cards screen with a back-stack entry, as the app does, then waits until its
        // view exists.
        home.loadfragmentBackStack(new CreditCardsFragment());
        TestSupport.waitFor("the cards screen", () -> shown() instanceof CreditCardsFragment && shown().getView() != null);
    }

    private int listed() {
        // Returns -1 until the cards screen is on top and has a view, so a wait for a count of 0
        // or more cannot pass early on another screen.
        if (!(shown() instanceof CreditCardsFragment) || shown().getView() == null) return -1;
        return ((RecyclerView) shown().getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    private AlertDialog addCard(String number, String exp, String cvc) {
        // On the cards screen, right_button opens the card form; on the form, right_button_title
        // is the save button that save() presses.
        shown().getView().findViewById(R.id.right_button).performClick();
        TestSupport.waitFor("the card form", () -> shown() instanceof CreditCardFragment && shown().getView() != null);
        fill(number, exp, cvc);
        return save();
    }

    private void fill(String number, String exp, String cvc) {
        View form = shown().getView();
        ((EditText) form.findViewById(R.id.cardholder_name)).setText("Pat Payer");
        ((EditText) form.findViewById(R.id.card_number)).setText(number);
        ((EditText) form.findViewById(R.id.expDate)).setText(exp);
        ((EditText) form.findViewById(R.id.cvc)).setText(cvc);
    }

    private AlertDialog save() {
        Dialog before = ShadowDialog.getLatestDialog();
        // The latest dialog is captured before the click, so an older alert still held as latest
        // is not mistaken for the answer.
        shown().getView().findViewById(R.id.right_button_title).performClick();
        return alertAfter(before);
    }

    private void okAndBackToCards(final int count) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(count + " card(s) listed", () -> listed() == count);
    }

    /** The own agenda (the profile's right button), its requests, then the booth row's swipe "Pay". */
    private AlertDialog payFromAgenda(ParseObject booth, String amount, String total) throws Exception {
        // The profile's right button opens the user's own agenda. The wait also requires the
        // fragment to be resumed, so clicks on its tabs take effect.
        TestSupport.ownProfileButton(home, R.id.profile_image_right_btn);
        TestSupport.waitFor("the agenda", () -> shown() instanceof AgendaFragment && shown().isResumed());
        shown().getView().findViewById(R.id.appointments_tab).performClick();
        final RecyclerView rows = shown().getView().findViewById(R.id.reference_appointment_recycler);
        // Waits for the adapter type, at least one item and at least one laid-out child, so the
        // swipe below has a real row view to act on.
        TestSupport.waitFor("the requests", () -> rows.getAdapter() instanceof AgendaAppointmentAdapter
                && rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        List<ParseObject> data = ((AgendaAppointmentAdapter) rows.getAdapter()).getData();
        int row = 0;
        while (!data.get(row).getObjectId().equals(booth.getObjectId())) row++;
        TestSupport.swipeButton(shown(), row, 1); // Delete is 0, Pay is 1
        TestSupport.waitFor("the cards screen", () -> shown() instanceof CreditCardsFragment && shown().getView() != null);
        // The swipe's Pay button leads to the cards screen; from there the flow is the same as for
        // a quoted deposit.
        return payWithFirstCard(amount, total);
    }

    /** Opens the cards as the quote flow does, then pays with the first card. */
    private AlertDialog pay(ParseObject request, String amount, String total) {
        // Sets the request the pay flow reads, as the quote flow does, before the cards screen is
        // opened.
        GlobalVariables.request = request;
        openCards();
        return payWithFirstCard(amount, total);
    }

    /** Taps the first card, checks the sums, presses Pay. */
    private AlertDialog payWithFirstCard(String amount, String total) {
        // The payer stores exactly one card in cardOnFile, so waiting for one row also confirms no
        // extra card appeared.
        TestSupport.waitFor("the card listed", () -> listed() == 1);
        TestSupport.idle(300);
        // The back-stack depth before the tap; tapping the card must add exactly one entry, the
        // PayFragment.
        int depth = home.getFragmentManager().getBackStackEntryCount();
        RecyclerView list = shown().getView().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_container).performClick();
        TestSupport.waitFor("the payment screen", () -> shown() instanceof PayFragment && shown().isResumed());
        assertEquals(depth + 1, home.getFragmentManager().getBackStackEntryCount());
        View screen = shown().getView();
        // The amount and the total are compared as the exact formatted strings on screen, for
        // example "$50.00" and "$52.77".
        assertEquals(amount, ((TextView) screen.findViewById(R.id.amount)).getText().toString());
        assertEquals(total, ((TextView) screen.findViewById(R.id.total)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.pay_btn).performClick();
        return alertAfter(before);
    }

    private static AlertDialog alertAfter(final Dialog before) {
        // Passes only for a dialog that is newer than `before` and is showing. The result is cast
        // to AlertDialog, so any other kind of dialog makes the cast fail.
        TestSupport.waitFor("an alert", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog) {
        // Reads the AlertDialog's built-in message view; an alert shown without a message would
        // leave this view unusable here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position) {
        // Each card row shows only a masked number ending in the last four digits, for example
        // "**** **** ****4242".
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.last_number))
                .getText().toString();
    }

    // --- setup on the server -----------------------------------------------------------------

    /** A convention or artist with a connected account to be paid (signs up, so make it before the payer). */
    private static ParseUser payee(String prefix, String type) throws Exception {
        // Signing up also makes the payee the current user; the caller signs the payer up
        // afterwards.
        ParseUser payee = TestSupport.signUp(prefix, type);
        HashMap<String, Object> connect = new HashMap<>();
        // A unique connected-account id, so the charge destination checked later can only have
        // come from this payee.
        connect.put("stripe_user_id", TestSupport.unique("acct_"));
        payee.put("stripeConnect", connect);
        // Conventions also get a unique name, as the booth flow needs one to show.
        if ("convention".equals(type)) payee.put("CON_name", TestSupport.unique("Expo "));
        payee.save();
        return payee;
    }

    /** The current user keeps a Visa card through createStripeUser, with a token as the Stripe stand-in makes them. */
    private static ParseUser cardOnFile() throws Exception {
        // Two UUIDs give 64 hex digits once the hyphens are removed; the first 24 make a unique
        // suffix, so each call sends a new token. The bare prefix without this suffix is refused
        // by the server in the wrong-card test.
        String random = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 24);
        TestSupport.call("createStripeUser", "email", "payer@example.com", "cardToken", "tok_visa_4242_" + random);
        // Fetched again so the returned user carries the fields the server wrote when the customer
        // was created.
        return (ParseUser) ParseUser.getCurrentUser().fetch();
    }

    /** A vendor booth request of $250 made by the current user (createBoothRequest), accepted by the convention. */
    private static ParseObject boothRequest(ParseUser convention) throws Exception {
        // Made by the current user with a $250 vendor booth price, the base amount the agenda pay
        // screen shows.
        ParseObject booth = TestSupport.call("createBoothRequest", "conventionId", convention.getObjectId(),
                "boothType", "Vendor Single", "boothPrice", 250.0, "type", "booth", "isArtist", false,
                "businessName", "Pat's Inks", "artistsId", new ArrayList<String>(), "totalArtists", 0);
        // The buyer's name is read before switching users, because getCurrentUser changes with
        // logIn.
        String buyer = ParseUser.getCurrentUser().getUsername();
        ParseUser.logIn(convention.getUsername(), "secret");
        // The status is saved while logged in as the convention, the account that accepts the
        // request in the app.
        booth.put("status", "BoothAccepted"); // as BoothsRequestFragment's Accept saves it
        booth.save();
        // Back to the buyer, so the caller continues as the payer.
        ParseUser.logIn(buyer, "secret");
        return booth;
    }

    /** A tattoo request of the current user (createRequest) that the artist quotes with a $50 deposit. */
    private static ParseObject quotedRequest(ParseUser artist) throws Exception {
        // The current user's request to this artist. The artist then logs in to price it: $200 in
        // total over 2 hours with a $50 deposit, status Pending.
        ParseObject request = TestSupport.call("createRequest", "name", "Pat", "age", 30, "country", "US",
                "phone", "555-0100", "email", "pat@example.com", "artistId", artist.getObjectId(), "accountType", "user");
        String payer = ParseUser.getCurrentUser().getUsername();
        ParseUser.logIn(artist.getUsername(), "secret");
        ParseObject quote = ParseQuery.getQuery("Request").get(request.getObjectId());
        quote.put("price", 200.0);
        quote.put("deposit", 50.0);
        quote.put("totalHours", 2);
        quote.put("status", "Pending");
        quote.save();
        ParseUser.logIn(payer, "secret");
        // Returns the row as getAppointments gives it rather than the object just saved, so the
        // pay flow gets the same fields the agenda would hand it.
        return inAgenda(request.getObjectId());
    }

    /** The request as the agenda (getAppointments) hands it to the pay flow, with its artist or convention. */
    private static ParseObject inAgenda(String id) throws Exception {
        for (ParseObject row : TestSupport.<List<ParseObject>>call("getAppointments")) {
            if (row.getObjectId().equals(id)) return row;
        }
        // The request must be in the payer's agenda; otherwise the setup stops here with the id
        // named in the message.
        throw new AssertionError("not in the agenda: " + id);
    }

    /** A free slot tomorrow, as the quote calendar hands it on. */
    private static HashMap<String, Object> slot() {
        // Rounds down to the start of the current hour and adds 24 hours. At 10:37 the slot runs
        // from 10:00 to 12:00 the next day, matching the quote's 2 hours.
        long start = (System.currentTimeMillis() / 3600000L + 24) * 3600000L;
        HashMap<String, Object> slot = new HashMap<>();
        slot.put("startDate", new Date(start));
        slot.put("endDate", new Date(start + 2 * 3600000L));
        slot.put("time", "2 hours");
        return slot;
    }

    /** The one switch to paid: a BillingMode row for the payer, written with the master key from the test. */
    private static void setPaid(ParseUser user) throws Exception {
        // Writes with the master key from the test side, since the app itself has no call that
        // marks a payer as paid.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/BillingMode").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("X-Parse-Application-Id", "wellenor");
        http.setRequestProperty("X-Parse-Master-Key", "wellenor-master");
        http.setRequestProperty("Content-Type", "application/json");
        // A Parse pointer to the user's _User row, paid set to true, and an empty ACL.
        String body = "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId()
                + "\"},\"paid\":true,\"ACL\":{}}";
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // 201 (Created) confirms the row exists before the test taps Pay again.
        assertEquals(201, http.getResponseCode());
    }
}
