/*
 * Robolectric tests that drive the home screen's fragments against a running Parse server,
 * covering chat requests, notifications, accepting requests, message order, live updates and the
 * server's refusals. Each test signs up fresh users through TestSupport, logs one in with a
 * session token fetched over REST, fills the static GlobalVariables fields a login would fill, and
 * builds a HomeActivity. Fragments are pushed with loadfragmentBackStack, and the tests wait on
 * RecyclerView adapter counts because the server calls finish asynchronously. Helpers share state
 * through the static GlobalVariables fields, so current_object and profileAccountType must be set
 * after openHome and before the fragment that reads them is opened.
 */
package com.wellenor.androidapp;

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
import com.wellenor.androidapp.Fragments.InboxFragment;
import com.wellenor.androidapp.Fragments.MessageFragment;
import com.wellenor.androidapp.Fragments.NotificationsFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.Fragments.RequestsFragment;
import com.wellenor.androidapp.Utility.GlobalVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J22-J24: notifications, the inbox and its requests, and the chat. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** Logs the user in and opens Home with the shared state LoginActivity.openHome sets. */
    private HomeActivity openHome(ParseUser user, String type) throws Exception {
        // become switches the SDK's current user to the fresh session, and it must run first
        // because current_user below is read from getCurrentUser.
        ParseUser.become(token(user));
        // type and accountType get the same string, and the two flags come from exact matches, so
        // "user" leaves both artist and convention false.
        GlobalVariables.type = type;
        GlobalVariables.accountType = type;
        GlobalVariables.artist = "artist".equals(type);
        GlobalVariables.convention = "convention".equals(type);
        GlobalVariables.current_user = ParseUser.getCurrentUser();
        GlobalVariables.current_object = GlobalVariables.current_user; // the explore rows Home starts with read it
        // These fields are static, so a conversation left by an earlier helper or test is cleared
        // here before the new Home starts.
        GlobalVariables.conversation = null;
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The generic return type lets callers keep the concrete fragment type, as in open(home, new
     * InboxFragment()).getView().
     */
    private static <T extends Fragment> T open(HomeActivity home, T fragment) {
        home.loadfragmentBackStack(fragment);
        TestSupport.idle(300);
        return fragment;
    }

    /**
     * The count must match exactly, not reach a minimum, so this also waits for a list to shrink,
     * as when j23 waits for the Requests list to drop to 0.
     */
    private static RecyclerView waitForRows(final View root, int listId, final int rows) {
        final RecyclerView list = (RecyclerView) root.findViewById(listId);
        TestSupport.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // Idling after the count matches lets the rows lay out; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out yet.
        TestSupport.idle(300);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row must be laid out, which is why callers get the list from waitForRows first;
        // otherwise this line throws a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the chat with the other profile the way a profile's chat button does, and sends a text. */
    private static MessageFragment chatWith(HomeActivity home, ParseUser other, String otherType, String message) {
        // These static fields name the profile being chatted with, and they must be set before the
        // MessageFragment is opened.
        GlobalVariables.current_object = other;
        GlobalVariables.profileAccountType = otherType;
        MessageFragment chat = open(home, new MessageFragment());
        TestSupport.idle(700); // verifyConversation answers
        // The text is sent even when it is empty; the empty-message test relies on this to reach
        // the toast.
        send(chat, message);
        return chat;
    }

    /**
     * Types the text and clicks send without waiting; callers wait for the row count they expect.
     */
    private static void send(MessageFragment chat, String message) {
        ((EditText) chat.getView().findViewById(R.id.message_text)).setText(message);
        chat.getView().findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void j22_chatRequestShowsInTheOtherUsersNotifications() throws Exception {
        ParseUser convention = TestSupport.signUp("inbCon", "convention");
        ParseUser user = TestSupport.signUp("inbUsr", "user");
        MessageFragment chat = chatWith(openHome(user, "user"), convention, "convention", "Hello there");
        // Waiting for the sender's own row means the request was saved before the session switches
        // to the convention account.
        waitForRows(chat.getView(), R.id.message_recycler, 1);

        // A second HomeActivity is built under the convention's session, so the notification is
        // read as the receiver.
        HomeActivity home = openHome(convention, "convention");
        NotificationsFragment notifications = open(home, new NotificationsFragment());
        RecyclerView list = waitForRows(notifications.getView(), R.id.client_list, 1);
        // The sender's name follows the sender's own account type (a user: the username).
        assertEquals(user.getUsername() + " send you a chat request", text(list, 0, R.id.message));
        // A row's tap opens its sender's profile.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle(300);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof ProfileFragment);
        // The tap pointed current_object at the sender, which is the profile the ProfileFragment
        // shows.
        assertEquals(user.getObjectId(), GlobalVariables.current_object.getObjectId());
    }

    @Test
    public void j23_requestAcceptedThenListedForBoth() throws Exception {
        ParseUser artist = TestSupport.signUp("inbArt", "artist");
        ParseUser user = TestSupport.signUp("inbUsr", "user");
        MessageFragment chat = chatWith(openHome(user, "user"), artist, "artist", "Can you tattoo me?");
        waitForRows(chat.getView(), R.id.message_recycler, 1);

        // The artist answers from Inbox > Requests.
        HomeActivity home = openHome(artist, "artist");
        InboxFragment inbox = open(home, new InboxFragment());
        // Inbox's right button replaces it with the Requests list in the same frame layout, which
        // is read back below.
        inbox.getView().findViewById(R.id.right_button).performClick();
        TestSupport.idle(300);
        RequestsFragment requests = (RequestsFragment) home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
        RecyclerView list = waitForRows(requests.getView(), R.id.inbox_recycler, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_item_linear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog accepts the request, so the row leaves Requests and the list
        // shrinks from 1 to 0.
        waitForRows(requests.getView(), R.id.inbox_recycler, 0);

        // The cloud function is called under the artist's session, and the accepted conversation
        // now has status "Active".
        List<ParseObject> convs = TestSupport.call("getConversationsNew", "accountType", "artist");
        assertEquals("Active", convs.get(0).getString("status"));
        // Once accepted, the conversation appears in the artist's main inbox with the first
        // message as its last_message.
        list = waitForRows(open(home, new InboxFragment()).getView(), R.id.inbox_recycler, 1);
        assertEquals("Can you tattoo me?", text(list, 0, R.id.last_message));
        assertTrue(TestSupport.rebindReplacesPicture(list, 0, R.id.user_item_picture)); // the sender has no photo

        // The requester's inbox shows the same conversation and last message, under the
        // requester's own session.
        HomeActivity userHome = openHome(user, "user");
        list = waitForRows(open(userHome, new InboxFragment()).getView(), R.id.inbox_recycler, 1);
        assertEquals("Can you tattoo me?", text(list, 0, R.id.last_message));
    }

    @Test
    public void j24_messagesBothWaysInOrderAndLive() throws Exception {
        ParseUser third = TestSupport.signUp("inbThd", "user");
        ParseUser other = TestSupport.signUp("inbOth", "user");
        ParseUser user = TestSupport.signUp("inbUsr", "user");
        // The conversation is created straight through the cloud function under the user's
        // session, with "one" as its first message.
        ParseObject conv = TestSupport.call("createConversationNew", "emisorId", user.getObjectId(), "emisorType", "user",
                "receptorId", other.getObjectId(), "receptorType", "user", "mensaje", "one");
        // Only the receiver can accept, since the requester gets OPERATION_FORBIDDEN in the
        // empty-message test, so the session switches to the other user first.
        ParseUser.become(token(other));
        TestSupport.call("changeConversationStatus", "conversationId", conv.getObjectId(), "status", "Active");

        HomeActivity home = openHome(user, "user");
        RecyclerView rows = waitForRows(open(home, new InboxFragment()).getView(), R.id.inbox_recycler, 1);
        // An active row opens the chat directly instead of the accept dialog.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_item_linear).performClick();
        TestSupport.idle(300);
        MessageFragment chat = (MessageFragment) home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
        waitForRows(chat.getView(), R.id.message_recycler, 1);
        TestSupport.idle(1500); // the LiveQuery subscription settles

        send(chat, "two");
        waitForRows(chat.getView(), R.id.message_recycler, 2);
        // The other side saves its message on its own device: the chat refreshes through LiveQuery.
        saveMessageAs(other, conv.getObjectId(), "three");
        RecyclerView list = waitForRows(chat.getView(), R.id.message_recycler, 3);

        // Messages from the viewing user go in right bubbles and the other side's in left bubbles,
        // in the order they were saved: one, two, then three.
        assertEquals("one", text(list, 0, R.id.chat_right_msg_text_view));
        assertEquals("two", text(list, 1, R.id.chat_right_msg_text_view));
        assertEquals("three", text(list, 2, R.id.chat_left_msg_text_view));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chat_right_msg_layout).getVisibility());
        // The sent message is stored with the sender's accountType, and the conversation's
        // lastMessage is updated to it.
        ParseObject two = ParseQuery.getQuery("Mensajes").whereEqualTo("conversationId", conv.getObjectId())
                .whereEqualTo("text", "two").getFirst();
        assertEquals("user", two.getString("accountType"));
        assertEquals("two", ParseQuery.getQuery("Conversation").get(conv.getObjectId()).getString("lastMessage"));

        // Left by a tab, then a third person's profile: its chat button opens the chat with that person.
        home.findViewById(R.id.tab_home).performClick();
        GlobalVariables.current_object = third;
        GlobalVariables.profileAccountType = "user";
        ProfileFragment profile = open(home, new ProfileFragment());
        profile.getView().findViewById(R.id.right_button).performClick();
        TestSupport.idle(700);
        chat = (MessageFragment) home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
        // The chat with the third person starts empty, so the earlier conversation is not reused.
        assertEquals(0, ((RecyclerView) chat.getView().findViewById(R.id.message_recycler)).getAdapter().getItemCount());
        send(chat, "hi third");
        waitForRows(chat.getView(), R.id.message_recycler, 1);
        // The count of 0 shows "hi third" was not saved under the first conversation.
        assertEquals(0, ParseQuery.getQuery("Mensajes").whereEqualTo("conversationId", conv.getObjectId())
                .whereEqualTo("text", "hi third").count());
    }

    @Test
    public void acceptingInTheInboxKeepsTheRowAndOpensTheChat() throws Exception {
        ParseUser other = TestSupport.signUp("inbOth", "user");
        ParseUser user = TestSupport.signUp("inbUsr", "user");
        TestSupport.call("createConversationNew", "emisorId", user.getObjectId(), "emisorType", "user",
                "receptorId", other.getObjectId(), "receptorType", "user", "mensaje", "hey");

        // Here the receiver accepts from the main Inbox instead of the Requests screen.
        HomeActivity home = openHome(other, "user");
        RecyclerView list = waitForRows(open(home, new InboxFragment()).getView(), R.id.inbox_recycler, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_item_linear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status is polled on the server because the list gives no signal: unlike Requests,
        // the accepted row stays put.
        TestSupport.waitFor("accepted", () -> "Active".equals(
                ((List<ParseObject>) TestSupport.call("getConversationsNew", "accountType", "user")).get(0).getString("status")));
        TestSupport.idle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_item_linear).performClick();
        TestSupport.idle(300);
        MessageFragment chat = (MessageFragment) home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
        // The requester's "hey" appears as a left bubble, since the viewer here is the receiver.
        assertEquals("hey", text(waitForRows(chat.getView(), R.id.message_recycler, 1), 0, R.id.chat_left_msg_text_view));
    }

    @Test
    public void emptyMessageIsNotSentAndOnlyTheAskedAnswers() throws Exception {
        ParseUser stranger = TestSupport.signUp("inbStr", "user");
        ParseUser other = TestSupport.signUp("inbOth", "user");
        ParseUser user = TestSupport.signUp("inbUsr", "user");
        // An empty text is refused on the device, and a toast is shown instead of a request being
        // sent.
        chatWith(openHome(user, "user"), other, "user", "");
        TestSupport.idle(500);
        assertEquals("Please write something...", ShadowToast.getTextOfLatestToast());
        // Nothing was created, so verifying the pair returns OBJECT_NOT_FOUND.
        expectError("no conversation", ParseException.OBJECT_NOT_FOUND, "verifyConversation", "emisorId",
                user.getObjectId(), "emisorType", "user", "receptorId", other.getObjectId(), "receptorType", "user");
        // A first message of only a space is refused with VALIDATION_ERROR.
        expectError("empty first message", ParseException.VALIDATION_ERROR, "createConversationNew", "emisorId",
                user.getObjectId(), "emisorType", "user", "receptorId", other.getObjectId(), "receptorType", "user", "mensaje", " ");

        ParseObject conv = TestSupport.call("createConversationNew", "emisorId", user.getObjectId(), "emisorType", "user",
                "receptorId", other.getObjectId(), "receptorType", "user", "mensaje", "hi");
        // The session is still the requester's from openHome, so accepting its own request is
        // refused.
        expectError("requester accepts", ParseException.OPERATION_FORBIDDEN, "changeConversationStatus",
                "conversationId", conv.getObjectId(), "status", "Active");
        ParseUser.become(token(stranger));
        // A user who is in neither side of the conversation is refused its messages.
        expectError("stranger reads", ParseException.OPERATION_FORBIDDEN, "getMessagesNew", "conversationId", conv.getObjectId());
    }

    /**
     * Passes only when the call throws a ParseException with exactly this code; any other
     * exception propagates, and a call that succeeds fails the test with what as the message.
     */
    private static void expectError(String what, int code, String function, Object... params) throws Exception {
        try {
            TestSupport.call(function, params);
        } catch (ParseException e) {
            assertEquals(what, code, e.getCode());
            return;
        }
        fail(what + " should be refused");
    }

    /** A new session of the user (signing the next one up revokes the last one's), made over REST. */
    private static String token(ParseUser user) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/login?username="
                + user.getUsername() + "&password=secret").openConnection();
        // These headers name the Parse app and client for the REST call.
        http.setRequestProperty("X-Parse-Application-Id", "wellenor");
        http.setRequestProperty("X-Parse-Client-Key", "wellenor-client");
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The "\A" delimiter makes next() return the whole reply body as one token, from which
            // sessionToken is read; a non-2xx reply makes getInputStream throw instead.
            return new JSONObject(in.useDelimiter("\\A").next()).getString("sessionToken");
        }
    }

    /** A Mensajes row saved over REST with the other user's session, as that user's app does. */
    private static void saveMessageAs(ParseUser sender, String conversationId, String text) throws Exception {
        // A direct REST POST creates the row without going through this app's UI or SDK session.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/Mensajes").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("X-Parse-Application-Id", "wellenor");
        http.setRequestProperty("X-Parse-Client-Key", "wellenor-client");
        // A fresh token for the sender means the server saves the row as that user.
        http.setRequestProperty("X-Parse-Session-Token", token(sender));
        http.setRequestProperty("Content-Type", "application/json");
        // The conversation is given both as a plain id string and as a Pointer, and the chat's
        // queries filter on the string form.
        String body = "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + sender.getObjectId() + "\"},"
                + "\"accountType\":\"user\",\"text\":\"" + text + "\",\"conversationId\":\"" + conversationId + "\","
                + "\"conversation\":{\"__type\":\"Pointer\",\"className\":\"Conversation\",\"objectId\":\"" + conversationId + "\"}}";
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Parse's REST API answers 201 when it creates an object, so any other code fails the
        // test.
        assertEquals(201, http.getResponseCode());
    }
}
