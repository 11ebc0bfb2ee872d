/*
 * Shows saved payment cards, each a HashMap read for "brand" and "last4", as rows with a masked
 * number and a brand logo. Tapping a row hands the card to PayFragment through
 * GlobalVariables.card. This only happens when GlobalVariables.appointmentUserQuote or
 * GlobalVariables.payBooth is set; otherwise the tap does nothing. getData, setData and removeAll
 * manage the held list as in ClientListAdapter.
 */
package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.PayFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.View_Holder> {

    List<HashMap> list;
    public Context context;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;

    public CreditCardAdapter(Context context,List<HashMap> list){
        this.context=context;
        mLayoutInflater = LayoutInflater.from(context);
        // The cast makes HomeActivity the only Context this adapter accepts.
        mHomeActivity = (HomeActivity) context;
        this.list = list;
    }

    /**
     * Returns the held list itself; when none is set, it returns a new empty list that is not
     * attached to the adapter.
     */
    public List<HashMap> getData() {
        List<HashMap> data = new ArrayList<>();
        if(list !=null){
            data = list;
        }
        return data;
    }

    public void setData(List<HashMap> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void removeAll(){
        if(list !=null){
            // Clears the caller's list in place rather than replacing it.
            list.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.creditcard_row,parent,false);
        return new View_Holder(view);
    }


    @Override
    public void onBindViewHolder(View_Holder holder, final int position) {

        final HashMap card = list.get(position);
        // A missing brand becomes the empty string, which falls through to the no-logo branch.
        String brandName= "";

        if( card.get("brand") != null){
            brandName = (String)  card.get("brand");
        }

        // Lowercasing and trimming let " Visa " and "VISA" both match "visa".
        brandName = brandName.toLowerCase().trim();



        Log.wtf("creditcard",  card.toString());

        // The value of "last4" is appended straight after the fixed mask, with no space between
        // them.
        holder.last_number.setText("**** **** ****" + (String)  card.get("last4"));

        // Only exact "visa", "american express" and "mastercard" get logos. Any other brand clears
        // the image, which also removes a logo left by a recycled row.
        if(brandName.contentEquals("visa")){
            holder.imageView.setImageResource(R.drawable.visa);
        }
        else if(brandName.contentEquals("american express")){
            holder.imageView.setImageResource(R.drawable.american_expres);
        }
        else if(brandName.contentEquals("mastercard")){
            holder.imageView.setImageResource(R.drawable.mastercard);
        }else {
            holder.imageView.setImageBitmap(null);
        }



        holder.layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags lead to the same action, and appointmentUserQuote is checked first.
                // The card is read again by position at click time.
                if( GlobalVariables.appointmentUserQuote){
                    GlobalVariables.card = list.get(position);
                    mHomeActivity.loadfragmentBackStack( new PayFragment());
                }
                else if( GlobalVariables.payBooth){
                    GlobalVariables.card = list.get(position);
                    mHomeActivity.loadfragmentBackStack( new PayFragment());
                }
            }
        });

    }



    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if( list == null){
            return 0;
        }
        return list.size();
    }

    public class View_Holder extends RecyclerView.ViewHolder {

        TextView last_number;
        ImageView imageView;
        LinearLayout layout ;

        public View_Holder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.row_container);
            imageView = (ImageView) itemView.findViewById(R.id.logo);
            last_number = (TextView) itemView.findViewById(R.id.last_number);
        }
    }
}
