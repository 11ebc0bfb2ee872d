/*
 * Shows what the user owes for the current request, charges their saved card through a cloud
 * function, and then records the result. In onResume the amount is taken from the request in
 * GlobalVariables: a tattoo deposit paid to the artist, or a booth price paid to the convention.
 * The fees and total are worked out from that amount and shown. charge() sends these figures, with
 * the user's customer id and card id, to the "charge" function. On success, submitAppointment or
 * submitOrder records the outcome and the screens are popped. charge relies on onResume having
 * already set stripeConnect, stripeUser and the amounts.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.NumberUtil;

import java.util.HashMap;

public class PayFragment extends Fragment {
    /**
     * These labels are bound in onCreateView but only get their text in onResume.
     */
    TextView paymentLabel, transactionFee, t2nFeeLabel, totalPaymentLabel;
    Button pay, cancel;
    /**
     * Holds the payee's connected-account map, taken from the artist or the convention. While it
     * is null, charge() stops before sending anything.
     */
    HashMap stripeConnect;
    /**
     * Set from the request type in onResume. It picks which follow-up call runs and which screens
     * are popped after a successful charge.
     */
    boolean isAppointment = false;
    HashMap<String, Object> hm = new HashMap<>();
    /**
     * ta2nationfee stays fixed at 0.99, while amount, stripeFee and total are recomputed on every
     * onResume.
     */
    Double amount = 0.0, stripeFee = 0.0, ta2nationfee = 0.99, total = 0.0;
    HomeActivity mHomeActivty;
    /**
     * The current user's "stripeCustomer" map, whose "id" is sent as customerId.
     */
    HashMap stripeUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay, container, false);
        TextView toolbarTitleCenter = (TextView) rootView.findViewById(R.id.toolbar_title_center);
        // The font is loaded from assets every time the view is created.
        Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        toolbarTitleCenter.setTypeface(customFont);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.left_button);
        backButton.setImageResource(R.drawable.ic_arrow_back_blue_24dp);
        backButton.setVisibility(View.VISIBLE);
        pay = (Button) rootView.findViewById(R.id.pay_btn);
        cancel = (Button) rootView.findViewById(R.id.cancel_btn);
        mHomeActivty = (HomeActivity)getActivity();

        // Back and cancel both pass a new PayFragment to the activity's back-stack removal without
        // charging anything.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivty.removefragmentBackStack(new PayFragment());
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeActivty.removefragmentBackStack(new PayFragment());
            }
        });
        paymentLabel = (TextView) rootView.findViewById(R.id.amount);
        transactionFee = (TextView) rootView.findViewById(R.id.stripeFee);
        t2nFeeLabel = (TextView) rootView.findViewById(R.id.appFee);
        totalPaymentLabel = (TextView) rootView.findViewById(R.id.total);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so it reflects the user's current "stripeCustomer" value.
        stripeUser = (HashMap)GlobalVariables.current_user.get("stripeCustomer");
        if(stripeUser != null){
            Log.wtf("stripeuser", stripeUser.toString());
        }else{
            Log.wtf("user", "id: "+ GlobalVariables.current_user.getObjectId()+" username"+GlobalVariables.current_user.getString("username"));
            Log.wtf("stripeuser", "is null");
        }
        // When type is null, amount and stripeConnect keep their earlier values. On the first
        // resume those are 0.0 and null, so charge() would stop at its null check.
        String type = GlobalVariables.request.getString("type");
        if(type != null){
            // "tattoo" takes the deposit and the artist's account. Any other type takes boothPrice
            // and the convention's account.
            if (type.contentEquals("tattoo")) {
                amount = GlobalVariables.request.getNumber("deposit").doubleValue();
                isAppointment = true;
                stripeConnect = (HashMap) GlobalVariables.request.getParseObject("artist").get("stripeConnect");
            }else{
                amount = GlobalVariables.request.getNumber("boothPrice").doubleValue();
                isAppointment = false;
                stripeConnect = (HashMap) GlobalVariables.request.getParseObject("convention").get("stripeConnect");
            }
        }

        // For example, with amount 100: (100 + 0.99) × 0.029 + 0.30 = 3.22871.
        stripeFee = (amount + ta2nationfee) * 0.028999999999999998 + .30;   //stripe fee  + ta2nation fee
        // Continuing the example: 100 + 3.22871 + 0.99 = 104.21871. It is shown through currencyUS
        // and sent rounded as subtotal.
        total = amount + stripeFee + ta2nationfee;
        paymentLabel.setText(NumberUtil.currencyUS(amount));
        transactionFee.setText(NumberUtil.currencyUS(stripeFee));
        t2nFeeLabel.setText(NumberUtil.currencyUS(ta2nationfee));
        totalPaymentLabel.setText(NumberUtil.currencyUS(total));
    }

    private void charge(){
        // A payee with no connected payout account can't be paid: nothing is charged.
        if (stripeConnect == null) {
            Alerts.simple(mHomeActivty, "Alert", "This account can't receive payments yet.", "OK");
            return;
        }

        // This local map, not the field hm, carries the charge parameters.
        HashMap<String, Object> hm = new HashMap<>();
        if(stripeUser != null){
            Log.wtf("stripeuser", stripeUser.toString());
        }else{
            Log.wtf("stripeuser", "is null");
        }
        hm.put("customerId", stripeUser.get("id"));
        hm.put("description", GlobalVariables.current_user.getString("email"));
        hm.put("cardId", GlobalVariables.card.get("id"));
        hm.put("currency", "usd");
        // Every money value is rounded to two decimals by NumberUtil before it is sent. The
        // unrounded values are what the labels displayed.
        hm.put("amount", NumberUtil.roundTwoDecimal(amount));
        hm.put("subtotal", NumberUtil.roundTwoDecimal(total));
        hm.put("stripeFee", NumberUtil.roundTwoDecimal(stripeFee));
        hm.put("ta2nationFee", NumberUtil.roundTwoDecimal(ta2nationfee));

        // Names the connected account of the artist or convention that was chosen in onResume.
        hm.put("userConnectId", stripeConnect.get("stripe_user_id"));
        hm.put("requestId", GlobalVariables.request.getObjectId());
        // Runs in the background. The follow-up call starts before the dialog shows, and it does
        // not wait for the user to dismiss it.
        ParseCloud.callFunctionInBackground("charge", hm, new FunctionCallback<Object>() {
            public void done(Object results, ParseException e) {
                if (e == null) {
                    if(isAppointment){
                        submitAppointment();
                    }else{
                        submitOrder();
                    }
                    Alerts.simple(mHomeActivty, "Than You", "Your payment has been successfully", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both paths pop PayFragment and CreditCardsFragment. Only the
                            // appointment path also pops CalendarFragment and QuoteFragment.
                            if(isAppointment){
                                mHomeActivty.removefragmentBackStack( new PayFragment());
                                mHomeActivty.removefragmentBackStack(new CreditCardsFragment());
                                mHomeActivty.removefragmentBackStack(new CalendarFragment());
                                mHomeActivty.removefragmentBackStack(new QuoteFragment());
                            }else{
                                // Only the booth path clears the shared request. The appointment
                                // path leaves it set.
                                GlobalVariables.request = null;
                                mHomeActivty.removefragmentBackStack( new PayFragment());
                                mHomeActivty.removefragmentBackStack(new CreditCardsFragment());
                            }
                        }
                    });
                } else {
                    // On failure nothing is recorded and the screen stays open, so the user can
                    // press pay again.
                    Log.wtf("error of charge", e.toString());
                    Alerts.simple(mHomeActivty, "Alert", "Oops an error occur, please try again", "OK");
                }
            }
        });
    }

    /**
     * Sends the request id and the dates chosen in GlobalVariables.appointmentDate to
     * "createAppointment". startDate is sent under two keys, startDate and appointmentDate.
     */
    private void submitAppointment(){

        String userFrom = ((ParseUser)GlobalVariables.current_user).getUsername();
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("requestId", GlobalVariables.request.getObjectId());
        hm.put("startDate", GlobalVariables.appointmentDate.get("startDate"));
        hm.put("appointmentDate", GlobalVariables.appointmentDate.get("startDate"));
        hm.put("endDate", GlobalVariables.appointmentDate.get("endDate"));
        hm.put("time", GlobalVariables.appointmentDate.get("time"));

        // The artist's id is read before the background call, and the push is sent to that id.
        final String userId = GlobalVariables.request.getParseObject("artist").getObjectId();
        final String message = userFrom  + " scheduled the appointment.";

        ParseCloud.callFunctionInBackground("createAppointment", hm, new FunctionCallback<ParseObject>() {
            public void done(ParseObject appointmentResults, ParseException e) {
                // The push goes out only when the appointment is created. An error here is neither
                // logged nor shown.
                if(e == null){
                    Alerts.sendPush(userId, "Notification", message);
                }
            }
        });


    }

    /**
     * Marks the shared request as "BoothPaid", saves it in the background, and on success pushes a
     * notice to the convention's object id.
     */
    private void submitOrder(){

        String userFrom = ((ParseUser)GlobalVariables.current_user).getUsername();
        final String userId = GlobalVariables.request.getParseObject("convention").getObjectId();
        final String message = userFrom  + " paid the Booth request.";
        // The status is set on the same request object that charge() used, before the save starts.
        GlobalVariables.request.put("status","BoothPaid");
        GlobalVariables.request.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null){
                    Alerts.sendPush(userId, "Notification", message);
                }
            }

        });
    }

}
