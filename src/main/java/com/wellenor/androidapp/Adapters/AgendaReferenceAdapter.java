/*
 * Shows saved references as a list of named rows. Tapping a row puts the reference and the
 * HomeActivity into GlobalVariables and opens ReferenceFragment on the back stack. Tapping a row's
 * close button flags the reference as deleted in Parse and drops it from the list. The row
 * disappears locally at once while the save runs in the background.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.AgendaFragment;
import com.wellenor.androidapp.Fragments.ReferenceFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * Agenda Reference adapter, shows the references built under the agenda page
 */
public class AgendaReferenceAdapter extends RecyclerView.Adapter<AgendaReferenceAdapter.View_Holder>  {
    public Context context;
    LayoutInflater mLayoutInflater;
    List<ParseObject> list;
    HomeActivity mHomeActivity;
    AgendaFragment mAgendaFragment;


    public void setData(List<ParseObject> data) {
        list = data;
        // data must be non-null, because its size is logged at wtf level before the rebind.
        Log.wtf("size", "" + list.size());
        notifyDataSetChanged();
    }

    public List<ParseObject> getData() {
        return list != null ? list : new ArrayList<ParseObject>();
    }

    public AgendaReferenceAdapter(Context context, List<ParseObject> list) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mHomeActivity = (HomeActivity)context;
        mAgendaFragment = new AgendaFragment();

        this.list = list;
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.reference_item, parent, false);
        return new View_Holder(itemview);

    }

    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {

        // Each row shows the reference's "name" field.
        holder.referenceName.setText(list.get(position).getString("name"));

        holder.referenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured at bind time. The notifyDataSetChanged after a
                // removal rebinds the rows, so their listeners pick up the shifted indices.
                GlobalVariables.reference = list.get(position);
                GlobalVariables.homeActivity = mHomeActivity;
                mHomeActivity.loadfragmentBackStack(new ReferenceFragment());
            }
        });

        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion is soft: the object stays in Parse with "deleted" set to true. The flag
                // is put before saveInBackground so that the save carries it.
                list.get(position).put("deleted", true);
                setData(list);
                list.get(position).saveInBackground();

                // The item is read before remove(position), because afterwards that index points
                // to the next reference.
                list.remove(position);
                // The removal and range notifications are followed by a full notifyDataSetChanged,
                // which rebinds every row.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, list.size());
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null? 0 : list.size();
    }



    /**
     * Holds one reference_item row: its frame, its title and its close button.
     */
    public class View_Holder extends RecyclerView.ViewHolder {
        FrameLayout referenceLayout;
        TextView referenceName;
        ImageButton close;

        public View_Holder(View itemView) {

            super(itemView);

            referenceLayout = (FrameLayout) itemView.findViewById(R.id.reference_layout);
            close = (ImageButton) itemView.findViewById(R.id.remove_reference);
            referenceName = (TextView) itemView.findViewById(R.id.reference_name);


        }

    }
}
