/*
 * Lists cities for a picker and saves the tapped city's id in shared preferences before closing
 * the screen. Binding puts the city name in each row and routes taps on the name or the select
 * button to click. click reads "cTypeCity" to decide whether the id goes under "nOrigin" or
 * "nDestiny". Taps elsewhere on the row go through onClick to a listener set from outside, if
 * there is one.
 */
package com.zallalio.fenixtexadmin.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.City;

import java.util.List;

public class AdapterCities extends RecyclerView.Adapter<AdapterCities.ListsViewHolder> implements View.OnClickListener {

    private View.OnClickListener listener;
    private List<City> listCities;
    private Context context;

    public AdapterCities(Context context, List<City> listCities) {
        this.context = context;
        this.listCities = listCities;
    }

    @Override
    public AdapterCities.ListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        // The adapter is the listener for whole-row taps and passes them on in onClick; the name
        // and the button get their own handlers in onBindViewHolder.
        view.setOnClickListener(this);

        return new AdapterCities.ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterCities.ListsViewHolder holder, final int position) {
        holder.txtViewText.setText(listCities.get(position).getNombre());

        holder.txtViewText.setOnClickListener(view -> click(position));
        holder.imgBtnSelect.setOnClickListener(view -> click(position));
    }

    /**
     * The context must be an Activity, because the method ends by casting it and calling finish;
     * the position is the one captured when the row was bound.
     */
    public void click(int position){

        SPClass spClass = new SPClass(context);

        // Only the exact stored value "origin" picks the origin key; any other stored value writes
        // the city id under "nDestiny".
        if( SPClass.strGetSP("cTypeCity").equals("origin") ){
            SPClass.intSetSP("nOrigin", listCities.get(position).getCiudad());
        }
        else{
            SPClass.intSetSP("nDestiny", listCities.get(position).getCiudad());
        }

        ((Activity)context).finish();
    }

    @Override
    public int getItemCount() {
        return listCities.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, whole-row taps are ignored.
        if (listener != null)
            listener.onClick(v);
    }

    public class ListsViewHolder extends RecyclerView.ViewHolder {
        ImageButton imgBtnSelect;
        TextView txtViewText;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);
            txtViewText = itemView.findViewById(R.id.txtViewText);
            imgBtnSelect = itemView.findViewById(R.id.imgBtnSelect);
        }
    }
}
