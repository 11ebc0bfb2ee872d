/*
 * Collects a card's holder name, number, MMYY expiry and CVC, checks them on the device, turns the
 * card into a Stripe token and passes that token to the createStripeUser cloud function with the
 * current user's email. Pressing Save starts createCard, which stops with an alert at the first
 * check that fails. Only a successful token request reaches sendCardToken, and that method's
 * success alert is what closes this screen. The text fields are read again on each press, so a
 * failed attempt can be retried without retyping.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Util;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;

public class CreditCardFragment extends Fragment {

    HomeActivity mHomeActivity;

    /**
     * Raw text of the four inputs; createCard fills these again from the boxes before every check.
     */
    String name, cardNumber, expDate, cardCVC;

    /**
     * Month and two-digit year parsed from the first four characters of expDate, e.g. "0827" gives
     * month 8 and year 27.
     */
    Integer cardExpYear, cardExpMonth;

    /**
     * Bound in onCreateView, which also wires the Save button, so createCard can only run after
     * they are set.
     */
    EditText cardnumber, cardExp, cardCvc, cardholdername;

    public CreditCardFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_creditcard, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView title = (TextView) v.findViewById(R.id.toolbar_title_center);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(type);
        title.setText("CreditCard");

        // The host must be a HomeActivity, or this cast throws; every alert and back-stack call
        // here goes through this reference.
        mHomeActivity = (HomeActivity) getActivity();

        ImageButton backButton = (ImageButton) v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.removefragmentBackStack(new CreditCardFragment());
            }
        });

        TextView rightButtonTitle = (TextView) v.findViewById(R.id.right_button_title);
        Util.setTextColor(mHomeActivity, rightButtonTitle, R.color.blue_toolbar);
        rightButtonTitle.setText("Save");
        rightButtonTitle.setVisibility(View.VISIBLE);

        // Save is the only path into createCard.
        rightButtonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCard();
            }
        });

        cardholdername = (EditText) v.findViewById(R.id.cardholder_name);
        cardnumber = (EditText) v.findViewById(R.id.card_number);
        cardExp = (EditText) v.findViewById(R.id.expDate);
        cardCvc = (EditText) v.findViewById(R.id.cvc);


        return v;
    }

    private void createCard() {

        /* Get the info */

        name = cardholdername.getText().toString();
        cardNumber = cardnumber.getText().toString();
        expDate = cardExp.getText().toString();
        cardCVC = cardCvc.getText().toString();

        // Any empty box stops the attempt with a single alert; the text is not trimmed, so a box
        // holding only spaces counts as filled.
        if ( name.isEmpty() || cardNumber.isEmpty() || expDate.isEmpty() || cardCVC.isEmpty() ) {

            Alerts.simple(mHomeActivity, "Alert", "All fields are requiered", "OK");

        } else {

            /* Expiration date is in MMYY format... 4 digits */

            if ( expDate.length() < 4 ) {

                // Fewer than four characters cannot hold both MM and YY; longer input passes this
                // check, and everything after the fourth character is ignored.
                Alerts.simple(mHomeActivity, "Alert", "Invalid expriation date.", "OK");

                return ;

            } else {

                // Characters 0-1 become the month and 2-3 the year. A non-digit in either pair, as
                // in "1a27", throws NumberFormatException and ends the attempt. Ranges are not
                // checked here, so "1399" parses to month 13 and year 99.
                try {
                    cardExpMonth = new Integer( expDate.substring(0,2) );
                    cardExpYear =  new Integer( expDate.substring(2,4) );
                } catch (NumberFormatException e) {
                    Alerts.simple(mHomeActivity, "Alert", "Invalid expiration date, please enter correctly.", "OK");
                    return ;
                }
            }

            // Built only after both parses succeed, so the month and year passed in always come
            // from this press.
            Card card = new Card(cardNumber, cardExpMonth, cardExpYear, cardCVC);

            // The number is checked alone first so that a bad number gets its own message before
            // the combined check.
            boolean validation = card.validateNumber();

            if (!validation ) {

                Alerts.simple(mHomeActivity, "Alert", "Invalid card number.", "OK");

            } else {

                // The library's whole-card check, which also looks at expiry and CVC; every
                // failure here shares one generic message.
                boolean validation1 = card.validateCard();

                if (!validation1 ) {
                    Alerts.simple(mHomeActivity, "Alert", "Invalid card information, please check all fields have the correct information.", "OK");
                } else {

                    Stripe stripe = new Stripe(mHomeActivity, "YOUR_STRIPE_PUBLISHABLE_KEY");

                    // Token creation runs asynchronously: createCard returns at once, and the
                    // outcome arrives later in exactly one of the two callbacks.
                    stripe.createToken(
                        card,
                        new TokenCallback() {

                            @Override
                            public void onSuccess(Token token) {
                                // sendCardToken forwards only the token's id to the server, not
                                // the card fields.
                                sendCardToken(token);
                            }

                            @Override
                            public void onError(Exception error) {
                                // Show localized error message
                                String msg = error.getLocalizedMessage();
                                Alerts.simple(mHomeActivity, "Alert", msg, "OK");
                            }
                        }
                    );

                }

            }

        }

    }

    /**
     * Sends the current user's email and the token id to createStripeUser in the background.
     * GlobalVariables.current_user must be non-null here, or getString throws before any request
     * goes out.
     */
    private void sendCardToken(Token token) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", GlobalVariables.current_user.getString("email"));
        params.put("cardToken", token.getId());

        ParseCloud.callFunctionInBackground("createStripeUser", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                if (e == null) {
                    //success: refresh the user, which now has the stripeCustomer PayFragment reads
                    GlobalVariables.current_user.fetchInBackground();
                    // The screen closes only when the user taps OK on this alert. On failure the
                    // alert shows the server's message and the form stays filled for another try.
                    Alerts.simple(mHomeActivity, "Alert", "Successfully credit card saved.", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mHomeActivity.removefragmentBackStack(new CreditCardFragment());
                        }
                    });
                } else {
                    Alerts.simple(mHomeActivity, "Alert", e.getLocalizedMessage(), "OK");
                }
            }
        });

    }

}
