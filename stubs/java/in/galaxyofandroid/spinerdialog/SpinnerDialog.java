// Stand-in for SpinnerDialog (in.galaxyofandroid.spinerdialog), a library the package registry this project can reach
// does not serve. A searchable list dialog: a title, a search field that filters the items (case-insensitive, by
// substring) and the list; tapping an item tells the bound listener the item and its position in the original list,
// then closes the dialog.
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

public class SpinnerDialog {

    private final Activity activity;
    private final ArrayList<String> items;
    private final String title;
    private OnSpinerItemClick onSpinerItemClick;

    public SpinnerDialog(Activity activity, ArrayList<String> items, String title) {
        this.activity = activity;
        this.items = items;
        this.title = title;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        final EditText search = new EditText(activity);
        search.setHint("Search");
        search.setSingleLine(true);
        layout.addView(search, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final ListView list = new ListView(activity);
        layout.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // shownPositions.get(i) is the position in items of the i-th row shown.
        final ArrayList<Integer> shownPositions = new ArrayList<>();
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        filter("", adapter, shownPositions);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Close", null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), adapter, shownPositions);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int original = shownPositions.get(position);
                if (onSpinerItemClick != null) {
                    onSpinerItemClick.onClick(items.get(original), original);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void filter(String text, ArrayAdapter<String> adapter, ArrayList<Integer> shownPositions) {
        String needle = text.trim().toLowerCase(Locale.getDefault());
        ArrayList<String> shown = new ArrayList<>();
        shownPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (needle.isEmpty() || (item != null && item.toLowerCase(Locale.getDefault()).contains(needle))) {
                shown.add(item);
                shownPositions.add(i);
            }
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(shown);
        adapter.notifyDataSetChanged();
    }
}
