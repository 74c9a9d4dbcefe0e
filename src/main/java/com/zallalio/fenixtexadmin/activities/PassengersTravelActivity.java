/*
 * Lists the passengers of the selected trip from the local Realm and sends boarding or landing
 * status changes to the server. Each pass through backgroundProcess waits one second on the main
 * looper, runs sendStatus if asked to, then has FunctionsApp download the trip's passengers again
 * and rebuilds the list from Realm. updateStatusTicket either hands off to the pending-payment
 * screen or stores the ticket and status in the fields that sendStatus reads, so those fields must
 * be set before "sendStatus" runs. With no trip selected, the screen closes at once.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterPassengers;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;
import com.zallalio.fenixtexadmin.classes.MyDividerItemDecoration;
import com.zallalio.fenixtexadmin.models.Passenger;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The passengers of the trip saved under "nTravelSelected": boards them and lets them off. Opened
 * with "nTicket" and "cStatus" (after a pending payment), it first sends that ticket's change.
 */
public class PassengersTravelActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * Opened in onCreate before anything else here reads it.
     */
    private Realm realm;

    TextView txtViewTravel;
    RecyclerView recyclerViewPassengers;
    ImageButton imgBtnBack;
    /**
     * Ticket and status for the next sendStatus, set from the intent extras or by
     * updateStatusTicket.
     */
    int nTicket;
    String cStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passengers_travel);
        getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        // 0 means no trip is stored; finish plus return leaves the views unbound and nothing
        // downloaded.
        if (SPClass.intGetSP("nTravelSelected") == 0) {
            baseApp.showToast("Seleccione primero un viaje.");
            finish();
            return;
        }

        txtViewTravel = findViewById(R.id.txtViewTravel);
        recyclerViewPassengers = findViewById(R.id.recyclerViewPassengers);
        imgBtnBack = findViewById(R.id.imgBtnBack);

        txtViewTravel.setText(SPClass.strGetSP("cTravelSelected"));
        recyclerViewPassengers.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPassengers.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));
        imgBtnBack.setOnClickListener(view -> finish());

        // Any extras are taken as a ticket and status pair; Bundle.getInt yields 0 when "nTicket"
        // is absent.
        if (getIntent().getExtras() != null) {
            nTicket = getIntent().getExtras().getInt("nTicket");
            cStatus = getIntent().getExtras().getString("cStatus");
            backgroundProcess("sendStatus");
        } else {
            backgroundProcess("downloadPassengers");
        }
    }

    /**
     * A passenger who has not paid and must pay at this step goes to the pending payment first,
     * which comes back here with the same ticket and status.
     */
    public void updateStatusTicket(int nTicket, String cStatus) {
        // Finds the passenger by ticket among those last downloaded into Realm.
        Passenger passenger = realm.where(Passenger.class).equalTo("boleto", nTicket).findFirst();
        // "Embarcado" selects the pay-on-boarding flag, and every other status uses the
        // pay-on-landing flag. For example, an unpaid passenger whose boarding flag is true is
        // sent to pay first, while a passenger with pagado true goes straight to sendStatus.
        boolean bPayNow = cStatus.equals("Embarcado") ? passenger.isPago_abordar() : passenger.isPago_desembarcar();
        if (!passenger.isPagado() && bPayNow) {
            functionsapp.goPendingPaymentActivity(nTicket, cStatus);
            // This screen is closed; the pending-payment screen opens a new one when it comes
            // back.
            finish();
        } else {
            this.nTicket = nTicket;
            this.cStatus = cStatus;
            backgroundProcess("sendStatus");
        }
    }

    /**
     * Sends the new status of nTicket with its local paid flag.
     */
    public void sendStatus() {
        boolean isResultSet;
        int countResults = 0;
        Passenger passenger = realm.where(Passenger.class).equalTo("boleto", nTicket).findFirst();

        // Parameters in order: the acting user, the ticket, the new status and the passenger's
        // local paid flag.
        PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Actualiza_Estado_Boleto ?, ?, ?, ?");
        if (loComando == null) {
            baseApp.showLog("Error al Crear SP Actualiza_Estado_Boleto");
            return;
        }
        try {
            loComando.setInt(1, SPClass.intGetSP("user"));
            loComando.setInt(2, nTicket);
            loComando.setString(3, cStatus);
            loComando.setBoolean(4, passenger.isPagado());
            isResultSet = loComando.execute();

            // Same result walk as in the login: only the first result set is read, update counts
            // are logged, and update count -1 ends the loop.
            while (true) {
                if (isResultSet) {
                    if (countResults == 0) {
                        ResultSet Datos = loComando.getResultSet();
                        // Every row is reported: a toast for each row with exito 1 and an alert
                        // with the server's mensaje for each other row.
                        while (Datos.next()) {
                            if (Datos.getInt("exito") == 1) {
                                baseApp.showToast("Boleto #" + nTicket + ": " + cStatus);
                            } else {
                                baseApp.showAlert("Error", Datos.getString("mensaje"));
                            }
                        }
                        Datos.close();
                    }
                } else {
                    if (loComando.getUpdateCount() == -1) {
                        break;
                    }
                    baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                }
                countResults++;
                isResultSet = loComando.getMoreResults();
            }
        } catch (Exception ex) {
            // Errors are only logged; backgroundProcess still downloads and lists the passengers
            // afterwards.
            baseApp.showLog("Error en SP Actualiza_Estado_Boleto, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
        }
    }

    public void showPassengers() {
        RealmResults<Passenger> listPassengers = realm.where(Passenger.class).findAll();
        // The adapter is cleared first, so an empty trip shows no rows left from an earlier list.
        recyclerViewPassengers.setAdapter(null);
        if (listPassengers.size() == 0) {
            baseApp.showToast("No hay pasajeros en este viaje.");
        } else {
            // A one-column grid, which lays out like a vertical list.
            recyclerViewPassengers.setLayoutManager(new GridLayoutManager(this, 1));
            recyclerViewPassengers.setAdapter(new AdapterPassengers(this, listPassengers));
        }
    }

    /**
     * Every process ends by downloading the trip's passengers again and listing them.
     */
    public void backgroundProcess(final String process) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                if (baseApp.verifyServerConnection()) {
                    if (BaseApp.isOnline(this)) {
                        switch (process) {
                            case "sendStatus":
                                sendStatus();
                                break;
                        }
                        // Runs after sendStatus, so the list shows the server's state after the
                        // change; a fresh FunctionsApp is built for this same activity instead of
                        // using the field.
                        new FunctionsApp(this).downloadPassengers();
                        showPassengers();
                    } else {
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }
                } else {
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            try {
                loadingDialog.dismissDialog();
            } catch (Exception e) {
                baseApp.showLog("Ocurrió un error.");
            }
        }, 1000);
    }
}
