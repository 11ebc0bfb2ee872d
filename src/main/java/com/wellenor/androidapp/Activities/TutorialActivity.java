/*
 * Shows three onboarding pages in a swipeable ViewPager with a dot indicator that follows the
 * selected page. skip records that the tutorial should not be shown again and opens the login
 * screen in a fresh task.
 */
package com.wellenor.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rd.PageIndicatorView;
import com.wellenor.androidapp.Adapters.TutorialAdapter;
import com.wellenor.androidapp.Models.PageModel;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Filled by getPages; it stays null until the adapter is built.
     */
    List<PageModel> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // getPages assigns the pages field here, which the indicator's count below depends on, so
        // this must run first.
        TutorialAdapter adapter = new TutorialAdapter(this, getPages());
        mViewPager.setAdapter(adapter);

        final PageIndicatorView pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setCount(pages.size());
        // Selection 0 matches the pager's initial page.
        pageIndicatorView.setSelection(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the settled page is tracked, so the dots jump once per swipe rather than
                // following the drag.
                pageIndicatorView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Clears the show-tutorial preference, then opens LoginActivity with the back stack cleared.
     */
    public void skip(View view) {
        PreferencesUtil.getInstance(this).setShowTutorial(false);
        Intent intent=new Intent(TutorialActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Each call builds a new list and replaces the field, returning the three pages in display
     * order, so the indicator count is 3.
     */
    public List<PageModel> getPages() {
        pages = new ArrayList<>();
        pages.add(new PageModel(R.drawable.step1, " ", "Record to become a star"));
        pages.add(new PageModel(R.drawable.step2, " ", "Watch videos"));
        pages.add(new PageModel(R.drawable.step3, " ", "Vote and have fun"));

        return pages;
    }
}
