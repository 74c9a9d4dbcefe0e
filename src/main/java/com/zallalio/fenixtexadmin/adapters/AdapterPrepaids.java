/*
 * Lists prepaid tickets with passenger name, origin and destination. Tapping a row's name or
 * select button stores that prepaid's ids in shared preferences and closes SelectPrepaidActivity.
 * The writes overwrite "nPrepaid", "nDestiny" and "nOrigin" and remove "nSchedule". Taps elsewhere
 * on a row go through onClick to a listener set from outside, if there is one.
 */
package com.zallalio.fenixtexadmin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.activities.SelectPrepaidActivity;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Prepaid;

import java.util.List;

public class AdapterPrepaids extends RecyclerView.Adapter<AdapterPrepaids.ListsViewHolder> implements View.OnClickListener {

    private View.OnClickListener listener;
    private List<Prepaid> listPrepaids;
    private Context context;

    public AdapterPrepaids(Context context, List<Prepaid> listPrepaids) {
        this.context = context;
        this.listPrepaids = listPrepaids;
    }

    @Override
    public AdapterPrepaids.ListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_prepaid, parent, false);
        view.setOnClickListener(this);

        return new AdapterPrepaids.ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterPrepaids.ListsViewHolder holder, final int position) {
        // Surrounding whitespace is trimmed from the passenger name before display.
        holder.txtViewText.setText(listPrepaids.get(position).getNombre_pasajero().trim());
        holder.txtViewOrigin.setText(listPrepaids.get(position).getNombre_origen());
        holder.txtViewDestiny.setText(listPrepaids.get(position).getNombre_destino());

        holder.txtViewText.setOnClickListener(view -> click(position));
        holder.imgBtnSelect.setOnClickListener(view -> click(position));
    }

    /**
     * The context must be a SelectPrepaidActivity, as the final cast requires; the position is
     * fixed when the row was bound.
     */
    public void click(int position) {
        SPClass spClass = new SPClass(context);

        // Removing "nSchedule" first means no schedule chosen earlier stays stored next to the new
        // origin and destination. AdapterSchedules reads this key to highlight its selected row.
        SPClass.deleteSP("nSchedule");
        // All three values come from the same Prepaid, so the stored prepaid, destination and
        // origin always describe one booking.
        SPClass.intSetSP("nPrepaid", listPrepaids.get(position).getPrepago());
        SPClass.intSetSP("nDestiny", listPrepaids.get(position).getDestino());
        SPClass.intSetSP("nOrigin", listPrepaids.get(position).getOrigen());

        ((SelectPrepaidActivity)context).finish();
    }

    @Override
    public int getItemCount() {
        return listPrepaids.size();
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
        LinearLayout layoutTravel;
        TextView txtViewText;
        TextView txtViewOrigin;
        TextView txtViewDestiny;
        ImageButton imgBtnSelect;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutTravel = itemView.findViewById(R.id.layoutTravel);
            txtViewText = itemView.findViewById(R.id.txtViewText);
            txtViewOrigin = itemView.findViewById(R.id.txtViewOrigin);
            txtViewDestiny = itemView.findViewById(R.id.txtViewDestiny);
            imgBtnSelect = itemView.findViewById(R.id.imgBtnSelect);
        }
    }
}
