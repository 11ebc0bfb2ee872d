/*
 * Runs the Explore tab: a post feed ordered by votes or by date, optionally limited to one
 * category, with paging and the user's liked posts marked. loadPosts builds a fresh adapter and
 * asks for the first page. A parallel liked-post request runs alongside it, and its reply closes
 * the progress dialog. fetchPageExplore appends later pages using the same shared hm map. The
 * order buttons and the category picker change isMostVoted and category and then call loadPosts
 * again. The picker's choice arrives through GlobalVariables.catName, which onResume reads.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.CategoryActivity;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.ExploreAdapter;
import com.wellenor.androidapp.Adapters.FeedAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExploreFragment extends Fragment {

    RecyclerView recyclerView;

    /**
     * Shared arguments for the listing calls. loadPosts and fetchPageExplore both rewrite
     * category, order and paging keys on it, and loadPosts removes "page", so its request carries
     * no page number.
     */
    HashMap<String, Object> hm = new HashMap<>();

    /**
     * Holds only the latest reply's posts, because fetchPageExplore replaces it with the new page
     * rather than growing it. loadPosts hands its previous value to the new adapter before any
     * reply arrives.
     */
    ArrayList<ParseObject> mList;

    ExploreAdapter mExploreAdapter;

    FeedAdapter mFeedAdapter;

    HomeActivity mHomeActivity;

    ImageButton search;

    Button mostVoted;

    Button mostRecent;

    ImageButton rightButton;

    ImageButton back;

    FrameLayout homeFrameLayout;

    ProgressDialog mProgressDialog;

    ImageButton leftButton;

    /**
     * Holds only accountType for getLikedPost, so none of the listing keys in hm are sent with
     * that call.
     */
    HashMap<String, Object> params = new HashMap<String, Object>();

    /**
     * Category filter sent with each listing request. Null means no filter, and onResume maps the
     * picker's "All" to null.
     */
    String category;

    /**
     * Sent as mostVoted; it starts true and is changed only by modeSelectionChange.
     */
    Boolean isMostVoted = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        mHomeActivity = (HomeActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_explore, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        TextView title = (TextView) v.findViewById(R.id.toolbar_title_center);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.ttf");
        title.setTypeface(type);
        title.setText("Explore");

        // Looked up in the activity's view, not this fragment's. The liked-post callback makes it
        // visible once the request finishes.
        homeFrameLayout = (FrameLayout) mHomeActivity.findViewById(R.id.homeFrameLayout);

        search = (ImageButton) v.findViewById(R.id.left_button);

        rightButton = (ImageButton) v.findViewById(R.id.right_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.ic_search_white_24);

        leftButton = (ImageButton) v.findViewById(R.id.left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.categoriasshamar);
        leftButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared before the picker opens, so onResume reloads only if catName is set
                // again while CategoryActivity is showing. Backing out without a choice leaves the
                // feed unchanged.
                GlobalVariables.catName = null;

                Intent intent = new Intent(mHomeActivity, CategoryActivity.class);
                intent.putExtra("filter", true);
                startActivity(intent);
            }
        });

        // A long press browses the categories and each one's posts instead of filtering.
        leftButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mHomeActivity.loadfragmentBackStack(new CategoryFragment());
                // Returning true consumes the long press, so the normal click handler does not
                // fire as well.
                return true;
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.explore_recycler);

        mostVoted = (Button) v.findViewById(R.id.most_voted);
        mostRecent = (Button) v.findViewById(R.id.most_recent);

        View parent = v.findViewById(R.id.order_options_container);

        parent.setVisibility(View.VISIBLE);

        // The tag is all the shared handler reads to tell the two order buttons apart.
        mostVoted.setTag(1);
        mostVoted.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int)view.getTag();
                modeSelectionChange(tag);
            }
        });

        mostRecent.setTag(2);
        mostRecent.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int)view.getTag();
                modeSelectionChange(tag);
            }
        });

        rightButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mFeedAdapter = new FeedAdapter(getActivity(), mList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(mFeedAdapter);
                rightButton.setImageResource(R.drawable.ic_apps_white_24dp);

                rightButton.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHomeActivity.loadfragment(new ExploreFragment());
                    }
                });

                homeFrameLayout.setVisibility(View.INVISIBLE);

                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage("Loading Data");
                mProgressDialog.show();

                params.put("accountType", GlobalVariables.accountType);
                ParseCloud.callFunctionInBackground("getLikedPost", params, new FunctionCallback<ArrayList<String>>() {
                    @Override
                    public void done(ArrayList<String> list, ParseException e) {
                        if (e == null) {

                            mFeedAdapter.setLikes(list);

                            mProgressDialog.dismiss();

                            homeFrameLayout.setVisibility(View.VISIBLE);
                            
                        } else {
                            Log.wtf("Error", "" + e.getMessage());
                        }
                    }
                });

            }
        });

        // The search icon opens ExploreSearchFragment on the back stack.
        rightButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeActivity.loadfragmentBackStack(new ExploreSearchFragment());
            }
        });

        // This first load runs during view creation, before onResume. onResume adds a second load
        // only if catName is already set.
        loadPosts();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null catName means the picker made a choice since the last resume. It is consumed
        // and cleared here so the same choice does not reload the feed on later resumes. For
        // example, picking "All" leaves category null and reloads with no filter.
        if ( GlobalVariables.catName != null ) {
            category = GlobalVariables.catName;
            if ( category != null && category.contentEquals("All") ) {
                category = null;
            }
            GlobalVariables.catName = null;
            loadPosts();
        }

    }

    /**
     * Switches the list to a three-column grid with ExploreAdapter and fills it from
     * getExploreNew. hm is sent exactly as it stands, including any page number that
     * fetchPageExplore left in it. v must contain the explore_recycler view.
     */
    public void backToGrid(View v) {

        recyclerView = (RecyclerView) v.findViewById(R.id.explore_recycler);

        mExploreAdapter = new ExploreAdapter(getActivity(), mList);
        recyclerView.setAdapter(mExploreAdapter);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);

        ParseCloud.callFunctionInBackground("getExploreNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    ArrayList<ParseObject> list = new Pagination(object).getData();
                    Log.wtf("object size", "" + list.size());

                    mExploreAdapter.setData(list);

                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Starts the feed over with a new FeedAdapter and sends two independent background calls: the
     * first page of posts and the liked-post list. Only the liked-post reply dismisses the
     * progress dialog, on success and on failure, so the dialog can close before the posts arrive.
     */
    public void loadPosts() {

        mFeedAdapter = new FeedAdapter(getActivity(), mList);
        mFeedAdapter.fromExplore = true;
        mFeedAdapter.exploreFragment = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mFeedAdapter);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        // A null category still stores the key, with a null value, rather than removing it.
        hm.put("category", category);
        hm.put("mostVoted", isMostVoted);
        hm.put("isPagination", true);
        // Without this removal, a page number left by fetchPageExplore would go out with the
        // first-page request.
        hm.remove("page");

        ParseCloud.callFunctionInBackground("getExploreNuevo", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    Log.wtf("object size", "" + object.size());

                    // The first page and its pagination, so the adapter asks for the next pages.
                    Pagination pagination = new Pagination(object);
                    mList = pagination.getData();

                    mFeedAdapter.setPagination(pagination);
                    mFeedAdapter.setData(mList);

                    Log.wtf("explore feed results", "" + mList.size());

                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

        // params is rewritten with the current accountType on each load.
        params.put("accountType", GlobalVariables.accountType);
        ParseCloud.callFunctionInBackground("getLikedPost", params, new FunctionCallback<ArrayList<String>>() {
            @Override
            public void done(ArrayList<String> list, ParseException e) {
                if (e == null) {
                    mFeedAdapter.setLikes(list);

                    mProgressDialog.dismiss();

                    homeFrameLayout.setVisibility(View.VISIBLE);
                } else {
                    // A failed request still closes the dialog and shows the frame, so the screen
                    // is not left blocked waiting for the like list.
                    Log.wtf("Error", "" + e.getMessage());
                    mProgressDialog.dismiss();
                    homeFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Requests one page with the current category and order and appends it to the adapter's data.
     * For example, fetchPageExplore(2) sends page 2, and the pagination from that reply replaces
     * the adapter's previous one.
     */
    public void fetchPageExplore(int page) {

        hm.put("category", category);
        hm.put("mostVoted", isMostVoted);
        hm.put("isPagination", true);
        hm.put("page", page);

        ParseCloud.callFunctionInBackground("getExploreNew", hm, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                // Reset before the error check, so a failed request does not leave the adapter
                // marked as fetching.
                mFeedAdapter.fetching = false;
                if (e == null) {
                    Log.wtf("object size", "" + object.size());

                    Pagination pagination = new Pagination(object);
                    // mList now holds only this page's posts, which addData passes on to the
                    // adapter.
                    mList = pagination.getData();

                    mFeedAdapter.setPagination(pagination);
                    mFeedAdapter.addData(mList);

                    Log.wtf("explore feed results", "" + mList.size());

                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });

    }

    // tag 1 selects "most voted", any other tag selects "most recent"
    private void modeSelectionChange( int tag ) {

        // The chosen button gets an orange background with black text and the other button gets
        // the reverse. The feed then reloads from the first page, even when the same order is
        // tapped again.
        if ( tag == 1 ) {

            mostVoted.setBackgroundColor(getResources().getColor(R.color.orange));
            mostVoted.setTextColor(getResources().getColor(R.color.black));

            mostRecent.setBackgroundColor(getResources().getColor(R.color.black));
            mostRecent.setTextColor(getResources().getColor(R.color.orange));

            isMostVoted = true;
        } else {

            mostVoted.setBackgroundColor(getResources().getColor(R.color.black));
            mostVoted.setTextColor(getResources().getColor(R.color.orange));

            mostRecent.setBackgroundColor(getResources().getColor(R.color.orange));
            mostRecent.setTextColor(getResources().getColor(R.color.black));

            isMostVoted = false;

        }

        loadPosts();

    }


}
