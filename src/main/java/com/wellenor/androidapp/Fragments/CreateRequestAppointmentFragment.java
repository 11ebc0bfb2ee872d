/*
 * Shows an appointment request form in one of two modes, chosen by whether
 * GlobalVariables.requestAppointment is set. If it is set, the stored request is shown read-only.
 * Its reference button opens ReferenceFragment, and its quote button opens QuoteFragment once the
 * status is no longer "Requested". If it is not set, the form is prefilled from the current user,
 * and the reference button runs createRequest. createRequest validates the fields, calls the
 * createRequest cloud function, stores the result in requestAppointment and moves to
 * AgendaFragment. Screens pass state through GlobalVariables fields rather than arguments, so each
 * field must be set before the screen that reads it opens.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.DateAge;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CreateRequestAppointmentFragment extends Fragment {
    HomeActivity mHomeActivity;
    CircleImageView avatar;
    EditText name,age, country, phone, email;
    Button referenceBtn, quoteBtn;
    View view;
    /**
     * The same "MMM d, yyyy" pattern the artist form uses for its dob text. A dob in any other
     * form throws a ParseException, which is printed, and the age field then stays empty and
     * editable.
     */
    private SimpleDateFormat dateFormatDate = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        //Inflate Fragment
        view = inflater.inflate(R.layout.fragment_create_request_appointment, container, false );

        //Customize Toolbar
        Toolbar mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        TextView mTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface myTypeface=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf");
        mTitle.setTypeface(myTypeface);
        mTitle.setText("Appointment Request");

        //Left Button Toolbar
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.back_button);
        // mHomeActivity is null at this moment but is assigned a few lines below, before any tap
        // can run this listener.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.removefragmentBackStack(new CreateRequestAppointmentFragment());
            }
        });

        mHomeActivity = (HomeActivity)getActivity();

        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        name = (EditText) view.findViewById(R.id.user_request_name);
        age = (EditText) view.findViewById(R.id.user_request_age);
        country = (EditText) view.findViewById(R.id.user_request_country);
        phone = (EditText) view.findViewById(R.id.user_request_phone);
        email = (EditText) view.findViewById(R.id.user_request_email);
        referenceBtn = (Button) view.findViewById(R.id.reference_btn);
        quoteBtn = (Button) view.findViewById(R.id.quote_btn);

        //Show an existing request read-only
        if(GlobalVariables.requestAppointment != null){

            // The request's "user" pointer supplies the avatar, so that user must be present on
            // the stored request.
            ParseUser user = GlobalVariables.requestAppointment.getParseUser("user");
            String accountType = GlobalVariables.requestAppointment.getString("accountType");
            ParseFile foto = user.getParseFile("foto");

            //Avatar
            if(foto != null) {
                Picasso.with(mHomeActivity)
                        .load(foto.getUrl())
                        .resize(400, 400)
                        .centerCrop()
                        .into(avatar, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
            // The request's accountType sets the avatar border: blue for "artist", white for
            // anything else. Both use width 4.
            if(accountType.contentEquals("artist")){
                avatar.setBorderWidth(4);
                avatar.setBorderColor(ContextCompat.getColor(mHomeActivity,R.color.blue_toolbar));
            }else{
                avatar.setBorderWidth(4);
                avatar.setBorderColor(ContextCompat.getColor(mHomeActivity,R.color.white));
            }

            name.setText(GlobalVariables.requestAppointment.getString("name"));
            // Age is stored as a number and shown as whole-number text, for example 27.0 becomes
            // "27".
            age.setText("" + GlobalVariables.requestAppointment.getNumber("age").intValue());
            country.setText(GlobalVariables.requestAppointment.getString("country"));
            phone.setText(GlobalVariables.requestAppointment.getString("phone"));
            email.setText(GlobalVariables.requestAppointment.getString("email"));

            // The fields are disabled, so a stored request can be viewed but not edited.
            name.setEnabled(false);
            age.setEnabled(false);
            country.setEnabled(false);
            phone.setEnabled(false);
            email.setEnabled(false);

            String status = GlobalVariables.requestAppointment.getString("status");
            // In this mode the button is relabelled and opens the reference view instead of
            // submitting a request.
            referenceBtn.setText("View Reference");
            referenceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ReferenceFragment reads the request from requestFulfilled, and
                    // fromAppointment records that it was opened from here.
                    GlobalVariables.requestFulfilled = GlobalVariables.requestAppointment;
                    GlobalVariables.fromAppointment = true;
                    mHomeActivity.loadfragmentBackStack(new ReferenceFragment());
                }
            });

            // The quote button is shown for any status other than "Requested"; otherwise it keeps
            // its layout visibility.
            if(!status.contentEquals("Requested")){
                quoteBtn.setVisibility(View.VISIBLE);
                quoteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalVariables.requestFulfilled = GlobalVariables.requestAppointment;
                        mHomeActivity.loadfragmentBackStack(new QuoteFragment());
                    }
                });
            }


            // Returning here skips the new-request setup below.
            return view;
        }

        // New-request mode: the avatar and prefilled fields come from the current user instead of
        // a stored request.
        ParseFile foto = GlobalVariables.current_user.getParseFile("foto");

        //Avatar
        if(foto != null) {
            Picasso.with(mHomeActivity)
                    .load(foto.getUrl())
                    .resize(400, 400)
                    .centerCrop()
                    .into(avatar, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        // The border colour here comes from the global accountType, not from a request.
        if(GlobalVariables.accountType.contentEquals("artist")){
            avatar.setBorderWidth(4);
            avatar.setBorderColor(ContextCompat.getColor(mHomeActivity,R.color.blue_toolbar));
        }else{
            avatar.setBorderWidth(4);
            avatar.setBorderColor(ContextCompat.getColor(mHomeActivity,R.color.white));
        }

        //Age
        String currentDob = GlobalVariables.current_user.getString("dob");
        // The age field is filled and locked only when a dob exists and parses. For example, "Mar
        // 5, 2000" becomes a Date, and DateAge.getAge gives the number shown.
        if (currentDob != null) {
            try {
                Date date = dateFormatDate.parse(currentDob);
                age.setText("" + DateAge.getAge(date));
                age.setEnabled(false);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // These fields are prefilled but left editable, so the user can change them before
        // sending.
        name.setText(GlobalVariables.current_user.getString("name"));
        country.setText(GlobalVariables.current_user.getString("country"));
        phone.setText(GlobalVariables.current_user.getString("phone"));
        email.setText(GlobalVariables.current_user.getString("email"));

        // In this mode the reference button submits the request.
        referenceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRequest();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // The reference and quote taps set requestFulfilled, and it is cleared each time this
        // screen resumes, including after coming back from those screens.
        super.onResume();

        //Clear values
        GlobalVariables.requestFulfilled = null;
    }

    /**
     * Reads the five fields and stops with an alert if any is empty or the age is 0. Otherwise it
     * sends them, with the global accountType and the current object's id, to the createRequest
     * cloud function.
     */
    private void createRequest(){
        String nameString = name.getText().toString();
        String ageString = age.getText().toString();
        String countryString = country.getText().toString();
        String phoneString = phone.getText().toString();
        String emailString = email.getText().toString();

        // All five fields are required; one empty field shows the alert and nothing is sent.
        if(nameString.isEmpty() || ageString.isEmpty() || countryString.isEmpty() || phoneString.isEmpty() || emailString.isEmpty()){
            Alerts.simple(mHomeActivity, "Alert", "Please fill all the information", "OK");
            return;
        }

        // The age text must be whole-number digits for parseInt; the value is sent as an int.
        int ageInt = Integer.parseInt(ageString);
        // Only 0 is rejected here; any other parsed value goes on to the request.
        if(ageInt == 0){
            Alerts.simple(mHomeActivity, "Alert", "Invalid age", "OK");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", nameString);
        params.put("age", ageInt);
        params.put("country", countryString);
        params.put("phone", phoneString);
        params.put("email", emailString);
        params.put("accountType", GlobalVariables.accountType);
        // The request is tied to GlobalVariables.current_object, which must be set before this
        // method runs.
        params.put("artistId", GlobalVariables.current_object.getObjectId());

        // On error the message is only logged, and the form stays as filled in.
        ParseCloud.callFunctionInBackground("createRequest", params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject request, com.parse.ParseException e) {
                if (e == null) {
                    // Storing the new request means this fragment opens in read-only mode the next
                    // time it is created.
                    GlobalVariables.requestAppointment = request;
                    mHomeActivity.loadfragmentBackStack(new AgendaFragment());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
