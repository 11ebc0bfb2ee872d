package com.wellenor.androidapp.Adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.wellenor.androidapp.Activities.HomeActivity;
import com.wellenor.androidapp.Fragments.ExploreFragment;
import com.wellenor.androidapp.Fragments.FeedProfileFragment;
import com.wellenor.androidapp.R;
import com.wellenor.androidapp.Utility.GlobalVariables;
import com.wellenor.androidapp.Utility.Models.Pagination;

import java.util.HashMap;
import java.util.List;

/**
 * Adaptador para el explore fragment. Utilizado para mostrar las imagenes de los posts o feed
 * El adapter muestra todas las imagenes del app para descubrimiento de usuarios.
 * Utiliza la paginacion para traer mas posts al llegar al final de la lista.
 */
public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.View_Holder> {

    public Context context;
    private Listener listener;
    LayoutInflater mLayoutInflater;
    HomeActivity mHomeActivity;
    ExploreFragment mExploreFragment;
    List<ParseObject> list;
    ParseObject explore_item;
    public Boolean isPagination = false;

    Pagination pagination;
    int count = 0;
    int items = 0;
    int pageSize = 0;
    // True while getFeed awaits its page, so the trigger row asks for it only once.
    boolean fetching = false;

    // Iniciaciones, sirve para llegar a los elementos que conforman el item a mostra
    public ExploreAdapter(Context context, List<ParseObject> exploreList) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // The context must be a HomeActivity, because the cast throws otherwise; item clicks open
        // screens through it.
        mHomeActivity = (HomeActivity) context;
        mExploreFragment = new ExploreFragment();
        this.list = exploreList;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Establecer datos para el fragment de explore para mostrar la lista de posts
    public void setData(List<ParseObject> exploreList){
        // Replaces the list and resets the loaded count, but leaves count and pageSize from the
        // last setPagination as they were.
        list = exploreList;
        items = exploreList.size();
        notifyDataSetChanged();
    }

    // Al refrescar funcion, agrega los nuevos elementos cargados por paginacion
    public void addData(List<ParseObject> exploreList){
        // With no list yet, the incoming page becomes the list itself. Otherwise it is appended to
        // the existing list.
        if (list == null){
            list = exploreList;
        }else {
            list.addAll(exploreList);
        }
        items = list.size();
        // The range starts at the old size. For example, 12 loaded plus 12 new gives start 12 and
        // length 12.
        notifyItemRangeInserted(list.size() - exploreList.size(), exploreList.size());
    }

    // Establece paginacion y los elementos por traer
    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
        // count is the total number of posts available, and pageSize is the number returned per
        // page.
        count = pagination.getCount();
        pageSize = pagination.getSize();
    }

    // Funcion principal de los adapters, inflador de vista para mostrar la vista explore_item
    @Override
    public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView group = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_item, parent, false);
        return new View_Holder(group);
    }

    // pone en binding vista holder con los datos en el arreglo de listas
    @Override
    public void onBindViewHolder(final View_Holder holder, final int position) {

        final CardView cardView = holder.cardView;
        ImageView exploreImage = (ImageView) cardView.findViewById(R.id.explore_image);

        // pagination
        if(items < count){

            // Binding the item four places before a page boundary triggers the fetch. With
            // pageSize 12 and 12 loaded, position 8 gives 12, which is a multiple of 12 and equals
            // items, so page 12 / 12 = 1 is requested.
            int nextpage = position + 4;

            // The modulo divides by pageSize, so the size from setPagination must not be zero
            // whenever count exceeds the loaded items.
            if (nextpage % pageSize == 0) {

                // A fetch fires only when the boundary is exactly the end of the loaded list,
                // isPagination has been set to true and no earlier fetch awaits its answer.
                if(nextpage == items && isPagination && !fetching) {
                    int fetchPage = nextpage / pageSize;
                    Log.wtf("fecth next page", "fetch next page #" + fetchPage);
                    // set the page of the last item of the list to obtain the next page
                    getFeed(fetchPage);
                }
            }

        }
        // cambio de imagenes por get
        explore_item = list.get(position);
        // Every post is expected to carry an "imagen" file.
        Glide.with(context).load(explore_item.getParseFile("imagen").getUrl()).into(exploreImage);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile feed receives this same list object and the tapped index through
                // GlobalVariables.
                GlobalVariables.feed_item = list.get(position);
                GlobalVariables.feed_item_index = position;
                GlobalVariables.feedProfile = list;
                GlobalVariables.feedProfileIndex = position;
                // The card is disabled for 1000 ms so that a double tap cannot push two
                // FeedProfileFragment instances.
                cardView.setEnabled(false);
                mHomeActivity.loadfragmentBackStack(new FeedProfileFragment());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setEnabled(true);
                    }
                }, 1000);
            }
        });
    }

    // Obtener cantidades de items, haciendo enfasis en la longitud del arreglo
    @Override
    public int getItemCount() {

        if (list == null){
            return 0;
        }else{
            return list.size();
        }
    }

    // View_Holder para el explore_item, inficacion de la vista
    public class View_Holder extends RecyclerView.ViewHolder {
        CardView cardView;
        public View_Holder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);

        }
    }

    public void getFeed(int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        // On your own profile, only your account type is sent. For another user's profile, their
        // type and objectId are sent.
        if (TextUtils.equals(GlobalVariables.current_object.getObjectId(), GlobalVariables.current_user.getObjectId())) {
            params.put("userType", GlobalVariables.accountType);
            params.put("isPagination", true);
        }else{
            params.put("userType", GlobalVariables.profileAccountType);
            params.put("userId", GlobalVariables.current_object.getObjectId());
            params.put("isPagination", true);
        }
        params.put("page", page);

        fetching = true;
        ParseCloud.callFunctionInBackground("getUserProfilePostNew", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap retorno, ParseException e) {
                fetching = false;
                if (e == null) {
                    Log.wtf("pagination fetch--", "feed pagination fetch");
                    Pagination pagination = new Pagination(retorno);
                    // Pagination is updated before the new posts are appended, so the next bind
                    // compares against the new count.
                    setPagination(pagination);
                    addData(pagination.getData());
                } else {
                    Log.wtf("Error", "" + e.getMessage());
                }
            }
        });
    }

    public interface Listener {
        void onClick(int position);
    }

}
