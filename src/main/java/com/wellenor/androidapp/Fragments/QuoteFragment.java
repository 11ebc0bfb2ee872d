// Quote of a tattoo request: the artist sends price, deposit and hours; the client reviews it and goes on to pick a date.
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.NumberUtil;

/**
 * The request comes from GlobalVariables.requestFulfilled (set by the artist's screens) or else
 * GlobalVariables.request (set by the client's agenda). A "Requested" request gets the artist's
 * quote form; a "Pending" one opened in quote mode (appointmentUserQuote) is reviewed by
 * the client, who goes on to CalendarFragment. Any other case only shows the quote.
 */
public class QuoteFragment extends Fragment {
    HomeActivity mHomeActivity;
    EditText price, deposit, hours;
    Button sendQuoteBtn, scheduleBtn;
    ParseObject quote;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote, container, false);

        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        TextView mTitle = (TextView) view.findViewById(R.id.toolbar_title_center);
        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf"));
        mTitle.setText("Quote");

        mHomeActivity = (HomeActivity) getActivity();

        ImageButton backBtn = (ImageButton) view.findViewById(R.id.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivity.removefragmentBackStack(new QuoteFragment());
            }
        });

        price = (EditText) view.findViewById(R.id.quote_price);
        deposit = (EditText) view.findViewById(R.id.quote_deposit);
        hours = (EditText) view.findViewById(R.id.quote_hours);
        sendQuoteBtn = (Button) view.findViewById(R.id.send_quote_btn);
        scheduleBtn = (Button) view.findViewById(R.id.schedule_btn);

        quote = GlobalVariables.requestFulfilled != null ? GlobalVariables.requestFulfilled : GlobalVariables.request;
        String status = quote.getString("status");

        // Artist side: only the artist's Accept buttons open a request that has no quote yet.
        if (status.contentEquals("Requested")) {
            sendQuoteBtn.setVisibility(View.VISIBLE);
            sendQuoteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendQuote();
                }
            });
            return view;
        }

        price.setText(NumberUtil.currencyUS(quote.getNumber("price")));
        deposit.setText(NumberUtil.currencyUS(quote.getNumber("deposit")));
        hours.setText("" + quote.getInt("totalHours"));
        price.setEnabled(false);
        deposit.setEnabled(false);
        hours.setEnabled(false);

        // Client side: CalendarFragment, CreditCardAdapter and PayFragment read the request from
        // GlobalVariables.request and run in quote mode while appointmentUserQuote is true.
        if (status.contentEquals("Pending") && GlobalVariables.appointmentUserQuote) {
            scheduleBtn.setVisibility(View.VISIBLE);
            scheduleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalVariables.request = quote;
                    GlobalVariables.appointmentUserQuote = true;
                    mHomeActivity.loadfragmentBackStack(new CalendarFragment());
                }
            });
        }

        return view;
    }

    private void sendQuote() {
        String priceString = price.getText().toString();
        String depositString = deposit.getText().toString();
        String hoursString = hours.getText().toString();

        if (priceString.isEmpty() || depositString.isEmpty() || hoursString.isEmpty()) {
            Alerts.simple(mHomeActivity, "Alert", "Please fill all the information", "OK");
            return;
        }

        double priceValue, depositValue;
        int hoursValue;
        try {
            priceValue = Double.parseDouble(priceString);
            depositValue = Double.parseDouble(depositString);
            hoursValue = Integer.parseInt(hoursString);
        } catch (NumberFormatException e) {
            Alerts.simple(mHomeActivity, "Alert", "Please fill all the information", "OK");
            return;
        }
        // The calendar looks for free slots of totalHours, so zero hours is refused.
        if (hoursValue == 0) {
            Alerts.simple(mHomeActivity, "Alert", "Invalid duration", "OK");
            return;
        }

        quote.put("price", NumberUtil.roundTwoDecimal(priceValue));
        quote.put("deposit", NumberUtil.roundTwoDecimal(depositValue));
        quote.put("totalHours", hoursValue);
        quote.put("status", "Pending");

        final String userId = quote.getParseUser("user").getObjectId();
        final String message = ParseUser.getCurrentUser().getUsername() + " sent you a quote";
        quote.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Alerts.sendPush(userId, "Notification", message);
                    Alerts.simple(mHomeActivity, "Alert", "Your quote has been sent", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHomeActivity.removefragmentBackStack(new QuoteFragment());
                        }
                    });
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }
}
