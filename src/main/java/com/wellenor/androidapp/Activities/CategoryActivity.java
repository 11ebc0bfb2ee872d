/*
 * Shows the categories in a two-column grid and returns the tapped one through GlobalVariables.
 * The intent's "filter" extra chooses between the two static CatergoryItem arrays. Names and image
 * ids are copied into parallel arrays for CategoryAdapter. A tap stores the index and name in
 * catId and catName and finishes, so the calling screen reads them after it resumes; the back
 * button closes without changing them.
 */
package com.wellenor.androidapp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellenor.androidapp.Adapters.CategoryAdapter;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.CatergoryItem;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.List;

public class CategoryActivity extends AppCompatActivity {
    List<CatergoryItem> mCatergoryItems;
    Context mContext;
    /**
     * The array the grid was built from; the click handler indexes it with the adapter position,
     * so it must not be swapped after the adapter is created.
     */
    CatergoryItem[] categories;
    CategoryActivity mActivity;
    GridView mGridView;
    String[] texts;
    TypedArray images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        mActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(toolbar);

        TextView tv = (TextView) findViewById(R.id.toolbar_title_center);
        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Quicksand-Regular.ttf");
        tv.setTypeface(font);
        tv.setText("Categories");

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        Intent intent = getIntent();
        // With no intent or no extra the default is false, which shows the full list.
        if (intent != null && intent.getBooleanExtra("filter", false)) {
            categories = CatergoryItem.sCatergoryItemsFilter;
        } else {
            categories = CatergoryItem.sCatergoryItems;
        }

        // title and imageid are parallel: index i in both comes from categories[i], so an adapter
        // position maps back to the same item.
        String[] title = new String[categories.length];
        for (int i = 0; i < title.length; i++) {
            title[i] = categories[i].getName();
        }

        int[] imageid = new int[categories.length];
        for (int i = 0; i < imageid.length; i++) {
            imageid[i] = categories[i].getImage();
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.category_recycler);
        CategoryAdapter adapter = new CategoryAdapter(this, title, imageid);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter.setListener(new CategoryAdapter.Listener() {
            @Override
            public void onClick(int position) {
                // The index is relative to the array shown. With filter set, 0 means the first
                // filtered item, not the first item of the full list.
                GlobalVariables.catId = position;
                GlobalVariables.catName = categories[position].getName();

                mActivity.finish();
            }
        });

    }
}
