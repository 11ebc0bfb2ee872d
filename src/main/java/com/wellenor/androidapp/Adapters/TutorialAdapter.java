/*
 * Feeds a tutorial pager, one page per PageModel, each showing that model's image, title and
 * message. A page is built when the pager asks for its position, added to the container, and
 * removed again when the pager discards it.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenor.androidapp.Models.PageModel;
import com.wellenor.androidapp.R;

import java.util.List;

public class TutorialAdapter extends PagerAdapter {
    private List<PageModel> pages;
    private Context mContext;

    public TutorialAdapter(Context mContext, List<PageModel> pages) {
        this.mContext = mContext;
        this.pages = pages;
    }

    /**
     * The inflated layout itself is returned as the page key. That is why isViewFromObject
     * compares identity only and destroyItem can cast the key back to a View.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageModel page = pages.get(position);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.page, container, false);
        ImageView tutorialImage = (ImageView)layout.findViewById(R.id.image);
        TextView tutorialTitle = (TextView)layout.findViewById(R.id.title);
        TextView tutorialMessage = (TextView)layout.findViewById(R.id.message);

        tutorialImage.setImageResource(page.imgId);
        tutorialTitle.setText(page.title);
        tutorialMessage.setText(page.message);

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    /**
     * The count follows the list size. The list is stored by reference, so changes to it reach the
     * pager only after notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
