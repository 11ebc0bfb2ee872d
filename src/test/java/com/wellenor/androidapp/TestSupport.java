package com.wellenor.androidapp;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.parse.ParseCloud;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Activities.LoginActivity;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Fragments.ProfileFragment;
import com.wellenor.androidapp.util.PreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the Robolectric tests, which run against the stand-in Parse server. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the paused main looper until the condition holds (the Parse SDK posts its callbacks there). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs a new user up through the SDK (the current user afterwards). */
    public static ParseUser signUp(String prefix, String type) throws Exception {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        user.setUsername(unique(prefix));
        user.setPassword("secret");
        user.put("type", type);
        user.put("isArtist", "artist".equals(type));
        user.signUp();
        return user;
    }

    public static <T> T call(String name, Object... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        return ParseCloud.callFunction(name, params);
    }

    /** The sign-in form, past the tutorial, with what is typed into it. */
    public static LoginActivity loginForm(String name, String password, String email) {
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setShowTutorial(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        return login;
    }

    /** Home's profile tab (the own profile), then a button of its header. */
    public static void ownProfileButton(final HomeActivity home, int id) {
        home.findViewById(R.id.tab_profile).performClick();
        waitFor("the own profile", () -> home.getFragmentManager().findFragmentById(R.id.homeFrameLayout) instanceof ProfileFragment
                && home.getFragmentManager().findFragmentById(R.id.homeFrameLayout).isResumed());
        home.getFragmentManager().findFragmentById(R.id.homeFrameLayout).getView().findViewById(id).performClick();
        idle(300);
    }

    /** Presses a swipe button of a row as the fragment's swipe controller does. */
    public static void swipeButton(Fragment fragment, int position, int button) throws Exception {
        Field controller = fragment.getClass().getDeclaredField("swipeController");
        controller.setAccessible(true);
        Field actions = controller.getType().getDeclaredField("actions");
        actions.setAccessible(true);
        ((SwipeControllerActions) actions.get(controller.get(fragment))).onRightClicked(position, button);
    }

    /** Draws the activity's window into a PNG file. */
    /**
     * Binds a shown row again after putting on its image the picture of another account, as a recycled row keeps the
     * one it showed; true if the bind replaced it.
     */
    public static boolean rebindReplacesPicture(RecyclerView list, int position, int imageId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ImageView image = holder.itemView.findViewById(imageId);
        image.setImageResource(android.R.drawable.ic_menu_camera);
        Drawable before = image.getDrawable();
        list.getAdapter().bindViewHolder(holder, position);
        return image.getDrawable() != before;
    }

    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
