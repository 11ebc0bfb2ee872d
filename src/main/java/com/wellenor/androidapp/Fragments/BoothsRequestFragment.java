/*
 * Shows the booth requests returned by the "getBoothRequests" cloud function in a swipeable list,
 * and lets the user cancel, accept or view each pending one. onCreateView wires the views, starts
 * the fetch and attaches a SwipeController. That controller's button list, swipe width and click
 * handler all branch on the same status and booth-type tests. Status changes are saved on the
 * Parse object, and a successful save is followed by a fresh fetch. A bottom sheet offers a second
 * way to accept: expandBottomSheet stores the item in boothRequestItem and acceptRequest saves it,
 * so the two must be called in that order.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.BoothRequestsAdapter;
import com.wellenor.androidapp.Controllers.SwipeController;
import com.wellenor.androidapp.Controllers.SwipeControllerActions;
import com.wellenor.androidapp.Controllers.SwipeControllerButton;
import com.wellenor.androidapp.Controllers.SwipeControllerItem;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.Alerts;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoothsRequestFragment extends Fragment {

    HomeActivity mHomeActivity;
    View view;
    RecyclerView boothRequestsRecycler;
    ArrayList<ParseObject> mList;
    BoothRequestsAdapter boothRequestsAdapter;
    /**
     * Item last shown in the bottom sheet; it is set only by expandBottomSheet and read by
     * acceptRequest.
     */
    ParseObject boothRequestItem;


    // bottom sheet
    BottomSheetBehavior bottomSheetBehavior;
    LinearLayout llBottomSheet;

    //sheet
    boolean filterSheetOpen = false;

    SwipeController swipeController = null;
    ItemTouchHelper itemTouchhelper = null;
    TextView cost;
    TextView boothType;
    Button acceptBtn;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_booths_request,container,false);

        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // setup toolbar
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView title = (TextView)view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/" + "Quicksand-Regular.ttf");
        title.setTypeface(custom_font);

        title.setText("Booth Request");

        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);

        mHomeActivity = (HomeActivity) getActivity();

        boothRequestsRecycler = (RecyclerView)view.findViewById(R.id.booth_request_recycler);

        cost = (TextView) view.findViewById(R.id.cost);
        boothType = (TextView) view.findViewById(R.id.boothType);
        acceptBtn = (Button) view.findViewById(R.id.acceptBtn);


        // back button click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mHomeActivity.removefragmentBackStack(new BoothsRequestFragment());
            }
        });

        // The fetch starts before the adapter at the end of this method exists. Its callback calls
        // boothRequestsAdapter.setData, so it relies on the result arriving after onCreateView has
        // returned.
        getBoothRequests();
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                    acceptRequest();
            }
        });

        // get the bottom sheet view
        llBottomSheet = (LinearLayout) view.findViewById(R.id.bottom_sheet);

        // init the bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // The sheet starts hidden and closeBottomSheet hides it again. When it is collapsed rather
        // than hidden, 200 pixels of it stay visible.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(200);
        bottomSheetBehavior.setHideable(true);


        // The index values handled here match the order of the buttons built in onItemButtons
        // below: 0 is Cancel, 1 is Accept and 2 is View, which only Artist booths have. Reordering
        // that list changes which action each index triggers.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, int index) {

                final ParseObject request = boothRequestsAdapter.getData().get(position);
                String status = request.getString("status");
                final String boothType = request.getString("boothType");

                // Requests that are already cancelled, accepted or paid take no action. The same
                // three statuses yield no buttons and a zero swipe width below, so all three
                // checks must change together.
                if (status.contentEquals("BoothCancelled") || status.contentEquals("BoothAccepted") || status.contentEquals("BoothPaid")){
                    return;
                }

                if (boothType.contains("Artist")){
                    if (index == 0){
                        // Cancelling asks for confirmation first. Only "Yes" saves the
                        // BoothCancelled status, and "No" does nothing further.
                        Alerts.simple(mHomeActivity, "Alert","Are you sure do you want to cancel the request?", "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateBoothRequestStatus(request, "BoothCancelled");
                            }
                        }, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                    else if (index == 1){
                        // Accepting saves at once, with no confirmation.
                        updateBoothRequestStatus(request,"BoothAccepted");
                    }
                    else if (index == 2){
                        // The lineup screen gets its request through the shared
                        // GlobalVariables.request field, so the field must be set before that
                        // fragment is loaded.
                        GlobalVariables.request = request;
                        mHomeActivity.loadfragmentBackStack(new BoothRequestLineupFragment());
                    }

                }
                else{
                    if (index == 0){
                        Alerts.simple(mHomeActivity, "Alert","Are you sure do you want to cancel the request?", "Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateBoothRequestStatus(request, "BoothCancelled");
                            }
                        }, "No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                    else if (index == 1){
                        updateBoothRequestStatus(request,"BoothAccepted");
                    }

                }

            }


        }, new SwipeControllerItem() {
            @Override
            public List<SwipeControllerButton> onItemButtons(int position) {

                // Builds the buttons that swiping reveals: Cancel (red) and Accept (blue) for
                // every pending request, plus View (black) when the booth type contains "Artist".
                ParseObject item = boothRequestsAdapter.getData().get(position);
                List<SwipeControllerButton> buttons = new ArrayList<SwipeControllerButton>();

                String status = item.getString("status");
                String boothType = item.getString("boothType");

                if (status.contentEquals("BoothCancelled") || status.contentEquals("BoothAccepted") || status.contentEquals("BoothPaid")){
                    return buttons;
                }

                if (boothType.contains("Artist")){
                    SwipeControllerButton button1 = new SwipeControllerButton();
                    button1.textColor = Color.RED;
                    button1.title = "Cancel";

                    buttons.add(button1);

                    SwipeControllerButton button2 = new SwipeControllerButton();
                    button2.textColor = Color.BLUE;
                    button2.title = "Accept";

                    buttons.add(button2);

                    SwipeControllerButton button3 = new SwipeControllerButton();
                    button3.textColor = Color.BLACK;
                    button3.title = "View";

                    buttons.add(button3);
                }
                else{

                    SwipeControllerButton button1 = new SwipeControllerButton();
                    button1.textColor = Color.RED;
                    button1.title = "Cancel";

                    buttons.add(button1);

                    SwipeControllerButton button2 = new SwipeControllerButton();
                    button2.textColor = Color.BLUE;
                    button2.title = "Accept";

                    buttons.add(button2);
                }

                return buttons;
            }

            @Override
            public float onSwipingWidthSpace(int position) {

                // Returns how wide the row opens when swiped, which is zero for settled requests
                // because they have no buttons.
                ParseObject item = boothRequestsAdapter.getData().get(position);
                String status = item.getString("status");
                String boothType = item.getString("boothType");

                if (status.contentEquals("BoothCancelled") || status.contentEquals("BoothAccepted") || status.contentEquals("BoothPaid")){
                    return 0f;
                }

                // The width grows by 240 per button: 720 for the three Artist buttons and 480 for
                // the other two.
                if (boothType.contains("Artist")){
                    return 720f; // set accordingly if there are more buttons in the screen
                }
                else{
                    return 480f; // set accordingly if there are more buttons in the screen
                }



            }

        });

        // ItemTouchHelper routes swipe gestures on the recycler to swipeController.
        itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(boothRequestsRecycler);

        // The decoration's onDraw runs whenever the recycler draws, before the item views, so
        // swipeController can paint the revealed buttons underneath them.
        boothRequestsRecycler.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                swipeController.onDraw(c);
            }
        });


        // The adapter also receives this fragment. Its data is replaced through setData when
        // getBoothRequests returns.
        boothRequestsAdapter = new BoothRequestsAdapter(mHomeActivity,mList,this);
        boothRequestsRecycler.setAdapter(boothRequestsAdapter);
        boothRequestsRecycler.setLayoutManager(new LinearLayoutManager(mHomeActivity));


        return view;
    }

    /**
     * The status is changed on the local object before saving. If the save fails, its message is
     * shown and the list is reloaded from the server.
     */
    public void updateBoothRequestStatus(ParseObject request, final String status){

        request.put("status",status);
        request.saveInBackground(new SaveCallback() {
            @Override

            public void done(ParseException e) {
                if (e == null){
                    // On success, the adapter is first handed its current list again, and then the
                    // fresh fetch replaces that list.
                    boothRequestsAdapter.setData(boothRequestsAdapter.getData());
                    getBoothRequests();
                } else {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    getBoothRequests();
                }
            }
        });

    }

    public void getBoothRequests(){

        // The cloud function is called with an empty parameter map, so no filters are sent from
        // the client.
        Map<String, Object> params = new HashMap<>();


        ParseCloud.callFunctionInBackground("getBoothRequests", params, new FunctionCallback<ArrayList<ParseObject>>() {

            public void done(ArrayList<ParseObject> list, ParseException e) {

                if (e == null) {
                    // The returned list replaces the adapter's data as a whole. On error the
                    // current list stays as it was and the message is toasted.
                    boothRequestsAdapter.setData(list);
                }
                else{
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }



            }
        });

    }

    public void expandBottomSheet(ParseObject data){
        boothRequestItem = data;
        // Here boothType is read as a map with "name" and "cost" entries. For example, a cost of
        // 50 makes the sheet show "$50".
        boothType.setText(((HashMap)boothRequestItem.get("boothType")).get("name").toString());
        cost.setText("$"+((HashMap)boothRequestItem.get("boothType")).get("cost").toString());

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    public void closeBottomSheet(){

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    public void acceptRequest(){
        // The status is set on the local object before saving. The sheet closes whether or not the
        // save succeeds, and only success reloads the list and shows the "Request Accepted"
        // snackbar.
        boothRequestItem.put("status","BoothAccepted");
        boothRequestItem.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                closeBottomSheet();
                if (e == null){
                    Snackbar.make(view, "Request Accepted" , Snackbar.LENGTH_LONG).show();
                    getBoothRequests();
                }
                else{
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
                }

            }
        });

    }

}
