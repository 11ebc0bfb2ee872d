/*
 * Spinner adapter of category name strings, using spinner_category_item for the closed view and
 * spinner_category_list for the drop-down. The constructor fills it from the private list, which
 * is still empty at that point. reloadCategories rebuilds that private list from
 * CatergoryItem.sCatergoryItems. setItems is what changes the entries the spinner shows.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.CatergoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoriesListAdapter extends ArrayAdapter<String> {

    private List<String> list = new ArrayList<>();
    private Context context;

    private int label;

    public CategoriesListAdapter(@NonNull Context context, @NonNull int label){
        super(context, R.layout.spinner_category_item);
        this.context = context;
        this.label = label;

        setDropDownViewResource(R.layout.spinner_category_list);
        if(list == null){
            list = new ArrayList<>();
        }
        setItems(list);
    }

    /**
     * Clears before adding, so entries from earlier calls do not build up.
     */
    public void setItems(@NonNull List<String> stringList) {
        clear();
        addAll(stringList);
    }

    /**
     * Rebuilds the private list in CatergoryItem order, one name per item.
     */
    public void reloadCategories(){
        if(this.list == null){
            this.list = new ArrayList<>();
        }
        this.list.clear();
        for(int i=0;i<CatergoryItem.sCatergoryItems.length;i++){
            this.list.add(CatergoryItem.sCatergoryItems[i].getName());
        }
    }
}
