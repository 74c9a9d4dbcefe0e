/*
 * Lists sold tickets as text blocks, each with two actions: open the ticket's detail screen or
 * print it. Before printing, the handler makes sure a Ticket with the row's folio exists in the
 * default Realm. If none is found it copies the list item in a transaction, then opens the ticket
 * screen through FunctionsApp with the folio and true. One Realm instance, held in a field, serves
 * every row.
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
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import java.util.List;

public class AdapterTickets extends RecyclerView.Adapter<AdapterTickets.TicketViewHolder> implements View.OnClickListener {

    private View.OnClickListener listener;
    private List<Ticket> listTickets;
    /**
     * Stays null until the first row is bound; after that, every print handler uses this instance.
     */
    Realm realm;
    private Context context;

    public AdapterTickets(Context context, List<Ticket> listTickets) {
        this.context = context;
        this.listTickets = listTickets;
    }

    @Override
    public AdapterTickets.TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_ticket, parent, false);
        view.setOnClickListener(this);

        return new AdapterTickets.TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterTickets.TicketViewHolder holder, final int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        // A Realm instance is fetched on the first binding and kept in the field. The print
        // handler reads the field when it is clicked.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        String strMessage = "";

        // Each value goes on its own labelled line, and two newlines close the block; the trim
        // below removes them before display.
        strMessage += "Boleto: #"+listTickets.get(position).getFolio()+"\nPasajero: "+
                listTickets.get(position).getNombre_pasajero()+"\nOrigen: "+
                listTickets.get(position).getOrigen()+"\nDestino: "+
                listTickets.get(position).getDestino()+"\nF.Salida: "+
                listTickets.get(position).getFecha_salida()+"\nImporte: "+
                listTickets.get(position).getPrecio()+"\n\n";

        holder.txtViewText.setText(strMessage.trim());

        // Opening the detail screen only passes the folio and does not touch Realm.
        holder.imgBtnSelect.setOnClickListener(view -> functionsApp.goShowTicketActivity(listTickets.get(position).getFolio()));
        holder.imgBtnPrint.setOnClickListener(view -> {
            // The lookup matches on the "folio" field, so a second print tap for the same folio
            // finds the stored record and skips the copy.
            if( realm.where(Ticket.class).equalTo("folio", listTickets.get(position).getFolio()).findFirst() == null ){
                // Realm writes must run inside a transaction. The commit finishes before
                // goTicketActivity runs, so the copied record is already stored when that call is
                // made.
                realm.beginTransaction();
                    realm.copyToRealm(listTickets.get(position));
                realm.commitTransaction();
            }

            functionsApp.goTicketActivity(listTickets.get(position).getFolio(), true);
        });
    }

    @Override
    public int getItemCount() {
        return listTickets.size();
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

    public class TicketViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        ImageButton imgBtnPrint;
        ImageButton imgBtnSelect;
        TextView txtViewText;

        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layoutItem);
            imgBtnPrint = itemView.findViewById(R.id.imgBtnPrint);
            imgBtnSelect = itemView.findViewById(R.id.imgBtnSelect);
            txtViewText = itemView.findViewById(R.id.txtViewText);
        }
    }
}
