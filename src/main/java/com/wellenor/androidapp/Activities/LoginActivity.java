// Launcher: routes to the tutorial or to Home, otherwise shows the log-in / sign-up form (Parse users).
package com.wellenor.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.util.PreferencesUtil;

/**
 * First screen. The tutorial comes first until it is skipped; a saved Parse session goes straight
 * to Home; otherwise the user logs in or signs up here.
 */
public class LoginActivity extends BaseActivity {

    EditText username, password, email;
    TextView message;
    Button loginBtn, signupBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tutorial check runs before the session check, so even a logged-in user sees the
        // tutorial until it is skipped; return keeps the rest of onCreate from running after
        // finish.
        if (PreferencesUtil.getInstance(this).showTutorial()) {
            startActivity(new Intent(LoginActivity.this, TutorialActivity.class));
            finish();
            return;
        }

        ParseUser saved = ParseUser.getCurrentUser();
        if (saved != null && !saved.getBoolean("userDeleted")) {
            // Returns before setContentView, so the view fields stay null on this path.
            openHome(saved);
            return;
        }

        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.login_username);
        password = (EditText) findViewById(R.id.login_password);
        email = (EditText) findViewById(R.id.login_email);
        message = (TextView) findViewById(R.id.login_message);
        loginBtn = (Button) findViewById(R.id.login_button);
        signupBtn = (Button) findViewById(R.id.signup_button);
        // Reaching here with a saved user means its userDeleted flag is true; this has to come
        // after the views are found, because showMessage uses message.
        if (saved != null) {
            refuseDeleted();
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkFields())
                    return;

                showProgress();
                // The username is trimmed but the password is sent exactly as typed.
                ParseUser.logInInBackground(username.getText().toString().trim(), password.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        dismissProgress();
                        // The deleted check comes first, so a deleted account that logs in
                        // correctly is logged out again at once instead of opening Home.
                        if (e == null && user != null && user.getBoolean("userDeleted")) {
                            refuseDeleted();
                        } else if (e == null && user != null) {
                            openHome(user);
                        } else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            showMessage("Wrong username or password.");
                        } else {
                            // Also covers e and user both null, for which errorText gives the
                            // generic text.
                            showMessage(errorText(e));
                        }
                    }
                });
            }
        });

        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkFields())
                    return;
                // The profile form takes the account's e-mail as given, so sign-up asks for it.
                String mail = email.getText().toString().trim();
                // Only the presence of "@" is checked here; "a@" passes.
                if (!mail.contains("@")) {
                    email.setError("Required");
                    showMessage("Enter your email to sign up.");
                    return;
                }

                String name = username.getText().toString().trim();
                // final so the callback can pass this same object to openHome.
                final ParseUser user = new ParseUser();
                user.setUsername(name);
                user.setPassword(password.getText().toString());
                user.setEmail(mail);
                // Every new account starts as a plain user; artist and convention profiles are
                // added later from the profile screens.
                user.put("type", "user");
                user.put("isArtist", false);
                user.put("ARTISTPAYD", false);

                showProgress();
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        dismissProgress();
                        if (e == null) {
                            openHome(user);
                        } else if (e.getCode() == ParseException.USERNAME_TAKEN || e.getCode() == ParseException.EMAIL_TAKEN) {
                            showMessage("This account already exists. Log in instead.");
                        } else {
                            showMessage(errorText(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Both fields are required; an empty one gets an error on the field and a message below.
     */
    private boolean checkFields() {
        // Hides any earlier message so it does not linger; it is shown again below if a field is
        // empty.
        message.setVisibility(View.GONE);
        boolean ok = true;
        if (username.getText().toString().trim().isEmpty()) {
            username.setError("Required");
            ok = false;
        }
        // Not trimmed, so a password of only spaces counts as filled.
        if (password.getText().toString().isEmpty()) {
            password.setError("Required");
            ok = false;
        }
        if (!ok) {
            showMessage("Enter your username and password.");
        }
        return ok;
    }

    /**
     * A connection failure gets its own text; any other error shows the server's message as it
     * stands.
     */
    private String errorText(ParseException e) {
        if (e == null)
            return "Could not log in.";
        if (e.getCode() == ParseException.CONNECTION_FAILED)
            return "Could not reach the server. Check your connection.";
        return e.getMessage();
    }

    /**
     * A deleted account is not let in: its session ends and the form says so.
     */
    private void refuseDeleted() {
        // Clears the cached current user, so the next onCreate finds no saved session.
        ParseUser.logOut();
        showMessage("This account has been deleted.");
    }

    private void showMessage(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the shared user state the way SwitchAccountTypeActivity does, from the user's "type",
     * then opens Home on a new task.
     */
    private void openHome(ParseUser user) {
        String type = user.getString("type");
        // The literal is compared first, so a null or unknown type falls to the plain-user branch.
        if ("artist".equals(type)) {
            GlobalVariables.type = "artist";
            GlobalVariables.accountType = "artist";
            GlobalVariables.artist = true;
            GlobalVariables.convention = false;
        } else if ("convention".equals(type)) {
            GlobalVariables.type = "convention";
            GlobalVariables.accountType = "convention";
            GlobalVariables.artist = false;
            GlobalVariables.convention = true;
        } else {
            GlobalVariables.type = "user";
            GlobalVariables.accountType = "user";
            GlobalVariables.artist = false;
            GlobalVariables.convention = false;
        }
        GlobalVariables.current_user = user;

        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        // Clearing the task removes this screen and anything under it, so Back from Home does not
        // return to the form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
