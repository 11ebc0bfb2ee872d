/*
 * Lets a user choose a booth type (Artist or Vendor) and size (Single, Double or Triple) for the
 * convention held in GlobalVariables.current_object, shows its price and submits a booth request
 * to a Parse cloud function. onCreateView wires the views and starts reports(), whose two
 * background calls fill the sold counts that validateBoothAvailables turns into the availables
 * figure sendRequest checks. A pick in either spinner runs boothChanged, which empties the shared
 * artist lineup and republishes artistsCount. onResume recomputes the same view state and subtotal
 * but keeps the lineup. State is shared with other screens through GlobalVariables:
 * current_object, artists, artistsCount, cacheStorage and isReviewLineup.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.Booths;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.NumberUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoothsFragment extends Fragment {

    Button request, addArtists;
    ImageButton top_left;
    EditText boothType, boothQuantity, businessName;
    ImageView conventionPicture;
    TextView subtotal, validationMessage;
    HomeActivity mHomeActivity;
    Spinner boothTypeSpinner, boothQuantitySpinner;

    //Validations
    Integer artistSold = 0;
    /**
     * Paid booth counts come from the reports() callbacks; each stays 0 until its call succeeds.
     */
    Integer vendorSold = 0;
    Integer totalSold = 0;
    /**
     * Booths left to sell, clamped at 0; because it starts at 0, sendRequest refuses any request
     * made before a report callback has run.
     */
    Integer availables = 0;
    Integer boothForSale = 0;
    /**
     * artistPerBooth times 1, 2 or 3 for Single, Double or Triple; 0 for vendors.
     */
    Integer artistsCount = 0;
    Double artistIncome = 0.0;
    Double vendorIncome = 0.0;
    Double total = 0.0;
    ArrayList<HashMap<String, Object>> booths;
    ArrayList<String> boothNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The add-artist button is the only place here that fills cacheStorage again, so each new
        // view starts with it null.
        GlobalVariables.cacheStorage = null;
        View view = inflater.inflate(R.layout.fragment_booths, container, false);
        // The host must be a HomeActivity, whose back-stack methods drive all navigation from this
        // screen.
        mHomeActivity = ((HomeActivity) getActivity());

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView title = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(font);
        title.setText(GlobalVariables.current_object.getString("CON_name"));

        conventionPicture = (ImageView) view.findViewById(R.id.convention_img);
        top_left = (ImageButton) view.findViewById(R.id.back_button);
        boothType = (EditText) view.findViewById(R.id.booth_type);
        boothTypeSpinner = (Spinner) view.findViewById(R.id.booth_type_spinner);
        boothQuantity = (EditText) view.findViewById(R.id.booth_quantity);
        boothQuantitySpinner = (Spinner) view.findViewById(R.id.booth_quantity_spinner);
        businessName = (EditText) view.findViewById(R.id.businessName);
        addArtists = (Button) view.findViewById(R.id.add_artist);
        subtotal = (TextView) view.findViewById(R.id.subtotal);
        validationMessage = (TextView) view.findViewById(R.id.validation_message);
        // Both type-specific controls start hidden; boothChanged and onResume show one of them
        // once a type is set. INVISIBLE keeps the message's layout space so showing it does not
        // shift the form.
        addArtists.setVisibility(View.GONE);
        businessName.setVisibility(View.GONE);
        validationMessage.setVisibility(View.INVISIBLE);

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen for BuySelectionFragment through HomeActivity.
                mHomeActivity.removefragmentBackStack(new BuySelectionFragment());
            }
        });

        addArtists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = boothType.getText().toString();
                String quantity = boothQuantity.getText().toString();
                if(quantity != null) {
                    if (!quantity.isEmpty()) {
                        // The current form values go into cacheStorage with isReviewLineup set to
                        // false before AddArtistFragment is pushed, so that screen gets the booth
                        // choice.
                        HashMap<String, Object> dictonary = new HashMap<>();
                        dictonary.put("boothType", boothType.getText().toString());
                        dictonary.put("boothQuantity", boothQuantity.getText().toString());
                        dictonary.put("businessName", businessName.getText().toString());
                        GlobalVariables.cacheStorage = dictonary;
                        GlobalVariables.isReviewLineup = false;
                        mHomeActivity.loadfragmentBackStack(new AddArtistFragment());
                    } else {
                        Alerts.simple(mHomeActivity, "Alert", "Please select Quantity before adding artist", "OK");
                    }
                }else{
                    Alerts.simple(mHomeActivity, "Alert", "Please select Quantity before adding artist", "OK");
                }

            }
        });

        //Set up convention picture
        if (GlobalVariables.current_object.getParseFile("CON_foto") != null) {
            Picasso.with(getActivity()).load(GlobalVariables.current_object.getParseFile("CON_foto").getUrl()).fit().into(conventionPicture, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        } else {
            conventionPicture.setImageResource(R.drawable.profilenopic);
        }
        // The EditText fields act as the visible pickers: clicking one opens its spinner, and the
        // chosen label is copied into the text field, which is what every other method reads.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Booths.initBoothTypes());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boothTypeSpinner.setAdapter(typeAdapter);

        boothType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boothTypeSpinner.performClick();
                // The listener is set on each click, replacing the previous one; a pick writes the
                // label and calls boothChanged.
                boothTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        boothType.setText(parent.getSelectedItem().toString());
                        boothChanged();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
            }
        });

        //boothQuantitySpinner
        final ArrayAdapter<String> quantityAdapter = new ArrayAdapter<String>(mHomeActivity, android.R.layout.simple_spinner_item, Booths.initBoothSizes());
        quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        boothQuantitySpinner.setAdapter(quantityAdapter);

        boothQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boothQuantitySpinner.performClick();
                boothQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        boothQuantity.setText(parent.getSelectedItem().toString());
                        boothChanged();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                });
            }
        });
        request = (Button) view.findViewById(R.id.buy_btn);
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
        // Availability is requested once per view creation and arrives asynchronously.
        reports();
        return view;
    }

    /**
     * Runs again when returning from AddArtistFragment. It refreshes visibility, the artist count
     * and subtotal but, unlike boothChanged, keeps the lineup that was just built.
     */
    @Override
    public void onResume() {
        super.onResume();

        String type = boothType.getText().toString();
        String quantity = boothQuantity.getText().toString();


        if (type != null) {
            // Example: artistPerBooth 2 with Double gives artistsCount 4. Any other quantity label
            // leaves artistsCount as it was.
            if (type.contentEquals("Artist")) {
                if (quantity != null) {
                    if (quantity.contentEquals("Single")) {
                        artistsCount = GlobalVariables.current_object.getNumber("artistPerBooth").intValue() * 1;
                    } else if (quantity.contentEquals("Double")) {
                        artistsCount = GlobalVariables.current_object.getNumber("artistPerBooth").intValue() * 2;
                    } else if (quantity.contentEquals("Triple")) {
                        artistsCount = GlobalVariables.current_object.getNumber("artistPerBooth").intValue() * 3;
                    }
                }
                addArtists.setVisibility(View.VISIBLE);
                businessName.setVisibility(View.GONE);
                // The warning shows while the lineup has no artists.
                if(GlobalVariables.artists == null || GlobalVariables.artists.size() == 0){
                    validationMessage.setVisibility(View.VISIBLE);
                }else{
                    validationMessage.setVisibility(View.INVISIBLE);
                }
            } else if (type.contentEquals("Vendor")) {
                // Vendors add no artists and must give a business name instead.
                artistsCount = 0;
                addArtists.setVisibility(View.GONE);
                businessName.setVisibility(View.VISIBLE);
                validationMessage.setVisibility(View.INVISIBLE);
            }
        }
        GlobalVariables.artistsCount = artistsCount;

        // A price is shown only once both fields hold a label; see getBoothPrice for how the key
        // is built.
        if (!type.isEmpty() && !quantity.isEmpty()) {
            subtotal.setText(getBoothPrice(GlobalVariables.current_object, type, quantity));
        }
    }

    /**
     * Runs after each spinner pick. A new empty list replaces GlobalVariables.artists, so artists
     * picked for an earlier type or size are dropped and the Artist branch always shows the
     * warning. Count and visibility rules then match onResume.
     */
    private void boothChanged() {

        String type = boothType.getText().toString();
        String quantity = boothQuantity.getText().toString();

        if (type != null) {
            GlobalVariables.artists = new ArrayList<>();
            GlobalVariables.artists.clear();
            if (type.contentEquals("Artist")) {
                if (quantity != null) {
                    if (quantity.contentEquals("Single")) {
                        artistsCount = GlobalVariables.current_object.getNumber("artistPerBooth").intValue() * 1;
                    } else if (quantity.contentEquals("Double")) {
                        artistsCount = GlobalVariables.current_object.getNumber("artistPerBooth").intValue() * 2;
                    } else if (quantity.contentEquals("Triple")) {
                        artistsCount = GlobalVariables.current_object.getNumber("artistPerBooth").intValue() * 3;
                    }
                }
                addArtists.setVisibility(View.VISIBLE);
                businessName.setVisibility(View.GONE);
                if(GlobalVariables.artists == null || GlobalVariables.artists.size() == 0){
                    validationMessage.setVisibility(View.VISIBLE);
                }else{
                    validationMessage.setVisibility(View.INVISIBLE);
                }

            } else if (type.contentEquals("Vendor")) {
                artistsCount = 0;
                addArtists.setVisibility(View.GONE);
                businessName.setVisibility(View.VISIBLE);
                validationMessage.setVisibility(View.INVISIBLE);
            }
        }
        // Published for AddArtistFragment and its adapter, as onResume does.
        GlobalVariables.artistsCount = artistsCount;
        if (!type.isEmpty() && !quantity.isEmpty()) {
            subtotal.setText(getBoothPrice(GlobalVariables.current_object, type, quantity));

        }
    }

    /**
     * Builds the convention field name from a type prefix and a size suffix. Any type other than
     * Artist uses the vendor prefix, and any size other than Single or Double uses Triple.
     * Example: Artist and Double read artistDoubleBoothPrice, formatted by NumberUtil.currencyUS.
     * sendRequest later parses this text back into a number.
     */
    private String getBoothPrice(ParseObject convention, String type, String quantity) {

        String price = "";


        if (type.contentEquals("Artist")) {
            price = price.concat("artist");
        } else {
            price = price.concat("vendor");
        }

        if (quantity.contentEquals("Single")) {
            price = price.concat("SingleBoothPrice");
            return NumberUtil.currencyUS(convention.getNumber(price));
        } else if (quantity.contentEquals("Double")) {
            price = price.concat("DoubleBoothPrice");
            return NumberUtil.currencyUS(convention.getNumber(price));
        } else {
            price = price.concat("TripleBoothPrice");
            return NumberUtil.currencyUS(convention.getNumber(price));
        }
    }

    /**
     * Runs in each report callback. Example: boothForSale 10, vendorSold 4 and artistSold 7 give
     * -1, which is clamped to 0 and blocks requests.
     */
    private void validateBoothAvailables() {

        totalSold = (vendorSold + artistSold);
        boothForSale = GlobalVariables.current_object.getInt("boothForSale");
        availables = boothForSale - totalSold;

        //Validation for negatives availables
        if (availables < 0) {
            availables = 0;
        }
    }

    /**
     * The two cloud calls run independently and share one parameter map naming the convention.
     * Each recomputes availability when it returns, so until both finish the other count keeps its
     * previous value, starting at 0.
     */
    private void reports() {
        // The same map, holding only the convention id, is passed to both calls.
        HashMap<String, Object> dictionary = new HashMap<String, Object>();
        dictionary.put("conventionId", GlobalVariables.current_object.getObjectId());
        ParseCloud.callFunctionInBackground("getConventionVendorPaidBoothData", dictionary, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if (e == null) {
                    // The count is cast straight to Integer, while the income is read through
                    // Number so any numeric type converts to double.
                    vendorSold = (Integer) map.get("vendorPaidBoothCount");
                    vendorIncome = ((Number) map.get("vendorPaidBoothIncome")).doubleValue();
                    validateBoothAvailables();
                } else {
                    // On failure the message is shown and the previous count, 0 at first, stays in
                    // use.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Artist figures come from a separate call; availability is only complete after both have
        // returned.
        ParseCloud.callFunctionInBackground("getConventionArtistPaidBoothData", dictionary, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, ParseException e) {
                if (e == null) {
                    artistSold = (Integer) map.get("artistPaidBoothCount");
                    artistIncome = ((Number) map.get("artistPaidBoothIncome")).doubleValue();
                    validateBoothAvailables();
                } else {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Reads the form and the shared lineup, checks them, then sends the request to the cloud.
     */
    private void sendRequest() {

        String type = boothType.getText().toString();
        String quantity = boothQuantity.getText().toString();
        String business = businessName.getText().toString();
        // The subtotal holds the formatted price text; it is turned back into a number for
        // boothPrice.
        String total = subtotal.getText().toString();
        Boolean isArtist = false;

        // Checks run in order: type first, then booths left, then a non-empty lineup for artists,
        // then a business name for vendors. Quantity is not checked here.
        if (type.contentEquals("Artist") || type.contentEquals("Vendor")) {
        } else {
            Alerts.simple(mHomeActivity, "Alert", "Please fill all the information.", "OK");
            return;
        }

        if (type.contentEquals("Artist")) {
            isArtist = true;
        }

        // Also catches the case where no report has returned yet, since availables starts at 0.
        if (availables <= 0) {
            Alerts.simple(mHomeActivity, "Alert", "There are no booths available.", "OK");
            return;
        }

        // The lineup is a list of Parse objects; only their ids are sent. They are collected for
        // any type, and only Artist requests require at least one.
        List<String> ids = new ArrayList<>();
        if(GlobalVariables.artists != null) {
            for (int i = 0; i < GlobalVariables.artists.size(); i++) {
                ids.add(GlobalVariables.artists.get(i).getObjectId());
            }
        }
        //Checking if the user added artists if the booth for them.
        if (isArtist && ids.size() == 0) {
            Alerts.simple(mHomeActivity, "Alert", "Please add at least one artist to the lineup.", "OK");
            return;
        }

        if (!isArtist && (business == null || business.isEmpty())) {
            Alerts.simple(mHomeActivity, "Alert", "Please enter your business name.", "OK");
            return;
        }

        Double totalPrice = NumberUtil.getDoubleFromString(total);
        // boothType joins type and size with a space, for example "Artist Single"; totalArtists
        // matches the size of artistsId.
        HashMap<String, Object> boothRequest = new HashMap<>();
        boothRequest.put("conventionId", GlobalVariables.current_object.getObjectId());
        boothRequest.put("boothType", type + " " + quantity);
        boothRequest.put("boothPrice", totalPrice);
        boothRequest.put("type", "booth");
        boothRequest.put("isArtist", isArtist);
        boothRequest.put("businessName", business);
        boothRequest.put("artistsId", ids);
        boothRequest.put("totalArtists", ids.size());

        // Push will work like this.
        ParseUser user = (ParseUser)GlobalVariables.current_user;
        final String userName = user.getUsername();
        final String conventionId = GlobalVariables.current_object.getObjectId();
        final String message = userName+" make a booth request.";

        // On success the alert's OK returns to BuySelectionFragment, and the push through
        // Alerts.sendPush goes out right away with the convention id, without waiting for the
        // alert. On failure the error is logged and shown, and the form stays as it was, so it can
        // be sent again.
        ParseCloud.callFunctionInBackground("createBoothRequest", boothRequest, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    Alerts.simple(mHomeActivity, "Alert", "Your request have been send."
                            , "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHomeActivity.removefragmentBackStack(new BuySelectionFragment());
                        }
                    });
                    Alerts.sendPush(conventionId,"Notification", message);
                } else {
                    Log.wtf("Error", ""+e.getMessage());
                    Alerts.simple(mHomeActivity, "Alert", e.getMessage(), "OK");
                }
            }
        });
    }
}
