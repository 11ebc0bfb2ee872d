/*
 * Shows a three-column grid of profile posts, either the current user's own or those of the
 * profile in GlobalVariables.current_object. It reuses the explore layout and ExploreAdapter,
 * hiding that layout's toolbar. The posts are fetched through the "getUserProfilePostNew" cloud
 * function. The returned map is wrapped in a Pagination, whose data fills the adapter.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.ExploreAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;

import java.util.ArrayList;
import java.util.HashMap;

public class PostFragment extends Fragment {

    RecyclerView recyclerView;
    ExploreAdapter mExploreAdapter;
    /**
     * Nothing here assigns this list, so the adapter starts with it as is. Rows arrive only
     * through setData in the cloud callback.
     */
    ArrayList<ParseObject> mList;
    /**
     * Holds the cloud-function parameters. It is filled in onCreateView just before the call.
     */
    HashMap<String, Object> hm = new HashMap<>();
    HomeActivity mHomeActivity;
    ProfileFragment pf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);


        toolbar.setVisibility(View.GONE);
        pf = new ProfileFragment();
        mHomeActivity = (HomeActivity) getActivity();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.explore_recycler);
        mExploreAdapter = new ExploreAdapter(getActivity(), mList);
        recyclerView.setAdapter(mExploreAdapter);

        int spanCount = 3; // 3 columns
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        // getArguments() must be set by whoever creates this fragment. Without arguments, this
        // line throws.
        Boolean isPagination = getArguments().getBoolean("isPagination");
        // Paging is turned on in the adapter, which matches the isPagination value sent in both
        // branches below.
        mExploreAdapter.isPagination = true;
        // With no profile chosen, the current user is shown. The default is written into the
        // shared global, so it persists for other screens.
        if(GlobalVariables.current_object == null){
            GlobalVariables.current_object = GlobalVariables.current_user;
        }
            // Viewing your own profile sends only accountType. Another profile sends
            // profileAccountType together with that profile's userId.
            if (TextUtils.equals(GlobalVariables.current_object.getObjectId(), GlobalVariables.current_user.getObjectId())) {
                hm.put("userType", GlobalVariables.accountType);
                hm.put("isPagination", true);
            } else {
                hm.put("userType", GlobalVariables.profileAccountType);
                hm.put("userId", GlobalVariables.current_object.getObjectId());
                hm.put("isPagination", true);
            }



        ParseCloud.callFunctionInBackground("getUserProfilePostNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap results, ParseException e) {
                // On success, the adapter gets both the pagination state and its data.
                if(e == null) {
                    Pagination pagination = new Pagination(results);
                    mExploreAdapter.setPagination(pagination);
                    mExploreAdapter.setData(pagination.getData());

                }else{
                    // An error is only logged, and the grid stays as it was.
                    Log.wtf("Error",""+e.getMessage());
                }
            }
        });
        return rootView;
    }
}
