/*
 * Shows a two-column grid of categories built from the static CatergoryItem.sCatergoryItems array.
 * A name array and an image array are copied out of that array in the same order and passed to
 * CategoryAdapter. Tapping a tile stores its position in GlobalVariables.catId and opens
 * SpecificCategoryFragment through the host activity's back stack. The back button passes a new
 * CategoryFragment to the host's removefragmentBackStack.
 */
package com.wellenor.androidapp.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Adapters.CategoryAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.CatergoryItem;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.List;

public class CategoryFragment extends Fragment {

    GridView mGridView;
    HomeActivity mHomeActivity;
    List<CatergoryItem> mCatergoryItems;
    String[] texts;
    TypedArray images;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.activity_category, container, false);


        mHomeActivity = (HomeActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView toolbar_title_center = (TextView) view.findViewById(R.id.toolbar_title_center);
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Quicksand-Regular.ttf");
        toolbar_title_center.setTypeface(myFont);
        toolbar_title_center.setText("Categories");



        ImageButton back_button = (ImageButton) view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               mHomeActivity.removefragmentBackStack(new CategoryFragment());
            }
        });

        // Names and images are parallel arrays in sCatergoryItems order, so adapter position i
        // describes entry i of that array.
        String[] names = new String[CatergoryItem.sCatergoryItems.length];

        for (int i = 0; i < names.length; i++) {
            names[i] = CatergoryItem.sCatergoryItems[i].getName();
        }

        int[] images = new int[CatergoryItem.sCatergoryItems.length];
        for (int i = 0; i < images.length; i++) {
            images[i] =  CatergoryItem.sCatergoryItems[i].getImage();
        }

        RecyclerView recyclerView = view.findViewById(R.id.category_recycler);
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), names, images);
        recyclerView.setAdapter(adapter);
        // The grid has two columns, so position 0 is the top-left tile and position 1 is the
        // top-right tile.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));


        adapter.setListener(new CategoryAdapter.Listener() {
            public void onClick(int position) {
                // The category id is simply the tile's index in sCatergoryItems, so reordering
                // that array changes which category each id selects.
                GlobalVariables.catId = position;
                mHomeActivity.loadfragmentBackStack(new SpecificCategoryFragment());
            }
        });

       return view;
    }
}
