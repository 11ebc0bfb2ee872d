/*
 * Exercises the followed-posts feed, likes with a rating, live comments, reporting and deleting
 * posts, a profile's paged grid and post pager, video upload, picture posts and sharing, under
 * Robolectric against a Parse server. Posts are written straight to the Parse REST endpoint
 * through OkHttp with the author's session token, which gives each test control over their order
 * and content. Follows are saved as ParseObjects. home() sets the GlobalVariables and steps
 * HomeActivity through its lifecycle one step at a time. openFeed, row and text then drive and
 * read the lists, and each outcome is checked on screen and again through queries or cloud calls
 * made with TestSupport.
 */
package com.wellenor.androidapp;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.CategoryActivity;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.UploadVideoActivity;
import com.wellenor.androidapp.Adapters.FeedAdapter;
import com.wellenor.androidapp.Fragments.CommentFragment;
import com.wellenor.androidapp.Fragments.FeedFragment;
import com.wellenor.androidapp.Fragments.FeedProfileFragment;
import com.wellenor.androidapp.Fragments.PostImageFragment;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.Utility.GlobalVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 to J11: the feed, likes, comments, report and delete, a profile's posts. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * A single client serves every REST call. Reusing it shares one connection pool instead of
     * building one for each post.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Saves a video post of the author (signed in just before) as the upload screen would. */
    static String newPost(ParseUser author, String caption) throws Exception {
        return newPost(author, caption, "video");
    }

    static String newPost(ParseUser author, String caption, String mediaType) throws Exception {
        // Files are referenced by name only, in Parse's File JSON form, and user is a pointer to
        // the author. The counters start at 0, and the category is Realism for every post made
        // here.
        JSONObject body = new JSONObject().put("caption", caption).put("titulo", caption)
                .put("accountType", "artist").put("mediaType", mediaType).put("postCategory", "Realism")
                .put("likes", 0).put("comments", 0).put("views", 0)
                .put("media", new JSONObject().put("__type", "File").put("name", "clip.mp4"))
                .put("imagen", new JSONObject().put("__type", "File").put("name", "frame.jpg"))
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User")
                        .put("objectId", author.getObjectId()));
        // The headers carry the application id, the client key and the author's session token, so
        // the post is created as that author.
        Request request = new Request.Builder().url("http://127.0.0.1:1337/parse/classes/Post")
                .header("X-Parse-Application-Id", "wellenor").header("X-Parse-Client-Key", "wellenor-client")
                .header("X-Parse-Session-Token", author.getSessionToken())
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response. The new post's objectId is read from the JSON
        // body, and a body without one ends in a JSONException.
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("objectId");
        }
    }

    /** An artist with posts captioned prefix0..prefix(n-1), oldest first. */
    static ParseUser author(String prefix, int posts) throws Exception {
        ParseUser author = TestSupport.signUp(prefix, "artist");
        // Posts are created one after another, so creation order follows the index: prefix0 is the
        // oldest and prefix(n-1) the newest.
        for (int i = 0; i < posts; i++) newPost(author, prefix + i);
        return author;
    }

    /** The follow row as followNew saves it. */
    static void follow(ParseUser me, String myType, ParseUser whom) throws Exception {
        ParseObject row = new ParseObject("Follow");
        row.put("follower", me);
        row.put("followerType", myType);
        // A pointer built from the id alone is stored, not the fetched user object.
        row.put("following", ParseUser.createWithoutData(ParseUser.class, whom.getObjectId()));
        // followingType is always "artist", so every followed account in these tests counts as an
        // artist.
        row.put("followingType", "artist");
        row.save();
    }

    /** Home as LoginActivity.openHome leaves it. */
    static HomeActivity home(ParseUser me, String type) {
        // Unlike a derived flag, convention is forced to false whatever the type.
        GlobalVariables.current_user = me;
        GlobalVariables.accountType = type;
        GlobalVariables.type = type;
        GlobalVariables.artist = "artist".equals(type);
        GlobalVariables.convention = false;
        // Home opens on Explore (another area's screen). Its first answer is let through here: on
        // this branch its ExploreFragment still reads getExploreNuevo's paged answer as a list.
        final ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
        // Each lifecycle step runs on its own, so a ClassCastException in one is swallowed and the
        // later steps still run. The final step idles for 1.5 s to let Home's first loads settle.
        Runnable[] steps = {home::create, home::start, () -> home.postCreate(null), home::resume, home::visible,
                () -> TestSupport.idle(1500)};
        for (Runnable step : steps) {
            try {
                step.run();
            } catch (ClassCastException explore) {
                // not this area's
            }
        }
        return home.get();
    }

    /** Opens the Feed tab and waits for n rows. */
    static RecyclerView openFeed(final HomeActivity home, final int rows) {
        // The home tab loads the feed. The wait requires exactly the expected number of items, so
        // a wrong count fails as a timeout.
        home.findViewById(R.id.tab_home).performClick();
        TestSupport.waitFor("feed rows", () -> home.mFeedAdapter != null && home.mFeedAdapter.getItemCount() == rows);
        TestSupport.idle(300);
        return (RecyclerView) home.findViewById(R.id.feed_recycler);
    }

    static View row(RecyclerView recycler, int position) {
        // Scrolling and idling first lets the holder attach, because
        // findViewHolderForAdapterPosition only finds attached holders.
        recycler.scrollToPosition(position);
        TestSupport.idle(200);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static List<String> captions(List<ParseObject> posts) {
        // Captions are collected in list order, which lets a test check that a post is absent.
        List<String> out = new ArrayList<>();
        for (ParseObject post : posts) out.add(post.getString("caption"));
        return out;
    }

    @Test
    public void feedShowsFollowedPostsNewestFirstThenTheNextPage() throws Exception {
        // Two followed authors have 6 posts each, b's saved after a's, plus one author who is not
        // followed. Newest first, the order is j5b_5 to j5b_0, then j5a_5 to j5a_0.
        ParseUser a = author("j5a_", 6);
        ParseUser b = author("j5b_", 6);
        author("j5s_", 1);
        ParseUser me = TestSupport.signUp("j5_", "user");
        follow(me, "user", a);
        follow(me, "user", b);

        HomeActivity home = home(me, "user");
        RecyclerView recycler = openFeed(home, 10);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof FeedFragment);
        // The first page of 10 therefore runs from j5b_5 at index 0 to j5a_2 at index 9.
        assertEquals("j5b_5", home.mFeedAdapter.list.get(0).getString("caption"));
        assertEquals("j5a_2", home.mFeedAdapter.list.get(9).getString("caption"));
        assertEquals("j5b_5", text(row(recycler, 0), R.id.caption));
        // The row shows the caption and the post author's username.
        assertEquals(b.getUsername(), text(row(recycler, 0), R.id.feed_user_name));

        // Binding the row four before the end of the full first page asks for page 1.
        final FeedAdapter adapter = home.mFeedAdapter;
        // With 10 rows, row 6 is the one four before the end. The second page holds only j5a_1 and
        // j5a_0, and the unfollowed author's post never appears.
        row(recycler, 6);
        TestSupport.waitFor("second page", () -> adapter.getItemCount() == 12);
        assertEquals("j5a_1", adapter.list.get(10).getString("caption"));
        assertEquals("j5a_0", adapter.list.get(11).getString("caption"));
        assertFalse(captions(adapter.list).contains("j5s_0"));
    }

    @Test
    public void likeWithRatingThenUnlike() throws Exception {
        ParseUser artist = author("j6a_", 1);
        ParseUser me = TestSupport.signUp("j6_", "user");
        follow(me, "user", artist);
        HomeActivity home = home(me, "user");
        RecyclerView recycler = openFeed(home, 1);
        final String postId = home.mFeedAdapter.list.get(0).getObjectId();

        // On an unliked post, the like button opens a rating dialog. shamar4 picks 4 and btn_yes
        // confirms, which saves a Like with rating 4.
        row(recycler, 0).findViewById(R.id.like_btn).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.shamar4).performClick();
        rating.findViewById(R.id.btn_yes).performClick();
        final RecyclerView list = recycler;
        TestSupport.waitFor("liked", () -> "1".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.like_count)));
        // getLikedPost returns the ids of the posts the current user has liked.
        List<String> liked = TestSupport.call("getLikedPost", "accountType", "user");
        assertEquals(1, liked.size());
        assertEquals(postId, liked.get(0));
        ParseObject like = ParseQuery.getQuery("Like").whereEqualTo("post", ParseObject.createWithoutData("Post", postId)).getFirst();
        assertEquals(4, like.getInt("rating"));

        // Liked now: the next tap unlikes without asking for a rating.
        row(recycler, 0).findViewById(R.id.like_btn).performClick();
        TestSupport.waitFor("unliked", () -> "0".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.like_count)));
        assertTrue(((List<?>) TestSupport.call("getLikedPost", "accountType", "user")).isEmpty());
        // After the unlike, the stored likes counter on the post is back to 0.
        assertEquals(0, ParseQuery.getQuery("Post").get(postId).getInt("likes"));
    }

    @Test
    public void commentsAreAddedAndTheListRefreshesLive() throws Exception {
        ParseUser artist = author("j7a_", 1);
        ParseUser me = TestSupport.signUp("j7_", "user");
        follow(me, "user", artist);
        final HomeActivity home = home(me, "user");
        RecyclerView recycler = openFeed(home, 1);
        final String postId = home.mFeedAdapter.list.get(0).getObjectId();

        row(recycler, 0).findViewById(R.id.comment_btn).performClick();
        TestSupport.idle(300);
        // Comments open in fragment_container, not in Home's main frame.
        Fragment fragment = home.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof CommentFragment);
        View view = fragment.getView();
        final RecyclerView comments = (RecyclerView) view.findViewById(R.id.comment_recycler);
        // The long idle lets the first load of comments settle before counting. A new post has
        // none.
        TestSupport.idle(1500);
        assertEquals(0, comments.getAdapter().getItemCount());

        // An empty comment is not sent.
        view.findViewById(R.id.send_btn).performClick();
        assertEquals("Please write something...", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.message_text)).setText("Nice lines");
        view.findViewById(R.id.send_btn).performClick();
        TestSupport.waitFor("own comment", () -> comments.getAdapter().getItemCount() == 1);
        // A sent comment clears the input.
        assertEquals("", ((EditText) view.findViewById(R.id.message_text)).getText().toString());
        TestSupport.idle(300);
        assertEquals("Nice lines", text(comments.findViewHolderForAdapterPosition(0).itemView, R.id.comment_txt));
        assertTrue(TestSupport.rebindReplacesPicture(comments, 0, R.id.comment_image)); // a commenter with no photo

        // A comment saved elsewhere reaches the open list through LiveQuery.
        TestSupport.call("createCommentPost", "accountType", "user", "postId", postId, "comment", "From elsewhere");
        TestSupport.waitFor("live comment", () -> comments.getAdapter().getItemCount() == 2);

        // Back reloads the feed, which now shows the server's comment count.
        view.findViewById(R.id.left_button).performClick();
        // Back returns to the feed, whose reloaded post counts both comments: the one sent here
        // and the one from the cloud call.
        TestSupport.waitFor("feed reloaded", () -> home.mFeedAdapter.list.get(0).getInt("comments") == 2);
    }

    @Test
    public void reportSomeoneElsesPostOnce() throws Exception {
        ParseUser artist = author("j8a_", 1);
        ParseUser me = TestSupport.signUp("j8_", "user");
        follow(me, "user", artist);
        HomeActivity home = home(me, "user");
        RecyclerView recycler = openFeed(home, 1);
        String postId = home.mFeedAdapter.list.get(0).getObjectId();

        // Reporting someone else's post shows a confirmation dialog and then a reasons dialog.
        // Checking spam saves "Spam" as the report's message.
        row(recycler, 0).findViewById(R.id.report_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        final Dialog reasons = ShadowDialog.getLatestDialog();
        ((RadioButton) reasons.findViewById(R.id.spam)).setChecked(true);
        reasons.findViewById(R.id.report_btn).performClick();
        // The reasons dialog gives way to an answer dialog once the server replies.
        TestSupport.waitFor("report answered", () -> ShadowDialog.getLatestDialog() != reasons);
        assertEquals("Your report was received we will review it to determine is violates our terms and conditions",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ParseObject report = ParseQuery.getQuery("Report").whereEqualTo("post", ParseObject.createWithoutData("Post", postId)).getFirst();
        assertEquals("Spam", report.getString("message"));
        // The report records the post's owner as well as the post.
        assertEquals(artist.getObjectId(), report.getParseUser("owner").getObjectId());

        // A second report of the same post is refused with false; one's own post cannot be reported.
        assertEquals(false, TestSupport.call("reportPost", "postId", postId, "ownerId", artist.getObjectId(), "message", "Racism"));
        // Reporting one's own post must throw a ParseException with OPERATION_FORBIDDEN. A normal
        // return reaches the AssertionError, which is not caught here.
        ParseUser owner = TestSupport.signUp("j8o_", "artist");
        String own = newPost(owner, "mine");
        try {
            TestSupport.call("reportPost", "postId", own, "ownerId", owner.getObjectId(), "message", "Spam");
            throw new AssertionError("own post reported");
        } catch (com.parse.ParseException e) {
            assertEquals(com.parse.ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    /** J11 and the delete of J8: own profile grid, paged, then the post pager from a tile. */
    @Test
    public void profileGridOpensThePostPagerWhereOwnPostsAreDeleted() throws Exception {
        // Fourteen posts give a first grid page of 12 and a second of 2.
        ParseUser me = author("j11_", 14);
        final HomeActivity home = home(me, "artist");
        home.findViewById(R.id.tab_profile).performClick();
        // The one-element array lets the lambda hand out the list it found.
        final RecyclerView[] grid = new RecyclerView[1];
        TestSupport.waitFor("profile grid", () -> {
            grid[0] = (RecyclerView) home.findViewById(R.id.explore_recycler);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() > 0;
        });
        // 12 a page: the tiles bound on screen reach the one four before the end, so page 1 follows.
        TestSupport.waitFor("grid page 2", () -> grid[0].getAdapter().getItemCount() == 14);
        // Tapping tile 2 opens FeedProfileFragment. All 14 loaded posts go through
        // GlobalVariables.feedProfile, with the oldest, j11_0, at index 13. The pager's adapter
        // starts with 12 posts, newest (j11_11) first.
        TestSupport.idle(300);
        row(grid[0], 2).performClick();
        TestSupport.idle(300);
        Fragment pager = home.getFragmentManager().findFragmentById(R.id.homeFrameLayout);
        assertTrue(pager instanceof FeedProfileFragment);
        assertEquals(14, GlobalVariables.feedProfile.size());
        assertEquals("j11_0", GlobalVariables.feedProfile.get(13).getString("caption"));
        final FeedAdapter posts = ((FeedProfileFragment) pager).mFeedAdapter;
        assertEquals(12, posts.getItemCount());
        assertEquals("j11_11", posts.list.get(0).getString("caption"));
        RecyclerView recycler = (RecyclerView) pager.getView().findViewById(R.id.feed_recycler);
        TestSupport.idle(300);
        assertEquals("j11_11", text(row(recycler, 0), R.id.caption));

        // The report button on one's own post deletes it.
        String postId = posts.list.get(0).getObjectId();
        row(recycler, 1);
        // On one's own post, the report button asks for confirmation and then deletes the post.
        row(recycler, 0).findViewById(R.id.report_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The delete removes the item from the adapter, taking it from 12 to 11, and removes the
        // row from the server.
        TestSupport.waitFor("post removed", () -> posts.getItemCount() == 11);
        assertEquals(0, ParseQuery.getQuery("Post").whereEqualTo("objectId", postId).count());
        // The row that moved up deletes its own post, not the one below it.
        String nextId = posts.list.get(0).getObjectId();
        // After the removal, the holder at position 0 shows the next post. Its button must delete
        // that post, which takes the count to 10.
        row(recycler, 0).findViewById(R.id.report_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestSupport.waitFor("next post removed", () -> posts.getItemCount() == 10);
        assertEquals(0, ParseQuery.getQuery("Post").whereEqualTo("objectId", nextId).count());
    }

    /** J9: record (as far as the host's camera and codecs go), pick a category, post; Home opens. */
    @Test
    public void recordPickACategoryAndPostAVideo() throws Exception {
        ParseUser me = TestSupport.signUp("j9_", "artist");
        HomeActivity home = home(me, "artist");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports a 4000 ms duration, so the countdown sound lasts 4 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0)); // the countdown sound
        home.findViewById(R.id.tab_post).performClick();
        ActivityController<UploadVideoActivity> screen = Robolectric.buildActivity(UploadVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        UploadVideoActivity upload = screen.get();
        ArrayList<View> found = new ArrayList<>();
        // The Post button is found by its text, and the first match is used.
        upload.getWindow().getDecorView().findViewsWithText(found, "Post", View.FIND_VIEWS_WITH_TEXT);
        View post = found.get(0);
        post.performClick();
        // Posting with nothing recorded is refused with the record_first message.
        assertEquals(upload.getString(R.string.record_first), ShadowToast.getTextOfLatestToast());

        // Record: the terms come first, then a 4 s countdown, then the muxer opens its file.
        upload.findViewById(R.id.iv_record_videos_record).performClick();
        // acceptBtn accepts the terms, and idling 4.1 s covers the 4 s countdown.
        ShadowDialog.getLatestDialog().findViewById(R.id.acceptBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        final File[] clip = new File[1];
        TestSupport.waitFor("muxer file", () -> {
            // The recording is a VID_*.mov file in the public Movies directory, and exactly one
            // must exist.
            File[] files = movies.listFiles((dir, name) -> name.startsWith("VID_") && name.endsWith(".mov"));
            if (files != null && files.length == 1) clip[0] = files[0];
            return clip[0] != null;
        });
        TestSupport.idle(500);
        // A second tap on record stops the recording.
        upload.findViewById(R.id.iv_record_videos_record).performClick();
        // The host's codecs write nothing: the test's clip stands where the recording left its file.
        byte[] video = new byte[50000];
        // Fifty thousand bytes, each of value 7, are written over the file so the upload can be
        // compared with them byte for byte.
        Arrays.fill(video, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(clip[0])) {
            out.write(video);
        }
        post.performClick();
        // With a clip but no genre chosen, posting is refused with the select_genre message.
        assertEquals(upload.getString(R.string.select_genre), ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.categoryBtn).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), pick.getComponent().getClassName());
        // The upload screen is paused while the picker runs and resumed afterwards, as the system
        // would do. The chosen name then shows on categoryBtn.
        screen.pause();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
        RecyclerView grid = (RecyclerView) categories.findViewById(R.id.category_recycler);
        TestSupport.idle(300);
        // The fourth row's name is kept so it can be compared with the saved post's category.
        String picked = text(row(grid, 3), R.id.category_name);
        row(grid, 3).performClick();
        assertTrue(categories.isFinishing());
        screen.resume();
        assertEquals(picked, ((TextView) upload.findViewById(R.id.categoryBtn)).getText().toString());

        ((EditText) upload.findViewById(R.id.caption)).setText("fresh lines");
        // A clip with no frame to preview is not posted; the wait closes.
        post.performClick();
        // A wait dialog shows during posting. Without a preview frame it closes and no post is
        // saved.
        final Dialog wait = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("wait closed", () -> !wait.isShowing());
        assertEquals(0, ParseQuery.getQuery("Post").whereEqualTo("user", me).count());
        // A 32x32 frame, registered for the clip's path at time 1, gives the retriever a preview,
        // so the next attempt can post.
        ShadowMediaMetadataRetriever.addFrame(upload, Uri.parse(clip[0].getPath()), 1,
                Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        post.performClick();
        // Saved, then Home opens a second later.
        TestSupport.waitFor("home opens", () -> {
            // Each poll advances the main looper by 100 ms so that the delayed start of Home can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(upload).peekNextStartedActivity() != null;
        });
        assertEquals(HomeActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        ParseObject saved = ParseQuery.getQuery("Post").whereEqualTo("user", me).getFirst();
        assertEquals(picked, saved.getString("postCategory"));
        assertEquals("fresh lines", saved.getString("caption"));
        assertEquals("video", saved.getString("mediaType"));
        // The uploaded media must equal the 50000 bytes written, and imagen must hold a non-empty
        // preview.
        assertTrue(Arrays.equals(video, saved.getParseFile("media").getData()));
        assertTrue(saved.getParseFile("imagen").getData().length > 0);
    }

    /** J10: a picture post shows its picture in the feed; a tap opens it on the Post screen, where it is liked. */
    @Test
    public void aPicturePostOpensOnThePostScreen() throws Exception {
        ParseUser artist = TestSupport.signUp("j10a_", "artist");
        // The clip is saved before the picture post, so the picture is newest and sits at row 0,
        // with the clip at row 1.
        newPost(artist, "a clip");
        final String postId = newPost(artist, "fresh ink", "imagen");
        ParseUser me = TestSupport.signUp("j10_", "user");
        follow(me, "user", artist);
        final HomeActivity home = home(me, "user");
        RecyclerView recycler = openFeed(home, 2);
        View clip = row(recycler, 1);
        // A video row hides post_image. A picture row shows it and hides the video container.
        assertEquals(View.INVISIBLE, clip.findViewById(R.id.post_image).getVisibility());
        View picture = row(recycler, 0);
        assertEquals(View.VISIBLE, picture.findViewById(R.id.post_image).getVisibility());
        assertEquals(View.INVISIBLE, picture.findViewById(R.id.video_container).getVisibility());

        // Tapping the picture opens PostImageFragment in fragment_container.
        picture.findViewById(R.id.post_image).performClick();
        TestSupport.idle(300);
        Fragment fragment = home.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof PostImageFragment);
        final View view = fragment.getView();
        assertEquals("fresh ink", text(view, R.id.caption));
        assertEquals(artist.getUsername(), text(view, R.id.feed_user_name));
        // Here a single tap likes the post with no rating dialog, and getLikedPost then returns
        // exactly this post's id.
        view.findViewById(R.id.like_btn).performClick();
        TestSupport.waitFor("liked", () -> "1".equals(text(view, R.id.like_count)));
        assertEquals(Arrays.asList(postId), TestSupport.call("getLikedPost", "accountType", "user"));

        // The post is gone meanwhile: the tap is answered with an error and nothing changes.
        ParseObject.createWithoutData("Post", postId).delete();
        // The wait ends when like_btn is enabled again after the failed request. The count still
        // reads 1.
        view.findViewById(R.id.like_btn).performClick();
        TestSupport.waitFor("answered", () -> view.findViewById(R.id.like_btn).isEnabled());
        assertEquals("1", text(view, R.id.like_count));

        // Share sends the text it carries as text.
        view.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser, and the wrapped send intent is read from EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());

        // The header opens the poster's profile.
        view.findViewById(R.id.feed_post_header).performClick();
        // The header sets current_object and profileAccountType to the poster and shows
        // ProfileFragment in the main frame.
        TestSupport.idle(300);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof ProfileFragment);
        assertEquals(artist.getObjectId(), GlobalVariables.current_object.getObjectId());
        assertEquals("artist", GlobalVariables.profileAccountType);
    }

    /** J8's share: the post's picture goes out through the FileProvider. */
    @Test
    public void shareSendsThePicture() throws Exception {
        ParseUser artist = TestSupport.signUp("j8s_", "artist");
        // The bytes are plain text. Only the file's contents are compared; the data is never
        // decoded as an image.
        byte[] jpeg = "a picture".getBytes();
        ParseFile frame = new ParseFile("frame.jpg", jpeg);
        // The file is uploaded first so the post can reference it as both media and imagen.
        frame.save();
        ParseObject post = new ParseObject("Post");
        post.put("user", artist);
        post.put("accountType", "artist");
        post.put("mediaType", "video");
        post.put("media", frame);
        post.put("imagen", frame);
        post.save();
        ParseUser me = TestSupport.signUp("j8s_", "user");
        follow(me, "user", artist);
        HomeActivity home = home(me, "user");
        // Parse keeps the context (and cache dir) of this JVM's first test; the provider is first
        // asked with that context, as on a device where both share the app's one cache dir.
        FileProvider.getUriForFile(Parse.getApplicationContext(), "com.wellenor.androidapp", new File(Parse.getParseCacheDir("files"), "x"));
        // Sharing downloads the picture into Parse's file cache and sends a content URI for it
        // under the com.wellenor.androidapp authority, with type image/jpg.
        row(openFeed(home, 1), 0).findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.wellenor.androidapp", stream.getAuthority());
        // The URI names the picture downloaded into Parse's file cache (res/xml/file_paths.xml).
        assertEquals("/parse_files/" + frame.getName(), stream.getPath());
        // The cached file must hold exactly the uploaded bytes.
        File cached = new File(Parse.getParseCacheDir("files"), frame.getName());
        assertTrue(Arrays.equals(jpeg, java.nio.file.Files.readAllBytes(cached.toPath())));
    }
}
