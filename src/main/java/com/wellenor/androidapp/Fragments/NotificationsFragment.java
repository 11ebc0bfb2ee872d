/*
 * Lists the user's notifications in a RecyclerView backed by NotificationAdapter, fetched from the
 * getNotifications cloud function with the account type and isPagination set to true. The fetch
 * runs when the view is built and again in every onResume, so the first display sends two requests
 * and coming back to the screen refreshes it. The reply, a map, is wrapped in a Pagination; its
 * data replaces mList, and the Pagination itself goes to the adapter.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.NotificationAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsFragment extends Fragment{

    HomeActivity mHomeActivity;
    RecyclerView recyclerView;
    NotificationAdapter adapter;
    /**
     * Starts empty so the adapter has a non-null list before the first reply arrives.
     */
    List<ParseObject> mList = new ArrayList<>();

    public NotificationsFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        //setup toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView mText = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Quicksand-Regular.ttf");
        mText.setTypeface(custom_font);
        mText.setText("Notifications");

        // The host must be a HomeActivity; it serves as both the adapter's context and the layout
        // manager's context.
        mHomeActivity = ((HomeActivity) getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.client_list);

        adapter = new NotificationAdapter(mHomeActivity, mList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mHomeActivity));

        // First load; onResume requests again, so both replies reach the adapter and the later one
        // wins.
        getNotifications();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, for example after going back from another
        // fragment.
        getNotifications();
    }

    private void getNotifications(){
        // A fresh map per call, so no parameters carry over between requests.
        HashMap<String, Object> params = new HashMap<>();
        params.put("accountType", GlobalVariables.accountType);
        params.put("isPagination", true);
        ParseCloud.callFunctionInBackground("getNotifications", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    // The adapter receives the page metadata first and then the data list of that
                    // same page.
                    Pagination page = new Pagination(object);
                    mList = page.getData();
                    adapter.setPagination(page);
                    adapter.setData(mList);
                } else {
                    // On error only a log line is written, and the adapter keeps the previous
                    // list.
                    Log.wtf("notifications Error", e.getMessage() + "");
                }
            }
        });
    }
}
