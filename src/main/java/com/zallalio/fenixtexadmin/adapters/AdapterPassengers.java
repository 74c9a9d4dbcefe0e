/*
 * Shows the passengers of a trip with ticket number, name, route, departure date, boarding status
 * and any pending payment, and lets staff move each ticket one step through boarding. Binding
 * reads the passenger's current status to label and enable the update button and to pick the next
 * status. A tap sends the ticket number and that status to updateStatusTicket on the hosting
 * PassengersTravelActivity. The newStatus field is shared by every row, so each binding copies it
 * into a local before it builds the click handler.
 */
package com.zallalio.fenixtexadmin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.activities.PassengersTravelActivity;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.models.Passenger;

import java.util.List;

public class AdapterPassengers extends RecyclerView.Adapter<AdapterPassengers.ListsViewHolder> implements View.OnClickListener {

    private View.OnClickListener listener;
    private List<Passenger> listPassengers;
    private Context context;
    /**
     * Written by every onBindViewHolder call, so it only holds the next status of the row bound
     * most recently.
     */
    String newStatus = "";

    public AdapterPassengers(Context context, List<Passenger> listPassengers) {
        this.context = context;
        this.listPassengers = listPassengers;
    }

    @Override
    public AdapterPassengers.ListsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_passenger, parent, false);
        view.setOnClickListener(this);

        return new AdapterPassengers.ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListsViewHolder holder, final int position) {
        // A BaseApp is built on each binding here, only to format the departure date.
        BaseApp baseApp = new BaseApp(context);

        holder.txtTicket.setText("Boleto #"+listPassengers.get(position).getBoleto());
        holder.txtViewNamePassenger.setText(listPassengers.get(position).getNombre_pasajero().trim());
        holder.txtViewOrigin.setText("Origen: "+listPassengers.get(position).getOrigen());
        holder.txtViewDestiny.setText("Destino: "+listPassengers.get(position).getDestino());
        // The status is shown as stored, without trimming, while the checks below compare the
        // trimmed text.
        holder.txtViewStatus.setText(listPassengers.get(position).getEstado_actual());
        holder.txtViewDate.setText("Fecha Salida: "+baseApp.convertDateFormattedWithoutSeconds(listPassengers.get(position).getFecha_salida()));

        // Status moves from "Por Embarcar" to "Embarcado" to "Desembarcado". Because of the trim,
        // a stored "Embarcado " with a trailing space still gets the button text "Desembarcar" and
        // the next status "Desembarcado".
        if(listPassengers.get(position).getEstado_actual().trim().equals("Por Embarcar")){
            holder.btnUpdate.setText("Embarcar");
            newStatus = "Embarcado";
            holder.btnUpdate.setEnabled(true);
        }
        else if(listPassengers.get(position).getEstado_actual().trim().equals("Embarcado")){
            holder.btnUpdate.setText("Desembarcar");
            newStatus = "Desembarcado";
            holder.btnUpdate.setEnabled(true);
        }
        else{
            // Any other status, including "Desembarcado", gets a blank, disabled button. newStatus
            // keeps the value from an earlier binding here, but a disabled button does not fire
            // its click listener.
            holder.btnUpdate.setText("");
            holder.btnUpdate.setEnabled(false);
        }

        // Keep the status of this row; the field is overwritten by later bindings
        final String rowStatus = newStatus;

        // Both branches set the visibility, because a recycled holder may still show the
        // pending-payment bar of another passenger.
        if( listPassengers.get(position).isPagado() ){
            holder.layoutPendingPayment.setVisibility(View.GONE);
        }
        else{
            // For an unpaid ticket, isPago_abordar decides whether payment is due on boarding or
            // on leaving the bus.
            if( listPassengers.get(position).isPago_abordar() ){
                holder.txtViewTextPendingPayment.setText("Pendiente de pagar al embarcar");
            }
            else{
                holder.txtViewTextPendingPayment.setText("Pendiente de pagar al desembarcar");
            }
            holder.layoutPendingPayment.setVisibility(View.VISIBLE);
        }

        holder.btnUpdate.setOnClickListener(view -> {
            // Outside PassengersTravelActivity a tap does nothing; the ticket is looked up by the
            // position captured at bind time.
            if(context instanceof PassengersTravelActivity ){
                ((PassengersTravelActivity)context).updateStatusTicket(listPassengers.get(position).getBoleto(), rowStatus);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listPassengers.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(v);
    }

    public class ListsViewHolder extends RecyclerView.ViewHolder {

        TextView txtTicket;
        TextView txtViewNamePassenger;
        TextView txtViewOrigin;
        TextView txtViewDestiny;
        TextView txtViewDate;
        TextView txtViewStatus;
        TextView txtViewTextPendingPayment;
        LinearLayout layoutPendingPayment;
        Button btnUpdate;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTicket = itemView.findViewById(R.id.txtTicket);
            txtViewNamePassenger = itemView.findViewById(R.id.txtViewNamePassenger);
            txtViewOrigin = itemView.findViewById(R.id.txtViewOrigin);
            txtViewDestiny = itemView.findViewById(R.id.txtViewDestiny);
            txtViewDate = itemView.findViewById(R.id.txtViewDate);
            txtViewStatus = itemView.findViewById(R.id.txtViewStatus);
            txtViewTextPendingPayment = itemView.findViewById(R.id.txtViewTextPendingPayment);
            layoutPendingPayment = itemView.findViewById(R.id.layoutPendingPayment);
            btnUpdate = itemView.findViewById(R.id.btnUpdate);
        }
    }
}
