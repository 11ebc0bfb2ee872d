/*
 * Shows categories as cards built from two parallel arrays, a name and a drawable id at the same
 * index. Each bind loads the image with Picasso, uses the name as both the label and the image's
 * content description, and sets a click handler. The handler forwards the row position to an
 * optional Listener. setListener can be called at any time, because the handler reads the field
 * only when the card is clicked.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.CatergoryItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Null until setListener is called; clicks are ignored while it is null.
     */
    private Listener listener;
    List<CatergoryItem> mCatergoryItems;
    private String[] categoryName;
    private int[] imageIds;
    Context context;
    LayoutInflater mLayoutInflater;
    AppCompatActivity mHomeActivity;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        public ViewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    /**
     * Receives the position the tapped card was bound at.
     */
    public interface Listener {
        void onClick(int position);
    }

    /**
     * images must be at least as long as names: the item count comes from names and every bind
     * indexes both arrays. c must be an AppCompatActivity, or the cast throws.
     */
    public CategoryAdapter(Context c, String[] names, int[] images) {

        categoryName = names;
        imageIds = images;
        context = c;
        mLayoutInflater = LayoutInflater.from(context);
        mHomeActivity = (AppCompatActivity)context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The root of category_item must be a CardView, since it is cast to one and kept in the
        // ViewHolder.
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new ViewHolder(cv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        CardView cardView = holder.cardView;
        // The Quicksand font is read from assets again on every bind.
        Typeface my_font = Typeface.createFromAsset(context.getAssets(),"fonts/Quicksand-Regular.ttf");
        ImageView imageView = (ImageView)cardView.findViewById(R.id.category_image);
        // imageIds holds drawable resource ids, each scaled to 500x500 before display.
        Picasso.with(context).load(imageIds[position])
                .resize(500, 500).into(imageView);

        imageView.setContentDescription(categoryName[position]);

        TextView textView = (TextView)cardView.findViewById(R.id.category_name);
        textView.setTypeface(my_font);
        textView.setText(categoryName[position]);

        // The handler captures the bind-time position, so a tap reports the index this card was
        // last bound with.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the names array alone.
        return categoryName.length;
    }
}
