/*
 * Lists the schedules shown inside BuyTicketActivity and highlights the one whose id is stored
 * under "nSchedule" in shared preferences. Tapping a row's name or select button stores that
 * schedule's route and schedule ids and then calls showSchedules(false) on the activity. click
 * writes the same key that binding reads, so a row shows as selected once it is bound again after
 * the tap. Taps elsewhere on a row go through onClick to a listener set from outside, if there is
 * one.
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
import com.zallalio.fenixtexadmin.activities.BuyTicketActivity;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Schedule;

import java.util.List;

public class AdapterSchedules extends RecyclerView.Adapter<AdapterSchedules.ListsViewHolder> implements View.OnClickListener {

    private View.OnClickListener listener;
    private List<Schedule> listSchedules;
    private Context context;

    public AdapterSchedules(Context context, List<Schedule> listSchedules) {
        this.context = context;
        this.listSchedules = listSchedules;
    }

    @Override
    public AdapterSchedules.ListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_travel, parent, false);
        view.setOnClickListener(this);

        return new AdapterSchedules.ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterSchedules.ListsViewHolder holder, final int position) {
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // For example, with 12 stored under "nSchedule", a row whose horario is 12 gets
        // colorPrimaryLow and a row with 13 gets white. Both branches set a colour because holders
        // are recycled between rows.
        if (SPClass.intGetSP("nSchedule") ==listSchedules.get(position).getHorario())
            holder.layoutTravel.setBackgroundResource(R.color.colorPrimaryLow);
        else
            holder.layoutTravel.setBackgroundResource(R.color.white);

        holder.txtViewText.setText(listSchedules.get(position).getNombre_horario().trim());
        // In this layout the origin and destiny text views hold the departure and arrival times,
        // formatted by BaseApp.convertDateFormatted.
        holder.txtViewOrigin.setText(baseApp.convertDateFormatted(listSchedules.get(position).getHora_salida()));
        holder.txtViewDestiny.setText(baseApp.convertDateFormatted(listSchedules.get(position).getHora_llegada()));

        holder.txtViewText.setOnClickListener(view -> click(position));
        holder.imgBtnSelect.setOnClickListener(view -> click(position));
    }

    /**
     * The context must be a BuyTicketActivity, as the cast below requires; the route and schedule
     * ids both come from the row captured at bind time.
     */
    public void click(int position) {
        SPClass spClass = new SPClass(context);

        SPClass.intSetSP("nRoute", listSchedules.get(position).getRuta());
        // This overwrites the key that onBindViewHolder compares against to choose the highlighted
        // row.
        SPClass.intSetSP("nSchedule", listSchedules.get(position).getHorario());
        ((BuyTicketActivity)context).showSchedules(false);
    }

    @Override
    public int getItemCount() {
        return listSchedules.size();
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
